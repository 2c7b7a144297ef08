/*
 * Opens the app's screens one by one in a single Robolectric run after seeding the home config and
 * signing in, and records each screen that throws instead of stopping at it. It first builds the
 * extras for each activity, a step that also grants permissions, registers a camera and adds a
 * discovery item, then walks the manifest's activities, then the screens chosen by type extras or
 * by calls on a running activity. open keeps the shared state: it names the current screen for the
 * default uncaught-exception handler, adds each throw to the failure list and closes the screen
 * before the next.
 */
package com.natcom.start;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.Gson;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.onmedia.ContentDiscovery;
import com.jalrolix.mocha.database.model.onmedia.NewsHotModel;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.keeng.model.Topic;
import com.jalrolix.mocha.module.loyalty.ui.membership.MemberShipFragment;
import com.jalrolix.mocha.module.news.model.ImageListHolder;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.selfcare.TabSelfCareActivity;
import com.jalrolix.mocha.module.selfcare.model.SCBundle;
import com.jalrolix.mocha.module.selfcare.model.SCStore;
import com.jalrolix.mocha.module.u_point.model.UpointInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import app.movie.model.Category2;

/**
 * From a signed-in start, every activity of the manifest opens with the extras its callers give
 * it, and so does every screen that SettingActivity, ModuleActivity and TabSelfCareActivity host
 * by their type extras. All screens are tried; the test fails naming each one that threw.
 */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenTest {
    /**
     * The signed-in number, also the recipient of the seeded chat message and the owner of the
     * first u-point record.
     */
    private static final String ME = "50934001717";
    /**
     * The other party: the chat thread, calls, profile and contact screens all point at this
     * number.
     */
    private static final String FRIEND = "50934001718";
    /**
     * Prefix of the app's class names; the trailing dot lets keys be written as
     * "activity.ChatActivity".
     */
    private static final String PKG = "com.jalrolix.mocha.";

    /**
     * Synchronized because the uncaught-exception handler adds to it from the dying thread while
     * open adds from the test thread.
     */
    private final List<String> failures = java.util.Collections.synchronizedList(new ArrayList<>());
    /** The screen open now, to name it when another thread of the app dies. */
    private volatile String current = "sign-in";
    /**
     * Builds model objects for the extras from JSON text.
     */
    private final Gson gson = new Gson();

    @Test
    public void everyScreenOpens() throws Exception {
        // With no @Config application, Robolectric creates the application class named in the
        // manifest, which this cast relies on.
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        // The home config as a fetch leaves it: a newer version out, self-care and loyalty on, a web tab.
        home.ui.HomeFragmentTest.seedConfig(app, "{\"app.version.latest\":\"999999\",\"tab.selfcare\":\"1\",\"tab.kore\":\"1\"}",
                "[{\"tabType\":\"tab_wap\",\"status\":1,\"name\":\"Web\",\"id\":\"web1\",\"url\":\"http://localhost/\"}]");
        // Signing in comes first; every screen below opens as this user.
        StartApp.signIn(ME);
        // Paused once for the whole run, before the first screen opens; settle depends on it.
        ShadowChoreographer.setPaused(true);
        // An exception that ends one of the app's own threads would end the app on a device.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            // The entry carries the screen open at the time and the thread's name, in the same
            // form as open's entries, so the final list mixes both kinds.
            failures.add(current + " (thread " + thread.getName() + "): " + describe(e));
            System.out.println("[screen] FAIL " + current + " in thread " + thread.getName() + ": " + trace(e));
        });
        // One chat thread with FRIEND, shared by every screen below that takes a thread id or the
        // thread itself.
        ThreadModel thread = app.getMessageBusiness().getOrCreateThread(FRIEND);
        // Must run before any screen opens: besides the map it grants permissions, writes a
        // preference, registers a camera and adds a discovery item that some screens use.
        Map<String, Bundle> extras = activityExtras(app, thread);

        // GET_ACTIVITIES fills activities with each activity declared in the manifest, so a screen
        // added there is tried with no change to this test.
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            Bundle given = extras.get(info.name);
            // The class name is both the label and the class to open; activities without an entry
            // get an empty bundle.
            open(info.name, info.name, given == null ? new Bundle() : given, null);
        }

        // SettingActivity's screens by its "fragment" extra (anything else opens the main menu),
        // and the ones its main menu adds.
        String setting = SettingActivity.class.getName();
        // Each code opens a fresh SettingActivity, labelled with its code so a failure names the
        // screen.
        for (int code : new int[]{0, 2, 6, 8, 9, 12, 13, 14, 16, 18, 20, 21, 22, 24}) {
            open(setting + " fragment=" + code, setting, bundle("fragment", code), null);
        }
        // Code 23 also needs the thread as a serializable extra.
        Bundle withThread = bundle("fragment", 23);
        withThread.putSerializable("thread", thread);
        open(setting + " fragment=23", setting, withThread, null);
        for (int code : new int[]{14, 15, 17, 19}) {
            // These screens open through a call on the running activity after it has settled on
            // its main menu; their label differs from the fragment= ones, so code 14 shows up
            // under both.
            open(setting + " openSettingScreen(" + code + ")", setting, new Bundle(),
                    activity -> ((SettingActivity) activity).openSettingScreen(code));
        }

        // ModuleActivity's tabs by "TYPE".
        String module = PKG + "module.ModuleActivity";
        // Each type opens a fresh ModuleActivity labelled with its number.
        for (int type : new int[]{12, 13, 14, 15, 16, 17, 18, 24, 25, 26, 31}) {
            open(module + " TYPE=" + type, module, bundle("TYPE", type), null);
        }
        Bundle wap = bundle("TYPE", 22);
        wap.putString("id", "web1");
        // Type 22 also needs an id; "web1" is the id of the web tab seeded at the start, so the
        // screen can find its tab.
        open(module + " TYPE=22", module, wap, null);

        // TabSelfCareActivity's screens by "TYPE" and "DATA", as its callers give them.
        String selfCare = TabSelfCareActivity.class.getName();
        // Insertion order is opening order: first the types with no DATA, in array order, then 5,
        // 10, 20, 26 and 32.
        Map<Integer, Serializable> scData = new LinkedHashMap<>();
        // A null DATA still puts the key, as putSerializable accepts null.
        for (int type : new int[]{1, 2, 4, 6, 11, 14, 15, 22, 23, 24, 25, 28, 30, 31}) scData.put(type, null);
        scData.put(5, "NATDATA");
        scData.put(10, new SCBundle(0));
        scData.put(20, "NATDATA");
        scData.put(26, "NATDATA");
        scData.put(32, "NATDATA");
        for (Map.Entry<Integer, Serializable> entry : scData.entrySet()) {
            Bundle b = bundle("TYPE", entry.getKey());
            // Each entry opens TabSelfCareActivity with its TYPE int and its DATA, which may be
            // null.
            b.putSerializable("DATA", entry.getValue());
            open(selfCare + " TYPE=" + entry.getKey(), selfCare, b, null);
        }
        // Types 3 and 7 are opened from inside, with arguments an intent does not carry.
        open(selfCare + " showFragmentType3", selfCare, new Bundle(), activity -> {
            Bundle b = new Bundle();
            // Seven days ago: 7 × 24 × 3600 × 1000 = 604,800,000 ms before now, computed as a
            // long.
            b.putLong("START_DATE", System.currentTimeMillis() - 7L * 24 * 3600 * 1000);
            b.putLong("END_DATE", System.currentTimeMillis());
            b.putInt("POST_TYPE", 0);
            ((TabSelfCareActivity) activity).showFragmentType3(b);
        });
        open(selfCare + " showFragmentType7", selfCare, new Bundle(), activity -> {
            Bundle b = new Bundle();
            // The store comes from JSON with a name, address, opening hours, number and
            // coordinates.
            b.putSerializable("STORE_DATA", gson.fromJson("{\"name\":\"Store\",\"addr\":\"1 Main St\","
                    + "\"openTime\":\"8:00-17:00\",\"isdn\":\"50934000000\",\"latitude\":18.5,\"longitude\":-72.3}", SCStore.class));
            ((TabSelfCareActivity) activity).showFragmentType7(b);
        });

        // An empty list means every screen opened, settled and closed without a throw on any
        // thread.
        if (!failures.isEmpty()) {
            fail(failures.size() + " screens failed:\n" + String.join("\n", failures));
        }
    }

    /** The extras each activity's callers start it with (none where the code reads none). */
    private Map<String, Bundle> activityExtras(ApplicationController app, ThreadModel thread) throws Exception {
        // Keyed by fully qualified class name, the same form as ActivityInfo.name, so the lookup
        // in everyScreenOpens matches.
        Map<String, Bundle> extras = new LinkedHashMap<>();
        // Every URL in the extras is built on the API base URL that StartApp uses.
        String base = StartApp.servers.api.baseUrl();
        // A real 64×64 PNG in the cache dir, for the screens that load or crop an image from a
        // path.
        File image = new File(app.getCacheDir(), "screen-test.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // One picture, shared by the album, image viewer and profile image list screens.
        ImageProfile picture = new ImageProfile();
        picture.setImageUrl(base + "/image/1.png");
        picture.setIdServerString("1");
        picture.setTypeImage(0);
        ArrayList<ImageProfile> pictures = new ArrayList<>(Collections.singletonList(picture));
        // A message from FRIEND to ME in the shared thread, handed to QuickReplyActivity below.
        ChatMessage received = app.getMessageBusiness().createReceivedMessage(thread.getId(), FRIEND, ME, "hello");

        // b is reassigned to a new Bundle for each screen, so no two entries share one.
        Bundle b = bundle("data", 1);
        extras.put(PKG + "activity.AVNOActivity", b);

        b = new Bundle();
        b.putString("name", FRIEND);
        b.putString("msisdn", FRIEND);
        b.putSerializable("list_image", pictures);
        extras.put(PKG + "activity.AlbumViewActivity", b);

        b = bundle("FRAGMENT_HISTORY_TYPE", 1);
        b.putLong("FRAGMENT_HISTORY_DETAIL_ID", 1L);
        extras.put(PKG + "activity.CallHistoryDetailActivity", b);

        b = bundle("id", thread.getId());
        b.putInt("THREAD_IS_GROUP", thread.getThreadType());
        extras.put(PKG + "activity.ChatActivity", b);

        extras.put(PKG + "activity.ChooseContactActivity", bundle("action_type", 24));

        b = bundle("CONTACT_DETAIL_TYPE", 4);
        b.putString("name", "Friend");
        b.putString("STRANGER_PHONE_NUMBER", FRIEND);
        b.putString("status", "");
        b.putInt("gender", 0);
        extras.put(PKG + "activity.ContactDetailActivity", b);

        b = new Bundle();
        b.putStringArrayList("list_friend_jid", new ArrayList<>(Collections.singletonList(FRIEND)));
        b.putInt("thread_id", thread.getId());
        extras.put(PKG + "activity.GiftLixiActivity", b);

        extras.put(PKG + "activity.GuestBookActivity", bundle("main_fragment_type", 1));

        b = new Bundle();
        b.putString("param_action", "action.SIMPLE_PICK");
        extras.put(PKG + "activity.ImageBrowserActivity", b);

        extras.put(PKG + "activity.ListGamesActivity", bundle("id_game", -1));
        extras.put(PKG + "activity.LockAppActivity", bundle("fragment", 6));

        // A call as CallManager starts one, by a user who let the app use the microphone and camera.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA);
        // commit writes synchronously, so the value is stored when this line returns.
        app.getPref().edit().putBoolean("is_request_for_call", true).commit();
        b = new Bundle();
        b.putString("jidnumber", FRIEND);
        b.putInt("type_fragment", 1);
        b.putBoolean("first_start_mocha_call_activity", true);
        b.putBoolean("is_accept_call", false);
        extras.put(PKG + "activity.MochaCallActivity", b);

        b = new Bundle();
        b.putSerializable("NEWS_HOT_ITEM", gson.fromJson("{\"pid\":1,\"cid\":1,\"ID\":1,\"title\":\"News\"}", NewsHotModel.class));
        extras.put(PKG + "activity.NewsHotDetailActivity", b);

        b = new Bundle();
        b.putString("image-path", image.getPath());
        b.putString("image-output-path", new File(app.getCacheDir(), "screen-test-crop.jpg").getPath());
        b.putBoolean("return-data", false);
        b.putBoolean("MASK_OVAL", true);
        extras.put(PKG + "activity.CropImageActivity", b);

        // Adds the discovery item at index 0, which the extra below refers to.
        app.getFeedManager().getDiscoveries().add(gson.fromJson("{\"imageUrl\":\"" + base
                + "/image/1.png\",\"videoType\":\"video\",\"videoUrl\":\"" + base + "/video/1.mp4\"}", ContentDiscovery.class));
        extras.put(PKG + "activity.OMDiscoveryDetailActivity", bundle("index_video_discovery", 0));

        extras.put(PKG + "activity.OnMediaActivityNew", bundle("type_fragment", 10));

        b = bundle("type_fragment", 2);
        b.putString("data", base + "/feed/1");
        extras.put(PKG + "activity.OnMediaListLikeShareActivity", b);

        b = new Bundle();
        b.putString("name", "Friend");
        b.putString("msisdn", FRIEND);
        b.putSerializable("list_image", pictures);
        b.putInt("position", 0);
        b.putString("item_type", "profile_album");
        b.putInt("feed_from", -1);
        extras.put(PKG + "activity.OnMediaViewImageActivity", b);

        b = bundle("permissionCode", 1);
        b.putStringArrayList("permissionList", new ArrayList<>(Collections.singletonList("android.permission.CAMERA")));
        extras.put(PKG + "activity.PermissionSettingIntroActivity", b);

        b = bundle("thread_id", thread.getId());
        b.putInt("mode", 1);
        b.putString("poll_id", "");
        extras.put(PKG + "activity.PollActivity", b);

        b = bundle("thread_message_id", thread.getId());
        b.putString("current_image", image.getPath());
        b.putBoolean("private", false);
        extras.put(PKG + "activity.PreviewImageActivity", b);

        // The scanner opens the back camera.
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing, and both camera features are reported present.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        extras.put(PKG + "activity.QRCodeActivity", bundle("KEY_FROM_SOURCE", 0));

        b = new Bundle();
        b.putBoolean("screen_off", false);
        b.putString("miss_call_number", FRIEND);
        // A missed call at the current time.
        b.putLong("miss_call_time", System.currentTimeMillis());
        extras.put(PKG + "activity.QuickMissCallActivity", b);

        b = new Bundle();
        // The received message created above goes in as a serializable extra.
        b.putSerializable("reengMessage", received);
        b.putBoolean("bgTranparent", true);
        extras.put(PKG + "activity.QuickReplyActivity", b);

        b = new Bundle();
        b.putString("phone_number", FRIEND);
        b.putBoolean("is_video_call", false);
        extras.put(PKG + "activity.RecallActivity", b);

        b = new Bundle();
        b.putLong("backup_size", 2048);
        b.putString("backup_url_path", base + "/backup/1");
        b.putLong("backup_time", System.currentTimeMillis());
        b.putString("backup_id_file", "1");
        extras.put(PKG + "activity.RestoreActivity", b);

        b = bundle("actionCode", 1033);
        b.putInt("threadId", thread.getId());
        b.putBoolean("search_user", true);
        extras.put(PKG + "activity.SearchSongActivity", b);

        b = new Bundle();
        b.putString("idgame", "1");
        extras.put(PKG + "activity.ViettelIQActivity", b);

        b = new Bundle();
        b.putString("data", base + "/page.html");
        b.putString("webview_title", "Page");
        extras.put(PKG + "activity.WebViewNewActivity", b);

        b = new Bundle();
        b.putBoolean("force_up_idcard", false);
        extras.put(PKG + "fragment.setting.EditProfileFragment", b);

        b = new Bundle();
        b.putString("game_live_url", base + "/game");
        extras.put(PKG + "module.gameLive.GameLiveActivity", b);

        extras.put(PKG + "module.saving.activity.SavingActivity", bundle("TYPE", 19));

        // TabKeengActivity gets type 141 with a Topic as its DATA.
        b = bundle("TYPE", 141);
        Topic topic = new Topic();
        topic.setId(1);
        topic.setName("Topic");
        b.putSerializable("DATA", topic);
        extras.put(PKG + "module.keeng.TabKeengActivity", b);

        b = new Bundle();
        // The extra carries a MemberShipFragment instance rather than a type number.
        b.putSerializable("KEY_FRAGMENT", new MemberShipFragment());
        extras.put(PKG + "module.loyalty.ui.main.MainKoreKliyanActivity", b);

        b = new Bundle();
        b.putString("TITLE", "Data challenge");
        // POSITION carries HTML markup text here, not a number.
        b.putString("POSITION", "<b>Rule</b>");
        extras.put(PKG + "module.myviettel.activity.NonViettelActivity", b);

        extras.put(PKG + "module.netnews.activity.NetNewsActivity", bundle("KEY_TAB", 9));

        b = bundle("position", 0);
        // A holder with one image URL; position 0 selects it.
        b.putSerializable("listImage", new ImageListHolder(new ArrayList<>(Collections.singletonList(base + "/image/1.png"))));
        extras.put(PKG + "module.newdetails.SlideImage.SlideImageActivity", b);

        NewsItem news = new NewsItem();
        news.setId(1);
        news.setPid(1);
        news.setCid(1);
        news.setTitle("News");
        news.setType(1);
        news.setUrl(base + "/news/1");
        // An empty body list rather than leaving the body unset.
        news.setBody(new ArrayList<>());
        b = new Bundle();
        // The same news item also goes to TiinDetailActivity under the key "module".
        b.putSerializable("KEY_NEWS_ITEM_SELECT", news);
        extras.put(PKG + "module.newdetails.activity.NewsDetailActivity", b);

        extras.put(PKG + "module.search.activity.SearchAllActivity", bundle("POSITION", 238));
        extras.put(PKG + "module.security.activity.SecurityActivity", bundle("TYPE", 229));
        extras.put(PKG + "module.selfcare.TabSelfCareActivity", bundle("TYPE", 1));

        b = bundle("key", 5);
        b.putInt("idcategory", 1);
        b.putString("title", "Category");
        extras.put(PKG + "module.tiin.activitytiin.TiinActivity", b);

        b = new Bundle();
        b.putSerializable("module", news);
        b.putBoolean("fromTiin", true);
        extras.put(PKG + "module.tiin.activitytiin.TiinDetailActivity", b);

        // Two records: the user's own with 100 points and FRIEND's with 0.
        UpointInfo mine = new UpointInfo();
        mine.setMsisdn(ME);
        mine.setName("Me");
        mine.setUpoint("100");
        UpointInfo theirs = new UpointInfo();
        theirs.setMsisdn(FRIEND);
        theirs.setName("Friend");
        theirs.setUpoint("0");
        b = new Bundle();
        b.putSerializable("my_upoint", mine);
        b.putSerializable("user_upoint", theirs);
        extras.put(PKG + "module.u_point.UpointActivity", b);

        b = new Bundle();
        b.putSerializable("DATA", new com.jalrolix.mocha.module.videohome.model.VideoCategory("1", 0, "Category"));
        extras.put(PKG + "module.video.activity.CategoryActivity", b);

        Category2 movieCategory = new Category2();
        movieCategory.setId("1");
        movieCategory.setCategoryId("1");
        movieCategory.setName("Films");
        b = new Bundle();
        b.putSerializable("DATA", movieCategory);
        extras.put(PKG + "module.movie.activity.CategoryActivity", b);

        b = new Bundle();
        b.putString("file_path", image.getPath());
        b.putString("file_output_path", new File(app.getCacheDir(), "screen-test-guest.png").getPath());
        extras.put(PKG + "ui.guestbook.CropActivity", b);

        extras.put(PKG + "ui.tabvideo.activity.uploadVideo.UploadVideoActivity", bundle("TYPE", 0));

        Channel channel = new Channel();
        channel.setId("1");
        channel.setName("Channel");
        b = new Bundle();
        b.putSerializable("CHANNEL", channel);
        extras.put(PKG + "ui.tabvideo.channelDetail.ChannelDetailActivity", b);

        b = new Bundle();
        b.putSerializable("VIDEO", gson.fromJson("{\"id\":\"1\",\"title\":\"Video\",\"link\":\"" + base
                + "/video/1\",\"originalPath\":\"" + base + "/video/1.mp4\"}", Video.class));
        b.putString("FROM", "test");
        extras.put(PKG + "ui.tabvideo.playVideo.VideoPlayerActivity", b);

        extras.put(PKG + "ui.tabvideo.subscribeChannel.SubscribeChannelActivity", bundle("TYPE", 235));

        b = new Bundle();
        b.putSerializable("list_image_profile_key", pictures);
        b.putString("title_key", "Friend");
        b.putString("jid_key", FRIEND);
        extras.put(PKG + "v5.ListImageProfileActivity", b);
        return extras;
    }

    /**
     * Starts a bundle with one int; callers add further keys to the returned bundle.
     */
    private static Bundle bundle(String key, int value) {
        Bundle b = new Bundle();
        b.putInt(key, value);
        return b;
    }

    /** Opens the screen, lets it settle, runs the action on it, then closes it; notes any throw. */
    private void open(String screen, String className, Bundle extras, Consumer<Activity> action) {
        // Stays null if the class cannot be loaded or built, and then there is nothing to close.
        ActivityController<? extends Activity> controller = null;
        boolean failed = false;
        // Set first, so a crash on another app thread during this screen is reported under its
        // name.
        current = screen;
        System.out.println("[screen] " + screen);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras);
            controller = Robolectric.buildActivity(type, intent);
            // setup takes the activity through create, start, resume and making it visible.
            controller.setup();
            settle();
            if (action != null) {
                // The action runs on the settled activity, then the looper settles again so what
                // the action posted runs under this screen's name.
                action.accept(controller.get());
                settle();
            }
            // A screen that finishes itself while opening is printed but not counted as a failure.
            if (controller.get().isFinishing()) System.out.println("[screen] closed itself: " + screen);
        } catch (Throwable t) {
            failed = true;
            failures.add(screen + ": " + describe(t));
            System.out.println("[screen] FAIL " + screen + ": " + trace(t));
        }
        if (controller == null) return;
        try {
            // Closing in the order pause, stop, destroy and then settling runs the work posted
            // during teardown before the next screen opens.
            controller.pause().stop().destroy();
            settle();
        } catch (Throwable t) {
            // A screen that failed to open may fail to close as well; that is the same fault.
            if (!failed) {
                failures.add(screen + " (closing): " + describe(t));
                System.out.println("[screen] FAIL closing " + screen + ": " + trace(t));
            }
        }
        if (failed) {
            // Empties a broken screen's window, so that its views are not laid out again under
            // the next screen.
            try {
                ((android.view.ViewGroup) controller.get().getWindow().getDecorView()).removeAllViews();
            } catch (Throwable sameFault) {
                // the broken screen's own fault again, already noted
            }
        }
    }

    /**
     * Runs the main looper for a while of the clock (frames included), letting replies from other
     * threads come in. Frames wait for the clock (paused choreographer), so a screen's endless
     * animation runs a few frames here instead of forever.
     */
    private static void settle() throws InterruptedException {
        // Four rounds give 4 × 40 = 160 ms of looper clock and at least 4 × 20 = 80 ms of real
        // time, in which other threads can post to the main looper.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Thread.sleep(20);
        }
        // A last idle runs whatever those threads posted during the final sleep, without moving
        // the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A one-line summary: the root cause, plus the first stack frame in the app's own packages.
     */
    private static String describe(Throwable t) {
        Throwable root = t;
        while (root.getCause() != null && root.getCause() != root) root = root.getCause();
        for (StackTraceElement e : root.getStackTrace()) {
            String c = e.getClassName();
            // An exception thrown inside a library thus reads as the root plus the first app frame
            // that called into it; with no app frame only the root is given.
            if (c.startsWith("com.jalrolix") || c.startsWith("app.") || c.startsWith("home.")) {
                return root + " at " + e;
            }
        }
        return root.toString();
    }

    /**
     * The full trace, causes included, for the console; the failure list keeps the shorter
     * describe form.
     */
    private static String trace(Throwable t) {
        StringWriter w = new StringWriter();
        t.printStackTrace(new PrintWriter(w));
        return w.toString();
    }
}
