/*
 * Shows a profile screen for a saved contact or for a stranger, filled from the intent extras or,
 * only when the intent has no extras, from the saved instance state. readExtras fills the fields
 * and then either builds the content at once or, while application data is still loading, shows a
 * progress view and leaves the build to onLoadDataComplete, which posts showContentByType through
 * the handler. The hosted profile fragments call back into this activity to open chats, albums,
 * feed links and the device contact editor. Results of screens started for a result come back to
 * onActivityResult, which either opens a chat and closes this screen or refreshes the phone book
 * and resets the ContactSyncManager action.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.call.PhoneBook;
import app.call.ContactSyncManager;
import app.call.FeedManager;
import app.call.MessageBusiness;
import app.listener.FeedModelListener;
import app.listener.LoadDataListener;
import app.movie.model.Movie;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ContactInfo;
import com.jalrolix.mocha.database.model.ExpirableMedia;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.fragment.contact.FriendProfileFragment;
import com.jalrolix.mocha.fragment.contact.StrangerProfileFragment;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.PermissionUtils;
import com.jalrolix.mocha.helper.facebook.FacebookHelper;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.v5.ListImageProfileActivity;

import java.util.ArrayList;

/**
 * Shows one profile, either a saved contact or a stranger, chosen by the CONTACT_DETAIL_TYPE
 * value. It registers as a load-data listener only between onResume and onPause, so onLoadDataComplete
 * only arrives while the screen is in front.
 */
public class ContactDetailActivity extends BaseSlidingFragmentActivity
        implements FriendProfileFragment.ProfileActionListener, StrangerProfileFragment.ProfileListener, FeedModelListener, LoadDataListener {

    private final String TAG = ContactDetailActivity.class.getSimpleName();
    /**
     * The saved contact found by loadContact. When it is null, loadContact falls back to the
     * stranger media record.
     */
    private Contact phoneContact;
    private ApplicationController app;
    /**
     * Media record that loadContact looks up by number. It is used only when phoneContact is null.
     */
    private ExpirableMedia stranger;
    private PhoneBook contactBusiness;
    private MessageBusiness messageBusiness;
    /**
     * Created in onResume on the thread running the lifecycle, so UI work posted from
     * onLoadDataComplete runs on that thread whichever thread delivers the callback.
     */
    private Handler handler;
    /**
     * Filled from the "number" extra only for types outside 2 to 5, or from saved state.
     * loadContact uses it for the stranger media lookup.
     */
    private String number;
    private String status;
    private String birthday;
    private int gender;
    /**
     * Contact id that loadContact searches by when contactDetailType is 1.
     */
    private String numberId;
    /**
     * For type 2 this is the number loadContact searches contacts by. For type 5 it holds the
     * "official_id" extra.
     */
    private String notificationNumber;
    private String contactName;
    /**
     * Selects the screen. 3 and 4 show the stranger fragment and 5 closes with an error. Every
     * other value goes to loadContact, where only 1 searches by id and the rest search by
     * notificationNumber.
     */
    private int contactDetailType;
    private ProgressLoading progressLoading;
    /**
     * Phone number handed to StrangerProfileFragment for types 3 and 4.
     */
    private String strangerPhoneNumber;
    private FeedManager feedHelper;
    /**
     * Set when the contact editor is opened and kept across recreation by onSaveInstanceState and
     * onRestoreInstanceState, so a 1003 result that arrives after the activity is rebuilt still
     * triggers the refresh.
     */
    private String pendingEditNumber;
    /**
     * Avatar value passed on only to the type 4 stranger fragment.
     */
    private String avatar;
    @Override
    public void onSaveContact(String number, String name) {
        // Hands the number and name to the phone book's add flow, with this activity as the
        // context.
        app.getPhoneBook().addContact(this, number, name);
    }

    /**
     * Resolves which profile to show. For example, type 1 with numberId "12" calls
     * findContactById("12"). If that finds a contact, its name is kept and a friend fragment is
     * built from its numberId. Otherwise a found media record builds the fragment from its server
     * key, and when both lookups fail the screen closes.
     */
    private void loadContact() {
        if (contactDetailType == 1) {
            phoneContact = contactBusiness.findContactById(numberId);
        } else {
            phoneContact = contactBusiness.findContactByNumber(notificationNumber);
        }
        stranger = contactBusiness.findMedia(number);
        // With neither a contact nor a media record there is nothing to show, so the activity
        // finishes instead of leaving an empty container.
        if (phoneContact == null && stranger == null) {
            finish();
        } else {
            if (phoneContact != null) {
                contactName = phoneContact.getName();
                Fragment fragment = FriendProfileFragment.newInstanceFromContact(phoneContact.getNumberId());
                replaceFragment(fragment, R.id.fragment_container, false, false);
            } else {
                Fragment fragment = FriendProfileFragment.newInstanceFromStranger(stranger.getServerKey());
                replaceFragment(fragment, R.id.fragment_container, false, false);
            }
        }
    }

    /**
     * Routes on contactDetailType. Types 3 and 4 show the stranger profile, type 5 shows an error
     * toast and closes, and anything else resolves a contact. This runs either straight from
     * readExtras, when data is already ready, or later from onLoadDataComplete.
     */
    private void showContentByType() {
        if (contactDetailType == 4
                || contactDetailType == 3) {
            showStrangerFragment();
        } else if (contactDetailType == 5) {
            showToastRes(R.string.e601_error_but_undefined);
            finish();
        } else {
            loadContact();
        }
    }

    private void showStrangerFragment() {
        if (TextUtils.isEmpty(strangerPhoneNumber)) {
            finish();
        }
        Fragment fragment;
        // Type 4 passes the full set of profile fields read from the extras. Type 3 passes only
        // the number and name.
        if (contactDetailType == 4) {
            fragment = StrangerProfileFragment.newInstance(strangerPhoneNumber, contactName, avatar, status, birthday, gender);
        } else {
            fragment = StrangerProfileFragment.newInstanceFromSearch(strangerPhoneNumber, contactName);
        }
        replaceFragment(fragment, R.id.fragment_container, false, false);
    }

    /**
     * Must run before readExtras, which uses app and progressLoading. It also needs setContentView
     * to have run, for the findViewById lookup.
     */
    private void initFields() {
        progressLoading = findViewById(R.id.progress_loading);
        app = (ApplicationController) getApplicationContext();
        contactBusiness = app.getPhoneBook();
        messageBusiness = app.getMessageBusiness();
        app.getAccountManager();
        feedHelper = app.getFeedManager();
        getResources();
    }

    @Override
    public void onFeedRemoved(FeedModelOnMedia feedModelOnMedia) {
        // Records the feed as FeedManager's current feed before navigating. onFeedDeleted keeps
        // the same order.
        feedHelper.setCurrentFeed(feedModelOnMedia);
        ActivityNavigator.openFeedLink(this, feedModelOnMedia, false);
    }

    @Override
    public void onFeedIdRemoved(String feedId) {
        ActivityNavigator.openOnMediaLikeShare(this, feedId, false);
    }
    @Override
    public void onFeedRefreshed(FeedModelOnMedia feedModelOnMedia) {
        // Reads the content link without a null check, so the feed must carry content.
        // onFeedUpdated is the variant that checks.
        ListUtils.openLink(app, this, feedModelOnMedia.getFeedContent().getLink());
    }
    @Override
    public void onFeedPublished(FeedModelOnMedia feedModelOnMedia) {
        // Passes the feed's URL, the FeedManager canCopy flag and the feed itself to the OnMedia
        // screen, together with fixed numeric arguments.
        ActivityNavigator.openOnMediaWithFeed(this, feedModelOnMedia.getFeedContent().getUrl(), 8,
                feedHelper.canCopy(feedModelOnMedia), feedModelOnMedia, 4);
    }
    @Override
    public void onFeedDeleted(FeedModelOnMedia feedModelOnMedia) {
        feedHelper.setCurrentFeed(feedModelOnMedia);
        // Sets the current feed as above, then launches OnMediaActivityNew with the fragment type,
        // feed type, URL, source and copy-menu flag as extras.
        Intent intent = new Intent(app, OnMediaActivityNew.class);
        intent.putExtra("type_fragment", 9);
        intent.putExtra("feed_type", 2);
        intent.putExtra("data", feedModelOnMedia.getFeedContent().getUrl());
        intent.putExtra("feed_from", 2);
        intent.putExtra("show_menu_copy", feedHelper.canCopy(feedModelOnMedia));
        startIntent(intent, true);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Clears the waiting-for-result flag that onContactAdd sets before starting the editor.
        setActivityForResult(false);
        setActivityForResult(false);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Codes 21, 31 and 39 all open the chat for the returned thread_id (-1 when the extra
            // is absent), then close this screen.
            if (requestCode == 21) {
                ActivityNavigator.openChatDetail(this,
                        data.getIntExtra("thread_id", -1), 1);
                finish();
            } else if (requestCode == 31 || requestCode == 39) {
                ActivityNavigator.openChatDetail(this,
                        data.getIntExtra("thread_id", -1), 1);
                finish();
            } else if (requestCode == 24) {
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, " onCreate ... ");
        setStatusBarTheme(true);
        // The layout has to be inflated before initFields looks up the progress view, and
        // initFields has to run before readExtras.
        setContentView(R.layout.activity_my_profile);
        initFields();
        readExtras(savedInstanceState);
        ApplicationController.getInstance().logViewContent(TAG);
        new FacebookHelper(this);
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "ondestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The listener is removed before the handler is cleared, mirroring onResume's order.
        ListenerManager.getInstance().removeLoadDataListener(this);
        // Nulling the handler makes onLoadDataComplete a no-op while paused. onResume creates a fresh
        // handler.
        handler = null;
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the pending edit number is read here. The other saved keys are read by readExtras
        // during onCreate.
        pendingEditNumber = savedInstanceState.getString("pending_edit_number");
    }

    @Override
    public void onResume() {
        // The handler exists before the listener is added and is cleared only after removal, so
        // the listener is registered only while a handler is present.
        handler = new Handler();
        ListenerManager.getInstance().addLoadDataListener(this);
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match the ones readExtras reads back on the restore path, plus
        // pending_edit_number for onRestoreInstanceState.
        outState.putString("number_id", numberId);
        outState.putString("name", contactName);
        outState.putString("lc_avatar", avatar);
        outState.putString("number", number);
        outState.putString("status", status);
        outState.putString("birthday_string", birthday);
        outState.putInt("gender", gender);
        outState.putInt("CONTACT_DETAIL_TYPE", contactDetailType);
        outState.putString("STRANGER_PHONE_NUMBER", strangerPhoneNumber);
        outState.putString("contact_notification_number", notificationNumber);
        outState.putString("pending_edit_number", pendingEditNumber);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void openChat(String number) {
        // Reuses an existing thread for the number, or creates one, and then opens it.
        ThreadModel threadMessage = messageBusiness.getOrCreateThread(number);
        ActivityNavigator.openThread(this, threadMessage);
    }

    /**
     * Without WRITE_CONTACTS this only requests the permission, with code 6. Otherwise it opens
     * the system contact editor on a new contact holding phoneNumber and keeps sync action 1003
     * until onActivityResult resets it.
     */
    @Override
    public void onContactAdd(String phoneNumber) {
        if (PermissionUtils.isPermissionDenied(this, "android.permission.WRITE_CONTACTS")) {
            PermissionUtils.requestSinglePermission(this, "android.permission.WRITE_CONTACTS", 6);
        } else {
            pendingEditNumber = phoneNumber;
            ContactSyncManager.getInstance(this).setAction(1003);
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
            // Asks the contacts app to return once the new contact is saved, so control comes back
            // to onActivityResult with code 1003.
            intent.putExtra("finishActivityOnSaveCompleted", true);
            setActivityForResult(true);
            startIntentForResult(intent, 1003, true);
        }
    }

    @Override
    public void onStrangerSelected(ThreadModel threadMessage) {
        ActivityNavigator.openThread(this, threadMessage);
    }

    @Override
    public void onFeedUpdated(FeedModelOnMedia feed) {
        // Guards against a null feed or content. Content that converts to a Movie is played, and
        // any other content opens its link.
        if (feed != null && feed.getFeedContent() != null) {
            Movie movie = FeedContent.convert2Movie(feed.getFeedContent());
            if (movie != null) {
                playMovie(movie);
            } else {
                ListUtils.openLink(app, this, feed.getFeedContent().getLink());
            }
        }
    }

    @Override
    public void openAlbum(ArrayList<ImageProfile> imageLibraries, String name, String number) {
        ListImageProfileActivity.start(this, imageLibraries, name, number);
    }

    @Override
    public void onFeedLoaded(FeedModelOnMedia feed) {
        ListUtils.openLink(app, this, feed.getFeedContent().getLink());
    }

    /**
     * Intent extras take precedence. Saved state is used only when the intent has no extras
     * bundle, and then every saved key is read whatever the type. Type 5 maps the official name,
     * id and avatar into contactName, notificationNumber and avatar.
     */
    private void readExtras(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            numberId = bundle.getString("number_id");
            strangerPhoneNumber = bundle.getString("STRANGER_PHONE_NUMBER");
            // A missing key yields 0, which falls to the final branch below and later reaches
            // loadContact's number search.
            contactDetailType = bundle.getInt("CONTACT_DETAIL_TYPE");
            if (contactDetailType == 4
                    || contactDetailType == 3) {
                contactName = bundle.getString("name");
                avatar = bundle.getString("lc_avatar");
                status = bundle.getString("status");
                birthday = bundle.getString("birthday_string");
                // Gender defaults to -1 when the extra is absent.
                gender = bundle.getInt("gender", -1);
            } else if (contactDetailType == 2) {
                notificationNumber = bundle.getString("contact_notification_number");
            } else if (contactDetailType == 5) {
                contactName = bundle.getString("official_name");
                notificationNumber = bundle.getString("official_id");
                avatar = bundle.getString("official_avatar");
                bundle.getInt("official_user_type");
            } else {
                number = bundle.getString("number");
            }
        } else if (savedInstanceState != null) {
            numberId = savedInstanceState.getString("number_id");
            strangerPhoneNumber = savedInstanceState.getString("STRANGER_PHONE_NUMBER");
            contactDetailType = savedInstanceState.getInt("CONTACT_DETAIL_TYPE");
            contactName = savedInstanceState.getString("name");
            avatar = savedInstanceState.getString("lc_avatar");
            status = savedInstanceState.getString("status");
            birthday = savedInstanceState.getString("birthday_string");
            gender = savedInstanceState.getInt("gender", -1);
            number = savedInstanceState.getString("number");
            notificationNumber = savedInstanceState.getString("contact_notification_number");
        }

        // Keep the loading view until the application data is ready
        if (!app.isDataReady()) {
            progressLoading.setVisibility(View.VISIBLE);
            progressLoading.setEnabled(true);
            // While data is not ready, any fragment restored into the container is removed, so
            // nothing shows until onLoadDataComplete builds the content.
            Fragment mCurrentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            removeFragment(mCurrentFragment);
        } else {
            progressLoading.setVisibility(View.GONE);
            progressLoading.setEnabled(false);
            // Data is already loaded, so the content is built here and onLoadDataComplete is not
            // needed.
            showContentByType();
        }
    }

    @Override
    public void onLoadDataComplete() {
        if (handler == null) return;
        // The UI work is posted rather than done inline, so it runs on the handler's thread,
        // hiding the progress view and then building the content by type.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressLoading.setVisibility(View.GONE);
                progressLoading.setEnabled(false);
                showContentByType();
            }
        });
    }
}
