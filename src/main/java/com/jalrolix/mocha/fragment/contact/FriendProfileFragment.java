/*
 * Chooses between two modes from its arguments: newInstanceFromContact stores a contact id that
 * onCreateView looks up in the phone book, and newInstanceFromStranger stores a bare number.
 * Whether a contact is found decides the number, the shown name and which of the album or add
 * buttons appears. Taps go to the host through ProfileActionListener, which is set in onAttach and
 * cleared in onDetach; the call button instead opens the dialer itself.
 */
package com.jalrolix.mocha.fragment.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.natcom.superapp.R;

import java.util.ArrayList;

/**
 * Profile of a person met outside the stranger screens: a saved phone contact (by contact id) or
 * a number that is not in the phone book. It shows the name and number and offers chat, call,
 * the photo album (contacts) or adding the number to the phone book (others); the host does the
 * navigation.
 */
public class FriendProfileFragment extends Fragment {
    private static final String ARG_CONTACT_ID = "contact_id";
    private static final String ARG_NUMBER = "number";

    /**
     * Each method receives the number as resolved in onCreateView, where the contact's number is
     * preferred.
     */
    public interface ProfileActionListener {
        void openChat(String number);

        void onContactAdd(String phoneNumber);

        void openAlbum(ArrayList<ImageProfile> imageProfiles, String name, String number);
    }

    private ProfileActionListener listener;

    public static FriendProfileFragment newInstanceFromContact(String contactId) {
        Bundle args = new Bundle();
        args.putString(ARG_CONTACT_ID, contactId);
        FriendProfileFragment fragment = new FriendProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static FriendProfileFragment newInstanceFromStranger(String number) {
        Bundle args = new Bundle();
        args.putString(ARG_NUMBER, number);
        FriendProfileFragment fragment = new FriendProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, and the chat, album
        // and add taps then do nothing.
        listener = context instanceof ProfileActionListener ? (ProfileActionListener) context : null;
    }

    @Override
    public void onDetach() {
        // Cleared so that taps arriving after detach do not reach the old host.
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_profile, container, false);
        // Missing arguments are treated like an empty bundle, which leaves both the id and the
        // number null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ApplicationController app = (ApplicationController) inflater.getContext().getApplicationContext();
        String contactId = args.getString(ARG_CONTACT_ID);
        final Contact contact = contactId != null ? app.getPhoneBook().findContactById(contactId) : null;
        // A contact found by id wins; when no contact is found, the number comes from ARG_NUMBER
        // instead.
        final String number = contact != null ? contact.getNumber() : args.getString(ARG_NUMBER);
        // The name falls back to the number, so a contact with an empty name shows its number in
        // both fields.
        final String name = contact != null && !TextUtils.isEmpty(contact.getName()) ? contact.getName() : number;

        ((TextView) view.findViewById(R.id.tv_profile_name)).setText(name);
        ((TextView) view.findViewById(R.id.tv_profile_number)).setText(number);
        view.findViewById(R.id.btn_profile_chat).setOnClickListener(v -> {
            if (listener != null) listener.openChat(number);
        });
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call. The
        // number is first passed through toE164.
        view.findViewById(R.id.btn_profile_call).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", PhoneNumberHelper.getInstance().toE164(number), null))));
        View album = view.findViewById(R.id.btn_profile_album);
        View add = view.findViewById(R.id.btn_profile_add);
        // Exactly one of album and add is visible: album for a found contact, and add in every
        // other case.
        album.setVisibility(contact != null ? View.VISIBLE : View.GONE);
        add.setVisibility(contact == null ? View.VISIBLE : View.GONE);
        album.setOnClickListener(v -> {
            if (listener != null && contact != null) listener.openAlbum(contact.getImageProfiles(), name, number);
        });
        add.setOnClickListener(v -> {
            if (listener != null) listener.onContactAdd(number);
        });
        return view;
    }
}
