package com.jalrolix.mocha.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.fragment.viettelIQ.QuestionViettelIQFragment;
import com.jalrolix.mocha.ui.dialog.OptionDialog;
import com.natcom.standin.GameService;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The games from a signed-in start: the IQ quiz against its server, the Gift83 screen and the lucky wheel's shake. */
@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {

    private static void waitFor(BooleanSupplier state) throws Exception {
        for (int i = 0; i < 200 && !state.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A match to come: its waiting screen, then (the match opened) the first question; the right
     * answer is taken and, when the time is up, the statistics mark it right.
     */
    @Test
    public void iqQuizTakesAnswerAndShowsItRight() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        // the app's config names the quiz's server
        StartApp.servers.api.config.set("{\"domain.game.iq\":\"" + StartApp.servers.api.baseUrl() + "\"}", "[]");
        StartApp.signIn("50934000941");
        app.getServerConfig().start(true);
        waitFor(() -> !app.getServerConfig().getConfig("domain.game.iq").isEmpty());
        GameService games = GameService.of(StartApp.servers.accounts);
        games.startIqMatch("iq", System.currentTimeMillis() + 60_000);
        // the game's sounds play on this device
        for (int sound : new int[]{R.raw.iq_click, R.raw.iq_correct, R.raw.iq_wrong}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }

        // subscribed before the start: a player, waiting; then the match opens its first question
        ViettelIQActivity activity = (ViettelIQActivity) StartApp.open(ViettelIQActivity.class.getName(), "idgame=iq");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) != null);
        assertTrue(activity.isPlay());
        games.openIqMatchNow("iq");
        // the screen keeps the times it was given: its wait and countdown run out (on the device's clock)
        for (int i = 0; i < 150 && !(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof QuestionViettelIQFragment); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        QuestionViettelIQFragment question = (QuestionViettelIQFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        View view = question.getView();
        assertEquals("What is 7 x 8?", ((TextView) view.findViewById(R.id.tv_iq_question_title)).getText().toString());
        LinearLayout answers = view.findViewById(R.id.ll_iq_answers);
        Button right = answers.findViewWithTag(GameService.rightAnswer("iq", 0));
        right.performClick();
        for (int i = 0; i < 10; i++) {   // the answer reaches the server
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(GameService.ANSWER_TIME));
        TextView result = view.findViewById(R.id.tv_iq_result);
        String expected = activity.getString(R.string.iq_answer_right);
        waitFor(() -> expected.equals(result.getText().toString()));
        assertEquals(expected, result.getText().toString());
        assertTrue(right.isActivated());
    }

    /** Gift83 opens: the background strip takes its pictures and the heart is placed over it. */
    @Test
    public void gift83OpensWithItsStrip() throws Exception {
        StartApp.signIn("50934000942");
        // the strip and the heart animate for ever: frames come only when the clock is moved
        ShadowChoreographer.setPaused(true);
        android.app.Activity activity = StartApp.open(Gift83Activity.class.getName(), "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ImageView first = activity.findViewById(R.id.img_00);
        assertTrue(first.getDrawable() instanceof BitmapDrawable);
        assertEquals(first.getLayoutParams().height, ((BitmapDrawable) first.getDrawable()).getBitmap().getHeight());
        assertEquals(activity.findViewById(R.id.ivHear).getLayoutParams(), activity.findViewById(R.id.ivSonTung).getLayoutParams());
    }

    /** A shake spins the wheel: the mission the server drew is shown; with no turn left, the out-of-turn dialog. */
    @Test
    public void shakeSpinsWheelOncePerTurn() throws Exception {
        StartApp.signIn("50934000943");
        ShakeGameActivity activity = (ShakeGameActivity) StartApp.open(ShakeGameActivity.class.getName(), "");
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int turn = 0; turn < 2; turn++) {
            Dialog before = ShadowDialog.getLatestDialog();
            activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{40f, 0f, 0f}).build());
            waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof OptionDialog);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            titles.add(((TextView) dialog.findViewById(turn == 0 ? R.id.dialog_option_title : R.id.dialog_option_message)).getText().toString());
            dialog.dismiss();
        }
        assertTrue(titles.toString(), java.util.Arrays.asList("Share the app", "Call a friend", "Invite a friend").contains(titles.get(0)));
        assertEquals(activity.getString(R.string.lucky_wheel_not_spin), titles.get(1));
    }
}
