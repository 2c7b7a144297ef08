package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import androidx.fragment.app.Fragment;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.fragment.contact.ChooseNumberFragment;
import com.jalrolix.mocha.fragment.contact.ContactListFragment;
import com.jalrolix.mocha.fragment.message.GroupMembersFragment;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.PermissionUtils;

import java.util.ArrayList;

import app.call.PhoneBook;
import app.call.ContactSyncManager;
import app.invite.friends.InviteFriendsFragment;
import app.listener.MessageActionListener;

/**
 * Picks contacts for the caller. "action_type" says what for: the single-choice types are handled
 * by ChooseNumberFragment, which hands the choice back here, and are returned to the caller as
 * "contact_number" / "contact_name" ("phone_id" for type 24); a new group (21) and people added
 * to a thread (25 with "thread_id") are picked in GroupMembersFragment; every other type (forward,
 * invite, campaign) opens the invite screen with the member list. The invite screen can open the
 * phone book (ContactListFragment) here, whose actions this screen handles as ContactListActivity
 * does.
 */
public class ChooseContactActivity extends BaseSlidingFragmentActivity implements ChooseNumberFragment.FragmentListener,
        MessageActionListener {

    private int actionType;
    private int threadId;
    private int threadType;
    private ArrayList<String> memberList;
    private String pendingEditNumber;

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
            case 21:
                return createMembersFragment(intent);
            case 25:
                // with a thread: people added to it; without: friends invited to the app
                return threadId != -1 ? createMembersFragment(intent) : createInviteFragment(intent);
            default:
                return createInviteFragment(intent);
        }
    }

    @SuppressWarnings("unchecked")
    private Fragment createMembersFragment(Intent intent) {
        return GroupMembersFragment.newInstance(actionType, threadId, memberList,
                (ArrayList<ChatMessage>) intent.getSerializableExtra("list_reeng_message"),
                intent.getBooleanExtra("auto_forward", false));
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
        data.putExtra("phone_id", contact.getNumberId());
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

    @Override
    public void onMessageSelected(ThreadModel thread) {
        ActivityNavigator.openThread(this, thread);
    }

    @Override
    public void onMessageCleared() {
        getPhoneBook().addContact(this, null, null);
    }

    /**
     * Edits the contact in the device's contacts app (request 1003); without WRITE_CONTACTS it only
     * asks for the permission.
     */
    @Override
    public void onMessageRead(String contactId) {
        if (PermissionUtils.isPermissionDenied(this, "android.permission.WRITE_CONTACTS")) {
            PermissionUtils.requestSinglePermission(this, "android.permission.WRITE_CONTACTS", 6);
        } else {
            pendingEditNumber = contactId;
            ContactSyncManager.getInstance(this).setAction(1003);
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setData(Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + contactId));
            intent.putExtra("finishActivityOnSaveCompleted", true);
            setActivityForResult(true);
            startIntentForResult(intent, 1003, true);
        }
    }

    /** The chooser for 25, with the number (when given) as the first member. */
    @Override
    public void onMessageDeleted(String number) {
        ArrayList<String> members = new ArrayList<>();
        if (number != null) members.add(number);
        Intent intent = new Intent(getApplicationContext(), ChooseContactActivity.class);
        intent.putExtra("list_member", members);
        intent.putExtra("action_type", 25);
        startIntentForResult(intent, 25, true);
    }

    @Override
    public void onMessageSent() {
        Intent intent = new Intent(getApplicationContext(), ChooseContactActivity.class);
        intent.putExtra("action_type", 24);
        startIntentForResult(intent, 24, true);
    }

    private PhoneBook getPhoneBook() {
        return ((ApplicationController) getApplicationContext()).getPhoneBook();
    }

    /**
     * Back from the contacts app (1003) or the chooser (24): the device contacts are read again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setActivityForResult(false);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1003) ContactSyncManager.getInstance(this).setAction(-1);
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == 24 || (requestCode == 1003 && pendingEditNumber != null)) {
            getPhoneBook().updateContactList();
            getPhoneBook().notifyContactsChanged();
            ((ApplicationController) getApplicationContext()).getMessageBusiness().refreshAllThreads();
        }
    }

    /** An open search of the phone book closes first. */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof ContactListFragment && ((ContactListFragment) fragment).handleBackPressed()) return;
        super.onBackPressed();
    }
}
