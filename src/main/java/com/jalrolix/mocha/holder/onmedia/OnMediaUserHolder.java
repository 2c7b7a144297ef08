/*
 * Fills one user row in the like/share list from a UserInfo and sends taps to the
 * LikeShareAdapterListener given at construction. bindUser picks the name and avatar, first from
 * the own account, then a phone-book contact, then the server name or the formatted number. It
 * also records isSelf and sets the chat button. bindListeners then attaches handlers that read
 * userInfo and isSelf when clicked.
 */
package com.jalrolix.mocha.holder.onmedia;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.call.AccountManager2;
import app.call.AvatarLoader;
import app.call.PhoneBook;
import c.g.b.menu.ListUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.LikeShareAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.ui.imageview.CircleImageView;

/**
 * One user row in the like/share list. bind binds the views first and then the listeners, so
 * the listeners use the userInfo from this bind.
 */
public class OnMediaUserHolder extends BaseHolder {

    private ApplicationController appController;
    private AccountManager2 myAccount;
    private PhoneBook contactManager;
    private AvatarLoader avatarLoader;
    /**
     * contact, displayName and avatarUrl are overwritten by each bindUser and used only within it.
     */
    private Contact contact = null;
    private String displayName, avatarUrl;
    private Resources resources;

    private UserInfo userInfo;

    private LikeShareAdapter.LikeShareAdapterListener listener;

    private String msisdn;

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView avatarText;
    private Button chatButton;
    private View rootView;

    /**
     * Set in bindUser and read by the chat click handler; it keeps its previous value when
     * userInfo is null or the number is empty.
     */
    private boolean isSelf;

    public OnMediaUserHolder(View view, ApplicationController application, LikeShareAdapter.LikeShareAdapterListener listener) {
        super(view);
        resources = application.getResources();
        appController = application;
        this.listener = listener;
        myAccount = appController.getAccountManager();
        contactManager = appController.getPhoneBook();
        avatarLoader = appController.getAvatarLoader();
        rootView = view;
        chatButton = view.findViewById(R.id.onmedia_button_chat);
        nameView = view.findViewById(R.id.tvw_onmedia_user);
        avatarView = view.findViewById(R.id.img_onmedia_avatar);
        avatarText = view.findViewById(R.id.tvw_onmedia_avatar);
    }

    private void bindUser() {
        // Small avatar size in pixels, with the fraction dropped by the cast.
        int avatarSize = (int) (resources.getDimension(R.dimen.avatar_small_size));
        // A null userInfo takes the else branch, which resets the row to a blank name, the default
        // avatar and a hidden chat button.
        if (userInfo != null) {
            msisdn = userInfo.getMsisdn();
            String myNumber = myAccount.getMsisdn();
            String myName = myAccount.getName();
            // An empty number returns before any view or isSelf is updated. bind still
            // attaches the listeners.
            if (TextUtils.isEmpty(msisdn)) {
                return;
            }
            // When the row is the signed-in user, the chat button is hidden and the account's own
            // avatar is shown.
            if (msisdn.equals(myNumber)) {
                displayName = myName;
                isSelf = true;
                chatButton.setVisibility(View.INVISIBLE);

                avatarLoader.setHomeMenuAvatarWithFile(avatarView, avatarText, avatarText, myAccount.getCurrentUser(), null);
            } else {
                isSelf = false;
                // User type 0 looks up the phone book first; every other type uses the server name
                // and avatar as given, with chat hidden.
                if (userInfo.getUser_type() == 0) {
                    contact = contactManager.getContact(msisdn);
                    if (contact != null) {
                        displayName = contact.getName();
                        avatarLoader.setThreadMemberAvatar(avatarView, avatarText, contact, avatarSize);
                    } else {
                        if (TextUtils.isEmpty(userInfo.getName())) {
                            displayName = ListUtils.formatPhoneNumber(msisdn);
                        } else {
                            displayName = userInfo.getName();
                        }
                        if (userInfo.isUserMocha()) {
                            // An avatar value of "0" for a Mocha user becomes an empty URL; any
                            // other value is turned into a thumbnail URL for the small size.
                            if ("0".equals(userInfo.getAvatar())) {
                                avatarUrl = "";
                            } else {
                                avatarUrl = avatarLoader.buildDefaultThumbnailUrl(userInfo.getAvatar(), msisdn, avatarSize);
                            }
                        } else {
                            avatarUrl = userInfo.getAvatar();
                        }
                        avatarLoader.setJidAvatar(avatarView, avatarText, avatarUrl, msisdn, displayName, avatarSize);
                    }
                    // The chat button is shown only for type-0 Mocha users and is restyled on each
                    // bind; non-Mocha users get an invisible button that still keeps its space.
                    if (userInfo.isUserMocha()) {
                        chatButton.setVisibility(View.VISIBLE);
                        chatButton.setBackgroundResource(R.drawable.selector_rec_w_border_purple);
                        chatButton.setTextColor(ContextCompat.getColor(appController, R.color.bg_mocha));
                        chatButton.setText(resources.getString(R.string.chat));
                    } else {
                        chatButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    chatButton.setVisibility(View.INVISIBLE);
                    displayName = userInfo.getName();
                    avatarUrl = userInfo.getAvatar();
                    avatarLoader.setJidAvatar(avatarView, avatarText, avatarUrl, msisdn, displayName, avatarSize);
                }
            }
            nameView.setText(displayName);
        } else {
            chatButton.setVisibility(View.INVISIBLE);
            nameView.setText("");
            avatarView.setImageResource(R.drawable.ic_avatar_default);
        }
    }

    private void bindListeners() {
        // New anonymous listeners replace the previous ones on every bind.
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The own row never triggers chat, even though its button is already invisible.
                if (!isSelf && listener != null) {
                    listener.onChatClick(userInfo);
                }
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(userInfo);
                }
            }
        });
    }

    @Override
    public void bind(Object item) {
        // A non-UserInfo item throws ClassCastException; a null item becomes a null userInfo and
        // takes the reset branch.
        userInfo = (UserInfo) item;
        bindUser();
        bindListeners();
    }
}
