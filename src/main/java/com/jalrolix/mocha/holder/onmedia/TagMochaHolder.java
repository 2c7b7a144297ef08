/*
 * Shows one phone-book contact, with its name and avatar, as a row in a tag list built on
 * convertView reuse.
 */
package com.jalrolix.mocha.holder.onmedia;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.holder.BaseViewHolder;
import com.jalrolix.mocha.ui.imageview.CircleImageView;

/**
 * Row for one contact in the tag list. inflate must run before bind, which needs a Contact.
 */
public class TagMochaHolder extends BaseViewHolder {

    private ApplicationController appController;
    private Resources resources;

    private CircleImageView avatarView;
    private TextView nameView, avatarText;

    private Contact contact;


    public TagMochaHolder(ApplicationController application) {
        appController = application;
        resources = application.getResources();
    }

    /**
     * A fresh holder_tag_mocha view is always inflated and the passed convertView is replaced.
     * Tagging it with this holder lets the holder be fetched from the view later, and
     * setConvertView stores it.
     */
    public void inflate(ViewGroup mParent, View convertView, int position, LayoutInflater inflater) {
        convertView = inflater.inflate(R.layout.holder_tag_mocha, mParent, false);
        nameView = convertView.findViewById(R.id.tvw_onmedia_user);
        avatarView = convertView.findViewById(R.id.img_onmedia_avatar);
        avatarText = convertView.findViewById(R.id.tvw_onmedia_avatar);
        convertView.setTag(this);
        setConvertView(convertView);
    }

    @Override
    public void bind(Object object) {
        // The name comes straight from the contact, and the avatar is loaded at the same small
        // size used by the other rows.
        contact = ((Contact) object);
        nameView.setText(contact.getName());
        int avatarSize = (int) (resources.getDimension(R.dimen.avatar_small_size));
        appController.getAvatarLoader().setThreadMemberAvatar(avatarView, avatarText, contact, avatarSize);
    }
}
