/*
 * Two screens share one layout. Create mode fills optionsLayout with EditText rows and createPoll
 * reads them back; detail mode replaces them with one CheckBox per PollItem and vote reads the
 * boxes. Each request goes to the PollHelper singleton with a PollListener subclass, whose base
 * methods handle the loading dialog and the failure toast. The create and vote callbacks write a
 * poll notice into the thread through MessageBusiness and close the screen. poll is set only once
 * loading finishes, so vote does nothing before that.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Poll;
import com.jalrolix.mocha.database.model.PollItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.action.PollHelper;

import java.util.ArrayList;

import api.request.DataListener;

/**
 * The poll of a group chat, opened by the chat screen (ThreadDetailFragment's navigation to a
 * poll). "mode" 1 creates a poll in the thread "thread_id"; 2 shows the poll "poll_id" and lets the
 * user vote. Both go through PollHelper, and the outcome is written into the chat as a poll notice
 * (MessageBusiness.createPollMessage).
 */
public class PollActivity extends BaseSlidingFragmentActivity {
    public static final int MODE_CREATE = 1;
    public static final int MODE_DETAIL = 2;

    private ApplicationController app;
    private ThreadModel thread;
    private Poll poll;
    private EditText titleInput;
    private TextView titleText;
    private LinearLayout optionsLayout;
    private CheckBox multipleCheck;
    /**
     * One box per poll option in detail mode, in the same order as optionsLayout; each box carries
     * its PollItem as its tag.
     */
    private final ArrayList<CheckBox> optionChecks = new ArrayList<>();

    /**
     * pollId may be empty for mode 1; in mode 2 it falls back to the message's poll id.
     */
    public static void start(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message,
                             String pollId, int mode) {
        // The message's file id is tried before its poll id; when neither gives an id, loadPoll
        // later closes the screen with an error.
        if (TextUtils.isEmpty(pollId) && message != null) {
            pollId = TextUtils.isEmpty(message.getFileId()) ? message.getPollId() : message.getFileId();
        }
        Intent intent = new Intent(activity, PollActivity.class);
        intent.putExtra("thread_id", thread.getId());
        intent.putExtra("poll_id", pollId);
        intent.putExtra("mode", mode);
        activity.startIntent(intent, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ApplicationController) getApplicationContext();
        setContentView(R.layout.activity_poll);
        // A missing thread id reads as -1. Without a thread the screen closes before any view is
        // bound.
        thread = app.getMessageBusiness().findThreadById(getIntent().getIntExtra("thread_id", -1));
        if (thread == null) {
            showToastRes(R.string.e601_error_but_undefined);
            finish();
            return;
        }
        titleInput = findViewById(R.id.poll_title_input);
        titleText = findViewById(R.id.poll_title);
        optionsLayout = findViewById(R.id.poll_options);
        multipleCheck = findViewById(R.id.poll_multiple);
        Button addOption = findViewById(R.id.poll_add_option);
        Button submit = findViewById(R.id.poll_submit);
        // Any mode other than 2, including a missing extra, opens the create screen.
        if (getIntent().getIntExtra("mode", MODE_CREATE) == MODE_DETAIL) {
            titleInput.setVisibility(View.GONE);
            addOption.setVisibility(View.GONE);
            multipleCheck.setVisibility(View.GONE);
            submit.setText(R.string.poll_vote);
            submit.setOnClickListener(v -> vote());
            loadPoll(getIntent().getStringExtra("poll_id"));
        } else {
            titleText.setText(R.string.poll_create_title);
            // Two empty rows to start with, since a poll needs at least two options.
            addOptionInput();
            addOptionInput();
            addOption.setOnClickListener(v -> addOptionInput());
            submit.setText(R.string.poll_create);
            submit.setOnClickListener(v -> createPoll());
        }
    }

    private void addOptionInput() {
        EditText input = new EditText(this);
        input.setHint(R.string.poll_option_hint);
        input.setSingleLine(true);
        optionsLayout.addView(input);
    }

    private void createPoll() {
        String title = titleInput.getText().toString().trim();
        ArrayList<String> options = new ArrayList<>();
        // In create mode optionsLayout holds only the EditTexts added by addOptionInput, so each
        // child can be cast. Blank rows are dropped.
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            String option = ((EditText) optionsLayout.getChildAt(i)).getText().toString().trim();
            if (!option.isEmpty()) options.add(option);
        }
        // Example: title "Lunch" with rows "Pizza", "" and "Soup" gives two options and passes; a
        // single filled row is refused.
        if (title.isEmpty() || options.size() < 2) {
            showToastRes(R.string.poll_need_options);
            return;
        }
        // "choice": how many options a member may pick; not anonymous, no options added by
        // members, no end time, not pinned.
        String choice = String.valueOf(multipleCheck.isChecked() ? options.size() : 1);
        showLoadingWithRes("", R.string.loading);
        PollHelper.getInstance(app).createPoll(thread, title, options, choice, "0", "0", "0", 0,
                new PollListener() {
                    @Override
                    public void onData(String tag, Poll created) {
                        // The notice is built from the poll the server returned and is added to
                        // the in-memory chat before the screen closes.
                        ChatMessage notice = app.getMessageBusiness().createPollMessage(thread, created, true, false);
                        app.getMessageBusiness().insertNewMessageToMemory(notice, thread);
                        finish();
                    }
                });
    }

    private void loadPoll(String pollId) {
        if (TextUtils.isEmpty(pollId)) {
            showToastRes(R.string.e601_error_but_undefined);
            finish();
            return;
        }
        showLoadingWithRes("", R.string.loading);
        PollHelper.getInstance(app).loadPoll(pollId, new PollListener() {
            @Override
            public void onData(String tag, Poll loaded) {
                showPoll(loaded);
            }
        }, -1);
    }

    private void showPoll(Poll loaded) {
        poll = loaded;
        titleText.setText(poll.getTitle());
        // Views and boxes are cleared together so a rebuilt list keeps optionChecks in step with
        // the layout.
        optionsLayout.removeAllViews();
        optionChecks.clear();
        for (PollItem item : poll.getItems()) {
            CheckBox check = new CheckBox(this);
            check.setText(getString(R.string.poll_option_votes, item.getTitle(), item.getVotes()));
            check.setChecked(item.isSelected());
            check.setTag(item);
            // One choice: picking an option clears the others.
            check.setOnClickListener(v -> {
                // The cleared boxes lose only their check; an already checked box that is tapped
                // off stays off.
                if (poll.getChoiceCount() <= 1 && ((CheckBox) v).isChecked()) {
                    for (CheckBox other : optionChecks) if (other != v) other.setChecked(false);
                }
            });
            optionChecks.add(check);
            optionsLayout.addView(check);
        }
    }

    /**
     * Sends the picked options with the ones picked before; the chat gets "you voted for ..." (or
     * "took back a vote" when nothing is picked any more).
     */
    private void vote() {
        if (poll == null) return;
        ArrayList<String> picked = new ArrayList<>();
        ArrayList<String> before = new ArrayList<>();
        final ArrayList<PollItem> pickedItems = new ArrayList<>();
        for (CheckBox check : optionChecks) {
            PollItem item = (PollItem) check.getTag();
            if (check.isChecked()) {
                picked.add(item.getItemId());
                pickedItems.add(item);
            }
            if (item.isSelected()) before.add(item.getItemId());
        }
        // Both lists are built in box order, so they are equal only when the picks are unchanged.
        // For example, options A and B with A voted before and still only A checked finish without
        // a request.
        if (picked.equals(before)) {
            finish();
            return;
        }
        showLoadingWithRes("", R.string.loading);
        PollHelper.getInstance(app).votePoll(poll.getPollId(), picked, before, new PollListener() {
            @Override
            public void onData(String tag, Poll voted) {
                // A copy holding only the picked items, so the notice lists the user's own choices
                // rather than the whole poll.
                Poll myVote = new Poll();
                myVote.setPollId(voted.getPollId());
                myVote.setTitle(voted.getTitle());
                myVote.setMaxChoices(voted.getMaxChoices());
                myVote.setChoiceCount(voted.getChoiceCount());
                myVote.setItems(pickedItems);
                ChatMessage notice = app.getMessageBusiness().createPollMessage(thread, myVote, false, false);
                app.getMessageBusiness().insertNewMessageToMemory(notice, thread);
                finish();
            }
        }, -1);
    }

    /**
     * Hides the loading dialog when a request ends and tells of a failure.
     */
    private abstract class PollListener implements DataListener<Poll> {
        @Override
        public void onComplete() {
            dismissLoadingDialog();
        }

        @Override
        public void onError(String errorCode) {
            showToastRes(R.string.e601_error_but_undefined);
        }
    }
}
