/*
 * Runs the full-screen voice and video call screen. It reads the peer number, call type and call
 * data from the launching intent, asks for microphone and camera permission, and starts or answers
 * the call through the shared call manager once access is granted. The call manager reports
 * progress through the CallStateListener callbacks, which move onto the main thread and rebuild
 * the layout through updateCallViews and its show...Ui helpers, while the local and remote video
 * renderers are moved into two frames. Quality reports feed a zero-bandwidth counter that can
 * force an ICE restart or end the call. The end callback then finishes the screen, opens the chat
 * thread or starts RecallActivity. Window flags, wake locks and the proximity listener are set up
 * on create and resume, and undone on pause and destroy.
 */
package com.jalrolix.mocha.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.call.AccountManager2;
import app.call.AvatarLoader;
import app.call.CallManager;
import app.call.CallManager2;
import app.call.PhoneBook;
import app.call.MessageBusiness;
import app.call.ScreenStateManager;
import app.core.base.business.ToneManager;
import app.core.base.listener.CallStateListener;
import app.listener.OnViewObjectListener;
import c.g.b.menu.AppEventHelper;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.bumptech.glide.load.engine.GlideException;
import com.natcom.superapp.R;
import com.milatro.MilatroCallListener;
import com.milatro.MilatroStream;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.ExpirableMedia;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.message.TextMessage;
import com.jalrolix.mocha.helper.AndroidVersionHelper;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.PermissionUtils;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.call.ViewUtil;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.LoadingTextView;
import com.jalrolix.mocha.ui.RippleActionCall;
import com.jalrolix.mocha.ui.image.ImageLoadTask;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.model.CallData;
import org.jivesoftware.smack.x.x;

/**
 * Registers itself with the static CallManager listener list in onCreate and removes itself in
 * onDestroy, so every call callback below reaches the live instance only. It handles its own
 * button clicks, proximity readings, quick-reply menu picks and permission rationale answers.
 */
public class MochaCallActivity extends BaseSlidingFragmentActivity implements
        CallStateListener, View.OnClickListener, SensorEventListener,
        OnViewObjectListener, PermissionUtils.RationaleCallback {

    /**
     * Log tag, also passed to logViewContent so the screen view is logged under the simple class
     * name.
     */
    private static final String TAG = MochaCallActivity.class.getSimpleName();

    // Views
    private FrameLayout renderLocal;
    /**
     * Holds the remote renderer view while remote video is shown; its own click toggles the header
     * during a video call.
     */
    private FrameLayout renderRemote;
    private CardView headerLayout;
    private CardView outHeaderLayout;
    /**
     * Holds the answer and reject ripple buttons; onDurationUpdated checks whether it is visible
     * to decide between a full view refresh and a timer-only update.
     */
    private View answerLayout;
    private View moreActionLayout;
    private View nameAvatarLayout;
    /**
     * Shown only while the peer asks to upgrade an audio call to video, offering accept and reject
     * of that request.
     */
    private View answerAudio2VideoLayout;
    RoundedImageView avatarImage;
    private LoadingTextView stateText;
    private LoadingTextView stateNetwork;
    private LoadingTextView outLabel;
    private TextView userNumber;
    private EllipsisTextView userName;
    private TextView durationText;
    private TextView outStateText;
    private TextView strangerLabel;
    private LinearLayout audioToVideoLayout;
    private LinearLayout videoEnableLayout;
    private LinearLayout speakerLayout;
    private LinearLayout muteLayout;
    private LinearLayout switchCameraLayout;
    private LinearLayout chatLayout;
    private LinearLayout onlyAudioLayout;
    private ImageButton endCallButton;
    private ImageView muteImage;
    private ImageView speakerImage;
    private ImageView videoEnableImage;
    private ImageView audioToVideoImage;
    private ImageView answerAudio2Video;
    private ImageView rejectAudio2Video;
    private ImageView answerIcon;
    private RippleActionCall answerButton;
    private RippleActionCall rejectButton;
    /**
     * Covers the screen in a solid colour during the one-second delay before finish, after both
     * render frames are hidden.
     */
    private View blackView;

    // Helpers
    private ScreenStateManager screenStateManager;
    /**
     * Taken when the proximity reading is zero and no call is active, which lets the system switch
     * the screen off while the device is held close.
     */
    private PowerManager.WakeLock proximityWakeLock;
    /**
     * Taken when the proximity reading is above zero and no call is active, so the CPU keeps
     * running while the screen stays on.
     */
    private PowerManager.WakeLock partialWakeLock;
    /**
     * The same manager returned by mApplication.getCallManager(); both references are used
     * interchangeably throughout.
     */
    private CallManager callBusiness;
    ApplicationController mApplication;
    private PhoneBook contactBusiness;
    private AccountManager2 accountBusiness;
    private MessageBusiness messageBusiness;
    private Resources resources;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private PowerManager powerManager;

    // State
    private int fragmentType;
    private String phoneNumber;
    private String displayName;
    /**
     * Stays -1 from readIntentExtras until the first duration tick. It is then set to 2 for video
     * mode, 1 for an incoming call and 0 otherwise. Only the value 1 makes onCallEnded call the
     * tone manager's end handler.
     */
    private int callDirection;
    private String contactName;
    /**
     * Number of back-to-back quality reports equal to zero. Any nonzero report resets it, and
     * onQualityReported and onCallEnded multiply it by 2000 to compare it with the end and restart
     * thresholds.
     */
    private int zeroBandwidthCount = 0;
    /**
     * Threshold read from the call manager at the first duration tick. Zero or less turns off both
     * the automatic hang-up and the recall screen.
     */
    private long maxZeroBandwidthTime = 0;
    /**
     * -1 means finish normally when the call ends, and 1 means open the chat thread instead. The
     * type-it-yourself reply sets it to 1 just before ending the call, and onCallEnd resets it
     * after acting on it.
     */
    private int pendingEndAction = -1;
    /**
     * Records whether setupWindowFlags also added the lock-screen and dim flags, so
     * clearWindowFlags knows which set to remove.
     */
    private boolean isFullScreenCall = false;
    /**
     * Cleared only when the rationale helper reports missing permissions in readIntentExtras.
     * onResume then checks again and starts the call once access has been granted.
     */
    private boolean permissionsGranted = true;
    /**
     * Set when the user accepts the permission rationale. If onResume still finds no permission
     * afterwards, the call manager is told that the permission was declined.
     */
    private boolean endRequested = false;
    /**
     * Makes sure a run of zero-bandwidth reports triggers a single forced ICE restart. It is
     * cleared by the next nonzero report.
     */
    private boolean restartBandwidthRequested = false;
    /**
     * Set by either answer control or by answerCall. It blocks a second accept, and while set
     * onNewIntent ignores new launch intents.
     */
    private boolean isCallAccepted;
    /**
     * Used by onNewIntent to choose between asking for permission again and only checking whether
     * it has already been granted.
     */
    private boolean isRequestingPermission;
    /**
     * Set by onNewIntent so that one denied result is followed by one more rationale request
     * instead of declining the call.
     */
    private boolean retryPermissionRequest;
    /**
     * Comes from the is_accept_call extra and means the launcher wants the call answered at once.
     * answerCall clears it after using it, so the accept happens once.
     */
    private boolean isAcceptCall;

    // Data
    private org.jivesoftware.smack.model.CallData callData;

    // Handlers & Timers
    private Handler finishHandler = new Handler();
    /**
     * Its queue is cleared in onDestroy; nothing in this class posts to it.
     */
    private Handler autoHideHandler = new Handler();
    /**
     * Five-second one-shot timer that hides the header and extra controls. It is null whenever no
     * hide is pending, which is how startAutoHideTimer avoids starting a second one.
     */
    private CountDownTimer autoHideTimer;

    // Placeholder
    Bitmap placeholderBitmap;
    ImageView blurView;

    // ==================== LIFECYCLE ====================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initFields supplies the managers that every later step uses,
        // readIntentExtras must set phoneNumber and fragmentType before refreshCallUi reads them,
        // and listeners are attached only after bindViews has found the views. The listener is
        // registered before readIntentExtras, which may start the call, so early callbacks are not
        // missed.
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Guarded because a second register of the same subscriber throws in EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Pause the video service while in a call
        sendBroadcast(new Intent("com.jalrolix.mocha.ui.tabvideo.service.PAUSE_VIDEO_SERVICE"));

        setContentView(R.layout.activity_mocha_call);

        initFields();
        // Reads keyguard and screen state through screenStateManager, so it must run after initFields.
        setupWindowFlags();
        initSensorsAndWakeLocks();
        bindViews();

        CallManager.addCallStateListener(this);
        readIntentExtras();
        setupClickListeners();
        refreshCallUi();

        ApplicationController.getInstance().logViewContent(TAG);

        // Reset the view helper's last update time
        ViewUtil.lastUpdateTime = 0;
        // Allows the success analytics event to fire once for this screen instance.
        callSuccessReported = false;
    }

    /**
     * Re-registers the proximity listener that onPause removes. If the manager no longer has an
     * active call, the screen cancels its notification and finishes without touching the views.
     * Otherwise it refreshes the views, re-attaches the local renderer, which may have been moved
     * elsewhere while paused, and resumes audio or finishes a pending permission flow.
     */
    @Override
    public void onResume() {
        super.onResume();
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

        if (!mApplication.getCallManager().hasActiveCall()) {
            runOnUiThread(() -> {
                // Clears the call notification before leaving, using the id the application posts
                // it under.
                mApplication.cancelNotification(2147483642);
                finish();
            });
            return;
        }

        updateCallViews();

        // Re-attach the local surface
        if (renderLocal.getVisibility() == View.VISIBLE) {
            renderLocal.removeAllViews();
            addLocalSurface();
        }

        if (!permissionsGranted) {
            // Covers returning from the system permission screen: the call is started here because
            // readIntentExtras skipped startCall while access was missing.
            if (hasCallPermissions()) {
                permissionsGranted = true;
                mApplication.getCallManager().startCall(fragmentType, phoneNumber, callData);
                answerCall();
            } else if (endRequested) {
                endRequested = false;
                mApplication.getCallManager().handleDeclinePermission();
            }
        } else {
            mApplication.getCallManager().onAudioResumed();
        }
    }

    /**
     * Stops the listener and the three loading animations so no sensor events or animation frames
     * run while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        stateText.stopLoading();
        stateNetwork.stopLoading();
        outLabel.stopLoading();
    }

    /**
     * Tears down in roughly the reverse order of onCreate: the placeholder bitmap, the auto-hide
     * timer, the window flags, the listener registration, the EventBus subscription and the ICE
     * settings. The wake locks are released only if held, because releasing an unheld lock throws
     * in PowerManager, and are then dropped.
     */
    @Override
    protected void onDestroy() {
        if (placeholderBitmap != null) {
            placeholderBitmap.recycle();
        }

        cancelAutoHide();
        clearWindowFlags();

        CallManager.removeCallStateListener(this);
        // Undoes the setShowCallScreen(true) made in initFields.
        mApplication.getCallManager().setShowCallScreen(false);

        if (autoHideHandler != null) {
            autoHideHandler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
        callBusiness.resetIceSettings();

        if (sensorManager != null) {
            sensorManager = null;
        }

        super.onDestroy();

        // Release wake locks
        if (partialWakeLock.isHeld()) {
            partialWakeLock.release();
        }
        if (proximityWakeLock.isHeld()) {
            proximityWakeLock.release();
        }
        partialWakeLock = null;
        proximityWakeLock = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventConnection(MochaCallActivity.ConnectionEvent connectionEvent) {

    }

    // ==================== INIT ====================

    private void initFields() {
        // Caches the application's managers and builds a 50 by 50 placeholder bitmap filled with
        // the default call background colour. Must run before setupWindowFlags, which reads
        // screenStateManager.
        mApplication = (ApplicationController) getApplicationContext();
        callBusiness = mApplication.getCallManager();
        callBusiness.setShowCallScreen(true);
        screenStateManager = mApplication.getScreenStateManager();
        resources = getResources();
        contactBusiness = mApplication.getPhoneBook();
        accountBusiness = mApplication.getAccountManager();
        messageBusiness = mApplication.getMessageBusiness();
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(getResources().getColor(R.color.v5_background_call_default));
        placeholderBitmap = bitmap;
    }

    /**
     * Finds the proximity sensor and creates the two wake locks. onSensorChanged takes the locks
     * while no call is active, and onDestroy releases them.
     */
    @SuppressLint("InlinedApi")
    private void initSensorsAndWakeLocks() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Mochacall: wake log");
        partialWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Mochacall: wake log");
        // Locks are acquired on every sensor change and released once in onDestroy
        proximityWakeLock.setReferenceCounted(false);
        partialWakeLock.setReferenceCounted(false);
    }

    /**
     * Looks up every view from activity_mocha_call. It must run after setContentView and before
     * any method that touches these fields.
     */
    private void bindViews() {
        renderLocal = (FrameLayout) findViewById(R.id.call_render_local);
        renderRemote = (FrameLayout) findViewById(R.id.call_render_remote);
        headerLayout = (CardView) findViewById(R.id.call_header_layout);
        outHeaderLayout = (CardView) findViewById(R.id.call_out_header_layout);
        outStateText = (TextView) findViewById(R.id.call_out_state);
        nameAvatarLayout = findViewById(R.id.call_name_avatar_layout);
        answerAudio2VideoLayout = findViewById(R.id.call_answer_audio_2_video_layout);
        answerLayout = findViewById(R.id.call_answer_layout);
        moreActionLayout = findViewById(R.id.call_more_action_layout);
        stateText = (LoadingTextView) findViewById(R.id.call_state_text);
        stateNetwork = (LoadingTextView) findViewById(R.id.call_state_network);
        durationText = (TextView) findViewById(R.id.call_duration);

        avatarImage = (RoundedImageView) findViewById(R.id.call_avatar_image);
        userName = (EllipsisTextView) findViewById(R.id.call_user_name);
        userNumber = (TextView) findViewById(R.id.call_user_number);
        outLabel = (LoadingTextView) findViewById(R.id.call_out_label);
        strangerLabel = (TextView) findViewById(R.id.call_stranger_label);
        blurView = findViewById(R.id.call_view_blur);

        videoEnableLayout = (LinearLayout) findViewById(R.id.call_video_enable_layout);
        audioToVideoLayout = (LinearLayout) findViewById(R.id.call_audio_to_video_layout);
        speakerLayout = (LinearLayout) findViewById(R.id.call_speaker_layout);
        muteLayout = (LinearLayout) findViewById(R.id.call_mute_layout);
        switchCameraLayout = (LinearLayout) findViewById(R.id.call_switch_camera_layout);
        speakerImage = (ImageView) findViewById(R.id.call_speaker_image);
        muteImage = (ImageView) findViewById(R.id.call_mute_image);

        endCallButton = (ImageButton) findViewById(R.id.call_end_image);
        videoEnableImage = (ImageView) findViewById(R.id.call_video_enable_image);
        audioToVideoImage = (ImageView) findViewById(R.id.call_audio_to_video_image);

        answerAudio2Video = (ImageView) findViewById(R.id.call_answer_audio_2_video);
        rejectAudio2Video = (ImageView) findViewById(R.id.call_reject_audio_2_video);

        chatLayout = (LinearLayout) findViewById(R.id.call_chat_layout);
        onlyAudioLayout = (LinearLayout) findViewById(R.id.call_only_audio_layout);
        answerButton = (RippleActionCall) findViewById(R.id.call_answer);
        rejectButton = (RippleActionCall) findViewById(R.id.call_reject);
        answerIcon = (ImageView) findViewById(R.id.call_answer_icon);

        blackView = findViewById(R.id.call_view_black);
    }

    // ==================== CLICK LISTENERS ====================

    private void setupClickListeners() {
        // All plain buttons share onClick, which dispatches on view id. The answer and reject
        // buttons get their own lambdas in setupRippleActions.
        endCallButton.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        speakerLayout.setOnClickListener(this);
        muteLayout.setOnClickListener(this);
        audioToVideoLayout.setOnClickListener(this);
        switchCameraLayout.setOnClickListener(this);
        videoEnableLayout.setOnClickListener(this);
        answerAudio2Video.setOnClickListener(this);
        rejectAudio2Video.setOnClickListener(this);
        onlyAudioLayout.setOnClickListener(this);

        setupRippleActions();
        setupRenderClick();
    }

    /**
     * Answering first asks the screen manager to dismiss the keyguard, so the call screen stays
     * usable on a locked device. Rejecting ends the call and also tells the XMPP manager that the
     * call was declined.
     */
    private void setupRippleActions() {
        answerButton.setOnClickListener(v -> {
            screenStateManager.dismissKeyguard(this, true);
            callBusiness.acceptCall(this, false);
            isCallAccepted = true;
        });

        rejectButton.setOnClickListener(v -> {
            callBusiness.endCall(false);
            mApplication.getXmppManager().setCallDeclined(true);
        });
    }

    private void setupRenderClick() {
        renderRemote.setOnClickListener(this);
    }

    /**
     * Each branch forwards one button to the call manager. Speaker and mute refresh their icon
     * right after the toggle, so the icon reflects the manager's new state.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.call_end_image:
                callBusiness.endCall(false);
                break;

            case R.id.call_speaker_layout:
                callBusiness.toggleSpeaker();
                ViewUtil.updateSpeakerState(callBusiness, speakerImage);
                break;

            case R.id.call_mute_layout:
                callBusiness.toggleMicMute();
                ViewUtil.updateMuteState(callBusiness, muteImage);
                break;

            case R.id.call_audio_to_video_layout:
                callBusiness.changeVideoState(true);
                break;

            case R.id.call_switch_camera_layout:
                CallManager2.getInstance(mApplication).switchCamera();
                break;

            case R.id.call_chat_layout:
                showQuickReplies();
                break;

            case R.id.call_video_enable_layout:
                // Video can only be toggled once the call has reached the accepted status. The
                // requested state is the opposite of what isCallEstablished returns.
                if (callBusiness.getCallStatusCode() >= CallManager.STATUS_ACCEPTED) {
                    boolean isEstablished = callBusiness.isCallEstablished();
                    callBusiness.changeVideoState(!isEstablished);
                }
                break;

            case R.id.call_answer_audio_2_video:
                callBusiness.changeVideoState(true);
                break;

            case R.id.call_reject_audio_2_video:
                callBusiness.changeVideoState(false);
                break;

            // Answers with the audio-only flag set; this control is shown only for incoming
            // video-mode calls.
            case R.id.call_only_audio_layout:
                screenStateManager.dismissKeyguard(this, true);
                callBusiness.acceptCall(this, true);
                isCallAccepted = true;
                break;

            // Tapping the remote video shows the header when it is hidden and starts the
            // five-second auto-hide, or hides it and cancels the timer. It only works while the
            // call is active with video on.
            case R.id.call_render_remote:
                if (callBusiness.isCallActive() && callBusiness.getCallState() == CallManager.VIDEO_ON) {
                    boolean shouldShow = headerLayout.getVisibility() == View.GONE;
                    ViewUtil.showHeader(headerLayout, moreActionLayout, shouldShow);
                    if (shouldShow) {
                        startAutoHideTimer();
                    } else {
                        cancelAutoHide();
                    }
                }
                break;
        }
    }

    // ==================== CALL UI ====================

    private void refreshCallUi() {
        // Runs once from onCreate; the state-driven layout is rebuilt separately by
        // updateCallViews.
        displayAvatarAndName();
        resizeActionButtons();
    }

    /**
     * Sizes the avatar to 15 percent of the screen's long side, so a 2000 px long side gives a 300
     * px square. A saved contact supplies the name and, only for strangers, an avatar url. A
     * server contact supplies the name and an avatar from its phone field or from a media
     * thumbnail. Otherwise the formatted number is shown, with a media thumbnail if one exists.
     * The header labels are then chosen from the call direction, the active state and
     * fragmentType.
     */
    private void displayAvatarAndName() {
        int size = mApplication.getScreenLongSide() * 15 / 100;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) avatarImage.getLayoutParams();
        layoutParams.height = size;
        layoutParams.width = size;

        int avatarSize = (int) resources.getDimension(R.dimen.avatar_small_size);
        AvatarLoader avatarLoader = mApplication.getAvatarLoader();
        String avatarUrl = null;

        Contact contact = contactBusiness.getContact(phoneNumber);
        if (contact != null) {
            userName.setText(contact.getName());
            // contactName feeds showUserNumber and the ringing text. It is the saved number here,
            // empty for a server contact, and the formatted number when nothing is known.
            contactName = contact.getNumber();
            if (contact.isStranger()) {
                avatarUrl = avatarLoader.buildDefaultThumbnailUrl(contact.getAvatar(), phoneNumber, avatarSize);
            }
        } else {
            ContactInfo2 contactFromServer = mApplication.getSchedulerHelper().getContactInfo(phoneNumber);
            if (contactFromServer != null) {
                String name = contactFromServer.getName();
                if (TextUtils.isEmpty(name)) {
                    userName.setText(ListUtils.formatName(displayName));
                } else {
                    userName.setText(contactFromServer.getName());
                }
                contactName = "";
                if (contactFromServer.getType() == ContactInfo2.ContactType.other_app_stranger) {
                    avatarUrl = contactFromServer.getPhone();
                } else {
                    ExpirableMedia currentSong = contactBusiness.getExpirableMedia(phoneNumber);
                    // Only media of type 1 gives a thumbnail key; any other type leaves avatarUrl
                    // as it is.
                    if (currentSong != null && currentSong.getMediaType() == 1) {
                        avatarUrl = avatarLoader.buildDefaultThumbnailUrl(currentSong.getThumbKey(), phoneNumber, avatarSize);
                    } else {
                        avatarUrl = avatarLoader.buildDefaultThumbnailUrl(contactFromServer.getPhone(), phoneNumber, avatarSize);
                    }
                }
            } else {
                userName.setText(displayName);
                contactName = displayName;
                ExpirableMedia currentSong = contactBusiness.getExpirableMedia(phoneNumber);
                if (currentSong != null && currentSong.getMediaType() == 1) {
                    avatarUrl = avatarLoader.buildDefaultThumbnailUrl(currentSong.getThumbKey(), phoneNumber, avatarSize);
                }
            }
        }

        Logger.debug(TAG, "displayAvatarCallImage: " + avatarUrl);
        avatarImage.setVisibility(View.VISIBLE);

        // The bitmap comes back through a callback and is handed to the main thread wrapped in a
        // MochaCallBitmapRunnable.
        mApplication.getAvatarLoader().loadMyAvatar(bitmap ->
                runOnUiThread(new MochaCallBitmapRunnable(this, bitmap))
        );

        mApplication.getImageProfileBusiness().displayImageWithListener(avatarImage, avatarUrl, new ImageLoadTask.LoadListener() {
            @Override
            public void onLoadFailed(GlideException e) {
                // A failed load hides the avatar rather than showing a broken image; a later
                // successful load shows it again.
                avatarImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onResourceReady() {
                avatarImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadStarted() {
            }
        });

        if (callBusiness.isIncomingCall()) {
            outHeaderLayout.setVisibility(View.VISIBLE);
            strangerLabel.setVisibility(View.GONE);
            // When the incoming call uses call mode 2, the label is built from the call_in_label
            // format with the current user's name, or their number when the name is empty. An
            // empty string is used if no user is signed in.
            if (callBusiness.getCallMode() == 2) {
                String callInStr = "";
                String userInfoName = "";
                UserInfo2 userInfo = mApplication.getAccountManager().getCurrentUser();
                if (userInfo != null) {
                    String userName = userInfo.getName();
                    if (TextUtils.isEmpty(userName)) {
                        userName = userInfo.getNumber();
                    }
                    userInfoName = userName;
                }
                callInStr = String.format(resources.getString(R.string.call_in_label), userInfoName);
                outStateText.setText(callInStr);
            } else {
                String callOutStr = "";
                // The outgoing label comes from a string resource when the account is 2G, and from
                // the server config key call.out.label otherwise.
                if (mApplication.getAccountManager().is2G()) {
                    callOutStr = resources.getString(R.string.title_mocha_callout_to_2g);
                } else {
                    callOutStr = mApplication.getServerConfig().getConfig("call.out.label");
                }
                outStateText.setText(callOutStr);
            }
        } else if (callBusiness.isCallActive()) {
            if (fragmentType == 2) {
                outLabel.setVisibility(View.VISIBLE);
                outLabel.setText(getString(R.string.mocha_video_call), 700);
            } else {
                outLabel.setVisibility(View.GONE);
            }
            strangerLabel.setVisibility(View.GONE);
        } else if (callBusiness.isVideoCall() && fragmentType == 2) {
            outLabel.setVisibility(View.GONE);
            strangerLabel.setVisibility(View.VISIBLE);
        } else if (fragmentType == 2) {
            outLabel.setVisibility(View.VISIBLE);
            outLabel.setText(getString(R.string.mocha_call), 700);
            strangerLabel.setVisibility(View.GONE);
        } else {
            outLabel.setVisibility(View.GONE);
            strangerLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the answer and reject buttons to half the screen's short side, capped at 7/29 of the
     * long side minus the status bar. For 1080 by 2340 with an 80 px bar: 540 against 2260 * 7 /
     * 29 = 545, so 540 is kept. For 1440 by 2560 with a 100 px bar: 720 against 593, so 593 is
     * used.
     */
    private void resizeActionButtons() {
        int halfShortSide = mApplication.getScreenShortSide() / 2;
        int maxSize = mApplication.getScreenLongSide() - mApplication.getStatusBarHeight();
        int radius = maxSize * 7 / 29;
        if (halfShortSide > radius) {
            halfShortSide = radius;
        }
        LinearLayout.LayoutParams answerLp = (LinearLayout.LayoutParams) answerButton.getLayoutParams();
        answerLp.width = halfShortSide;
        answerLp.height = halfShortSide;
        answerButton.setSize(halfShortSide, halfShortSide);

        LinearLayout.LayoutParams rejectLp = (LinearLayout.LayoutParams) rejectButton.getLayoutParams();
        rejectLp.width = halfShortSide;
        rejectLp.height = halfShortSide;
        rejectButton.setSize(halfShortSide, halfShortSide);
    }

    /**
     * In video mode the accept icon becomes a video icon and the audio-only answer is offered.
     * Otherwise the chat control appears only when isIncomingCall is false. Passing null to
     * showUserNumber falls back to contactName.
     */
    private void showIncomingCallUi() {
        answerAudio2VideoLayout.setVisibility(View.GONE);
        nameAvatarLayout.setVisibility(View.VISIBLE);
        answerLayout.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
        moreActionLayout.setVisibility(View.GONE);

        if (callBusiness.isVideoCallMode()) {
            answerIcon.setImageResource(R.drawable.ic_video_call_accept);
            onlyAudioLayout.setVisibility(View.VISIBLE);
            chatLayout.setVisibility(View.GONE);
        } else {
            answerIcon.setImageResource(R.drawable.ic_call_accept);
            onlyAudioLayout.setVisibility(View.GONE);
            if (callBusiness.isIncomingCall()) {
                chatLayout.setVisibility(View.GONE);
            } else {
                chatLayout.setVisibility(View.VISIBLE);
            }
        }
        showUserNumber(null);
    }

    /**
     * A non-empty subtitle wins. Otherwise contactName is shown only when it is non-empty and
     * fragmentType is not 1. Anything else hides the line.
     */
    private void showUserNumber(String subTitle) {
        if (!TextUtils.isEmpty(subTitle)) {
            userNumber.setText(subTitle);
            userNumber.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(contactName) && fragmentType != 1) {
            userNumber.setText(contactName);
            userNumber.setVisibility(View.VISIBLE);
        } else {
            userNumber.setVisibility(View.GONE);
        }
    }

    /**
     * An accepted call, or any call with fragmentType 1, drops the answer controls. It then shows
     * the in-call layout when active and the outgoing layout otherwise. Any other case shows the
     * incoming layout. Only the non-active cases clear both render frames here;
     * showAudioVideoCallUi sets them itself.
     */
    private void showCallingUi() {
        if (fragmentType == 1 || callBusiness.getCallStatusCode() >= CallManager.STATUS_ACCEPTED) {
            answerLayout.setVisibility(View.GONE);
            onlyAudioLayout.setVisibility(View.GONE);
            chatLayout.setVisibility(View.GONE);
            if (callBusiness.isCallActive()) {
                showAudioVideoCallUi();
            } else {
                showOutgoingCallUi();
                updateRenderVisibility(false, false);
            }
        } else {
            showIncomingCallUi();
            updateRenderVisibility(false, false);
        }
    }

    /**
     * Shows the elapsed time from the call manager and the speaker and audio-to-video controls,
     * and hides the camera controls, because no video runs before the call is active.
     */
    private void showOutgoingCallUi() {
        int duration = callBusiness.getDurationSeconds();
        updateDuration(duration);

        answerAudio2VideoLayout.setVisibility(View.GONE);
        nameAvatarLayout.setVisibility(View.VISIBLE);
        speakerLayout.setVisibility(View.VISIBLE);
        switchCameraLayout.setVisibility(View.GONE);
        audioToVideoLayout.setVisibility(View.VISIBLE);
        videoEnableLayout.setVisibility(View.GONE);
        answerLayout.setVisibility(View.GONE);
        ViewUtil.showHeader(headerLayout, moreActionLayout);
        showUserNumber(null);
    }

    /**
     * Used while the call is incoming or a video call. The camera and video controls stay hidden,
     * and the answer controls are shown unless the call is already accepted or fragmentType is 1.
     */
    private void showRingingUi() {
        answerAudio2VideoLayout.setVisibility(View.GONE);
        videoEnableLayout.setVisibility(View.GONE);
        audioToVideoLayout.setVisibility(View.GONE);
        speakerLayout.setVisibility(View.VISIBLE);
        switchCameraLayout.setVisibility(View.GONE);
        nameAvatarLayout.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);

        if (fragmentType == 1 || callBusiness.getCallStatusCode() >= CallManager.STATUS_ACCEPTED) {
            answerLayout.setVisibility(View.GONE);
            moreActionLayout.setVisibility(View.VISIBLE);
            onlyAudioLayout.setVisibility(View.GONE);
            chatLayout.setVisibility(View.GONE);
        } else {
            answerLayout.setVisibility(View.VISIBLE);
            chatLayout.setVisibility(View.GONE);
            moreActionLayout.setVisibility(View.GONE);
            onlyAudioLayout.setVisibility(View.GONE);
            answerIcon.setImageResource(R.drawable.ic_call_accept);
        }
        showUserNumber(null);
    }

    /**
     * Passing -1 to updateDuration hides the timer unless the call is active. With video on, the
     * avatar is hidden only after the connected status and both frames are shown; before that only
     * the local preview appears. A pending upgrade request shows only the remote frame with accept
     * and reject. Otherwise only the local preview is shown with an outgoing-request subtitle.
     */
    private void showAudioVideoCallUi() {
        updateDuration(-1);
        speakerLayout.setVisibility(View.VISIBLE);
        audioToVideoLayout.setVisibility(View.GONE);

        String subtitle = null;
        if (callBusiness.getCallState() == CallManager.VIDEO_ON) {
            if (callBusiness.getCallStatusCode() >= CallManager.STATUS_CONNECTED) {
                nameAvatarLayout.setVisibility(View.INVISIBLE);
                updateRenderVisibility(true, true);
            } else {
                nameAvatarLayout.setVisibility(View.VISIBLE);
                ViewUtil.showHeader(headerLayout, moreActionLayout);
                updateRenderVisibility(true, false);
            }
            switchCameraLayout.setVisibility(View.VISIBLE);
            videoEnableLayout.setVisibility(View.VISIBLE);
            answerAudio2VideoLayout.setVisibility(View.GONE);
        } else if (callBusiness.getCallState() == CallManager.VIDEO_INCOMING_REQUEST) {
            headerLayout.setVisibility(View.VISIBLE);
            moreActionLayout.setVisibility(View.GONE);
            nameAvatarLayout.setVisibility(View.VISIBLE);
            answerAudio2VideoLayout.setVisibility(View.VISIBLE);
            userNumber.setVisibility(View.VISIBLE);
            subtitle = resources.getString(R.string.call_state_audio_video_incoming);
            updateRenderVisibility(false, true);
        } else {
            nameAvatarLayout.setVisibility(View.VISIBLE);
            switchCameraLayout.setVisibility(View.VISIBLE);
            videoEnableLayout.setVisibility(View.VISIBLE);
            answerAudio2VideoLayout.setVisibility(View.GONE);
            userNumber.setVisibility(View.VISIBLE);
            subtitle = resources.getString(R.string.call_state_audio_video_outgoing);
            ViewUtil.showHeader(headerLayout, moreActionLayout);
            updateRenderVisibility(true, false);
        }
        showUserNumber(subtitle);
    }

    /**
     * Central refresh called from onResume, onDurationUpdated and the state and media callbacks.
     * It chooses the ringing or calling layout, then rewrites the status text. A fixed 60000 is
     * passed where onQualityReported passes the measured quality.
     */
    private void updateCallViews() {
        ViewUtil.updateMuteState(callBusiness, muteImage);
        ViewUtil.updateSpeakerState(callBusiness, speakerImage);

        if (callBusiness.isIncomingCall() || callBusiness.isVideoCall()) {
            showRingingUi();
            updateRenderVisibility(false, false);
        } else {
            showCallingUi();
            ViewUtil.updateVideoState(callBusiness, videoEnableImage);
            ViewUtil.updateAudioToVideo(callBusiness, mApplication, audioToVideoLayout, audioToVideoImage);
        }
        updateCallStateText(60000);
    }

    // ==================== CALL STATE ACTIONS ====================

    private void answerCall() {
        // Accepts only when the launcher asked for auto-answer and nothing has accepted yet.
        // Clearing isAcceptCall and setting isCallAccepted first makes repeated calls from the
        // permission paths harmless.
        if (isAcceptCall && !isCallAccepted) {
            isAcceptCall = false;
            isCallAccepted = true;
            callBusiness.acceptCall(this, false);
        }
    }

    /**
     * Any pendingEndAction value other than -1 and 1 closes nothing. The value is reset in every
     * case, so a pending action is used at most once.
     */
    private void onCallEnd() {
        Logger.info(TAG, "onCallEnd");
        if (pendingEndAction == -1) {
            finishActivity();
        } else if (pendingEndAction == 1) {
            openChatThenFinish();
        }
        pendingEndAction = -1;
    }

    // ==================== INTENT / PERMISSIONS ====================

    private void readIntentExtras() {
        // Reads the number, fragmentType, call data and auto-answer flag, and formats the number
        // for display. On the first launch of a call it prepares the call when fragmentType is 2.
        // It then asks for microphone and camera permission, through the plain system request the
        // first time and through the rationale helper after the stored flag is set. The flag is
        // written at the end, so only the first run ever takes the plain path.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        phoneNumber = extras.getString("jidnumber");
        fragmentType = extras.getInt("type_fragment");
        callDirection = -1;
        callData = extras.getParcelable("sdp_call_data");
        displayName = PhoneNumberHelper.getInstance().formatPhoneNumber(mApplication, phoneNumber);
        boolean isFirstCall = extras.getBoolean("first_start_mocha_call_activity", false);
        isAcceptCall = extras.getBoolean("is_accept_call", false);
        Logger.info(TAG, "inten---- jid: " + phoneNumber + " fragment: " + fragmentType);

        if (isFirstCall) {
            if (callBusiness != null && fragmentType == 2) {
                callBusiness.prepareCall();
            }

            if (!mApplication.getPref().getBoolean("is_request_for_call", false)) {
                String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
                ActivityCompat.requestPermissions(this, permissions, 101);
                isRequestingPermission = true;
            } else {
                isRequestingPermission = true;
                // The helper returns whether both permissions are already granted. Only then is
                // the call started and possibly answered here; otherwise
                // onRequestPermissionsResult or onResume does it later.
                permissionsGranted = PermissionUtils.requestPermissionsWithRationale(this, 101,
                        new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, this);
                if (permissionsGranted) {
                    isRequestingPermission = true;
                    mApplication.getCallManager().startCall(fragmentType, phoneNumber, callData);
                    answerCall();
                }
            }
            // commit writes synchronously, so the flag is stored before the next launch reads it.
            mApplication.getPref().edit().putBoolean("is_request_for_call", true).commit();
        }
    }

    /**
     * A repeat launch, such as the user answering from the notification, carries a new auto-answer
     * flag. It is ignored once the call is accepted. On Android Q and later without overlay
     * permission, permission is requested again unless a request is already running, in which case
     * the call is answered if access is now granted. Otherwise it is answered at once when access
     * is already there.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug(TAG, "onNewIntent");
        if (intent != null && !isCallAccepted) {
            // Lets onRequestPermissionsResult make one more request after a denial instead of
            // declining straight away.
            retryPermissionRequest = true;
            isAcceptCall = intent.getExtras().getBoolean("is_accept_call", false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && !Settings.canDrawOverlays(mApplication.getApplicationContext())) {
                if (isAcceptCall && callBusiness != null) {
                    if (!isRequestingPermission) {
                        if (PermissionUtils.requestPermissionsWithRationale(this, 101,
                                new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                                this)) {
                            answerCall();
                        }
                    } else if (hasCallPermissions()) {
                        answerCall();
                    }
                }
            } else if (isAcceptCall && callBusiness != null && hasCallPermissions()) {
                answerCall();
            }
        }
        // Allows the success event to fire again for the call delivered by this intent.
        callSuccessReported = false;
    }

    /**
     * Granting both permissions starts the call and applies any auto-answer. The first denial
     * after onNewIntent asks again and returns before calling super. Any other denial tells the
     * call manager that permission was declined.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        isRequestingPermission = false;
        if (PermissionUtils.areAllGranted(grantResults)) {
            permissionsGranted = true;
            mApplication.getCallManager().startCall(fragmentType, phoneNumber, callData);
            answerCall();
        } else if (retryPermissionRequest) {
            retryPermissionRequest = false;
            PermissionUtils.requestPermissionsWithRationale(this, 101,
                    new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, this);
            return;
        } else {
            mApplication.getCallManager().handleDeclinePermission();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Both the microphone and the camera must be granted; one alone is not enough to start a call.
     */
    private boolean hasCallPermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    // ==================== VIEW UTILS ====================

    private void updateDuration(int durationSeconds) {
        // Hides the timer while the call is active, and also the state text when fragmentType is
        // 2. Otherwise a negative value hides the timer and shows the state text, and zero or more
        // shows the formatted time, for example 65 through ListUtils.formatDuration. The state
        // text is touched only when fragmentType is 2.
        if (callBusiness.isCallActive()) {
            durationText.setVisibility(View.INVISIBLE);
            if (fragmentType == 2) {
                stateText.setVisibility(View.INVISIBLE);
            }
        } else {
            if (durationSeconds < 0) {
                durationText.setVisibility(View.INVISIBLE);
                if (fragmentType == 2) {
                    stateText.setVisibility(View.VISIBLE);
                }
            } else {
                durationText.setVisibility(View.VISIBLE);
                durationText.setText(ListUtils.formatDuration(durationSeconds));
                if (fragmentType == 2) {
                    stateText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Starts the auto-hide only when both frames are wanted and the header is showing, and cancels
     * it in every other case. When both frames are wanted and both are already visible it returns
     * early, so the live renderers are not removed and re-added on each refresh.
     */
    private void updateRenderVisibility(boolean localVisible, boolean remoteVisible) {
        if (localVisible && remoteVisible && headerLayout.getVisibility() == View.VISIBLE) {
            moreActionLayout.setVisibility(View.VISIBLE);
            startAutoHideTimer();
        } else {
            cancelAutoHide();
        }

        if (localVisible && remoteVisible) {
            if (renderLocal.getVisibility() == View.VISIBLE
                    && renderRemote.getVisibility() == View.VISIBLE) {
                return;
            }
        }

        // Each frame is emptied before being filled, so a renderer never appears twice and a
        // hidden frame holds no view.
        renderLocal.removeAllViews();
        if (localVisible) {
            renderLocal.setVisibility(View.VISIBLE);
            addLocalSurface();
        } else {
            renderLocal.setVisibility(View.GONE);
        }

        renderRemote.removeAllViews();
        if (remoteVisible) {
            renderRemote.setVisibility(View.VISIBLE);
            addRemoteSurface();
        } else {
            renderRemote.setVisibility(View.GONE);
        }
    }

    /**
     * Branches from the highest status down, so a code at or above STATUS_CONNECTED never reaches
     * the lower branches. Connected hides the outgoing header and starts the network timer.
     * Accepted or reconnecting shows connecting. Ringing or above shows calling or ringing text.
     * Anything lower shows calling or dialing depending on fragmentType.
     */
    private void updateCallStateText(long networkQuality) {
        if (callBusiness.getCallStatusCode() >= CallManager.STATUS_CONNECTED) {
            outOfHeaderHide();
            ViewUtil.updateCallTimer(headerLayout, stateNetwork, networkQuality, true, mApplication);

            // Logs one success event per screen instance, and only when the manager reports the
            // call as owned by this user. Video-mode calls log their own event name.
            if (!callSuccessReported) {
                callSuccessReported = true;
                if (callBusiness.isCallOwnedByMe()) {
                    if (callBusiness.isVideoCallMode()) {
                        AppEventHelper.logEvent(mApplication, "video_call_success", null);
                    } else {
                        // The tab value is CALL_OUT when the call is incoming and MOCHA_CALL
                        // otherwise.
                        AppEventHelper.TabType tabType = callBusiness.isIncomingCall() ? AppEventHelper.TabType.CALL_OUT : AppEventHelper.TabType.MOCHA_CALL;
                        Map<String, Object> message = new HashMap<>();
                        message.put("call_option", tabType.VALUE);
                        AppEventHelper.logEvent(mApplication, "call_success", message);
                    }
                }
            }
        } else if (callBusiness.getCallStatusCode() == CallManager.STATUS_ACCEPTED || callBusiness.getCallStatusCode() == CallManager.STATUS_RECONNECTING) {
            stateText.setText(resources.getString(R.string.call_state_connecting), 700);
            ViewUtil.updateCallTimer(headerLayout, stateNetwork, networkQuality, false, mApplication);
            updateDuration(-1);
        } else if (callBusiness.getCallStatusCode() >= CallManager.STATUS_RINGING) {
            if (fragmentType == 2) {
                // With fragmentType 2, the calling text appears only when contactName is empty;
                // otherwise the status line is cleared.
                if (TextUtils.isEmpty(contactName)) {
                    stateText.setText(resources.getString(R.string.call_state_calling), 700);
                } else {
                    stateText.setText("");
                }
            } else {
                stateText.setText(resources.getString(R.string.call_state_ringing), 700);
            }
            ViewUtil.updateCallTimer(headerLayout, stateNetwork, networkQuality, false, mApplication);
            updateDuration(-1);
        } else {
            if (fragmentType == 2) {
                stateText.setText(resources.getString(R.string.call_state_calling), 700);
            } else {
                stateText.setText(resources.getString(R.string.call_state_dialing), 700);
            }
            ViewUtil.updateCallTimer(headerLayout, stateNetwork, networkQuality, false, mApplication);
            updateDuration(-1);
        }
    }

    /**
     * Clears the pre-connection header pieces and refreshes the timer, which updateDuration keeps
     * invisible while the call is active.
     */
    private void outOfHeaderHide() {
        outHeaderLayout.setVisibility(View.GONE);
        outLabel.setVisibility(View.GONE);
        userNumber.setVisibility(View.GONE);
        stateText.setVisibility(View.GONE);
        updateDuration(callBusiness.getDurationSeconds());
    }

    /**
     * The renderer view is shared through CallManager2 and can still sit in another parent after a
     * pause. A child that already has a parent cannot be added to a ViewGroup, so it is first
     * detached. Nothing is added when no renderer exists yet.
     */
    private void addLocalSurface() {
        if (CallManager2.getInstance(mApplication).getLocalRenderer() != null) {
            if (CallManager2.getInstance(mApplication).getLocalRenderer().getParent() != null) {
                ((ViewGroup) CallManager2.getInstance(mApplication).getLocalRenderer().getParent())
                        .removeView(CallManager2.getInstance(mApplication).getLocalRenderer());
            }
            Logger.verbose("debug", "add local surface");
            renderLocal.addView(CallManager2.getInstance(mApplication).getLocalRenderer());
        }
    }

    /**
     * Same detach-then-add step as addLocalSurface, for the remote renderer and the remote frame.
     */
    private void addRemoteSurface() {
        if (CallManager2.getInstance(mApplication).getRemoteRenderer() != null) {
            if (CallManager2.getInstance(mApplication).getRemoteRenderer().getParent() != null) {
                ((ViewGroup) CallManager2.getInstance(mApplication).getRemoteRenderer().getParent())
                        .removeView(CallManager2.getInstance(mApplication).getRemoteRenderer());
            }
            Logger.verbose("debug", "add remote surface");
            renderRemote.addView(CallManager2.getInstance(mApplication).getRemoteRenderer());
        }
    }

    // ==================== QUICK REPLY ====================

    private void showQuickReplies() {
        // Builds the reply menu. Video calls get the two busy or sorry replies plus
        // type-it-yourself, and other calls get four short replies plus type-it-yourself. Each
        // item id from 601 to 607 is matched in onViewItemAction.
        ArrayList<ListItem> items = new ArrayList<>();
        ListItem cantTalk = new ListItem(resources.getString(R.string.call_cant_talk_now), -1, null, 601);
        ListItem willCallLater = new ListItem(resources.getString(R.string.call_will_call_later), -1, null, 602);
        ListItem callRightBack = new ListItem(resources.getString(R.string.call_will_call_right_back), -1, null, 603);
        ListItem onMyWay = new ListItem(resources.getString(R.string.call_on_my_way), -1, null, 604);
        ListItem typeYourself = new ListItem(resources.getString(R.string.call_type_yourself), -1, null, 605);
        ListItem busyAgain = new ListItem(resources.getString(R.string.stranger_confide_call_busy), -1, null, 606);
        ListItem cantDialOrg = new ListItem(resources.getString(R.string.stranger_confide_call_sorry), -1, null, 607);

        if (callBusiness.isVideoCall()) {
            items.add(busyAgain);
            items.add(cantDialOrg);
            items.add(typeYourself);
        } else {
            items.add(cantTalk);
            items.add(willCallLater);
            items.add(callRightBack);
            items.add(onMyWay);
            items.add(typeYourself);
        }

        DialogHelper.getInstance().showContextMenu(this, null, items, this);
    }

    /**
     * Replies 601 to 604, 606 and 607 resolve to text that is sent as a chat message before the
     * call ends and is marked declined. Reply 605 leaves the text empty, so nothing is sent. It
     * instead sets pendingEndAction to 1 and ends the call, which makes onCallEnd open the chat
     * thread.
     */
    @Override
    public void onViewItemAction(View view, Object item, int itemId) {
        String quickReplyMessage = "";
        switch (itemId) {
            case 601:
                quickReplyMessage = resources.getString(R.string.call_cant_talk_now);
                break;
            case 602:
                quickReplyMessage = resources.getString(R.string.call_will_call_later);
                break;
            case 603:
                quickReplyMessage = resources.getString(R.string.call_will_call_right_back);
                break;
            case 604:
                quickReplyMessage = resources.getString(R.string.call_on_my_way);
                break;
            case 605:
                pendingEndAction = 1;
                callBusiness.endCall(false);
                break;
            case 606:
                quickReplyMessage = resources.getString(R.string.stranger_confide_call_busy);
                break;
            case 607:
                quickReplyMessage = resources.getString(R.string.stranger_confide_call_sorry);
                break;
        }

        if (!TextUtils.isEmpty(quickReplyMessage)) {
            // The thread is fetched or created for the peer number, and the message is built from
            // the current user to that number before being queued and sent over XMPP.
            ThreadModel threadMessage = mApplication.getMessageBusiness().getOrCreateThread(phoneNumber);
            ChatMessage message = new TextMessage(threadMessage,
                    accountBusiness.getCurrentNumber(),
                    phoneNumber, "");
            message.setSource(contactBusiness.getChatMode(phoneNumber));
            message.setStatus(1);
            message.setBody(quickReplyMessage);
            messageBusiness.prepareSendMessage(threadMessage, 0, message);
            messageBusiness.sendXmppMessage(message, threadMessage);
            callBusiness.endCall(false);
            mApplication.getXmppManager().setCallDeclined(true);
        }
    }

    // ==================== AUTO-HIDE TIMER ====================

    private void startAutoHideTimer() {
        // Does nothing while a timer is pending, so repeated taps never push the hide time back.
        // The timer's single onFinish after 5000 ms hides the header and clears the field, so the
        // next call can start a new one.
        if (autoHideTimer == null) {
            cancelAutoHide();
            autoHideTimer = new CountDownTimer(5000, 5000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Logger.debug(TAG, "CountDownTimer onFinish");
                    runOnUiThread(() -> {
                        ViewUtil.showHeader(headerLayout, moreActionLayout, false);
                    });
                    autoHideTimer = null;
                }
            };
            autoHideTimer.start();
        }
    }

    /**
     * Safe to call with no timer pending. Nulling the field lets startAutoHideTimer create a fresh
     * timer.
     */
    private void cancelAutoHide() {
        Logger.debug(TAG, "stopAutoHideControl");
        if (autoHideTimer != null) {
            autoHideTimer.cancel();
            autoHideTimer = null;
        }
    }

    // ==================== WINDOW FLAGS ====================

    private void setupWindowFlags() {
        // When the device is unlocked with the screen on, only the turn-on and keep-on flags are
        // added and dim is cleared. A locked device or an off screen also gets show-when-locked
        // and dim-behind, and isFullScreenCall records that.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (!screenStateManager.isKeyguardLocked() && screenStateManager.isScreenOn()) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            isFullScreenCall = false;
        } else {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            isFullScreenCall = true;
        }

        if (AndroidVersionHelper.supportsTranslucentStatus()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Clears exactly the flags setupWindowFlags added for the case it chose, plus the translucent
     * status bar where supported.
     */
    private void clearWindowFlags() {
        if (isFullScreenCall) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        if (AndroidVersionHelper.supportsTranslucentStatus()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    // ==================== SENSOR ====================

    @Override
    @SuppressLint("WakelockTimeout")
    public void onSensorChanged(SensorEvent event) {
        // Acts only while the call manager reports no active call. A reading above zero takes the
        // partial lock and a zero reading takes the proximity lock. Because neither lock is
        // reference-counted, repeated readings do not stack acquisitions.
        if (!callBusiness.isCallActive()) {
            if (event.values[0] > 0.0) {
                partialWakeLock.acquire();
            } else {
                proximityWakeLock.acquire();
            }
        }
    }

    /**
     * Required by SensorEventListener; accuracy changes are not used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // ==================== FINISH ====================

    private void finishActivity() {
        // Hides both video frames behind the coloured overlay and finishes after 1000 ms, so the
        // end state stays on screen briefly.
        Logger.info(TAG, "finishActivity");
        renderRemote.setVisibility(View.GONE);
        renderLocal.setVisibility(View.GONE);
        blackView.setVisibility(View.VISIBLE);
        blackView.setBackgroundColor(ContextCompat.getColor(mApplication, R.color.bg_profile_chat));
        this.finishHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    /**
     * Opens the chat thread for the peer with its id and type. NEW_TASK is required because the
     * start goes through the application context rather than an activity, and CLEAR_TASK empties
     * that task first. The call screen then finishes.
     */
    private void openChatThenFinish() {
        ThreadModel thread = mApplication.getMessageBusiness().getOrCreateThread(phoneNumber);
        Intent intent = new Intent(mApplication, ChatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("id", thread.getId());
        bundle.putInt("THREAD_IS_GROUP", thread.getThreadType());
        intent.putExtras(bundle);
        mApplication.startActivity(intent);
        runOnUiThread(this::finish);
    }

    /**
     * Left empty, so the back key cannot close the call screen.
     */
    @Override
    public void onBackPressed() {
        // Do not allow back press during call
    }

    /**
     * Home and menu are consumed. Volume keys go to the call manager, whose return value decides
     * whether the key is consumed. Every other key uses the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return mApplication.getCallManager().adjustVolume();
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * May be called off the main thread, so all view work is moved there. The new renderer is
     * stored in CallManager2 before addLocalSurface reads it back, and the stream is rendered only
     * after its view is attached.
     */
    @Override
    public void onLocalStreamCreated(MilatroStream milatroStream) {
        runOnUiThread(() -> {
            Logger.debug(TAG, "onLocalStreamCreated: ");
            CallManager2.getInstance(mApplication).setLocalRenderer(milatroStream.getSurfaceViewRenderer(getApplicationContext()));
            renderLocal.removeAllViews();
            addLocalSurface();
            CallManager2.getInstance(mApplication).renderStream(MochaCallActivity.this, milatroStream, true);
        });
    }

    /**
     * Same order as onLocalStreamCreated, for the remote stream and the remote frame.
     */
    @Override
    public void onAddStream(MilatroStream milatroStream) {
        runOnUiThread(() -> {
            Logger.debug(TAG, "onAddStream: ");
            CallManager2.getInstance(mApplication).setRemoteRenderer(milatroStream.getSurfaceViewRenderer(getApplicationContext()));
            renderRemote.removeAllViews();
            addRemoteSurface();
            CallManager2.getInstance(mApplication).renderStream(MochaCallActivity.this, milatroStream, false);
        });
    }

    // ==================== CallStateListener Callbacks ====================

    boolean isVideoCall = false;

    /**
     * Reacts only when fragmentType is 1. It shows the message if asked, stops the loading
     * animations, shows the ended text and schedules finish.
     */
    @Override
    public void onCallFailed(String message, boolean showMessage) {
        runOnUiThread(() -> {
            if (fragmentType == 1) {
                if (showMessage) {
                    showToastWithDuration(message, Toast.LENGTH_LONG);
                }
                stateText.stopLoading();
                stateNetwork.stopLoading();
                outLabel.stopLoading();
                stateText.setText(R.string.call_state_end);
                finishActivity();
            }
        });
    }

    /**
     * The speaker control is disabled while the speaker is on and its icon swapped. Turning it off
     * clears the colour filter and redraws the icon from the manager's state.
     */
    @Override
    public void onSpeakerChanged(boolean isSpeakerOn) {
        runOnUiThread(() -> {
            Logger.debug(TAG, "onSpeakerChanged: " + isSpeakerOn);
            speakerLayout.setEnabled(!isSpeakerOn);
            if (isSpeakerOn) {
                speakerImage.setImageResource(R.drawable.ic_call_speaker_disable);
            } else {
                speakerImage.clearColorFilter();
                ViewUtil.updateSpeakerState(callBusiness, speakerImage);
            }
        });
    }

    /**
     * Swaps the status text to ringing with the same 700 argument used by the other status
     * updates.
     */
    @Override
    public void onRinging() {
        runOnUiThread(() -> {
            Logger.debug(TAG, " ringing ");
            stateText.setText(resources.getString(R.string.call_state_ringing), 700);
        });
    }

    /**
     * Zero reports build up a count, and any nonzero report resets it and allows another restart.
     * With a 10000 end threshold, the fifth zero in a row gives 5 * 2000 = 10000 and the call ends
     * at once. Otherwise, while connected to the server, reaching the restart threshold forces one
     * ICE restart unless the peer is not a friend or is blocked. The status text is then refreshed
     * with the measured value.
     */
    @Override
    public void onQualityReported(long networkQuality) {
        runOnUiThread(() -> {
            Logger.debug(TAG, "onQualityReported: " + networkQuality);

            // The count is never capped, so very long zero stretches keep raising it until a
            // nonzero report arrives.
            if (networkQuality == 0) {
                zeroBandwidthCount++;
            } else {
                zeroBandwidthCount = 0;
                restartBandwidthRequested = false;
            }

            Logger.info(TAG, "timeZeroBw2EndCall: " + maxZeroBandwidthTime + " countBandwidthZero: " + zeroBandwidthCount);
            if (maxZeroBandwidthTime > 0 && ((zeroBandwidthCount * 2000) >= maxZeroBandwidthTime)) {
                Logger.error(TAG, "---------end call timeZeroBw2EndCall");
                callBusiness.endCall(false);
                return;
            }
            if (callBusiness.isConnectedToServer() && !restartBandwidthRequested) {
                if (callBusiness.getTimeRestartBw() >= 0 && ((zeroBandwidthCount * 2000) >= callBusiness.getTimeRestartBw())) {
                    if (!mApplication.getCallManager().isNotFriendOrBlocked()) {
                        Logger.info(TAG, "countBandwidthZero * 2000 >= mCallBusiness.getTimeRestartBw(): " + callBusiness.getTimeRestartBw());
                        CallManager2.getInstance(mApplication).setIceRestartReason(x.b_2.BW_0);
                        CallManager2.getInstance(mApplication).forceRestartIce();
                        restartBandwidthRequested = true;
                    }
                }
            }
            updateCallStateText(networkQuality);
        });
    }

    /**
     * Guards the success analytics in updateCallStateText, and is reset in onCreate and
     * onNewIntent.
     */
    private boolean callSuccessReported = false;

    /**
     * Every state change rebuilds the whole layout on the main thread.
     */
    @Override
    public void onCallStateChanged() {
        runOnUiThread(this::updateCallViews);
    }

    /**
     * Media changes, such as video being switched on or off, take the same full refresh as state
     * changes.
     */
    @Override
    public void onCallMediaChanged() {
        runOnUiThread(this::updateCallViews);
    }

    /**
     * While the answer controls are showing, a full refresh lets the layout move past them;
     * otherwise only the timer is updated. The first tick captures the zero-bandwidth end
     * threshold, whether the call is in video mode, and callDirection for use when the call ends.
     */
    @Override
    public void onDurationUpdated(int durationSeconds) {
        runOnUiThread(() -> {
            if (answerLayout.getVisibility() == View.VISIBLE) {
                updateCallViews();
            } else {
                updateDuration(durationSeconds);
            }
            if (durationSeconds == 1) {
                maxZeroBandwidthTime = callBusiness.getZeroBwEndCall();
                isVideoCall = callBusiness.isVideoCallMode();
                if (callBusiness.isVideoCallMode()) {
                    callDirection = 2;
                } else if (callBusiness.isIncomingCall()) {
                    callDirection = 1;
                } else {
                    callDirection = 0;
                }
            }
        });
    }

    /**
     * Only marks the request; onResume acts on it once the user returns without granting
     * permission.
     */
    @Override
    public void onRationaleAccepted() {
        endRequested = true;
    }

    /**
     * Stops the loading animations, schedules finish, and resets pendingEndAction so a later end
     * callback cannot act on a stale value.
     */
    @Override
    public void onCallBusy() {
        runOnUiThread(() -> {
            Logger.info(TAG, "onCallBusy");
            stateText.stopLoading();
            stateNetwork.stopLoading();
            outLabel.stopLoading();
            finishActivity();
            pendingEndAction = -1;
        });
    }

    /**
     * Disables the end button so a second tap cannot end the call again. A call that lasted at
     * least one second and hit the zero-bandwidth end threshold starts RecallActivity and finishes
     * at once. Any other ended call may call the tone manager's end handler when callDirection is
     * 1, then goes through onCallEnd.
     */
    @Override
    public void onCallEnded() {
        runOnUiThread(() -> {
            stateText.stopLoading();
            stateNetwork.stopLoading();
            outLabel.stopLoading();
            stateText.setText(R.string.call_state_end);
            endCallButton.setEnabled(false);

            if (callBusiness.getDurationSeconds() > 0) {
                Logger.info(TAG, "timeZeroBw2EndCall: " + maxZeroBandwidthTime);
                if (maxZeroBandwidthTime > 0 && ((zeroBandwidthCount * 2000) >= maxZeroBandwidthTime)) {
                    RecallActivity.start(mApplication, phoneNumber, isVideoCall);
                    finish();
                } else {
                    if (callDirection == 1) {
                        ToneManager.getInstance().handleCallEnded();
                    }
                    onCallEnd();
                }
            } else {
                onCallEnd();
            }
        });
    }

    // ==================== Event Classes ====================

    public static class ConnectionEvent {
        /**
         * The connection state argument is accepted but not kept, so subscribers receive no data
         * with the event.
         */
        public ConnectionEvent(MilatroCallListener.MilatroConnectionState milatroConnectionState) {
        }
    }
}
