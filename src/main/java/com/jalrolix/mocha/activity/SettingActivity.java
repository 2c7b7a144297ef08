/*
 * Settings activity that first shows the screen named by the "fragment" launch extra, then opens
 * further screens as its fragments call the listener methods it implements. Block-list picker
 * results are compared with the currently blocked numbers, and only the changes are passed back to
 * the block-list fragment. Back navigation is guarded for the hidden-thread PIN screen and the
 * home-tab configuration screen. Logout and deactivation run a background task that logs out of
 * XMPP and removes the account; on success, notifications and session data are cleared before the
 * app restarts at Home. On recreation, the launch code is re-read from the intent, and the first
 * screen is placed only on a fresh start, so the restored fragment is not replaced by a second
 * copy.
 */
package com.jalrolix.mocha.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.call.AccountManager2;
import app.call.ContactSyncManager;
import app.call.MessageBusiness;
import app.listener.OnViewObjectListener;
import c.g.b.menu.Logger;

import com.facebook.login.LoginManager;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.BlockedUser;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.fragment.contact.StrangerProfileFragment;
import com.jalrolix.mocha.fragment.musickeeng.NearYouFragment;
import com.jalrolix.mocha.fragment.setting.AboutFragment;
import com.jalrolix.mocha.fragment.setting.AccountSettingFragment;
import com.jalrolix.mocha.fragment.setting.BaseSettingFragment;
import com.jalrolix.mocha.fragment.setting.BlockListFragment;
import com.jalrolix.mocha.fragment.setting.ConfigTabHomeFragment;
import com.jalrolix.mocha.fragment.setting.NoteMessageFragment;
import com.jalrolix.mocha.fragment.setting.SettingNotificationFragment;
import com.jalrolix.mocha.fragment.setting.WebviewSettingFragment;
import com.jalrolix.mocha.fragment.setting.AppearanceFragment;
import com.jalrolix.mocha.fragment.setting.MainSettingFragment;
import com.jalrolix.mocha.fragment.setting.ProfileSettingFragment;
import com.jalrolix.mocha.fragment.setting.AccountSettingFragment;
import com.jalrolix.mocha.fragment.setting.hidethread.HideThreadSettingFragment;
import com.jalrolix.mocha.fragment.setting.hidethread.PINSettingFragment;
import com.jalrolix.mocha.fragment.setting.CallMessageSettingFragment;
import com.jalrolix.mocha.fragment.setting.ImageSoundSettingFragment;
import com.jalrolix.mocha.fragment.setting.PrivacySettingFragment;
import com.jalrolix.mocha.fragment.setting.PinLockSettingFragment;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.facebook.FacebookHelper;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.workmanager.SettingNotiWorkScheduler;
import com.jalrolix.mocha.v5.dialog.ConfirmDialog;
import com.jalrolix.mocha.v5.event.dialog.DialogEvents;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import app.network.xmpp.XmppManager;

import org.jivesoftware.smack.XMPPException;

public class SettingActivity extends BaseSlidingFragmentActivity implements
        MainSettingFragment.OnFragmentSettingListener, AboutFragment.AboutListener, OnViewObjectListener,
        ProfileSettingFragment.OnProfileSettingListener,
        AccountSettingFragment.OnAccountSettingsListener, ProfileSettingFragment.OnAccountActionListener,
        PrivacySettingFragment.OnPrivacySettingListener, StrangerProfileFragment.ProfileListener {
    private final String TAG = SettingActivity.class.getSimpleName();
    private ApplicationController application;
    private AccountManager2 accountManager;
    private FacebookHelper facebookHelper;
    private ThreadModel threadModel;

    /**
     * Remains -1 when the intent has no extras, and becomes 0 when extras lack "fragment"; both
     * cases fall to the main settings screen in showFragmentForCode.
     */
    private int fragmentCode = -1;
    private MessageBusiness messageBusiness;
    private Handler handler;
    private SharedPreferences preferences;
    /**
     * Assigned only for code 20, so onBackPressed can ask this screen whether it has unsaved
     * changes.
     */
    ConfigTabHomeFragment configTabHomeFragment;
    /**
     * Set by showBlockListFragment; handleBlockNumbers reads and updates the blocked numbers
     * through it, so a block result needs this screen to have been opened first.
     */
    private BlockListFragment blockListFragment;
    /**
     * Read from the "reset_pin" extra; it changes back handling only on the hidden-thread screen
     * (code 24).
     */
    private boolean resetPin = false;

    /**
     * Scheduled notification work is cancelled and the managers are re-initialised before Home
     * starts. CLEAR_TASK together with NEW_TASK drops every activity below, so Home becomes the
     * only screen in the task.
     */
    private void restartToHome() {
        SettingNotiWorkScheduler.cancelSettingNotiWork();
        application.initAllManagers();
        application.onAppReady();
        Intent restartApplicationIntent = new Intent(getApplicationContext(), HomeActivity.class);
        restartApplicationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        restartApplicationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        restartApplicationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.finish();
        startActivity(restartApplicationIntent);
    }

    /**
     * Maps launch codes to first screens; every branch replaces the container without adding to
     * the back stack. PINSettingFragment gets mode 0 for code 21, mode 2 for 22 and mode 3 plus
     * the thread for 23, while showPinSettingFragment uses mode 1.
     */
    private void showFragmentForCode() {
        if (fragmentCode == 6) {
            replaceFragment(AppearanceFragment.newInstance(),
                    R.id.fragment_container, false, false);
        } else if (fragmentCode == 8) {
            replaceFragment(MainSettingFragment
                            .newInstanceWithFunctionId(8),
                    R.id.fragment_container, false, false);
        } else if (fragmentCode == 2) {
            replaceFragment(PinLockSettingFragment.newInstance(),
                    R.id.fragment_container, false, false);
        } else if (fragmentCode == 9) {
            // Code 9 differs from the default branch only in passing true as the last argument.
            showSettingsMainFragment();
        } else if (fragmentCode == 12) {
            showAboutFragment();
        } else if (fragmentCode == 13) {
            replaceFragment(ImageSoundSettingFragment.newInstance(),
                    R.id.fragment_container, false, false);
        } else if (fragmentCode == 18) {
            replaceFragment(NoteMessageFragment.newInstance(),
                    R.id.fragment_container, false, false);
        } else if (fragmentCode == 14) {
            // Code 14 here opens NearYouFragment, while openSettingScreen maps 14 to notification
            // settings; the two methods use separate code tables.
            replaceFragment(NearYouFragment.newInstance(true),
                    R.id.fragment_container, false, false);
        } else if (fragmentCode == 16) {
            replaceFragment(CallMessageSettingFragment.newInstance(),
                    R.id.fragment_container, false, false);
        } else if (fragmentCode == 20) {
            configTabHomeFragment = ConfigTabHomeFragment.newInstance();
            replaceFragment(configTabHomeFragment,
                    R.id.fragment_container, false, false);
        } else if (fragmentCode == 21) {
            replaceFragment(PINSettingFragment.newInstance(0),
                    R.id.fragment_container, false, false);
        } else if (fragmentCode == 22) {
            replaceFragment(PINSettingFragment.newInstance(2),
                    R.id.fragment_container, false, false);
        } else if (fragmentCode == 23) {
            // threadModel comes from the "thread" extra set by startWithThread; it is null if the
            // launcher did not supply one.
            replaceFragment(PINSettingFragment.newInstanceWithThread(3, threadModel),
                    R.id.fragment_container, false, false);
        } else if (fragmentCode == 24) {
            replaceFragment(HideThreadSettingFragment.newInstance(),
                    R.id.fragment_container, false, false);
        } else {
            replaceFragment(MainSettingFragment.newInstance(),
                    R.id.fragment_container, false, false);
        }
    }

    @Override
    public void openSettingScreen(int actionCode) {
        // Sub-screens are added over the current one and placed on the back stack, so back returns
        // to the list; a code outside the cases leaves this null and nothing opens.
        BaseSettingFragment settingFragment = null;
        switch (actionCode) {
            case 14:
                settingFragment = SettingNotificationFragment.newInstance();
                break;
            case 15:
                settingFragment = PrivacySettingFragment.newInstance();
                break;
            case 16:
                settingFragment = CallMessageSettingFragment.newInstance();
                break;
            case 17:
                settingFragment = ImageSoundSettingFragment.newInstance();
                break;
            case 18:
                settingFragment = NoteMessageFragment.newInstance();
                break;
            case 19:
                settingFragment = AccountSettingFragment.newInstance();
                break;
            case 12:
                settingFragment = AboutFragment.newInstance();
                break;
        }
        if (settingFragment != null) {
            addFragment(settingFragment, R.id.fragment_container, true, false);
        }
    }

    public void showAboutFragment() {
        replaceFragment(AboutFragment.newInstance(), R.id.fragment_container, false, false);
    }

    /**
     * open mode PIN setting
     */
    public void showPinSettingFragment() {
        // Mode 1, put on the back stack, unlike the launch-time PIN modes.
        replaceFragment(PINSettingFragment.newInstance(1), R.id.fragment_container, true, false);
    }

    public void showSettingsMainFragment() {
        replaceFragment(MainSettingFragment.newInstance(),
                R.id.fragment_container, false, true);
    }

    @Override
    public void onLogout() {
        Intent intent = new Intent(getApplicationContext(), LockAppActivity.class);
        // LockAppActivity is told which of its screens to show: 6 while the connection helper
        // reports active, otherwise 1.
        if (application.getConnectionHelper().isActive()) {
            intent.putExtra("fragment", 6);
        } else {
            intent.putExtra("fragment", 1);
        }
        startIntent(intent, true);
    }

    @Override
    public void openTranslate() {
        // Replaces the container with the PIN lock screen and puts it on the back stack.
        replaceFragment(PinLockSettingFragment.newInstance(), R.id.fragment_container, true, true);
    }

    @Override
    public void onSwitchAccount() {
        // Adds the hidden-thread setting screen on top, with back-stack entry.
        addFragment(HideThreadSettingFragment.newInstance(), R.id.fragment_container, true, false);
    }

    @Override
    public void openProfileSetting() {
        replaceFragment(ProfileSettingFragment.newInstance(), R.id.fragment_container, false, true);
    }

    // open webview setting
    @Override
    public void openWebviewSetting(String title, int accountId) {
        addFragment(WebviewSettingFragment.newInstance(title, accountId), R.id.fragment_container, true, false);
    }

    @Override
    public void showBlockListFragment() {
        // Kept so the request-30 result can be applied to this same instance.
        blockListFragment = BlockListFragment.newInstance();
        addFragment(blockListFragment, R.id.fragment_container, true, false);
    }

    //region Action
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (preferences == null) {
            // Loaded lazily, from the same preference file as onCreate, in case a result arrives
            // before the field is set.
            preferences = getSharedPreferences("com.jalrolix.reeng.app", MODE_PRIVATE);
        }
        Logger.info(TAG, "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1009:
                    setActivityForResult(false);
                    break;
                case 1002:
                    setActivityForResult(false);
                    setActivityForResult(false);
                    // Request 1002 resets the contact-sync action to -1 whether it succeeds or
                    // fails.
                    ContactSyncManager.getInstance(this).setAction(-1);
                    break;
                case 30:
                    // Request 30 returns the full list of numbers that should be blocked, under
                    // the "result" extra.
                    ArrayList<String> blockNumbers = data.getStringArrayListExtra("result");
                    Logger.info(TAG, "TYPE_BLOCK_NUMBER size: " + blockNumbers.size());
                    handleBlockNumbers(blockNumbers);
                    break;
            }
        } else {
            if (requestCode == 1002) {
                ContactSyncManager.getInstance(this).setAction(-1);
            }
            setActivityForResult(false);
            setActivityForResult(false);
        }
        // Called after local handling, so the base class sees the result last.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //Do block so dt
    private void handleBlockNumbers(ArrayList<String> result) {
        // The picker result is the desired blocked set and the fragment's list is the current one;
        // each entry carries 1 to block or 0 to unblock. Example: current {A, B}, result [B, C]: C
        // is new so it gets 1, B is in both and is dropped, A remains only in the set so it gets
        // 0, giving [C:1, A:0].
        ArrayList<BlockedUser> listBlocks = new ArrayList<>();
        ArrayList<String> blockedNumbers = blockListFragment.getBlockedNumbers();
        // An empty result means every currently blocked number is unblocked.
        if (result.isEmpty()) {
            //all number unblock
            for (String blockedNumber : blockedNumbers) {
                listBlocks.add(new BlockedUser(blockedNumber, 0));
            }
        } else if (blockedNumbers == null || blockedNumbers.isEmpty()) {
            //all number block
            for (String blockNumber : result) {
                listBlocks.add(new BlockedUser(blockNumber, 1));
            }
        } else {
            // A set over the current numbers makes each membership check constant time; numbers
            // still in it after the loop are the ones to unblock.
            HashSet<String> set = new HashSet(blockedNumbers);
            for (int i = 0; i < result.size(); i++) {
                String number = result.get(i);
                if (!set.contains(number)) {
                    listBlocks.add(new BlockedUser(number, 1));
                } else {
                    set.remove(number);
                    // Numbers found in both lists are removed from the caller's list too, and i
                    // steps back because removal shifts the next element into slot i.
                    result.remove(i);
                    i--;
                }
            }
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                listBlocks.add(new BlockedUser(iterator.next(), 0));
            }
        }
        // Only the changes are sent; numbers blocked both before and after produce no entry.
        blockListFragment.blockUsers(listBlocks);
    }

    //endregion

    @Override
    public void onBackPressed() {
        // The return-to-home flag is consumed here, so it applies to one back press only.
        if (application.isReturnToHome()) {
            application.setReturnToHome(false);
            goHome();
        } else if (fragmentCode == 24) {
            // When opened with reset_pin, back goes Home instead of to the previous screen if no
            // hide-thread PIN is stored.
            if (resetPin) {
                String pin = application.getPref().getString("PREF_PIN_HIDE_THREAD_CHAT", "");
                if (!TextUtils.isEmpty(pin)) {
                    super.onBackPressed();
                } else {
                    goHome();
                }
            } else {
                super.onBackPressed();
            }
        } else if (fragmentCode == 20) {
            if (configTabHomeFragment != null) {
                // With unsaved tab changes, a confirm dialog decides: its cancel path finishes
                // without saving, and any selected option saves and goes Home.
                if (configTabHomeFragment.getHasChanges()) {
                    ConfirmDialog dialog = ConfirmDialog.newInstance(
                            null,
                            getString(R.string.want_to_save_your_change_tab),
                            0, R.string.dont_save, R.string.save);
                    dialog.setListener(new DialogEvents.OptionSelectListener() {
                        @Override
                        public void onCancel() {
                            finish();
                        }

                        @Override
                        public void onOptionSelected(int option) {
                            configTabHomeFragment.saveAndGoHome();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "");
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTheme(true);
        setContentView(R.layout.activity_setting_v5);
        if (preferences == null) {
            preferences = getSharedPreferences("com.jalrolix.reeng.app", MODE_PRIVATE);
        }
        application = (ApplicationController) getApplicationContext();
        messageBusiness = application.getMessageBusiness();
        accountManager = application.getAccountManager();
        facebookHelper = new FacebookHelper(this);
        readIntentExtras();
        // Only on a fresh start; after recreation the fragment manager already holds the restored
        // screen.
        if (savedInstanceState == null) {
            showFragmentForCode();
        }
        ApplicationController.getInstance().logViewContent(TAG);
    }

    @Override
    protected void onPause() {
        // Clearing the field does not remove the delayed keyboard-hide runnable already posted in
        // onResume.
        handler = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        handler = new Handler();
        // The keyboard is hidden 60 ms after each resume; a new Handler is created every time.
        handler.postDelayed(() -> KeyboardHelper.hideKeyboard(this), 60);
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved, but onCreate takes the code from the intent through readIntentExtras.
        outState.putInt("fragment", fragmentCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        Logger.info(TAG, "onStop");
        handler = null;
        super.onStop();
    }

    private void readIntentExtras(){
        Bundle b = getIntent().getExtras();
        if (b != null) {
            fragmentCode = b.getInt("fragment");
            // Only code 23 uses this thread.
            threadModel = (ThreadModel) b.getSerializable("thread");
            resetPin = b.getBoolean("reset_pin");
        }
    }

    // chat user
    @Override
    public void openChat(String phoneNumber) {
        // The thread for the number is found or created before it is opened.
        ActivityNavigator.openThread(this, messageBusiness.getOrCreateThread(phoneNumber));
    }

    @Override
    public void onStrangerSelected(ThreadModel threadModel) {
        ActivityNavigator.openThread(this, threadModel);
    }

    @Override
    public void onDeactivateConfirmed() {
        // Logout runs only when the network is connected and XMPP is authenticated; otherwise a
        // toast explains which check failed. This path uses the thread-pool executor, while
        // onViewItemAction uses execute.
        if (NetworkUtils.isConnected(getApplicationContext())) {
            if (application.getXmppManager().isAuthenticated()) {
                new LogoutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                showToastWithDuration(getString(R.string.e604_error_connect_server), Toast.LENGTH_SHORT);
            }
        } else {
            showToastWithDuration(getString(R.string.error_internet_disconnect), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Launches straight into PIN setting mode 3 for the given thread, with the result going back
     * to the caller under requestCode.
     */
    public static void startWithThread(BaseSlidingFragmentActivity context, ThreadModel threadModel, int requestCode) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra("fragment", 23);
        intent.putExtra("thread", threadModel);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void openAlbum(ArrayList<ImageProfile> listImages, String id, String number) {

    }

    @Override
    public void onSaveContact(String number, String content) {

    }

    /**
     * Logs out on a background thread behind a non-cancelable progress dialog; the string
     * parameters are not read.
     */
    private class LogoutTask extends AsyncTask<String, String, Boolean> {
        private ProgressDialog progressDialog;
        private XmppManager xmppManager;

        @Override
        protected Boolean doInBackground(String... params) {
            // The account is removed only after the XMPP logout succeeds; any exception from
            // either step yields false.
            try {
                xmppManager.logout();
                accountManager.removeAccount(getApplicationContext());
                return true;
            } catch (XMPPException e) {
                Logger.error(TAG, "XMPPException", e);
                return false;
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The XMPP manager is fetched on the UI thread before doInBackground uses it.
            xmppManager = ((ApplicationController) getApplication()).getXmppManager();
            progressDialog = new ProgressDialog(SettingActivity.this);
            progressDialog.setTitle(getString(R.string.app_name));
            progressDialog.setMessage(getString(R.string.msg_waiting));
            progressDialog.setIndeterminate(false);
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // On success, notifications, connection, badge, SMS retriever flag, the Facebook session and
            // cached chat data are all cleared before the app restarts at Home.
            if (result) {
                application.cancelNotification(2147483645);
                application.cancelNotification(2147483644);
                application.cancelNotification(2147483643);
                ((ApplicationController) getApplication()).getXmppManager().destroyConnection();
                application.clearBadge();
                application.setSmsRetrieverRegistered(false);
                LoginManager.getInstance().logOut();
                application.getStrangerMusicManager().clearData();
                restartToHome();
            } else {
                // On failure the account stays, a toast is shown and the XMPP connection is
                // re-established.
                showToastWithDuration(getString(R.string.e604_error_connect_server), Toast.LENGTH_SHORT);
                xmppManager.reconnect();
            }
        }
    }

    @Override
    public void onViewItemAction(View view, Object data, int action) {
        switch (action) {
            // Action 129 runs the same logout flow as onDeactivateConfirmed, with the same network
            // and authentication checks.
            case 129:
                if (NetworkUtils.isConnected(getApplicationContext())) {
                    if (application.getXmppManager().isAuthenticated()) {
                        new LogoutTask().execute("deactive");
                    } else {
                        showToastWithDuration(getString(R.string.e604_error_connect_server), Toast.LENGTH_SHORT);
                    }
                } else {
                    showToastWithDuration(getString(R.string.error_internet_disconnect), Toast.LENGTH_SHORT);
                }
                break;
            case 153:
                // Action 153 shares the fb_share_url link through the Facebook helper and this
                // activity's callback manager.
                facebookHelper.shareLinkContent(this, getCallbackManager(), application.getString(R.string.fb_share_url), null, null, null, null);
                break;
        }
    }

    @Override
    public void onFeedbackSent() {
        // After feedback is sent, BackupActivity is started through startIntent.
        Intent intent = new Intent(this, BackupActivity.class);
        startIntent(intent, true);
    }
}
