// The start command (README): runs the app with Robolectric as its host. Robolectric creates
// ApplicationController from the manifest (its onCreate runs the managers and data loading); this
// starts the stand-in servers of stubs/ on this machine and points the app's domain settings at
// them, launches the launcher activity (or the one named), waits until the screen has settled (its
// requests to the stand-ins answered), prints the visible texts of the screen it shows and writes
// a PNG of it to the path it prints.
//   mvn test -Dtest=StartApp [-Dstart.activity=com.jalrolix.mocha.activity.SettingActivity]
//            [-Dstart.extras=KEY=value,NUMBER=5] [-Dstart.png=/tmp/screen.png] [-Dstart.number=50934000001]
//            [-Dstart.rights=security,callout]
// Extras are strings, or ints when the value is a whole number, or booleans for true/false.
// With start.number, the number is first signed in through the login screen (the number, the
// terms box, Continue, then the code the stand-in sent to it); start.rights are the rights the
// stand-in holds for that account (HomeConfigService.setRights).
// Not named *Test, so the normal test run leaves it out.
package com.natcom.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.DomainConfig;
import com.natcom.standin.StandInServers;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String number = System.getProperty("start.number", "");
        String rights = System.getProperty("start.rights", "");
        if (!rights.isEmpty()) startServers(RuntimeEnvironment.getApplication()).api.config.setRights(number, rights.split(","));
        if (!number.isEmpty()) signInOnLoginScreen(number);
        Activity activity = open(System.getProperty("start.activity", ""),
                System.getProperty("start.extras", ""));
        awaitSettled();
        System.out.println("[start] application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("[start] screen: " + activity.getClass().getName());
        for (String text : visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("[start] text: " + text);
        }
        File png = new File(System.getProperty("start.png",
                new File(System.getProperty("java.io.tmpdir"), "start-screen.png").getPath()));
        writePng(activity.getWindow().getDecorView(), png);
        System.out.println("[start] picture: " + png.getAbsolutePath());
    }

    /**
     * Starts the stand-in servers, points the app at them and opens the launcher activity (or the
     * named one, with the given extras); returns the activity in front once the main looper is
     * idle.
     */
    public static Activity open(String activityName, String extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startServers(app);
        Intent intent;
        if (TextUtils.isEmpty(activityName)) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, activityName);
        }
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if (value.matches("-?\\d{1,9}")) intent.putExtra(key, Integer.parseInt(value));
            else if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // An activity that hands on to another at once (login while signed in) shows that one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (activity.isFinishing() && next != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextType = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(nextType, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!(app instanceof ApplicationController)) throw new IllegalStateException("not the app's application");
        return activity;
    }

    /** The stand-in servers the app is pointed at. */
    public static StandInServers servers;

    /**
     * Starts the stand-in servers (once a run: singletons of an earlier app in the same run keep
     * their addresses) and points the app's settings at them.
     */
    public static StandInServers startServers(Application app) throws Exception {
        startProviders(app);
        if (servers == null) servers = StandInServers.start(app);
        else servers.pointApp(app);
        // DomainConfig read the settings while the app started; it takes the stand-in's now.
        DomainConfig domains = DomainConfig.getInstance(app);
        domains.setFileV1Domain(servers.api.baseUrl());
        domains.setOnMediaV1Domain(servers.api.baseUrl());
        domains.setImageV1Domain(servers.api.baseUrl());
        domains.setMochaVideoDomain(servers.api.baseUrl());
        domains.setKeengMusicDomain(servers.api.baseUrl());
        domains.setKeengMoviesDomain(servers.api.baseUrl());
        return servers;
    }

    /**
     * Signs the number in as the login screen does once the code sent to it is entered (the
     * stand-in issues the code), and waits for the account's first data; for tests that start
     * signed in.
     */
    public static void signIn(String number) throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        startServers(app);
        String code = servers.accounts.issueCode(number);
        int result = app.getRoomManager().login(app, number, code, "HT", true, "code", null, null).getCode();
        if (result != 200) throw new IllegalStateException("sign-in refused: " + result);
        app.getAccountManager().setLoginRequired(false);
        app.startLoadDataAfterLogin();
        awaitFirstData(app);
    }

    /**
     * Signs the number in through the login screen, as a user does: the number, the terms box and
     * Continue, then the code the stand-in sent to it; waits for the account's first data.
     */
    public static void signInOnLoginScreen(String number) throws Exception {
        Activity login = open("", "");
        ApplicationController app = (ApplicationController) login.getApplication();
        if (app.getAccountManager().isLoggedIn()) throw new IllegalStateException("an account is signed in already");
        ((TextView) login.findViewById(R.id.etNumber)).setText(number);
        // each click waits for the main looper: ButterKnife drops a click that comes before it
        login.findViewById(R.id.cbTerm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.btnContinue).performClick();
        for (int i = 0; i < 200 && login.findViewById(R.id.etOtp) == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (login.findViewById(R.id.etOtp) == null) throw new IllegalStateException("no code screen for " + number);
        ((TextView) login.findViewById(R.id.etOtp)).setText(servers.accounts.lastSms(number));
        for (int i = 0; i < 200 && !login.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!app.getAccountManager().isLoggedIn()) throw new IllegalStateException("sign-in of " + number + " refused");
        awaitFirstData(app);
    }

    /** Waits for the signed-in account's first data: the threads and contacts, and the config. */
    private static void awaitFirstData(ApplicationController app) throws Exception {
        for (int i = 0; i < 200 && !(app.isDataReady() && app.getServerConfig().isReady()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits, some five seconds at most, until the screen has settled: every request to the stand-ins
     * answered, none new for a second of the main looper's time (a screen often posts its first
     * load a little later), and the main looper idle.
     */
    private static void awaitSettled() throws Exception {
        long last = -2;
        for (int i = 0, quiet = 0; i < 200 && quiet < 10; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            long answered = servers.api.requestsAnswered();
            quiet = answered >= 0 && answered == last && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            last = answered;
        }
    }

    /**
     * Starts the manifest's content providers, as the system does when it starts the app (the
     * host creates one when it is first asked for).
     */
    private static void startProviders(Application app) throws Exception {
        android.content.pm.ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PROVIDERS).providers;
        if (providers == null) return;
        for (android.content.pm.ProviderInfo info : providers) {
            try {
                android.content.ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(info.authority);
                if (client != null) client.close();
            } catch (IllegalStateException e) {
                // WorkManager's singleton stays from an earlier app of the same test run.
            }
        }
    }

    /** The first shown TextView whose text is the given one, or null. */
    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Clicks each TextView with the given text as a user taps it: its clickable parent, or the
     * list row that holds it.
     */
    public static void clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View v = root;
            while (!v.isClickable() && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View) v = (View) v.getParent();
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
            } else {
                v.performClick();
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /** The texts of the shown TextViews (buttons and edits included), top to bottom. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (TextUtils.isEmpty(text)) text = textView.getHint();
            if (!TextUtils.isEmpty(text)) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    private static void writePng(View root, File file) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
