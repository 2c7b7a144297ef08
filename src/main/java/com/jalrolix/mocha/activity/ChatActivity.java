/*
 * Shows one chat thread by placing a ThreadDetailFragment in the container. showThread works out
 * the thread id and type from the intent, creating a thread for a new number when needed, and then
 * swaps the fragment in. The setters hold the fragment, its file picker listener and a result
 * listener. onActivityResult passes camera and file picks to the picker listener, notifies the
 * result listener, and forwards every result to the fragment. The right drawer is rebuilt from the
 * thread model by refreshThreadHeader. Group changes run through runGroupRequest on a worker
 * thread and refresh the drawer when they succeed.
 */
package com.jalrolix.mocha.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.api.response.ApiResponse;
import app.call.ErrorMessages;
import app.listener.MediaPickerListener;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.database.model.MessageListWrapper;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.fragment.message.ThreadDetailFragment;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.LocationHelper;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.image.ImageInfo;
import com.jalrolix.mocha.helper.video.VideoUploadInfo;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.InputDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The chat screen of one thread: it hosts ThreadDetailFragment, opens the screens the thread asks
 * for (profiles, song search, contact and file pickers, camera) and hands picked media back to the
 * fragment. The right drawer lists the people of the thread; for a group it is also its settings
 * (rename, remove a member, make admin, leave).
 * Extras: "id" (thread id, -1 with "number_new_user" for a new chat with that number),
 * "THREAD_IS_GROUP" (thread type), "reeng_message" or "array_message" (messages to forward),
 * "src_screen_id".
 */
public class ChatActivity extends BaseSlidingFragmentActivity implements ThreadDetailFragment.ChatActionListener {
    private static final String TAG = ChatActivity.class.getSimpleName();
    /**
     * These request codes must stay distinct from 23, the contact-picker code, because
     * onActivityResult tells results apart by code alone.
     */
    private static final int REQUEST_CAMERA = 1014;
    private static final int REQUEST_FILE = 1015;

    /**
     * Told when a screen opened through openForResult has returned.
     */
    public interface ResultListener {
        void onResultReturned();
    }

    private ApplicationController app;
    private Handler handler;
    private DrawerLayout drawerLayout;
    private ListView memberList;
    private TextView drawerTitle;
    private View leaveButton;
    /**
     * Null until set or restored, or after releaseViews. Every use checks for null first.
     */
    private ThreadDetailFragment threadFragment;
    private MediaPickerListener filePickerListener;
    private ResultListener resultListener;
    private int threadId;
    private int threadType;
    private boolean menuShowing;
    /**
     * The file the camera is asked to write into. It is kept in the saved state because the
     * activity can be recreated while the camera is in front.
     */
    private String capturePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ApplicationController) getApplicationContext();
        handler = new Handler();
        setContentView(R.layout.activity_chat);
        setToolBar(findViewById(R.id.tool_bar));
        drawerLayout = findViewById(R.id.chat_drawer_layout);
        memberList = findViewById(R.id.chat_member_list);
        drawerTitle = findViewById(R.id.chat_drawer_title);
        // The row's view tag holds the phone number set in refreshThreadHeader's adapter, not the
        // displayed name, so the profile opens by number.
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                closeRightDrawer();
                onOpenProfile((String) view.getTag());
            }
        });
        // A group's settings: a tap on its name renames it, a long press on a member offers the
        // admin's actions on them, and the last row leaves the group.
        memberList.setOnItemLongClickListener((parent, view, position, id) -> {
            showMemberOptions((String) view.getTag());
            return true;
        });
        drawerTitle.setOnClickListener(v -> renameGroup());
        leaveButton = findViewById(R.id.chat_drawer_leave);
        leaveButton.setOnClickListener(v -> leaveGroup());
        // On recreation the fragment manager restores the fragment itself. Calling showThread
        // again would replace it with a fresh one.
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString("capture_path");
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof ThreadDetailFragment) threadFragment = (ThreadDetailFragment) fragment;
            // Reads back the same keys that onSaveInstanceState writes, which are also the intent
            // extra names.
            threadId = savedInstanceState.getInt("id");
            threadType = savedInstanceState.getInt("THREAD_IS_GROUP");
        } else {
            showThread(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it. The thread shown is then
        // replaced.
        setIntent(intent);
        showThread(intent);
    }

    private void showThread(Intent intent) {
        // A missing id gives -1 and a missing type gives 0. Type 1 is treated as a group elsewhere
        // in this class.
        threadId = intent.getIntExtra("id", -1);
        threadType = intent.getIntExtra("THREAD_IS_GROUP", 0);
        String newNumber = intent.getStringExtra("number_new_user");
        // For example, id -1 with number_new_user set takes the id and type of the thread that
        // getOrCreateThread returns. If that returns null, the id stays -1.
        if (threadId < 0 && !TextUtils.isEmpty(newNumber)) {
            ThreadModel thread = app.getMessageBusiness().getOrCreateThread(newNumber);
            if (thread != null) {
                threadId = thread.getId();
                threadType = thread.getThreadType();
            }
        }
        // With no usable id the screen shows an error toast and closes rather than opening an
        // empty thread.
        if (threadId < 0) {
            showToastRes(R.string.e601_error_but_undefined);
            finish();
            return;
        }
        int srcScreenId = intent.getIntExtra("src_screen_id", 0);
        // A forwarded list in array_message takes precedence. Otherwise the single reeng_message,
        // which may be null, is passed to the fragment.
        MessageListWrapper messages = (MessageListWrapper) intent.getSerializableExtra("array_message");
        ThreadDetailFragment fragment = messages != null
                ? ThreadDetailFragment.newInstance(threadId, threadType, messages, srcScreenId)
                : ThreadDetailFragment.newInstance(threadId, threadType,
                (ChatMessage) intent.getSerializableExtra("reeng_message"), srcScreenId);
        replaceFragment(fragment, R.id.fragment_container, false, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so the values are in the bundle that super saves.
        outState.putString("capture_path", capturePath);
        outState.putInt("id", threadId);
        outState.putInt("THREAD_IS_GROUP", threadType);
        super.onSaveInstanceState(outState);
    }

    public void setThreadFragment(ThreadDetailFragment fragment) {
        this.threadFragment = fragment;
    }

    /**
     * After this call, results reaching onActivityResult are no longer passed to the fragment or
     * the picker listener.
     */
    public void releaseViews() {
        threadFragment = null;
        filePickerListener = null;
    }

    public void setFilePickerListener(MediaPickerListener listener) {
        this.filePickerListener = listener;
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    public void setMenuShowing(boolean showing) {
        this.menuShowing = showing;
    }

    // ---- action bar and drawer ------------------------------------------------------------------

    public void setActionBarVisible(boolean visible) {
        if (getToolbar() != null) getToolbar().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The attach button of the chat action bar.
     */
    public void showActionBarMenu(boolean visible) {
        // Does nothing when there is no toolbar or the toolbar has no attach view.
        View attach = getToolbar() == null ? null : getToolbar().findViewById(R.id.message_menu_attach);
        if (attach != null) attach.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hideActionBarMenu() {
        showActionBarMenu(false);
    }

    public void toggleKeyboard(boolean show) {
        View focus = getCurrentFocus();
        // The keyboard is shown only when some view has focus. Otherwise this call hides it even
        // when show is true.
        if (show && focus != null) {
            KeyboardHelper.showKeyboard(this, focus);
        } else {
            KeyboardHelper.hideKeyboard(this);
        }
    }

    public void setDrawersLocked(boolean locked) {
        // Locking keeps the drawers closed and blocks swipes. Unlocking restores normal behaviour.
        drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void closeRightDrawer() {
        drawerLayout.closeDrawer(GravityCompat.END);
    }

    /**
     * Fills the right drawer with the thread's name and its people.
     */
    public void refreshThreadHeader() {
        ThreadModel thread = app.getMessageBusiness().findThreadById(threadId);
        // An unknown thread leaves the drawer as it was.
        if (thread == null) return;
        drawerTitle.setText(app.getMessageBusiness().resolveThreadName(thread));
        // The leave row is shown only for type 1, the group type used by groupThread.
        leaveButton.setVisibility(thread.getThreadType() == 1 ? View.VISIBLE : View.GONE);
        // Final because the adapter reads it at display time to tag each row with its number. Each
        // name falls back to the raw number when no contact or no name exists.
        final ArrayList<String> numbers = thread.getPhoneNumbers();
        ArrayList<String> names = new ArrayList<>();
        for (String number : numbers) {
            Contact contact = app.getPhoneBook().getContact(number);
            names.add(contact != null && !TextUtils.isEmpty(contact.getName()) ? contact.getName() : number);
        }
        memberList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setTag(numbers.get(position));
                return view;
            }
        });
    }

    public void openThreadSettings() {
        refreshThreadHeader();
        drawerLayout.openDrawer(GravityCompat.END);
    }

    /**
     * Opens the drawer once the thread has loaded (after the current layout pass).
     */
    public void openThreadSettingsOnLoad() {
        // Posting runs openThreadSettings on a later pass of the main loop rather than during the
        // caller's current work.
        handler.post(this::openThreadSettings);
    }

    public void openOptionMenu() {
        openThreadSettings();
    }

    public void showAttachMenu() {
        openFileChooser();
    }

    public void closeThread() {
        finish();
    }

    /**
     * Leaves the chat; opened on its own (from a notification) it returns to the home screen.
     */
    public void exitChat() {
        KeyboardHelper.hideKeyboard(this);
        // When this is the only activity in its task, finishing would leave the app, so it goes to
        // the home screen instead.
        if (isTaskRoot()) {
            goHome();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open right drawer and stops there. Only a second press leaves the
        // screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            closeRightDrawer();
            return;
        }
        // Clearing the flag does not consume the press, so super still handles it.
        if (menuShowing) {
            menuShowing = false;
        }
        super.onBackPressed();
    }

    // ---- songs -----------------------------------------------------------------------------------

    /**
     * actionCode 1033 sends the chosen song to the thread, 1034 invites to listen together.
     */
    public void openSongSearch(int actionCode, int threadId) {
        Intent intent = new Intent(this, SearchSongActivity.class);
        intent.putExtra("actionCode", actionCode);
        intent.putExtra("threadId", threadId);
        startIntent(intent, true);
    }

    public void openSongSearchForUpload(int actionCode, int threadId) {
        Intent intent = new Intent(this, SearchSongActivity.class);
        intent.putExtra("actionCode", actionCode);
        intent.putExtra("threadId", threadId);
        // Same as openSongSearch, plus the uploadSong flag for the search screen.
        intent.putExtra("uploadSong", true);
        startIntent(intent, true);
    }

    public void handleMusicEvent(int actionCode, int threadId) {
        // These four handlers all open the same song search with the code and thread they are
        // given.
        openSongSearch(actionCode, threadId);
    }

    public void handleMusicEventOnSend(int actionCode, int threadId) {
        openSongSearch(actionCode, threadId);
    }

    public void handleCallAction(int actionCode, int threadId) {
        openSongSearch(actionCode, threadId);
    }

    public void handleVideoCallAction(int actionCode, int threadId) {
        openSongSearch(actionCode, threadId);
    }

    // ---- group settings --------------------------------------------------------------------------

    private ThreadModel groupThread() {
        ThreadModel thread = app.getMessageBusiness().findThreadById(threadId);
        // Returns null for missing threads and for any type other than 1, so each group action
        // below quietly does nothing for a one-to-one chat.
        return thread != null && thread.getThreadType() == 1 ? thread : null;
    }

    private void renameGroup() {
        final ThreadModel thread = groupThread();
        if (thread == null) return;
        new InputDialog(this, true).setTitleText(getString(R.string.title_rename_group))
                .setInitialText(thread.getName()).setCheckChanged(true)
                .setPositiveLabel(getString(R.string.ok)).setNegativeLabel(getString(R.string.cancel))
                .setPositiveListener(name -> runGroupRequest(() -> app.getMessageBusiness().renameThread(thread, name.trim())))
                .show();
    }

    /**
     * An admin's actions on a member: remove them from the group, or make them admin (or no
     * longer admin).
     */
    private void showMemberOptions(String number) {
        final ThreadModel thread = groupThread();
        // Members who are not admins get no menu, but the long press is still consumed.
        if (thread == null || !thread.isAdmin()) return;
        // The toggle depends on whether the number appears in the thread's pending numbers. When
        // present, the second row is labelled remove admin with action 3. Otherwise it reads make
        // admin with action 2.
        boolean admin = thread.getPendingNumbers() != null && thread.getPendingNumbers().contains(number);
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(new ListItem(getString(R.string.group_kick_member), -1, number, 1));
        items.add(new ListItem(getString(admin ? R.string.group_remove_admin : R.string.group_make_admin), -1, number, admin ? 3 : 2));
        // Action 1 kicks the member. Any other action calls addAdmin, with true only for 2, so
        // action 3 passes false.
        DialogHelper.getInstance().showContextMenu(this, null, items, (view, item, action) -> runGroupRequest(() ->
                action == 1 ? app.getMessageBusiness().kickMember((String) item, thread)
                        : app.getMessageBusiness().addAdmin((String) item, thread, action == 2)));
    }

    private void leaveGroup() {
        final ThreadModel thread = groupThread();
        if (thread == null) return;
        new ConfirmDialog(this, true).setTitle(getString(R.string.title_leave_groupchat))
                .setMessage(getString(R.string.leave_group)).setPositiveText(getString(R.string.ok))
                .setNegativeText(getString(R.string.cancel))
                .setPositiveListener(object -> runGroupRequest(() -> app.getMessageBusiness().leaveThread(thread)))
                .show();
    }

    private interface GroupRequest {
        ApiResponse send();
    }

    /** Sends a group request off the UI thread; then the drawer shows the group as it is, or the error. */
    private void runGroupRequest(final GroupRequest request) {
        // The waiting dialog stays up until the worker's result is posted back to the UI thread.
        showLoadingWithRes("", R.string.waiting);
        new Thread(() -> {
            // Runs on the worker thread. Views are touched only inside runOnUiThread.
            final ApiResponse response = request.send();
            runOnUiThread(() -> {
                dismissLoadingDialog();
                // A code of 200 counts as success and redraws the drawer from the thread model.
                // Any other code shows the error string that ErrorMessages maps it to.
                if (response.getCode() == 200) {
                    refreshThreadHeader();
                } else {
                    showToastRes(ErrorMessages.getErrorStringRes(response.getCode()));
                }
            });
        }).start();
    }

    // ---- pickers ---------------------------------------------------------------------------------

    /**
     * Picks a contact and shares it into this thread.
     */
    public void chooseContact() {
        Intent intent = new Intent(this, ChooseContactActivity.class);
        // 23 is both the action type and the request code. onActivityResult passes that result on
        // to the fragment.
        intent.putExtra("action_type", 23);
        intent.putExtra("thread_id", threadId);
        intent.putExtra("thread_type", threadType);
        setActivityForResult(true);
        startIntentForResult(intent, 23, true);
    }

    public void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Accepts any MIME type. The openable category limits the picker to content that can be
        // opened as a stream.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        setActivityForResult(true);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_file)), REQUEST_FILE);
    }

    /**
     * 1014 takes a photo with the camera; the photo is sent to the thread.
     */
    public void openForResult(int requestCode) {
        // Any code other than REQUEST_CAMERA is ignored.
        if (requestCode == REQUEST_CAMERA) {
            File dir = new File(AppConstants.StoragePaths.IMAGE_FOLDER);
            if (!dir.exists()) dir.mkdirs();
            // The timestamp gives each capture its own file name, for example
            // capture_1700000000000.jpg.
            File file = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
            // Recorded before launching so onActivityResult can find the file, even after a
            // recreation restored it from the saved state.
            capturePath = file.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera gets a content URI for the file plus write permission, so it can save the
            // photo there.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(this, file));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            setActivityForResult(true);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * A video of the gallery panel goes as a video message under its own name. The upload deletes
     * the file it sent, so what goes is the app's copy of the video, made off the main thread.
     */
    public void sendVideoFile(final ImageInfo info) {
        // Returns silently when there is no fragment to send through or no video.
        if (threadFragment == null || info == null) return;
        final File video = new File(info.getImagePath());
        // The copy's name adds a timestamp to the original name, so repeated sends of one video do
        // not collide.
        final File copy = new File(AppConstants.StoragePaths.cacheDirectory, "video_" + System.currentTimeMillis() + "_" + video.getName());
        new Thread(() -> {
            try {
                // Files.copy fails if the target already exists. Like a read failure, that ends up
                // in the IOException branch, which shows a toast and sends nothing.
                Files.copy(video.toPath(), copy.toPath());
            } catch (IOException e) {
                Logger.error(TAG, "sendVideoFile", e);
                runOnUiThread(() -> showToastRes(R.string.e601_error_but_undefined));
                return;
            }
            runOnUiThread(() -> {
                // Checked again because the fragment can be released while the copy runs.
                if (threadFragment != null) {
                    // The message uses the copy's path but the original file name. The file size
                    // is cast to int.
                    threadFragment.sendVideoMessage(copy.getPath(), video.getName(), info.getDurationInSecond(),
                            (int) info.getFileSize(), new VideoUploadInfo());
                }
            });
        }).start();
    }

    /**
     * Sends the current position as a location message.
     */
    public void shareLocation() {
        showLoadingWithRes("", R.string.loading);
        LocationHelper.getInstance(app).requestLocation(new LocationHelper.LocationCallback() {
            @Override
            public void onLocationReceived(final Location location) {
                // Clears the callback on the first fix so later location updates do not send
                // again.
                LocationHelper.getInstance(app).setCallback(null);
                // The address lookup from coordinates runs off the UI thread. The dialog is
                // dismissed and the message sent back on it.
                new Thread(() -> {
                    String address = LocationHelper.getInstance(app).getAddressFromCoordinates(
                            location.getLatitude(), location.getLongitude());
                    runOnUiThread(() -> {
                        dismissLoadingDialog();
                        if (threadFragment != null) {
                            threadFragment.sendShareLocationMessage(address,
                                    String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                        }
                    });
                }).start();
            }

            @Override
            public void onFail() {
                dismissLoadingDialog();
                showToastRes(R.string.e601_error_but_undefined);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared first for every result, whatever its code.
        setActivityForResult(false);
        if (resultCode == RESULT_OK) {
            // A camera result passes on only the path recorded before launch, since nothing from
            // data is used for it.
            if (requestCode == REQUEST_CAMERA && !TextUtils.isEmpty(capturePath) && filePickerListener != null) {
                filePickerListener.onPathRemoved(capturePath);
            } else if (requestCode == REQUEST_FILE && data != null && data.getData() != null && filePickerListener != null) {
                filePickerListener.onUriSelected(data.getData());
            }
        }
        // Notified for every result, including cancelled ones.
        if (resultListener != null) resultListener.onResultReturned();
        // The contact picked to share (23), the sticker store (1011) and other results go on to
        // the thread screen.
        if (threadFragment != null) threadFragment.onActivityResult(requestCode, resultCode, data);
    }

    // ---- ChatActionListener ----------------------------------------------------------------------

    @Override
    public void onPhoneAction(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) return;
        // The number is converted by PhoneNumberHelper's toE164 before it goes into the tel: URI.
        // ACTION_DIAL only fills in the dialer and does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + PhoneNumberHelper.getInstance().toE164(phoneNumber)));
        startIntent(intent, false);
    }

    /**
     * Opens another thread (by id and type) in place of this one.
     */
    @Override
    public void onChangeMode(int threadId, int threadType, String status) {
        // Opens the other thread through ActivityNavigator. The status argument is not used.
        ActivityNavigator.openChatDetail(this, threadId, threadType);
    }

    @Override
    public void onOpenEntity(ContactInfo2 contactInfo, String number, String name) {
        ActivityNavigator.openStrangerDetail(this, contactInfo, number, name, null, null, 0);
    }

    @Override
    public void onThreadUpdated(ThreadModel threadModel) {
        if (threadModel != null) ActivityNavigator.openThread(this, threadModel);
    }

    /**
     * The thread's poll: mode 1 creates one, mode 2 shows the poll (pollId, or the poll of the
     * message) to vote on.
     */
    @Override
    public void onMessageSend(ThreadModel thread, ChatMessage message, String pollId, int mode, boolean callable) {
        if (thread == null) return;
        // Nothing opens without a thread. The remaining arguments go to PollActivity, and callable
        // is not used.
        PollActivity.start(this, thread, message, pollId, mode);
    }

    /**
     * Adds people to the thread: the contact picker starts from its present members.
     */
    @Override
    public void onInviteFriends(ArrayList<String> phoneNumbers, ThreadModel thread) {
        Intent intent = new Intent(this, ChooseContactActivity.class);
        intent.putExtra("action_type", 25);
        // An empty list stands in for null, so the picker always receives a member list.
        intent.putExtra("list_member", phoneNumbers == null ? new ArrayList<String>() : phoneNumbers);
        if (thread != null) intent.putExtra("thread_id", thread.getId());
        startIntent(intent, true);
    }

    @Override
    public void onOpenProfile(String number) {
        if (TextUtils.isEmpty(number)) return;
        // A saved contact opens its contact page. An unknown number opens by number instead.
        Contact contact = app.getPhoneBook().getContact(number);
        if (contact != null) {
            ActivityNavigator.openContactDetail(this, contact);
        } else {
            ActivityNavigator.openContactByNumber(app, this, number, null, null, null, 0);
        }
    }

    @Override
    public void onAddContact(String number, String name) {
        // Opens the system insert-contact screen with the number filled in. The name is added only
        // when one is given.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        if (!TextUtils.isEmpty(name)) intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        setActivityForResult(true);
        startIntent(intent, true);
    }

    @Override
    public void onOpenContactProfile(String number) {
        onOpenProfile(number);
    }

    @Override
    public void onSearchText(String keyword) {
        if (TextUtils.isEmpty(keyword)) return;
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, keyword);
        // Without a web-search app, the error is logged and a toast is shown instead of letting
        // the exception escape.
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Logger.e(TAG, "no web search", e);
            showToastRes(R.string.e601_error_but_undefined);
        }
    }

    /**
     * A location message: its place opens on the map.
     */
    @Override
    public void onMessageAccept(ChatMessage message) {
        if (message == null) return;
        // With latitude 10.5 and longitude 20.25 this builds geo:10.5,20.25?q=10.5,20.25. The q
        // part asks the map to mark that point.
        Uri uri = Uri.parse("geo:" + message.getLatitude() + "," + message.getLongitude()
                + "?q=" + message.getLatitude() + "," + message.getLongitude());
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (android.content.ActivityNotFoundException e) {
            Logger.e(TAG, "no map app", e);
            showToastRes(R.string.e601_error_but_undefined);
        }
    }

    @Override
    public void onLinkAction(String link, String title) {
        // An empty or null link is ignored.
        if (!TextUtils.isEmpty(link)) DomainConfig.openWebView(app, this, link);
    }

    @Override
    public void onItemAction(String number) {
        onOpenProfile(number);
    }
}
