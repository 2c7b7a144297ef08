/*
 * onCreateView builds one button per answer, tagged with its id, and starts an answer timer.
 * choose sends each pick at once, and the timer's end closes the buttons and requests the
 * statistics. The fragment passes itself to IqGameManager, and handleAnswer, handleStat and
 * handleBreakHeart take the raw reply text; each returns early once the view is gone. The activity
 * holds the shared match state: whether this user plays, the hearts and the timings.
 */
package com.jalrolix.mocha.fragment.viettelIQ;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.activity.ViettelIQActivity;
import com.jalrolix.mocha.database.model.viettelIQ.ViettelIQQuestion;
import com.natcom.superapp.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import api.request.IqGameManager;

/**
 * One question of a match. A player has answerTime seconds to pick an answer, which is sent at
 * once. Then the answer statistics are fetched: they mark the right answer and how many chose each
 * one (reply {"code", "correct": answer id, "stats": {answer id: count}}). A wrong answer costs the
 * player the match, unless a heart may be used and one is left (reply of breakHeart {"code",
 * "hearts"}). After displayTime seconds the next state of the match is asked for.
 */
public class QuestionViettelIQFragment extends Fragment {
    private static final String ARG_QUESTION = "question";
    private static final String ARG_GAME = "game_id";
    private static final String ARG_MATCH = "match_id";
    private static final String ARG_COUNT = "num_questions";
    private static final String ARG_START = "start_time";
    private static final String ARG_ANSWER_TIME = "answer_time";
    private static final String ARG_DISPLAY_TIME = "display_time";

    private ViettelIQActivity activity;
    private ViettelIQQuestion question;
    private String gameId;
    private String matchId;
    /**
     * Filled in the order of question.getContent(). Each tag holds an answer id, which handleStat
     * uses to look up counts and the right answer.
     */
    private final List<Button> answerButtons = new ArrayList<>();
    private TextView countdownView;
    private TextView resultView;
    private CountDownTimer timer;
    /**
     * Id of the latest pick, or "" for none. A refused answer resets it so it cannot count as
     * right.
     */
    private String selectedId = "";
    /**
     * Turned off when the answer time ends. Picks after that are ignored even if a button still
     * fires.
     */
    private boolean answerOpen = true;

    public static QuestionViettelIQFragment newInstance(ViettelIQQuestion question, String gameId, String matchId,
                                                        int numQuestions, long startTime, long answerTime, long displayTime) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_QUESTION, question);
        args.putString(ARG_GAME, gameId);
        args.putString(ARG_MATCH, matchId);
        args.putInt(ARG_COUNT, numQuestions);
        args.putLong(ARG_START, startTime);
        args.putLong(ARG_ANSWER_TIME, answerTime);
        args.putLong(ARG_DISPLAY_TIME, displayTime);
        QuestionViettelIQFragment fragment = new QuestionViettelIQFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_iq_question, container, false);
        activity = (ViettelIQActivity) requireActivity();
        Bundle args = requireArguments();
        question = (ViettelIQQuestion) args.getSerializable(ARG_QUESTION);
        gameId = args.getString(ARG_GAME);
        matchId = args.getString(ARG_MATCH);
        ((TextView) view.findViewById(R.id.tv_iq_question_index)).setText(
                getString(R.string.iq_question_index, question.getIndex(), args.getInt(ARG_COUNT)));
        ((TextView) view.findViewById(R.id.tv_iq_question_title)).setText(question.getTitle());
        countdownView = view.findViewById(R.id.tv_iq_countdown);
        resultView = view.findViewById(R.id.tv_iq_result);
        LinearLayout answersLayout = view.findViewById(R.id.ll_iq_answers);
        for (final ViettelIQQuestion.Answer answer : question.getContent()) {
            Button button = new Button(view.getContext());
            button.setText(answer.getContent());
            button.setTag(answer.getId());
            // Viewers who are not playing see the answers but cannot press them.
            button.setEnabled(activity.isPlay());
            button.setOnClickListener(v -> choose(answer));
            answersLayout.addView(button);
            answerButtons.add(button);
        }
        // Answer time is in seconds; for example, 10 gives a 10000 ms timer ticking each second.
        timer = new CountDownTimer(args.getLong(ARG_ANSWER_TIME) * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining milliseconds up, so 9400 ms shows 10.
                countdownView.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                countdownView.setText("0");
                // Answers close before the statistics request, so no pick is sent after the stats
                // are asked for.
                closeAnswers();
                IqGameManager.getInstance().getStat(gameId, matchId, question.getId(), question.getIndex(), QuestionViettelIQFragment.this);
            }
        }.start();
        return view;
    }

    private void choose(ViettelIQQuestion.Answer answer) {
        // Picks may change while answers are open. Each change sends both the previous and the new
        // id.
        if (!answerOpen || !activity.isPlay()) return;
        activity.playClickSound();
        String previous = selectedId;
        selectedId = answer.getId();
        // Only the button whose tag equals the new id is marked selected.
        for (Button button : answerButtons) button.setSelected(selectedId.equals(button.getTag()));
        IqGameManager.getInstance().answer(gameId, matchId, question.getId(), question.getIndex(), question.getTitle(),
                answer.getContent(), previous, selectedId, this);
    }

    private void closeAnswers() {
        answerOpen = false;
        for (Button button : answerButtons) button.setEnabled(false);
    }

    /**
     * Reply of the answer request; a refused answer is shown and does not count.
     */
    public void handleAnswer(String data) {
        if (getView() == null) return;
        JSONObject json = parse(data);
        // Any code other than 200 clears the pick and shows desc or a generic error. That includes
        // a reply that could not be parsed, whose code reads as 0.
        if (json.optInt("code") != 200) {
            selectedId = "";
            resultView.setText(json.optString("desc", getString(R.string.e601_error_but_undefined)));
        }
    }

    public void handleStat(String data) {
        if (getView() == null) return;
        JSONObject json = parse(data);
        String correct = json.optString("correct");
        JSONObject stats = json.optJSONObject("stats");
        for (Button button : answerButtons) {
            String id = (String) button.getTag();
            // A missing stats object or id counts as 0. For example, stats {"a":12} shows 12 on
            // answer a and 0 on the others.
            int count = stats != null ? stats.optInt(id) : 0;
            button.setText(getString(R.string.iq_answer_count, button.getText(), count));
            // Activated marks the right answer; an empty or missing correct id marks none.
            button.setActivated(id.equals(correct));
        }
        activity.setResultShown(true);
        if (activity.isPlay()) {
            // No pick is never right. A pick counts only when it equals correct exactly.
            boolean right = !selectedId.isEmpty() && correct.equals(selectedId);
            activity.playResultAudio(right);
            if (right) {
                resultView.setText(R.string.iq_answer_right);
            } else if (activity.getCanUseHeart() == 1 && activity.getHearts() > 0) {
                IqGameManager.getInstance().useHeart(gameId, matchId, question.getId(), question.getIndex(), activity.getHearts(), this);
            } else {
                activity.setPlay(false);
                resultView.setText(R.string.iq_answer_wrong);
            }
        } else {
            // Players who are not in the match get the right-answer sound in every case.
            activity.playResultAudio(true);
        }
        // The next game state is asked for after display time seconds, whether or not a heart
        // request is still pending. The isAdded check skips it if the fragment has been removed.
        countdownView.postDelayed(() -> {
            if (isAdded()) activity.requestGameInfo();
        }, activity.getDisplayTime() * 1000L);
    }

    public void handleBreakHeart(String data) {
        if (getView() == null) return;
        JSONObject json = parse(data);
        // On success the server's heart count replaces the activity's. Any other code ends play as
        // a wrong answer.
        if (json.optInt("code") == 200) {
            activity.setHearts(json.optInt("hearts"));
            resultView.setText(R.string.iq_heart_used);
        } else {
            activity.setPlay(false);
            resultView.setText(R.string.iq_answer_wrong);
        }
    }

    /**
     * Any parse failure gives an empty object, so the opt reads fall back to their defaults
     * instead of throwing.
     */
    static JSONObject parse(String data) {
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling keeps the ticks and the stats request from firing after the view is gone. The
        // delayed requestGameInfo is guarded separately by isAdded.
        timer.cancel();
        super.onDestroyView();
    }
}
