/*
 * Holds the views of one holder_contact_item row and fills them from any item the contact lists
 * carry. bind first hides the buttons and check box and clears their click listeners, then shows
 * either a section title alone or the row with a name, a subtitle and an avatar chosen by the
 * item's class. The adapter shows buttons again after bind as it needs, and showCheck shows the
 * check box. isSection and firstLetter are static, so the adapter can decide titles and letter
 * headers without a holder.
 */
package com.jalrolix.mocha.adapter.contact;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.OfficialPage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo;

/**
 * One row of the contact lists (layout holder_contact_item): a section title, or a person, a
 * group thread or an official page with its avatar, name and number or status, and the row's
 * optional invite and chat buttons and check box.
 */
public class ContactRowHolder extends RecyclerView.ViewHolder {
    /**
     * These fields are package-private, so the adapter in this package can show and wire the
     * buttons after bind.
     */
    final TextView sectionText;
    final View rowView;
    final ImageView avatarImage;
    final TextView avatarText;
    final TextView nameText;
    final TextView subtitleText;
    final Button inviteButton;
    final Button chatButton;
    final CheckBox checkBox;

    public ContactRowHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_contact_item, parent, false));
        sectionText = itemView.findViewById(R.id.holder_contact_section);
        rowView = itemView.findViewById(R.id.holder_contact_row);
        avatarImage = itemView.findViewById(R.id.holder_contact_avatar);
        avatarText = itemView.findViewById(R.id.holder_contact_avatar_text);
        nameText = itemView.findViewById(R.id.holder_contact_name);
        subtitleText = itemView.findViewById(R.id.holder_contact_subtitle);
        inviteButton = itemView.findViewById(R.id.holder_contact_invite);
        chatButton = itemView.findViewById(R.id.holder_contact_chat);
        checkBox = itemView.findViewById(R.id.holder_contact_check);
    }

    /** A String item is a section title; a Contact without a number is one too (its name). */
    public static boolean isSection(Object item) {
        // Both tests must hold for a Contact, no phone number and a non-empty name; a Contact that
        // fails either is an ordinary row.
        return item instanceof String
                || (item instanceof Contact && TextUtils.isEmpty(((Contact) item).getPhoneNumber())
                && !TextUtils.isEmpty(((Contact) item).getName()));
    }

    static String sectionTitle(Object item) {
        // Meant only for items that isSection accepts; any other class fails the cast.
        return item instanceof String ? (String) item : ((Contact) item).getName();
    }

    /** The letter a contact's name files under ("#" for other signs), null for other items. */
    public static String firstLetter(Object item) {
        if (!(item instanceof Contact)) return null;
        String name = ((Contact) item).getName();
        if (TextUtils.isEmpty(name)) return null;
        // The first char is upper-cased before the test: "anna" files under "A" and "1 Shop" under
        // "#".
        char c = Character.toUpperCase(name.charAt(0));
        return Character.isLetter(c) ? String.valueOf(c) : "#";
    }

    /**
     * Shows the item, with the header title above it when not null; numberOnly: a contact's line
     * under the name is its number, else its status when it has one.
     */
    public void bind(ApplicationController app, Object item, String header, boolean numberOnly) {
        // Reset first because holders are reused; otherwise a row that once showed an invite
        // button would keep it along with its old listener.
        buttonsGone();
        if (isSection(item)) {
            sectionText.setVisibility(View.VISIBLE);
            sectionText.setText(sectionTitle(item));
            // A title row shows only sectionText; the avatar, name and subtitle keep their old
            // values but stay hidden.
            rowView.setVisibility(View.GONE);
            return;
        }
        // A null header hides the title view; setText(null) then just leaves it empty.
        sectionText.setVisibility(header == null ? View.GONE : View.VISIBLE);
        sectionText.setText(header);
        rowView.setVisibility(View.VISIBLE);
        // Cleared so that a letter from a previous item does not stay behind when the new item's
        // avatar loader sets only the image.
        avatarText.setText("");
        // The avatar size in pixels comes from the dimension resource, truncated to an int.
        int size = (int) app.getResources().getDimension(R.dimen.avatar_small_size);
        if (item instanceof Contact) {
            Contact contact = (Contact) item;
            nameText.setText(contact.getName());
            // The status wins unless numberOnly is set or the status is empty: a status of "Busy"
            // shows Busy, while with numberOnly the number shows.
            subtitleText.setText(!numberOnly && !TextUtils.isEmpty(contact.getStatus()) ? contact.getStatus() : contact.getNumber());
            app.getAvatarLoader().setThreadMemberAvatar(avatarImage, avatarText, contact, size);
        } else if (item instanceof ThreadModel) {
            ThreadModel thread = (ThreadModel) item;
            nameText.setText(thread.getName());
            subtitleText.setText("");
            app.getAvatarLoader().setThreadAvatar(avatarImage, thread);
        } else if (item instanceof OfficialPage) {
            OfficialPage page = (OfficialPage) item;
            // The alias is used when a page has no name.
            nameText.setText(!TextUtils.isEmpty(page.getName()) ? page.getName() : page.getAlias());
            subtitleText.setText(page.getDescription());
            app.getAvatarLoader().setOfficialThreadAvatar(avatarImage, page.getAvatarUrl(), size);
        } else if (item instanceof ContactInfo2) {
            ContactInfo2 stranger = (ContactInfo2) item;
            nameText.setText(stranger.getName());
            subtitleText.setText(stranger.getPhoneNumber());
            app.getAvatarLoader().setAvatarForContactInfo(avatarImage, avatarText, stranger,
                    stranger.getPhoneNumber(), stranger.getName(), stranger.getAvatarUrl(), size);
        } else if (item instanceof UserInfo) {
            UserInfo user = (UserInfo) item;
            nameText.setText(user.getName());
            subtitleText.setText(user.getMsisdn());
            app.getAvatarLoader().setOnMediaAvatar(avatarImage, user.getAvatar());
        } else {
            // Any other class shows its toString, and no avatar is loaded for it.
            nameText.setText(String.valueOf(item));
            subtitleText.setText("");
        }
    }

    public void showCheck(boolean isChecked) {
        // Stays visible only until the next bind, which hides it again.
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(isChecked);
    }

    public void setAvatarClickListener(View.OnClickListener listener) {
        avatarImage.setOnClickListener(listener);
        // With a null listener the avatar is made non-clickable, so it stops taking taps.
        avatarImage.setClickable(listener != null);
    }

    private void buttonsGone() {
        inviteButton.setVisibility(View.GONE);
        chatButton.setVisibility(View.GONE);
        checkBox.setVisibility(View.GONE);
        inviteButton.setOnClickListener(null);
        chatButton.setOnClickListener(null);
    }
}
