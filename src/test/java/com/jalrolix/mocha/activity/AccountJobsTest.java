/*
 * Robolectric tests that drive the account screens from a signed-in start against the local
 * servers that StartApp provides. Each test signs in its own number, then opens screens through
 * StartApp.open or Robolectric.buildActivity, taps views, and idles the main looper so that posted
 * work runs before the asserts. waitFor polls a condition for work that finishes on other threads
 * or at a server, such as uploads, backups and the number change. Several steps share static
 * state: the latest dialog is taken from ShadowDialog, uploads and backups are checked on
 * StartApp.servers, and resumeWork reads WorkManager's database. seedTabs has to run before the
 * home screen is built, because the tabs come from the config it stores.
 */
package com.jalrolix.mocha.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.fragment.setting.EditProfileFragment;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.action.ProfileUpdater;
import com.jalrolix.mocha.v5.ListImageProfileActivity;
import com.jalrolix.mocha.module.backup.service.BackupManager;
import com.jalrolix.mocha.helper.workmanager.SettingNotiWork;
import com.jalrolix.mocha.ui.CropImageNew.CropView;
import com.jalrolix.mocha.ui.dialog.ForceUpdateDialog;
import com.jalrolix.mocha.v5.dialog.RadioDialog;
import com.jalrolix.mocha.v5.home.fragment.TabHomeFragmentV2;
import com.jalrolix.mocha.fragment.message.ThreadDetailFragmentTest;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.jxmpp.jid.impl.JidCreate;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.call.AppSettings;
import app.database.dao.MessageDao;
import app.database.dao.ThreadStore;
import home.ui.HomeFragmentTest;

/**
 * Jobs of the account from a signed-in start: the home tab, a link to a tab, the profile, the
 * number, the backup and the notification pause.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Polls the condition up to 400 times, 25 ms apart, which is about ten seconds, and idles the
     * main looper after each sleep so callbacks posted there can run. When time runs out it
     * returns without failing, so the caller's next assert is what reports the miss.
     */
    private static void waitFor(BooleanSupplier state) throws Exception {
        // The condition is tested before any sleep, so a condition that is already true returns at
        // once without idling the looper.
        for (int i = 0; i < 400 && !state.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds the JSON of one tab with status 1, using the type as its name and id as well, so each
     * seeded type gives one distinct tab entry.
     */
    private static String tab(String type) {
        return "{\"tabType\":\"" + type + "\",\"status\":1,\"name\":\"" + type + "\",\"id\":\"" + type
                + "\",\"url\":\"http://localhost/\"}";
    }

    /**
     * The tabs keep the order of the arguments; the config map turns the selfcare and kore flags
     * to "1" and the other flags shown to "0", and the tab list is joined into one JSON array.
     */
    private static void seedTabs(String... types) {
        List<String> tabs = new ArrayList<>();
        for (String type : types) tabs.add(tab(type));
        HomeFragmentTest.seedConfig((ApplicationController) RuntimeEnvironment.getApplication(),
                "{\"tab.selfcare\":\"1\",\"tab.kore\":\"1\",\"tab.music\":\"0\",\"tab.stranger\":\"0\",\"tab.video\":\"0\",\"tab.movie\":\"0\"}",
                "[" + String.join(",", tabs) + "]");
    }

    /** Leaving the home tab for a far one and coming back shows it again, with no update sheet. */
    @Test
    public void homeTabShowsAgainAfterAnotherTab() throws Exception {
        // Six tabs are seeded so that the last page is far from page 0.
        seedTabs("tab_hot", "tab_news", "tab_tiins", "tab_selfcare", "tab_kore_kliyan", "tab_wap");
        StartApp.signIn("50934002001");
        HomeActivity activity = (HomeActivity) StartApp.open(HomeActivity.class.getName(), "");
        ViewPager pager = activity.findViewById(R.id.home_fragment_view_pager);
        FragmentPagerItemAdapter adapter = (FragmentPagerItemAdapter) pager.getAdapter();
        // Jumps straight to the last page (count minus one) and idles, then comes back to page 0,
        // so the home page has to show again after the pager has been away from it.
        pager.setCurrentItem(adapter.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // getPage(0) is the fragment the adapter holds at position 0, which has to be the home tab
        // with a live view.
        Fragment home = adapter.getPage(0);
        assertTrue(home instanceof TabHomeFragmentV2);
        assertNotNull(home.getView());
        // An update sheet would be a ForceUpdateDialog among the home fragment's child fragments,
        // so none of them may be one.
        for (Fragment child : home.getChildFragmentManager().getFragments()) {
            assertFalse(child instanceof ForceUpdateDialog);
        }
    }

    /** A link to a tab (as a pinned shortcut sends it) opens the home screen on that tab. */
    @Test
    public void linkToTabOpensThatTab() throws Exception {
        seedTabs("tab_hot", "tab_news");
        StartApp.signIn("50934002002");
        StartApp.startServers(RuntimeEnvironment.getApplication());
        // The link is set as the intent's data, as a shortcut would deliver it, rather than passed
        // to the deep link handler.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .setData(Uri.parse("natcom://home/news"));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.home_fragment_view_pager);
        // The expected index is the pager position of the tab that the link's path names, in the
        // order the home screen builds its pages.
        assertEquals(3, pager.getCurrentItem());
    }

    /** The update sheet that the stored notice shows on the home tab is there again after a rotation. */
    @Test
    public void updateSheetStaysAfterRotation() throws Exception {
        seedTabs("tab_hot", "tab_news");
        StartApp.signIn("50934002012");
        StartApp.startServers(RuntimeEnvironment.getApplication());
        // The notice is committed to shared preferences before the activity is built, so the home
        // tab finds it when it is first created.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.jalrolix.reeng.app", 0).edit().putString("updateConfigKey",
                "{\"updateType\":\"1\",\"title\":\"New version\",\"description\":\"Please update\",\"url\":\"\"}").commit();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate tears the activity down and builds it again from its saved state, as a rotation
        // does.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = controller.get().findViewById(R.id.home_fragment_view_pager);
        Fragment home = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(0);
        // The sheets are counted instead of checking for presence, so a sheet restored from state
        // plus a second one shown again would fail with 2.
        int sheets = 0;
        for (Fragment child : home.getChildFragmentManager().getFragments()) {
            if (child instanceof ForceUpdateDialog) sheets++;
        }
        assertEquals(1, sheets);
    }

    /**
     * Writes a 300 by 200 picture of one solid colour as a JPEG at quality 90 in the app's files
     * directory and returns the file, so the image picker has a real path to return.
     */
    private static File picture(String name, int rgb) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(rgb);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Reads the whole response body into memory, so the byte count can be compared with the
     * cropped file.
     */
    private static byte[] download(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * The profile: name and birthday are saved at the server, a gallery picture goes through the
     * crop screen and becomes the avatar, album pictures are uploaded and open in the viewer.
     */
    @Test
    public void profileSavedAvatarCroppedAlbumUploadedAndViewed() throws Exception {
        StartApp.signIn("50934002003");
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        EditProfileFragment edit = (EditProfileFragment) StartApp.open(EditProfileFragment.class.getName(), "");
        // The fragment answers by starting the image browser for a result, which the next line
        // takes from its shadow.
        edit.openImageBrowser(0);   // the avatar's "select from gallery"
        Intent browse = shadowOf(edit).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture("me.jpg", Color.rgb(63, 81, 181)).getPath());
        // Returns the picked path in a string list under "data", the form the browser result is
        // read in; the fragment then starts the crop screen.
        shadowOf(edit).receiveResult(browse, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", picked));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().visible().get();
        CropView area = cropper.findViewById(R.id.crop_view);
        // The picture is loaded into the crop view asynchronously, and Save is only tapped once a
        // bitmap is there.
        waitFor(() -> area.getImageBitmap() != null);   // the picture shows
        cropper.findViewById(R.id.save).performClick();
        waitFor(cropper::isFinishing);
        // The crop screen's own result code and intent are handed back to the fragment, as the
        // system would do when it finishes.
        shadowOf(edit).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Ada Lovelace");
        ((TextView) edit.findViewById(R.id.tv_date)).setText("10/12/1990");   // as the date picker sets it
        edit.findViewById(R.id.btn_continue).performClick();
        // Both parts are waited for: the screen closes when the save is done, and the avatar URL
        // is set only once the upload has answered.
        waitFor(() -> edit.isFinishing() && !TextUtils.isEmpty(app.getAccountManager().getUserInfo().getAvatarUrl()));
        assertEquals(edit.getString(R.string.update_info_ok), ShadowToast.getTextOfLatestToast());
        long cropped = new File(crop.getStringExtra("image-output-path")).length();
        // An equal byte count shows that the cropped file was uploaded unchanged and is what the
        // avatar URL serves.
        assertEquals(cropped, download(app.getAccountManager().getUserInfo().getAvatarUrl()).length);
        // the upload carried the headers it was given (its request id)
        String avatar = app.getAccountManager().getUserInfo().getAvatarUrl();
        // The fake file server keys what it stored by the last path segment of the URL, the part
        // after the final slash.
        java.util.Map<String, String> headers = StartApp.servers.api.files.headers(avatar.substring(avatar.lastIndexOf('/') + 1));
        assertNotNull(headers);
        assertFalse(TextUtils.isEmpty(headers.get("uuid")));
        AtomicReference<UserInfo2> server = new AtomicReference<>();
        // Asks the server again for the user's info instead of reading the local account, so the
        // name and birthday checked below are what the server kept.
        ProfileUpdater.getInstance(app).requestUserInfo(app.getAccountManager().getUserInfo(), new ProfileUpdater.ProfileUpdateCallback() {
            @Override
            public void onSuccess(UserInfo2 userInfo) {
                server.set(userInfo);
            }

            // Errors are ignored, so a failed request leaves the reference null until waitFor
            // gives up, and the next assert then throws a NullPointerException.
            @Override
            public void onError(int code) {
            }
        });
        waitFor(() -> server.get() != null);
        assertEquals("Ada Lovelace", server.get().getName());
        // The birthday comes back as a time and is formatted back to the day/month/year text that
        // was typed.
        assertEquals("10/12/1990", TimeHelper.formatDate(server.get().getBirthdayTime()));

        ProfileActivity profile = (ProfileActivity) StartApp.open(ProfileActivity.class.getName(), "");
        profile.onUploadImages(2, 10);   // "add pictures", from the gallery
        browse = shadowOf(profile).getNextStartedActivityForResult().intent;
        picked.clear();
        picked.add(picture("a.jpg", Color.RED).getPath());
        picked.add(picture("b.jpg", Color.BLUE).getPath());
        shadowOf(profile).receiveResult(browse, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", picked));
        // Both uploads are finished once the profile image list holds two entries; the list screen
        // is only opened after that.
        waitFor(() -> app.getImageProfileBusiness().getImageProfiles().size() == 2);
        ListImageProfileActivity list = Robolectric.buildActivity(ListImageProfileActivity.class).setup().visible().get();
        RecyclerView images = list.findViewById(R.id.recyclerViewListImage);
        assertEquals(2, images.getAdapter().getItemCount());
        // The list gets an exact 1080 by 1000 size and a layout pass, because otherwise the
        // RecyclerView binds no view holders and position 0 has no view to click.
        images.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        images.layout(0, 0, 1080, 1000);
        images.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent viewer = shadowOf(list).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(OnMediaViewImageActivity.class, viewer).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = StartApp.visibleTexts(shown.getWindow().getDecorView());
        // The viewer has to show the owner's name and a counter that starts with "1/2", the first
        // of the two pictures; the full text list is the failure message.
        assertTrue(texts.toString(), texts.contains("Ada Lovelace") && texts.stream().anyMatch(text -> text.startsWith("1/2")));
    }

    /** A birthday picked on the edit screen shows as picked when the screen opens again, and a save there keeps it. */
    @Test
    public void birthdayKeptOnEditScreen() throws Exception {
        StartApp.signIn("50934002004");
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        EditProfileFragment edit = (EditProfileFragment) StartApp.open(EditProfileFragment.class.getName(), "");
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Ada Lovelace");
        // The date row opens a DatePickerDialog, which becomes the latest dialog.
        edit.findViewById(R.id.rl_date).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in Calendar, so SEPTEMBER with day 2 is shown below as
        // "02/09/1986", day first.
        picker.updateDate(1986, java.util.Calendar.SEPTEMBER, 2);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.btn_continue).performClick();
        waitFor(edit::isFinishing);
        EditProfileFragment again = (EditProfileFragment) StartApp.open(EditProfileFragment.class.getName(), "");
        // The reopened screen must fill the date from what was saved, not from the picker.
        assertEquals("02/09/1986", ((TextView) again.findViewById(R.id.tv_date)).getText().toString());
        // A second save with no changes must not clear the birthday it loaded.
        again.findViewById(R.id.btn_continue).performClick();
        waitFor(again::isFinishing);
        assertEquals("02/09/1986", app.getAccountManager().getUserInfo().getBirthdayString());
    }

    /**
     * Taps a button inside the most recent dialog, idles so the click's work runs, and returns the
     * dialog.
     */
    private static android.app.Dialog clickDialog(int buttonId) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Types the number, taps Continue, and accepts the confirmation dialog that then appears.
     */
    private static void enterNumber(ChangeNumberActivity activity, String number) {
        ((EditText) activity.findViewById(R.id.et_new_number)).setText(number);
        activity.findViewById(R.id.btnContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickDialog(R.id.dialog_confirm_button_positive);
    }

    /**
     * The current number is refused as the new one; another number gets a code, and after the
     * change the account's number is kept in the form sign-in keeps it.
     */
    @Test
    public void changeNumberRefusesCurrentAndKeepsNewInSignInForm() throws Exception {
        String current = "50934002004", next = "50934002014";
        StartApp.signIn(current);
        ChangeNumberActivity activity = (ChangeNumberActivity) StartApp.open(ChangeNumberActivity.class.getName(), "");
        ApplicationController app = (ApplicationController) activity.getApplication();
        // A first Continue tap comes before any number has been typed in the field.
        activity.findViewById(R.id.btnContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The current number is given with a leading plus, yet it is still refused as the same
        // number.
        enterNumber(activity, "+" + current);
        // The refusal is shown as a dialog whose message is the invalid-number text.
        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_message);
        assertEquals(activity.getString(R.string.phone_number_invalid), message.getText().toString());
        // A response code of 0 shows that no change request was answered for the refused number.
        assertEquals(0, activity.getResponseCode());

        enterNumber(activity, "+" + next);
        // The code field only exists once the code has been sent for the new number.
        waitFor(() -> activity.findViewById(R.id.et_otp) != null);
        ((EditText) activity.findViewById(R.id.et_otp)).setText(StartApp.servers.accounts.lastSms(next));
        activity.findViewById(R.id.btnContinue).performClick();
        // Waits until the account holds the new number and is no longer marked as changing it.
        waitFor(() -> next.equals(app.getAccountManager().getPhoneNumber()) && !app.getAccountManager().isChangingNumber());
        // The stored number has no plus, though it was typed with one.
        assertEquals(next, app.getAccountManager().getPhoneNumber());
    }

    /** A backup the user starts is kept by the server; restoring it brings the chat back. */
    @Test
    public void backupIsKeptAndRestored() throws Exception {
        String me = "50934002005", friend = "50934002015";
        StartApp.signIn(me);
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        // A second XMPP client signs in as the friend, so a message from him makes the app create
        // a chat thread.
        XMPPTCPConnection other = ThreadDetailFragmentTest.connect(friend);
        try {
            other.sendStanza(StanzaBuilder.buildMessage("keep-1").to(JidCreate.entityBareFrom(me + "@localhost"))
                    .ofType(Message.Type.chat).setBody("keep this").build());
            // The thread exists once the app has received and stored the message.
            waitFor(() -> app.getMessageBusiness().findThreadByNumber(friend) != null);
        } finally {
            // The friend's connection is closed in finally, so a failed wait does not leave it
            // open for later tests.
            other.disconnect();
        }
        BackupActivity backup = (BackupActivity) StartApp.open(BackupActivity.class.getName(), "");
        backup.findViewById(R.id.btnBackup).performClick();
        // Waits until the server holds a backup for this user and the backup manager has stopped
        // running.
        waitFor(() -> StartApp.servers.api.backups.size(me) > 0 && !BackupManager.isRunning());
        assertTrue(StartApp.servers.api.backups.size(me) > 0);

        ArrayList<ThreadModel> threads = new ArrayList<>();
        threads.add(app.getMessageBusiness().findThreadByNumber(friend));
        // The thread is deleted locally, so the message can only come back through the restore.
        app.getMessageBusiness().deleteThreads(threads);
        assertEquals(null, app.getMessageBusiness().findThreadByNumber(friend));

        // The restore screen is given the backup's URL, size and time as the fake server reports
        // them.
        Intent offer = new Intent(app, RestoreActivity.class)
                .putExtra("backup_url_path", StartApp.servers.api.backups.backupUrl(me))
                .putExtra("backup_size", StartApp.servers.api.backups.size(me))
                .putExtra("backup_time", StartApp.servers.api.backups.time(me));
        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class, offer).setup().get();
        restore.findViewById(R.id.restore_button).performClick();
        waitFor(restore::isFinishing);
        // What the app loads its chats from at its next start.
        ThreadModel restored = null;
        // Scans every stored thread for one that includes the friend's number; if several match,
        // the last one wins.
        for (ThreadModel thread : ThreadStore.getInstance(app).getAllThreads()) {
            if (thread.getPhoneNumbers() != null && thread.getPhoneNumbers().contains(friend)) restored = thread;
        }
        assertNotNull(restored);
        assertEquals("keep this", MessageDao.getInstance(app).getLastMessageByThreadId(restored.getId()).getContent());
    }

    /**
     * The resume work that is not cancelled, once WorkManager has applied the requests (its
     * database is read off the main thread, as Room requires).
     */
    private static List<WorkSpec> resumeWork(int expected) throws Exception {
        // Polls up to 100 times, first at once and then every 20 ms, until the number of live
        // specs equals the expected count; if it never does, the last read is returned as it
        // stands.
        WorkManagerImpl work = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication());
        List<WorkSpec> specs = new ArrayList<>();
        for (int i = 0; i < 100 && (i == 0 || specs.size() != expected); i++) {
            Thread.sleep(i == 0 ? 0 : 20);
            specs.clear();
            // Room refuses database queries on the main thread, so each read runs on a new thread,
            // and join makes its list changes visible before the size is checked.
            Thread reader = new Thread(() -> {
                for (String id : work.getWorkDatabase().workTagDao().getWorkSpecIdsWithTag(SettingNotiWork.WORK_TAG)) {
                    WorkSpec spec = work.getWorkDatabase().workSpecDao().getWorkSpec(id);
                    // Specs that were cancelled are left out, so a resume that was replaced or
                    // withdrawn does not count.
                    if (spec != null && spec.state != WorkInfo.State.CANCELLED) specs.add(spec);
                }
            });
            reader.start();
            reader.join();
        }
        return specs;
    }

    /**
     * Opens the notification on/off choice, finds the RadioDialog among the child fragments of the
     * activity's fragments, and taps the option at the given index; if no dialog is found, the
     * lookup of its view throws.
     */
    private static void pickNotifyOff(SettingActivity activity, int option) {
        activity.findViewById(R.id.setting_on_off_notify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RadioDialog dialog = null;
        for (Fragment settings : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : settings.getChildFragmentManager().getFragments()) {
                if (child instanceof RadioDialog) dialog = (RadioDialog) child;
            }
        }
        RadioGroup options = dialog.getView().findViewById(R.id.rgDialogOptions);
        options.getChildAt(option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Notifications off for one hour come back in an hour; off until turned on again, no resume is
     * queued, also once the screen is opened again.
     */
    @Test
    public void notificationsOffForAnHourResumeInAnHour() throws Exception {
        StartApp.signIn("50934002006");
        SettingActivity activity = (SettingActivity) StartApp.open(SettingActivity.class.getName(), "");
        ApplicationController app = (ApplicationController) activity.getApplication();
        activity.findViewById(R.id.setting_notification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Option 0 is the one-hour choice this test covers.
        pickNotifyOff(activity, 0);
        assertFalse(AppSettings.getInstance(app).isNotificationEnabled());
        List<WorkSpec> queued = resumeWork(1);
        assertEquals(1, queued.size());
        // The resume's initial delay has to be within one minute of 3,600,000 ms, which is one
        // hour.
        assertTrue(String.valueOf(queued.get(0).initialDelay),
                Math.abs(queued.get(0).initialDelay - 3600_000L) < 60_000L);

        // Turns notifications back on; pickNotifyOff then taps the same switch again to open the
        // choice.
        activity.findViewById(R.id.setting_on_off_notify).performClick();   // on again
        shadowOf(Looper.getMainLooper()).idle();
        // Option 3 is the choice that stays off until turned on again.
        pickNotifyOff(activity, 3);
        // Pops the settings page and opens it again, so reopening the screen must not queue a
        // resume either.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.findViewById(R.id.setting_notification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Zero live specs is expected, and resumeWork keeps polling until the count settles at
        // zero or its tries run out.
        assertEquals(0, resumeWork(0).size());
        assertFalse(AppSettings.getInstance(app).isNotificationEnabled());
    }
}
