/*
 * Shows a missed-call popup, over the lock screen when needed, for the number and time passed as
 * intent extras. onCreate either builds the popup or, when opened from recent tasks or before app
 * data is ready, goes straight to the home screen. showContactInfo takes the name, avatar and
 * buttons from the phone book, then from scheduler contact info, then the bare number. The buttons
 * lead to a chat, a call or dismissal, each clearing the ScreenStateManager showing flag. A 15
 * second timer started in onStart closes the popup unless a touch cancels it, and onStop releases
 * the screen state, the wake lock and the window flags once shouldCleanup allows it.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.call.AvatarLoader;
import app.call.PhoneBook;
import app.call.ScreenStateManager;

import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;

public class QuickMissCallActivity extends BaseSlidingFragmentActivity implements View.OnClickListener {
    public static final String TAG = QuickMissCallActivity.class.getSimpleName();

    private ApplicationController app;
    private Handler handler;
    private ScreenStateManager screenStateManager;
    private PhoneBook phoneBook;
    /**
     * Auto-close timer; null when none is running, so startTimeout can tell whether to create one.
     */
    private CountDownTimer timeoutTimer = null;
    private Resources resources;

    /**
     * readIntentExtras paints the root black when this is false.
     */
    private boolean bgTransparent = true;
    /**
     * Passed to ScreenStateManager.release in onStop; showContactInfo resets it to false.
     */
    private boolean callHandled = false;
    private boolean screenOff = false;
    /**
     * Stays true after the first touch, so only that touch cancels the timer; a timer created by a
     * later onStart is not cancelled by touches.
     */
    private boolean touchHandled = false;
    /**
     * False at launch when the screen was off or locked, so the first onStop only arms it and
     * cleanup happens on the next stop.
     */
    private boolean shouldCleanup = false;

    private View rootView;
    private View headerLayout;
    private View buttonEmptyView;
    private TextView avatarTextView;
    private TextView stateView;
    private TextView friendNameView;
    private RoundTextView chatButton;
    private RoundTextView callButton;
    private ImageView closeButton;
    private CircleImageView avatarView;

    private String missCallNumber;
    private long missCallTime;

    /**
     * Safe to call repeatedly; nulling the field lets startTimeout create a fresh timer.
     */
    private void cancelTimer() {
        try {
            if (null != timeoutTimer) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        }
    }

    private void initViews(View view) {
        rootView = view.findViewById(R.id.quick_miss_call_root);
        headerLayout = view.findViewById(R.id.quick_miss_call_header_layout);
        View buttonLayout = view.findViewById(R.id.quick_miss_call_button_layout);
        closeButton = view.findViewById(R.id.quick_miss_call_close);
        avatarView = view.findViewById(R.id.quick_miss_call_avatar);
        avatarTextView = view.findViewById(R.id.quick_miss_call_avatar_text);
        friendNameView = view.findViewById(R.id.quick_miss_call_friend_name);
        stateView = view.findViewById(R.id.quick_miss_call_state);
        chatButton = view.findViewById(R.id.quick_miss_call_button_chat);
        callButton = view.findViewById(R.id.quick_miss_call_button_call);
        buttonEmptyView = view.findViewById(R.id.quick_miss_call_button_empty);

        // The button row gets a listener that onClick ignores; being clickable, it takes taps in
        // the row's gaps so they don't reach the root, whose tap closes the popup.
        buttonLayout.setOnClickListener(this);
    }

    private void showContactInfo() {
        callHandled = false;
        int size = (int) resources.getDimension(R.dimen.avatar_small_size);
        Contact contact = phoneBook.getContactFromNumber(missCallNumber);
        AvatarLoader avatarLoader = app.getAvatarLoader();
        // Phone book contacts who are app users get chat and call; other contacts get only a
        // button labelled as free SMS, with the call button and spacer hidden. Numbers not in the
        // phone book always show both buttons.
        if (null != contact) {
            friendNameView.setText(contact.getName());
            avatarLoader.setThreadMemberAvatar(avatarView, avatarTextView, contact, size);

            if (contact.isAppUser()) {
                callButton.setVisibility(View.VISIBLE);
                buttonEmptyView.setVisibility(View.VISIBLE);
                chatButton.setText(resources.getString(R.string.chat));
            } else {
                callButton.setVisibility(View.GONE);
                buttonEmptyView.setVisibility(View.GONE);
                chatButton.setText(resources.getString(R.string.quick_miss_free_sms));
            }
        } else {
            ContactInfo2 contactInfo = app.getSchedulerHelper().getContactInfo(missCallNumber);
            if (null != contactInfo) {
                // Scheduler info without a name falls back to the formatted number; with no info
                // at all the raw number is shown.
                if (TextUtils.isEmpty(contactInfo.getName())) {
                    friendNameView.setText(ListUtils.formatPhoneNumber(missCallNumber));
                } else {
                    friendNameView.setText(contactInfo.getName());
                }
                avatarLoader.setAvatarForContactInfo(avatarView, avatarTextView, contactInfo, missCallNumber, null, null, size);
            } else {
                friendNameView.setText(missCallNumber);
                avatarLoader.setUnknownNumberAvatar(avatarView, avatarTextView, missCallNumber, size);
            }

            callButton.setVisibility(View.VISIBLE);
            buttonEmptyView.setVisibility(View.VISIBLE);
            chatButton.setText(resources.getString(R.string.chat));
        }
        updateStateText();
    }

    /**
     * Elapsed milliseconds become whole minutes, with diff cast to int before the division. Zero
     * or one minute, or a call time in the future, uses the singular text with "1"; for example
     * 150000 ms gives 2 and the plural text with "2".
     */
    private void updateStateText() {
        long currentTime = TimeHelper.getCurrentTime();
        long diff = currentTime - missCallTime;

        int minute = (int) diff / (1000 * 60);

        if (minute <= 1) {
            stateView.setText(String.format(resources.getString(R.string.quick_miss_call_state), "1"));
        } else {
            stateView.setText(String.format(resources.getString(R.string.quick_miss_call_state_2), String.valueOf(minute)));
        }
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            // With no extras the flags and call data keep their defaults, leaving missCallNumber
            // null.
            screenOff = extras.getBoolean("screen_off");
            Logger.info(TAG, "bgTransparent: " + bgTransparent + " screen off: " + screenOff);

            shouldCleanup = !screenOff && !screenStateManager.isScreenLocked();

            missCallNumber = extras.getString("miss_call_number");
            // The call time defaults to now, so the text then says 1 minute.
            missCallTime = extras.getLong("miss_call_time", TimeHelper.getCurrentTime());
        }

        if (!bgTransparent) {
            rootView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        }
    }

    /**
     * The thread is fetched or created and refreshed first so the call starts on it, and the
     * popup's screen state is dismissed before the call screen opens.
     */
    private void callFriend() {
        ThreadModel threadModel = app.getMessageBusiness().getOrCreateThread(missCallNumber);
        app.getMessageBusiness().updateThreadAndNotify(threadModel);

        screenStateManager.setShowing(false);
        screenStateManager.dismiss(this, true);

        app.getCallManager().startCall(this, threadModel, true);

        finish();
    }

    private void openChat() {
        screenStateManager.setShowing(false);
        screenStateManager.dismiss(this, true);

        ThreadModel threadModel = app.getMessageBusiness().getOrCreateThread(missCallNumber);
        Intent i = new Intent(getApplicationContext(), ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", threadModel.getId());
        bundle.putInt("THREAD_IS_GROUP", 0);
        i.putExtras(bundle);
        // Started from the application context, so a new task is needed; clearing the task leaves
        // the chat as its only activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

        finish();
    }

    /**
     * Fallback used from onCreate, with the same dismissal and task flags as openChat.
     */
    private void openHome() {
        screenStateManager.setShowing(false);
        screenStateManager.dismiss(this, true);

        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

        finish();
    }

    private void setWindowFlags() {
        // Over a locked or dark screen the window also dims what is behind it; otherwise the dim
        // flag is cleared and the other flags kept.
        if (screenStateManager.isScreenLocked() || !screenStateManager.isScreenOn()) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    private void bindClickListeners() {
        headerLayout.setOnClickListener(this);
        rootView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
    }

    private void startTimeout() {
        if (timeoutTimer == null) {
            // 15 seconds in total with 1 second ticks that do nothing; on finish it clears the
            // showing flag and closes the popup.
            timeoutTimer = new CountDownTimer(15 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    screenStateManager.setShowing(false);
                    finish();
                }
            }.start();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before any view sees the event, so even a tap that closes the popup cancels the
        // timer first.
        if (!touchHandled) {
            touchHandled = true;
            cancelTimer();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The header and the chat button both open the chat; the root and the close button
            // only dismiss.
            case R.id.quick_miss_call_header_layout:
            case R.id.quick_miss_call_button_chat:
                openChat();
                break;
            case R.id.quick_miss_call_button_call:
                callFriend();
                break;
            case R.id.quick_miss_call_root:
                screenStateManager.setShowing(false);
                finish();
                break;
            case R.id.quick_miss_call_close:
                screenStateManager.setShowing(false);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.info(TAG, "onCreate");

        app = (ApplicationController) getApplicationContext();
        screenStateManager = app.getScreenStateManager();
        phoneBook = app.getPhoneBook();
        resources = getResources();

        setStatusBarTheme(true);

        // Show the popup only when not launched from recent tasks
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0 && app.isDataReady()) {
            setWindowFlags();

            View view = LayoutInflater.from(this).inflate(R.layout.activity_quick_miss_call, null);
            setContentView(view);
            // A transparent window background lets the screen behind show through around the
            // popup's own views.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            initViews(view);
            // Order matters: readIntentExtras needs rootView from initViews, and showContactInfo
            // needs missCallNumber from readIntentExtras.
            readIntentExtras();
            showContactInfo();
            bindClickListeners();
        } else {
            // No views are created on this path, so the view fields stay null.
            openHome();
        }

        ApplicationController.getInstance().logViewContent(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume");
        // Recreated here because cleanup in onStop nulls it.
        if (handler == null) {
            handler = new Handler();
        }

        // Refreshes the minutes text each time the popup returns to the foreground.
        updateStateText();
    }

    @Override
    public void onStart() {
        super.onStart();

        // A timer is started only when none exists; one cancelled by cleanup or a touch is
        // recreated on the next start.
        startTimeout();

        Logger.info(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger.info(TAG, "isStop: " + shouldCleanup);
        if (shouldCleanup) {
            cancelTimer();
            screenStateManager.setShowing(false);
            screenStateManager.release(this, callHandled);
            handler = null;

            app.releaseWakeLock();

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            // Arms cleanup so a popup opened over an off or locked screen survives its first stop
            // and is released on the following one.
            shouldCleanup = true;
        }
    }
}
