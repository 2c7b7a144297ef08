/*
 * Binds a contact list row from an OfficialPage, which is either a page with a server id or a
 * section header letter. bind picks the branch. A page shows the avatar frame and content layout
 * with its alias, an optional description and an avatar loaded by server id. A header hides both
 * and shows only the letter layout. Both branches set the visibility of the avatar frame, content
 * layout and letter layout, so a recycled holder switching between kinds is redrawn correctly.
 * setContentWidth resizes the outer layout apart from binding.
 */
package com.jalrolix.mocha.holder.x;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.listener.OnViewObjectListener;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.OfficialPage;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;

public class ContactHolder extends PositionHolder {
    private Context context;
    private ApplicationController app;
    private OfficialPage item;
    private Resources resources;

    private RoundedImageView avatar;
    private EllipsisTextView nameText;
    private EllipsisTextView descriptionText;
    private FrameLayout avatarFrame;
    private RelativeLayout mainLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout characterLayout;
    private TextView characterText;

    public ContactHolder(View itemView, Context context, OnViewObjectListener listener) {
        super(itemView);
        this.context = context;
        resources = this.context.getResources();
        app = (ApplicationController) this.context.getApplicationContext();
        avatar = itemView.findViewById(R.id.item_contact_view_avatar_circle);
        TextView avatarText = itemView.findViewById(R.id.contact_avatar_text);
        nameText = itemView.findViewById(R.id.item_contact_view_name_text);
        avatarFrame = itemView.findViewById(R.id.item_contact_view_avatar_frame);
        contentLayout = itemView.findViewById(R.id.item_contact_view_content_layout);
        characterLayout = itemView.findViewById(R.id.item_contact_view_charecter_layout);
        characterText = itemView.findViewById(R.id.item_contact_view_charecter_text);
        descriptionText = itemView.findViewById(R.id.item_description);
        // Stays hidden until a bound page has a description.
        descriptionText.setVisibility(View.GONE);
        mainLayout = itemView.findViewById(R.id.layout_main);
    }

    private void bindContactDetails(OfficialPage item) {
        nameText.setText(item.getAlias());
        // Only null hides the description; an empty string still shows the view, with no text.
        if (item.getDescription() != null) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(item.getDescription());
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        avatarFrame.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        // The avatar size comes from the small avatar dimension in pixels, truncated from float to
        // int.
        int viewWidth = (int) resources.getDimension(R.dimen.avatar_small_size);
        app.getAvatarLoader().setUserAvatar(avatar, viewWidth, item.getServerId(), item, false);
    }

    @Override
    public void bind(Object entry) {
        item = (OfficialPage) entry;
        // A null entry returns early and leaves the views as the previous bind drew them.
        if (item == null) return;
        // entries without a server id are section header characters
        if (item.getServerId() != null) {
            bindContact(item);
        } else {
            bindCharacter(item);
        }
    }

    /**
     * Changes only the width of the main layout's existing params; calling setLayoutParams is what
     * makes the new width take effect in layout.
     */
    public void setContentWidth(int width) {
        ViewGroup.LayoutParams lpMain = mainLayout.getLayoutParams();
        lpMain.width = width;
        mainLayout.setLayoutParams(lpMain);
    }

    private void bindContact(OfficialPage item) {
        characterLayout.setVisibility(View.GONE);
        avatarFrame.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        bindContactDetails(item);
    }


    /**
     * Header rows show the alias field as their letter text.
     */
    private void bindCharacter(OfficialPage item) {
        characterLayout.setVisibility(View.VISIBLE);
        avatarFrame.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        characterText.setText(item.getAlias());
    }
}
