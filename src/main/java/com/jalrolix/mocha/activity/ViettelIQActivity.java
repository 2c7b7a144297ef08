/*
 * Runs the screen for one quiz game, identified by the "idgame" extra. onCreate announces presence
 * for the game, registers on EventBus, binds views and asks IqGameManager to subscribe.
 * handleGameInfo parses the game-info JSON and compares server time with the start time to pick
 * one of four fragments for R.id.frame_content: waiting, countdown, question or win. Player and
 * viewer counts arrive later as GameEvents on the main thread. Fragments read the shared timing
 * fields and getCurrentServerTime, and onDestroy undoes the presence and the EventBus
 * registration.
 */
package com.jalrolix.mocha.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.call.PresenceSubscriptionManager;
import api.request.IqGameManager;
import app.image.loader.ImageLoader;
import c.g.b.menu.Logger;
import c.g.b.menu.ListUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.viettelIQ.ViettelIQQuestion;
import com.jalrolix.mocha.fragment.viettelIQ.CountFirstQuestionViettelIQFragment;
import com.jalrolix.mocha.fragment.viettelIQ.FlashViettelIQFragment;
import com.jalrolix.mocha.fragment.viettelIQ.QuestionViettelIQFragment;
import com.jalrolix.mocha.fragment.viettelIQ.WinViettelIQFragment;
import com.jalrolix.mocha.helper.GameEventManager;
import com.jalrolix.mocha.ui.dialog.ResultCallback;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog2;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.risenumber.CountAnimationTextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ViettelIQActivity extends BaseSlidingFragmentActivity {

    private static final String TAG = ViettelIQActivity.class.getSimpleName();

    /**
     * Question count; handleGameInfo multiplies it by the per-question duration to get the game
     * length.
     */
    private int numQuestions;
    /**
     * Epoch milliseconds; handleGameInfo stores the server start plus displayTime seconds here.
     */
    private long startTime = 0;
    private long serverTime = 0;
    private String startTimeText;
    /**
     * answerTime and displayTime are in seconds and are multiplied by 1000 wherever they meet
     * millisecond values.
     */
    private long answerTime = 10L;
    private long displayTime = 10L;

    private String backgroundUrl;
    private String homeUrl;
    /**
     * Server clock minus device clock in milliseconds, added to the device clock by
     * getCurrentServerTime.
     */
    private long timeOffset;

    private String gameId;
    private String matchId;

    /**
     * Last counts recorded by setPlayerViewerCounts; updateViewCounts uses them to detect changes
     * and as animation start values.
     */
    private long playerCount = 0;
    private long viewerCount = 0;

    private String rulesUrl = "http://game.example/gameiq.html";
    /**
     * True only between onStart and onStop; playResultAudio plays nothing while it is false.
     */
    private boolean started;
    private boolean isPlay = false;
    private int hearts;

    /**
     * Together with isPlay, decides whether the back button asks for confirmation before leaving.
     */
    private boolean isQuestionOpen = false;
    private int canUseHeartValue = 0;
    @BindView(R.id.tv_number_players)
    CountAnimationTextView tvNumberPlayers;
    @BindView(R.id.ll_number_players)
    LinearLayout llNumberPlayers;
    @BindView(R.id.tv_number_viewers)
    CountAnimationTextView tvNumberViewers;
    @BindView(R.id.ll_number_viewers)
    LinearLayout llNumberViewers;
    @BindView(R.id.parentView)
    RelativeLayout parentView;
    @BindView(R.id.iv_background)
    ImageView ivBackground;
    @BindView(R.id.tv_number_heart)
    TextView tvNumberHeart;
    @BindView(R.id.ll_number_heart)
    LinearLayout llNumberHeart;
    @BindView(R.id.llInfo)
    RelativeLayout llInfo;
    @BindView(R.id.tvNumberPlayer)
    TextView tvNumberPlayerEndGame;

    private ViettelIQQuestion currentQuestion;
    private ApplicationController applicationController;

    private boolean resultShown = false;
    /**
     * The heart counter's own LayoutParams object, fetched in onCreate; the show methods change
     * its margins in place.
     */
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Pixel top margin that pushes the heart counter down while a question is shown.
     */
    private int marginTop;

    /**
     * The id goes under "idgame", which is the key onCreate reads it back from.
     */
    public static void launch(Context context, String idGame) {
        Intent intent = new Intent(context, ViettelIQActivity.class);
        intent.putExtra("idgame", idGame);
        context.startActivity(intent);
    }

    /**
     * Sends presence for gameId: true from onCreate, false from onDestroy.
     */
    private void setGameListening(boolean listen) {
        PresenceSubscriptionManager.getInstance(applicationController).sendPresence(gameId, listen);
    }

    /**
     * Groups digits with '.', so 1234567 is shown as "1.234.567"; setKeepScreenOn keeps the
     * display awake while the players counter is on screen.
     */
    private void setupNumberFormat() {
        DecimalFormat decimalFormat = new DecimalFormat("###,###,###");
        DecimalFormatSymbols dfSymbols = DecimalFormatSymbols.getInstance();
        dfSymbols.setGroupingSeparator('.');
        decimalFormat.setDecimalFormatSymbols(dfSymbols);
        tvNumberPlayers.setDecimalFormat(decimalFormat);
        tvNumberViewers.setDecimalFormat(decimalFormat);
        tvNumberPlayers.setKeepScreenOn(true);
    }

    public RelativeLayout getParentView() {
        return parentView;
    }

    /**
     * Decided from the current question's index alone: index 7 gives 1, index 8 gives 0, and no
     * question gives 0; canUseHeartValue is only logged here.
     */
    public int getCanUseHeart() {
        Logger.debug(TAG, "getCanUseHeart: " + canUseHeartValue);

        if (currentQuestion != null && currentQuestion.getIndex() <= 7) {
            return 1;
        } else {
            return 0;
        }
    }

    public long getDisplayTime() {
        return displayTime;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Example: if the server said 1,000,500 when the device read 1,000,000, the offset is 500 and
     * every device reading is shifted forward by 500 ms.
     */
    public long getCurrentServerTime() {
        return System.currentTimeMillis() + timeOffset;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    /**
     * The offset is taken against the device clock at the moment of the call, so a late call adds
     * its own delay to the offset.
     */
    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
        timeOffset = serverTime - System.currentTimeMillis();
    }

    public void setCanUseHeart(int canUseHeart) {
        Logger.debug(TAG, "setCanUseHeart: " + canUseHeart);
        this.canUseHeartValue = canUseHeart;
    }

    /**
     * Throws JSONException if the message is not a JSON object or lacks an integer "answerTime",
     * since that field uses getInt rather than optInt.
     */
    public void handleGameInfo(String message) throws JSONException {
        // Closes the loading dialog opened by requestGameInfo before any parsing, so it also
        // closes when parsing later throws.
        dismissLoadingDialog();

        JSONObject json = new JSONObject(message);
        int code = json.optInt("code");
        numQuestions = json.optInt("numQuestion");
        displayTime = json.optInt("displayTime");
        answerTime = json.getInt("answerTime");
        // Example: startTime 100,000 with displayTime 10 gives 110,000.
        startTime = json.optLong("startTime") + (displayTime * 1000L);
        serverTime = json.optLong("serverTime");
        startTimeText = json.optString("startTimeSrt");
        long playerNumb = json.optInt("numPlayer");
        long viewerNumb = json.optInt("numViewer");
        matchId = json.optString("matchId");
        isPlay = json.optInt("isPlay") == 1;
        backgroundUrl = json.optString("background");
        homeUrl = json.optString("home");
        rulesUrl = json.optString("rulesUrl", "http://game.example");
        // The offset comes from this message's serverTime, so it is refreshed on every game-info
        // reply.
        timeOffset = serverTime - System.currentTimeMillis();
        setHearts(json.optInt("hearts"));

        if (code == 200) {
            // A missing, null or empty "currentQuestion" can leave currentQuestion null, which the
            // checks below handle.
            currentQuestion = ApplicationController.getInstance().getGson().fromJson(json.optString("currentQuestion"), ViettelIQQuestion.class);
            if (currentQuestion != null) {
                canUseHeartValue = currentQuestion.getCanUseHeart();
            }

            // The error dialog does not stop the method: the counts are still updated and a
            // fragment is still chosen, and OK then closes the activity.
            if (currentQuestion == null || ListUtils.isEmpty(currentQuestion.getContent())) {
                String desc = json.optString("desc", getResources().getString(R.string.e601_error_but_undefined));
                ConfirmDialog2 dialog = new ConfirmDialog2(this, false);
                dialog.setPositiveLabel(getResources().getString(R.string.ok));
                dialog.setMessage(desc);
                dialog.setOkListener(new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        finish();
                    }
                });
                dialog.show();
            }
            updateViewCounts(playerNumb, viewerNumb);

            // Uses the serverTime snapshot from the message rather than the live server clock.
            if (serverTime > startTime) { // da bat dau
                // Game length is numQuestions × (displayTime + answerTime) seconds. With 10
                // questions and 10 + 10 s, that is 200,000 ms, so 50,000 ms past the start shows a
                // question and 250,000 ms shows the win screen.
                if (serverTime - startTime < numQuestions * (displayTime + answerTime) * 1000L) {
                    showQuestionFragment();
                } else {
                    showWinFragment();
                }
            } else {
                // Uses the live server clock. With displayTime 10, 8,000 ms left shows the
                // countdown and 30,000 ms left shows the waiting screen.
                long timeToStart = startTime - getCurrentServerTime();
                if (timeToStart <= (displayTime * 1000L)) {  // SAP DEN GIO SHOW FIRST QUESTION
                    showCountdownFragment();
                } else {// DANG CHO BAT DAU
                    showFlashFragment();
                }
            }
        } else if (code == 206) {  // GAME VUA KET THUC, DANG TONG KET
            Logger.info(TAG, "-----GAME IQ----- vừa kết thúc game, đang tổng kết");
            showWinFragment();
        } else {
            String desc = json.optString("desc", getResources().getString(R.string.e601_error_but_undefined));
            ConfirmDialog2 dialog = new ConfirmDialog2(this, false);
            dialog.setPositiveLabel(getResources().getString(R.string.ok));
            dialog.setMessage(desc);
            dialog.setOkListener(new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    finish();
                }
            });
            dialog.show();
        }
    }


    public String getRulesUrl() {
        return rulesUrl;
    }

    /**
     * The count is inserted as text into the gameiq_watching format string.
     */
    public void showWatchingCount(long displayedWatchingCount) {
        tvNumberPlayerEndGame.setText(String.format(getResources().getString(R.string.gameiq_watching), String.valueOf(displayedWatchingCount)));
    }

    public String getStartTimeText() {
        return startTimeText;
    }

    /**
     * The loading dialog shown here stays open until handleGameInfo dismisses it.
     */
    public void requestGameInfo() {
        showLoadingWithRes("", R.string.loading);
        IqGameManager.getInstance().subscribeGame(this, gameId);
    }

    public boolean isResultShown() {
        return resultShown;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public int getHearts() {
        return hearts;
    }

    /**
     * Marks a question as open, so back needs confirmation. The countdown fragment gets startTime,
     * and both counters are shown.
     */
    public void showCountdownFragment() {
        isQuestionOpen = true;
        tvNumberPlayerEndGame.setVisibility(View.GONE);
        llInfo.setVisibility(View.VISIBLE);
        layoutParams.setMargins(0, 0, 0, 0);
        ImageLoader.loadGameIcon(backgroundUrl, ivBackground);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_content, CountFirstQuestionViettelIQFragment.newInstance(startTime))
                .commitAllowingStateLoss();
        setPlayerViewerVisibility(true, true);
    }

    /**
     * Waiting screen: it uses the home image, hides the viewer counter and hands the current
     * counts to the fragment.
     */
    public void showFlashFragment() {
        isQuestionOpen = false;
        tvNumberPlayerEndGame.setVisibility(View.GONE);
        llInfo.setVisibility(View.VISIBLE);
        layoutParams.setMargins(0, 0, 0, 0);
        llNumberHeart.setLayoutParams(layoutParams);
        ImageLoader.loadGameIcon(homeUrl, ivBackground);
        setPlayerViewerVisibility(true, false);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_content, FlashViettelIQFragment.newInstance(startTime, playerCount, viewerCount))
                .commitAllowingStateLoss();
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    /**
     * Players hear the correct or wrong sound, non-players always hear the correct one, and
     * nothing plays while the activity is stopped.
     */
    public void playResultAudio(boolean isAnswerCorrect) {
        if (!started) return;

        if (!isPlay) {
            isAnswerCorrect = true;
        }
        Logger.debug(TAG, "playResultAudio: " + isAnswerCorrect);

        MediaPlayer mediaPlayer = MediaPlayer.create(getApplication(), isAnswerCorrect ? R.raw.iq_correct : R.raw.iq_wrong);
        // Each sound gets its own MediaPlayer, freed when playback completes.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.reset();
                mp.release();
            }
        });
        mediaPlayer.start();
    }

    /**
     * Drops the heart counter by marginTop and builds the question fragment from the stored
     * currentQuestion and the timing fields.
     */
    public void showQuestionFragment() {
        isQuestionOpen = true;
        tvNumberPlayerEndGame.setVisibility(View.GONE);
        llInfo.setVisibility(View.VISIBLE);
        layoutParams.setMargins(0, marginTop, 0, 0);
        llNumberHeart.setLayoutParams(layoutParams);
        ImageLoader.loadGameIcon(backgroundUrl, ivBackground);
        setPlayerViewerVisibility(true, true);
        Logger.debug(TAG, "----GAME IQ---- openQuestionByIndex: " + currentQuestion);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_content, QuestionViettelIQFragment.newInstance(currentQuestion,
                        gameId, matchId, numQuestions, startTime, answerTime, displayTime))
                .commitAllowingStateLoss();
    }

    public void setResultShown(boolean resultShown) {
        this.resultShown = resultShown;
    }

    /**
     * Shows the end-game count, hides the info bar and leaves isQuestionOpen false, so back exits
     * without asking.
     */
    public void showWinFragment() {
        isQuestionOpen = false;
        tvNumberPlayerEndGame.setVisibility(View.VISIBLE);
        llInfo.setVisibility(View.GONE);
        ImageLoader.loadGameIcon(backgroundUrl, ivBackground);
        setPlayerViewerVisibility(true, true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_content, WinViettelIQFragment.newInstance(startTime, matchId))
                .commitAllowingStateLoss();
    }

    /**
     * Unlike playResultAudio, this plays whether or not the activity is started.
     */
    public void playClickSound() {
        Logger.debug(TAG, "playSoundClick: ");
        MediaPlayer mediaPlayer = MediaPlayer.create(getApplication(), R.raw.iq_click);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.reset();
                mp.release();
            }
        });

        mediaPlayer.start();
    }

    /**
     * A playing user with a countdown or question open must confirm; "yes" finishes the activity,
     * and dismissing the dialog keeps the user in the game.
     */
    @Override
    public void onBackPressed() {
        if (isPlay && isQuestionOpen) {
            Resources resources = getResources();
            ConfirmDialog dialog = new ConfirmDialog(this, true);
            dialog.setTitle(R.string.gameiq_title_exit);
            dialog.setMessage(resources.getString(R.string.gameiq_confirm_exit));
            dialog.setPositiveText(resources.getString(R.string.gameiq_yes));
            dialog.setNegativeText(resources.getString(R.string.gameiq_no));
            dialog.setPositiveListener(new ResultCallback2<Object>() {
                @Override
                public void onResult(Object result) {
                    finish();
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * gameId must be read before setGameListening, because presence is sent for it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applicationController = (ApplicationController) getApplication();
        gameId = getIntent().getStringExtra("idgame");

        // The check keeps a second register call from hitting an already registered subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setGameListening(true);

        // requestWindowFeature has to come before setContentView, and ButterKnife.bind after it.
        // layoutParams, setupNumberFormat and requestGameInfo all need the bound views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_viettel_iq);
        ButterKnife.bind(this);
        layoutParams = (RelativeLayout.LayoutParams) llNumberHeart.getLayoutParams();
        marginTop = getResources().getDimensionPixelOffset(R.dimen.margin_more_content_40);

        setupNumberFormat();
        requestGameInfo();
    }

    @Override
    protected void onDestroy() {
        setGameListening(false);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread so the counters can be updated directly; events with no id or
     * another game's id are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIQGameEvent(GameEventManager.GameEvent event) {
        Logger.debug(TAG, "-----IQ-----onIQGameEvent: " + event.toString());
        if (!TextUtils.isEmpty(event.getIdGame()) && event.getIdGame().equals(gameId)) {
            updateViewCounts(event.getPlayNumb(), event.getViewNumb());
        }
    }

    /**
     * Only changed counts are redrawn. A count above 1000 is set as formatted text, and a smaller
     * one animates over 500 ms from the previous value, so going from 120 to 340 counts up. Both
     * values are cast to int for the animation.
     */
    private void updateViewCounts(long playNumb, long viewNumb) {
        Logger.debug(TAG, "-----IQ----- updateView: cplayer: " + playerCount + " cwatcher: " + viewerCount + " p: " + playNumb + " w: " + viewNumb);
        if (playNumb != playerCount) {
            if (playNumb > 1000L) {
                String string = ListUtils.formatNumber(playNumb);
                tvNumberPlayers.setText(string);
            } else {
                tvNumberPlayers.setAnimationDuration(500L).countAnimation((int) playerCount, (int) playNumb);
            }
        }
        if (viewNumb != viewerCount) {
            if (viewNumb > 1000L) {
                String string = ListUtils.formatNumber(viewNumb);
                tvNumberViewers.setText(string);
            } else {
                tvNumberViewers.setAnimationDuration(500L).countAnimation((int) viewerCount, (int) viewNumb);
            }
        }
        // Recording the new counts last keeps the old values available as animation start points
        // above.
        setPlayerViewerCounts(playNumb, viewNumb);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    /**
     * Stores the given question as currentQuestion, which also changes getCanUseHeart, then builds
     * the same question screen as showQuestionFragment.
     */
    public void showQuestion(ViettelIQQuestion questionIQ) {
        isQuestionOpen = true;
        tvNumberPlayerEndGame.setVisibility(View.GONE);
        llInfo.setVisibility(View.VISIBLE);
        layoutParams.setMargins(0, marginTop, 0, 0);
        llNumberHeart.setLayoutParams(layoutParams);
        ImageLoader.loadGameIcon(backgroundUrl, ivBackground);
        currentQuestion = questionIQ;
        Logger.debug(TAG, "----GAME IQ---- openQuestionByIndex: QuestionIQ" + questionIQ);

        setPlayerViewerVisibility(true, true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_content, QuestionViettelIQFragment.newInstance(questionIQ,
                        gameId, matchId, numQuestions, startTime, answerTime, displayTime))
                .commitAllowingStateLoss();
    }

    /**
     * Updates the stored count and the on-screen counter together.
     */
    public void setHearts(int hearts) {
        this.hearts = hearts;
        tvNumberHeart.setText(String.valueOf(hearts));
    }

    /**
     * GONE removes a counter from the layout rather than just hiding it.
     */
    public void setPlayerViewerVisibility(boolean isPlayerVisible, boolean isViewerVisible) {
        llNumberPlayers.setVisibility(isPlayerVisible ? View.VISIBLE : View.GONE);
        llNumberViewers.setVisibility(isViewerVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only records the values without touching the text views; updateViewCounts compares against
     * them.
     */
    public void setPlayerViewerCounts(long playernumb, long viewernumb) {
        playerCount = playernumb;
        viewerCount = viewernumb;
    }
}
