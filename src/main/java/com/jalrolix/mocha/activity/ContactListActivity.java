/*
 * Hosts one contact-related fragment, chosen by the "data_frag" extra, and serves that fragment's
 * callbacks. Those callbacks open ChooseContactActivity for a result, open the device contact
 * editor or start the phone book's add flow. onActivityResult refreshes the phone book after a
 * contact was chosen or edited, and resets the ContactSyncManager action for codes 1002 and 1003.
 * The contacts permission state is tracked in hasContactPermission: when a grant is first seen, in
 * onRequestPermissionsResult or onResume, the contact reload thread starts.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import app.call.PhoneBook;
import app.call.ContactSyncManager;
import app.listener.MessageActionListener;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ContactInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.fragment.contact.ContactListFragment;
import com.jalrolix.mocha.fragment.contact.ContactWithActionFragment;
import com.jalrolix.mocha.fragment.contact.ContactsFragment;
import com.jalrolix.mocha.fragment.contact.FriendListFragment;
import com.jalrolix.mocha.fragment.contact.SocialFriendFragment;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.PermissionUtils;

import java.util.ArrayList;

public class ContactListActivity extends BaseSlidingFragmentActivity implements MessageActionListener, ContactsFragment.OnContactSelectedListener {

    private final String TAG = ContactListActivity.class.getSimpleName();
    private ApplicationController app;
    /**
     * Stays -1 when the intent has no extras. If extras exist without "data_frag", getInt returns
     * 0. Both values show the plain contact list.
     */
    private int fragmentType = -1;
    /**
     * Holds the contact id given to the editor. A 1003 result is acted on only when this is
     * non-null.
     */
    private String pendingEditNumber;
    /**
     * Seeded from requestContactsPermission in onCreate. Once true, onResume stops checking and no
     * further reload is started from here.
     */
    private boolean hasContactPermission;

    private PhoneBook contactBusiness;

    private void showContactList() {
        Fragment fragment = ContactListFragment.newInstance();
        replaceFragment(fragment, R.id.fragment_container, false, false);
    }

    private void showContactWithAction() {
        Fragment fragment = ContactWithActionFragment.newInstance();
        replaceFragment(fragment, R.id.fragment_container, false, false);
    }

    /**
     * Type mapping: 3 shows the contacts fragment, 4 social friends, 5 contacts with actions, 6
     * the invite list, and anything else the contact list. For example, data_frag 4 shows
     * SocialFriendFragment.
     */
    private void showFragmentByType() {
        int type = fragmentType;
        if (type == 3) {
            showContactFragment(false);
        } else if (type == 4) {
            showSocialFriends();
        } else if (type == 5) {
            showContactWithAction();
        } else if (type == 6) {
            showInviteFragment();
        } else {
            showContactList();
        }
    }

    private void showInviteFragment() {
        Fragment fragment = FriendListFragment.newInstance();
        replaceFragment(fragment, R.id.fragment_container, false, false);
    }

    private void showSocialFriends() {
        SocialFriendFragment fragment = SocialFriendFragment.newInstance();
        replaceFragment(fragment, R.id.fragment_container, false, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fragmentType = bundle.getInt("data_frag");
            bundle.getInt("tab_position");
        }
    }

    private void initToolbar() {
        setToolBar(findViewById(R.id.tool_bar));
    }

    private void showContactFragment(boolean isInRequestPermissionWrite) {
        // The argument is passed for both replaceFragment flags. The only caller, type 3, passes
        // false.
        Fragment mCurrentFragment = ContactsFragment.newInstance(1);
        replaceFragment(mCurrentFragment, R.id.fragment_container, isInRequestPermissionWrite, isInRequestPermissionWrite);
    }

    private void setupListeners() {
    }

    @Override
    public void onMessageDeleted(String number) {
        // The picker receives the number as a one-element member list, or an empty list when the
        // number is null, with action and request code 25.
        ArrayList<String> idList = new ArrayList<>();
        if (number != null) {
            idList.add(number);
        }
        Intent intent = new Intent(getApplicationContext(), ChooseContactActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list_member", idList);
        bundle.putInt("action_type", 25);
        intent.putExtras(bundle);
        startIntentForResult(intent, 25, true);
    }

    @Override
    public void onMessageSent() {
        // Opens the picker with action 24. A RESULT_OK with data comes back to the code 24 branch,
        // which reloads the contacts.
        Intent intent = new Intent(getApplicationContext(), ChooseContactActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 24);
        intent.putExtras(bundle);
        startIntentForResult(intent, 24, true);
    }

    @Override
    public void onMessageSelected(ThreadModel threadMessage) {
        ActivityNavigator.openThread(this, threadMessage);
    }

    @Override
    public void onMessageCleared() {
        // Starts the phone book's add flow without a preset number or name.
        app.getPhoneBook().addContact(this, null, null);
    }

    /**
     * Edits the contact with the id in the device's contacts app (request 1003) and sets the
     * waiting-for-return flag. Without WRITE_CONTACTS it only requests the permission, with code 6.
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
            setActivityForResult(true);
            startIntentForResult(intent, 1003, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        Logger.info(TAG, "requestCode: " + requestCode + " resultCode: " + resultCode);
        // Clears the waiting-for-result flag set in onMessageRead before the shared result
        // handling runs.
        setActivityForResult(false);
        setActivityForResult(false);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 24) {
                String phoneId = data.getStringExtra("phone_id");
                // Reloads the device contacts (the one changed with them) and tells the server.
                contactBusiness.updateContactList();
                Logger.info(TAG, "requestCode: " + requestCode + " phoneId: " + phoneId);
            } else if (requestCode == 1003 && pendingEditNumber != null) {
                contactBusiness.updateContactList();
                contactBusiness.notifyContactsChanged();
                app.getMessageBusiness().refreshAllThreads();
                ContactSyncManager.getInstance(this).setAction(-1);
            } else if (requestCode == 1002) {
                ContactSyncManager.getInstance(this).setAction(-1);
            }
        } else {
            Logger.info(TAG, "DATA null: ");
            if (requestCode == 1002 || requestCode == 1003) {
                ContactSyncManager.getInstance(this).setAction(-1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A ContactListFragment gets the first chance at back. If it reports the press as handled,
        // the activity does not go back.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        boolean isHandle = false;
        if (fragment != null && fragment instanceof ContactListFragment) {
            isHandle = ((ContactListFragment) fragment).handleBackPressed();
        }
        Logger.info(TAG, "CloseSearch" + isHandle);
        if (!isHandle)
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, " onCreate ... ");
        super.onCreate(savedInstanceState);
        app = (ApplicationController) getApplicationContext();
        app.getMessageBusiness();
        // The phone book is taken before any fragment is shown, since onActivityResult relies on
        // it.
        contactBusiness = app.getPhoneBook();
        setStatusBarTheme(true);
        setContentView(R.layout.activity_detail);
        setupListeners();
        initToolbar();
        readExtras();
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            showFragmentByType();
        }
        ApplicationController.getInstance().logViewContent(TAG);
        // The helper's return value becomes the starting permission state that onResume and
        // onRequestPermissionsResult update.
        hasContactPermission = PermissionUtils.requestContactsPermission(this);
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy: ");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 104 it re-checks the actual permission rather than reading
        // grantResults, and only a grant starts the reload.
        if (requestCode == 104) {
            if (PermissionUtils.hasContactsPermission(getApplicationContext())) {
                hasContactPermission = true;
                app.startReloadContactThread();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks again on each resume until granted, so a grant that does not arrive through
        // onRequestPermissionsResult still starts the reload once.
        if (!hasContactPermission) {
            if (PermissionUtils.hasContactsPermission(getApplicationContext())) {
                hasContactPermission = true;
                app.startReloadContactThread();
            }
        }
    }

    @Override
    protected void onStop() {
        Logger.info(TAG, "onDestroy: ");
        super.onStop();
    }

}
