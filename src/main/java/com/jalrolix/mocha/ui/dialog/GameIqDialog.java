/*
 * A two-button result dialog whose title and watch-button text come from resources, while only the
 * message comes from the caller. When playContinue is true, the continue button counts down from
 * 5, once per second. It does this through runnables posted on the button itself and dismisses the
 * dialog 200 ms after the count reaches zero; otherwise the button shows the invite text and no
 * timer runs. Each button notifies the action listener and then dismisses. dismiss removes both
 * pending runnables before closing, so a click and the timer cannot both close the dialog.
 */
package com.jalrolix.mocha.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.ui.roundview.RoundTextView;

public class GameIqDialog extends Dialog {
    private String message;
    private TextView titleView;
    private TextView messageView;
    private RoundTextView watchButton;
    private RoundTextView continueButton;
    private DismissListener dismissListener;
    private BaseSlidingFragmentActivity activity;
    private GameIqListener listener;
    private boolean playContinue;
    /**
     * Seconds shown on the continue button; only countdownRunnable lowers it, one step per tick.
     */
    private int countdown = 5;

    public GameIqDialog(BaseSlidingFragmentActivity activity, boolean cancelable, boolean playContinue) {
        super(activity, R.style.DialogFullscreen);
        this.activity = activity;
        this.playContinue = playContinue;
        setCancelable(cancelable);
    }

    @Override
    public void dismiss() {
        // The countdown stops here, before the window goes, so it cannot dismiss a second time.
        if (continueButton != null) {
            continueButton.removeCallbacks(countdownRunnable);
            continueButton.removeCallbacks(autoDismissRunnable);
        }
        super.dismiss();
        if (dismissListener != null)
            dismissListener.onDismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gameiq);
        bindViews();
        // updateContent must follow bindViews because it writes to the bound view fields and
        // schedules the first tick.
        updateContent();

        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, and dismiss cancels any pending tick, so no
                // auto-dismiss can follow a click.
                if (listener != null)
                    listener.onWatch();
                dismiss();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onContinue();
                dismiss();
            }
        });
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.dialog_confirm_label);
        messageView = (TextView) findViewById(R.id.dialog_confirm_message);
        View divider = findViewById(R.id.dialog_confirm_divider);
        watchButton = (RoundTextView) findViewById(R.id.tvwWatch);
        continueButton = (RoundTextView) findViewById(R.id.tvwPlayContinue);
    }

    /**
     * Set the message text
     */
    public GameIqDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Set the dismiss listener
     */
    public GameIqDialog setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    /**
     * Set the Button listener
     */
    public GameIqDialog setActionListener(GameIqListener listener) {
        this.listener = listener;
        return this;
    }

    private void updateContent() {
        titleView.setText(activity.getResources().getString(R.string.title_incorrect_game_iq));
        messageView.setText(message);

        watchButton.setText(activity.getResources().getString(R.string.button_incorrect_game_iq));
        continueButton.setVisibility(View.VISIBLE);
        // The button shows the starting value, 5, before the first tick fires one second later.
        updateContinueText(countdown);
        if (playContinue) {
            // Without playContinue no tick is posted, so the countdown value stays unused.
            continueButton.postDelayed(countdownRunnable, 1000);
        }
    }

    /**
     * Trace from 5: ticks at 1 s through 5 s show 4, 3, 2, 1, 0; at 0 it posts autoDismissRunnable
     * instead of another tick, so the dialog closes about 5.2 s after content setup.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            updateContinueText(countdown);
            if (countdown == 0) {
                continueButton.postDelayed(autoDismissRunnable, 200);
            } else {
                continueButton.postDelayed(countdownRunnable, 1000);
            }
        }
    };

    Runnable autoDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * The parameter shadows the field, and String.format fills it into the resource's placeholder;
     * in invite mode the number is ignored.
     */
    private void updateContinueText(int countdown) {
        if (playContinue) {
            continueButton.setText(String.format(activity.getResources().getString(R.string.button_play_continue_game_iq), countdown));
        } else {
            continueButton.setText(activity.getResources().getString(R.string.button_invite_game_iq));
        }
    }

    /**
     * Callbacks for the two buttons; dismissal happens after either one, so implementations need
     * not close the dialog.
     */
    public interface GameIqListener {
        void onWatch();

        void onContinue();
    }
}
