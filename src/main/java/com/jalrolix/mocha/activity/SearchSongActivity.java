/*
 * Hosts one of three song fragments in a single container and acts on the song a fragment hands
 * back through onMediaSelected. The fragment is chosen in onCreate from launch extras, or from
 * saved state when the intent has no extras. The stored actionCode, threadId and friend fields
 * decide what happens to the chosen song: a music invite is sent into a found or newly created
 * chat thread, a thread's shared music is changed, or the song is returned to the caller as the
 * activity result. onNewIntent refreshes those fields without swapping the fragment, so the next
 * selection follows the new values.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import app.call.PhoneBook;
import app.call.MessageBusiness;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.fragment.musickeeng.CreateInviteListenTogetherFragment;
import com.jalrolix.mocha.fragment.musickeeng.SearchSongFragment;
import com.jalrolix.mocha.fragment.musickeeng.InviteSongFragment;
import com.jalrolix.mocha.fragment.musickeeng.UploadSongFragment;
import com.jalrolix.mocha.helper.ActivityNavigator;

public class SearchSongActivity extends BaseSlidingFragmentActivity implements InviteSongFragment.InviteSongListener, UploadSongFragment.MediaSelectListener, TextWatcher {
    private static final String TAG = SearchSongActivity.class.getSimpleName();
    private PhoneBook contactBusiness;
    private MessageBusiness threadManager;
    private String myNumber;
    private int actionCode;
    private ApplicationController application;
    /**
     * Stays -1 unless an extra or saved state supplies an id; case 1033 and case 1034 look the
     * thread up with whatever value is here.
     */
    private int threadId = -1;
    private ThreadModel thread;
    private String friendNumber, friendName, friendAvatar;
    private SearchSongFragment searchSongFragment;
    /**
     * searchUser wins over uploadSong when both are set; when neither is set, the create-invite
     * fragment is shown.
     */
    private boolean searchUser = false;
    private boolean uploadSong = false;

    private void showSearchSongFragment() {
        searchSongFragment = SearchSongFragment.newInstance();
        // The instance is kept in a field, unlike the other two screens, which are created and
        // handed straight to replaceFragment.
        replaceFragment(searchSongFragment, R.id.fragment_container, false, false);
    }

    public void showCreateInviteFragment() {
        replaceFragment(CreateInviteListenTogetherFragment.newInstance(), R.id.fragment_container, false, false);
    }

    public void showListenTogetherFragment(boolean addToBackstack) {
        // Only this screen can be put on the back stack, as the caller chooses; onCreate passes
        // false.
        replaceFragment(UploadSongFragment.newInstance(), R.id.fragment_container, addToBackstack, false);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    //region XỬ LÝ KÉT QUẢ TỪ FRAGMENT TRẢ VỀ
    @Override
    public void onMediaSelected(MediaModel mMedia) {
        // A null song shows an error toast and leaves the activity open, so the user can pick
        // again.
        if (mMedia == null) {
            showToastRes(R.string.e601_error_but_undefined);
            return;
        }
        Logger.debug(TAG, " processResultSong : " + mMedia.getName());
        // Example: actionCode 1033 with threadId 7 sends the invite into thread 7 if it exists;
        // otherwise the song goes back to the caller as in case 1035.
        switch (actionCode) {
            case 1036:
                // With no friend number nothing is sent and the activity simply closes without a
                // result.
                if (!TextUtils.isEmpty(friendNumber)) {
                    application.logSelectContent(R.string.ga_category_stranger_music, R.string.ga_action_interaction, R.string.ga_label_around_invite);
                    String mMyNumber = application.getAccountManager().getUserNumber();
                    // The friend's thread is found or created and tagged "music_stranger", so the
                    // invite always has a thread to go into.
                    thread = application.getSchedulerHelper().getOrCreateThread(friendNumber, friendName, friendAvatar, "music_stranger", true);
                    this.application.getMessageBusiness().sendMusicInvite(thread, mMedia, this);
                    openThreadAndFinish(thread);
                } else {
                    finish();
                }
                break;
            case 1037:
                if (!TextUtils.isEmpty(friendNumber)) {
                    String mMyNumber = application.getAccountManager().getUserNumber();
                    thread = application.getSchedulerHelper().getOrCreateThread(friendNumber, friendName, friendAvatar, "music_stranger", true);
                    this.application.getMessageBusiness().sendMusicInvite(thread, mMedia, this);
                    // Unlike 1036, this case also changes the thread's shared music, with the flag
                    // fixed to false.
                    application.getMessageBusiness().changeSharedMusic(thread, mMedia, this, false);
                    openThreadAndFinish(thread);
                } else {
                    finish();
                }
                break;
            case 1033:
                // When the id matches no thread, the song is still delivered to the caller instead
                // of being lost.
                thread = threadManager.findThreadById(threadId);
                if (thread != null) {
                    application.getMessageBusiness().sendMusicInvite(thread, mMedia, this);
                    finish();
                } else {
                    finishWithSong(mMedia);
                }
                break;
            case 1034:
                thread = threadManager.findThreadById(threadId);
                if (thread != null) {
                    // Any thread type other than 1 passes true to changeSharedMusic.
                    boolean mIsMusic = thread.getThreadType() != 1;
                    application.getMessageBusiness().changeSharedMusic(thread, mMedia, this, mIsMusic);
                    finish();
                } else {
                    finishWithSong(mMedia);
                }
                break;
            // Also reached by any unknown code, by -1 from onNewIntent when no actionCode extra is
            // present, and by 0 from onCreate when extras exist without one.
            case 1035:
            default:
                finishWithSong(mMedia);
                break;
        }
    }

    //endregion

    public void finishWithSong(MediaModel mMedia) {
        Intent intent = new Intent();
        // The caller reads the song from the "song_object" extra.
        intent.putExtra("song_object", mMedia);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initViews() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Each field is overwritten, so a friend extra absent from the new intent becomes null
            // rather than keeping its old value.
            actionCode = intent.getIntExtra("actionCode", -1);
            threadId = intent.getIntExtra("threadId", -1);
            friendNumber = intent.getStringExtra("friendNumber");
            friendName = intent.getStringExtra("friendName");
            friendAvatar = intent.getStringExtra("friendAvatar");
        }
    }

    private void initData() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        Logger.info(TAG, "onStop: ");
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setStatusBarTheme(true);
        application = (ApplicationController) getApplicationContext();
        threadManager = application.getMessageBusiness();
        myNumber = application.getAccountManager().getJidNumber();
        contactBusiness = application.getPhoneBook();
        setContentView(R.layout.activity_search_song_v5);
        // Launch extras take precedence; saved state is read only when the starting intent carries
        // no extras at all.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Here a missing key gives 0, while onNewIntent defaults to -1; both fall to the
            // default branch of onMediaSelected.
            actionCode = b.getInt("actionCode");
            threadId = b.getInt("threadId", -1);
            friendNumber = b.getString("friendNumber");
            friendName = b.getString("friendName");
            friendAvatar = b.getString("friendAvatar");
            searchUser = b.getBoolean("search_user");
            uploadSong = b.getBoolean("uploadSong");
        } else if (savedInstanceState != null) {
            actionCode = savedInstanceState.getInt("actionCode");
            threadId = savedInstanceState.getInt("threadId", -1);
            friendNumber = savedInstanceState.getString("friendNumber");
            friendName = savedInstanceState.getString("friendName");
            friendAvatar = savedInstanceState.getString("friendAvatar");
            searchUser = savedInstanceState.getBoolean("search_user");
            uploadSong = savedInstanceState.getBoolean("uploadSong");
        }
        initViews();
        initData();
        // The fragment is placed on every onCreate, including recreation from saved state.
        if(searchUser){
            showSearchSongFragment();
        }else if(uploadSong){
            showListenTogetherFragment(false);
        }else{
            showCreateInviteFragment();
        }
        ApplicationController.getInstance().logViewContent(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These five values let a recreation whose intent has no extras restore the song routing.
        outState.putInt("actionCode", actionCode);
        outState.putInt("threadId", threadId);
        outState.putString("friendNumber", friendNumber);
        outState.putString("friendName", friendName);
        outState.putString("friendAvatar", friendAvatar);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onContactSelected(Contact phoneNumber) {
        Logger.debug(TAG, "phoneNumber: " + phoneNumber.toString());
        // The tapped number is compared with the JID number read in onCreate; a match opens the
        // user's own profile.
        if (phoneNumber.getNumber().equals(myNumber)) {
            ActivityNavigator.openProfile(SearchSongActivity.this);
        } else {
            Contact contactExist = contactBusiness.findPhoneNumber(phoneNumber.getNumber());
            // A phone-book match counts as a saved contact only if it has a non-empty contact id;
            // otherwise the stranger screen is built from the tapped entry's own number, name,
            // avatar, status and gender.
            if (contactExist != null && !TextUtils.isEmpty(contactExist.getContactId())) {
                openContactDetail(contactExist);
            } else {
                openStrangerDetail(phoneNumber.getNumber(), phoneNumber.getName(), phoneNumber.getLastChangeAvatar(), phoneNumber.getStatus(),phoneNumber.getGender());
            }
        }
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy: ");
        super.onDestroy();
    }

    public void openThreadAndFinish(ThreadModel phoneNumber) {
        // A null thread skips navigation but the activity still finishes.
        if (phoneNumber != null) {
            ActivityNavigator.openThread(this, phoneNumber);
        }
        finish();
    }
}
