package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.fragment.contact.ChooseNumberFragment;

import java.util.ArrayList;

import app.invite.friends.InviteFriendsFragment;

/**
 * Picks contacts for the caller. "action_type" says what for: the single-choice types are handled
 * by ChooseNumberFragment, which hands the choice back here, and are returned to the caller as
 * "contact_number" / "contact_name" ("phone_id" for type 24); every other type (forward, new group,
 * invite, campaign) opens the invite screen with the member list.
 */
public class ChooseContactActivity extends BaseSlidingFragmentActivity implements ChooseNumberFragment.FragmentListener {

    private int actionType;
    private int threadId;
    private int threadType;
    private ArrayList<String> memberList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setToolBar(findViewById(R.id.tool_bar));
        Intent intent = getIntent();
        actionType = intent.getIntExtra("action_type", -1);
        threadId = intent.getIntExtra("thread_id", -1);
        threadType = intent.getIntExtra("thread_type", 0);
        memberList = intent.getStringArrayListExtra("list_member");
        if (memberList == null) memberList = new ArrayList<>();
        if (savedInstanceState == null) {
            replaceFragment(createFragment(intent), R.id.fragment_container, false, false);
        }
    }

    private Fragment createFragment(Intent intent) {
        switch (actionType) {
            case 20:
            case 23:
            case 26:
                return ChooseNumberFragment.newInstanceWithThreadId(actionType, threadType, threadId);
            case 37:
                return ChooseNumberFragment.newInstanceWithGuestBook(actionType,
                        intent.getStringExtra("guest_book_id"), intent.getIntExtra("guest_book_page_id", -1));
            case 45:
            case 46:
                return ChooseNumberFragment.newInstanceWithPackage(actionType,
                        intent.getStringExtra("package_id"), intent.getStringExtra("msg"));
            case 24:
            case 38:
            case 41:
            case 47:
            case 49:
                return ChooseNumberFragment.newInstance(actionType);
            default:
                return createInviteFragment(intent);
        }
    }

    private Fragment createInviteFragment(Intent intent) {
        InviteFriendsFragment fragment = InviteFriendsFragment.newInstance(memberList, actionType, threadId,
                intent.getStringExtra("data_room_id"));
        Bundle args = fragment.getArguments();
        args.putSerializable("reeng_message", (ChatMessage) intent.getSerializableExtra("reeng_message"));
        args.putString("deeplink_campaign", intent.getStringExtra("deeplink_campaign"));
        return fragment;
    }

    private void returnContact(String number, String name) {
        Intent data = new Intent();
        data.putExtra("contact_number", number);
        data.putExtra("contact_name", name);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onNumberSelected(String number) {
        returnContact(number, null);
    }

    @Override
    public void onContactSelected(Contact contact) {
        Intent data = new Intent();
        data.putExtra("phone_id", contact.getId());
        data.putExtra("contact_number", contact.getJidNumber());
        data.putExtra("contact_name", contact.getName());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onInviteClicked() {
        replaceFragment(createInviteFragment(getIntent()), R.id.fragment_container, true, false);
    }

    /**
     * The guest book page was assigned (null when the request failed, which keeps the list open).
     */
    @Override
    public void onAssignConfirmed(Contact contact) {
        if (contact != null) returnContact(contact.getJidNumber(), contact.getName());
    }

    @Override
    public void onContactChosen(Contact contact) {
        returnContact(contact.getJidNumber(), contact.getName());
    }
}
