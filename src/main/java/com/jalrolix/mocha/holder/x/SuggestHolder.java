/*
 * Binds a suggestion row from either a MediaItem or an OfficialPage. A MediaItem of type 0 is a
 * person, named from its contact, its own name or its formatted jid, with an avatar from the
 * contact or a URL. Other MediaItem types show a square image and the item name. An OfficialPage
 * shows its alias, optional status text and a user avatar. Row clicks go to the listener as a
 * click for media items and as an edit for pages.
 */
package com.jalrolix.mocha.holder.x;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.call.AvatarLoader;
import app.listener.ItemActionListener;
import c.g.b.menu.ListUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.OfficialPage;
import com.jalrolix.mocha.database.model.MediaItem;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;

public class SuggestHolder extends BaseHolder {
    private Context context;
    private ApplicationController app;
    private OfficialPage item;

    private RoundedImageView avatar;
    private TextView avatarText;
    private TextView nameText;
    private TextView statusText;

    private ItemActionListener listener;
    private Resources resources;
    /**
     * Fixed at construction. When false, statusText is never looked up and stays null, so bindData
     * only touches it inside the showStatus check.
     */
    private boolean showStatus;

    public SuggestHolder(View itemView, Context context, ItemActionListener listener, boolean showStatus) {
        super(itemView);
        this.context = context;
        resources = this.context.getResources();
        this.showStatus = showStatus;
        app = (ApplicationController) this.context.getApplicationContext();
        this.listener = listener;
        bindViews(itemView);
    }

    private void bindViews(View v) {
        avatar = v.findViewById(R.id.item_contact_view_avatar_circle);
        nameText = v.findViewById(R.id.item_contact_view_name_text);
        avatarText = v.findViewById(R.id.contact_avatar_text);
        if (showStatus) {
            statusText = v.findViewById(R.id.item_contact_view_status_text);
        }
    }

    private void bindData() {
        nameText.setText(item.getAlias());
        int viewWidth = (int) resources.getDimension(R.dimen.avatar_small_size);
        if (showStatus) {
            if (item.getDescription() != null) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(item.getDescription());
            } else {
                statusText.setVisibility(View.GONE);
            }
        }
        app.getAvatarLoader().setUserAvatar(avatar, viewWidth, item.getServerId(), item, false);

        if (listener != null) {
            // The lambda reads the item field when clicked, so it reports the page from the latest
            // bind.
            getItemView().setOnClickListener(v -> listener.onItemEdit(item));
        }
    }

    @Override
    public void bind(Object entry) {
        // Entries of any other type are ignored, leaving the previous row's content in place.
        if (entry == null) return;
        if (entry instanceof MediaItem) {
            bindSuggest((MediaItem) entry);
        } else if (entry instanceof OfficialPage) {
            item = (OfficialPage) entry;
            bindData();
        }
    }

    private void bindSuggest(MediaItem item) {
        AvatarLoader avatarLoader = app.getAvatarLoader();
        int processSize = (int) resources.getDimension(R.dimen.avatar_small_size);
        String jid = item.getJid();
        // type 0 is shown as a person; other types as a square image
        if (item.getType() == 0) {
            Contact contact = item.getContact();
            String name;
            if (contact != null) {
                name = contact.getName();
                nameText.setText(name);
                avatarLoader.setThreadMemberAvatar(avatar, avatarText, contact, processSize);
            } else {
                name = item.getName();
                // An empty or null name falls back to the phone number formatted from the jid.
                name = TextUtils.isEmpty(item.getName()) ? ListUtils.formatPhoneNumber(jid) : name;
                nameText.setText(name);
                String avatarUrl = null;
                // With a custom avatar, a thumbnail URL is built only when the avatar value is
                // non-empty; otherwise the URL stays null. Without a custom avatar, the stored
                // value is passed through as the URL.
                if (item.hasCustomAvatar()) {
                    if (!TextUtils.isEmpty(item.getAvatar())) {
                        avatarUrl = avatarLoader.buildDefaultThumbnailUrl(item.getAvatar(), jid, processSize);
                    }
                } else {
                    avatarUrl = item.getAvatar();
                }
                avatarLoader.setJidAvatar(avatar, avatarText, avatarUrl, jid, name, processSize);
            }
        } else {
            ImageLoader imageLoader = ImageLoader.getInstance(app);
            imageLoader.displaySquareImage(avatar, item.getAvatar(), processSize);
            nameText.setText(item.getName());
        }
        // The lambda captures the MediaItem parameter, which shadows the item field, so the click
        // reports the media item, not a page.
        getItemView().setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(item);
        });
    }
}
