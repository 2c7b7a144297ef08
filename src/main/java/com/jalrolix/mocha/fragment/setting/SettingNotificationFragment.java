/*
 * Drives the notification settings screen: seven switches, each with a clickable row, read from
 * and written to AppSettings. Tapping a row flips its switch, and onCheckedChanged sends each
 * switch change to a handler that stores the value and refreshes the rows that depend on it.
 * Turning the master switch off asks through a RadioDialog how long notifications should stay off,
 * and schedules work for the resume time. The fragment is registered on EventBus only between
 * onStart and onStop, so a SettingNotiEvent with enabled true re-enables the switch while the
 * screen is started. The rows are greyed out according to both the stored setting and the system
 * permission, and quick reply also depends on preview.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationManagerCompat;

import butterknife.BindView;

import app.call.AppSettings;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.helper.workmanager.SettingNotiWorkScheduler;
import com.jalrolix.mocha.v5.event.dialog.DialogEvents;
import com.jalrolix.mocha.v5.dialog.RadioDialog;
import com.jalrolix.mocha.v5.widget.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingNotificationFragment extends BaseSettingFragment implements View.OnClickListener, SwitchButton.CheckedChangeListener {
    /**
     * Used as the log tag when opening the system settings screen fails.
     */
    private final static String TAG = SettingNotificationFragment.class.getSimpleName();
    /**
     * Set in onAttach, before initViews, because loadSettings reads it as soon as the views are
     * found.
     */
    private AppSettings settings;
    private Resources resources;
    private SwitchButton notifyToggle;
    private SwitchButton vibrateToggle;
    private SwitchButton previewToggle;
    private SwitchButton quickReplyToggle;
    private SwitchButton quickReplyUnlockToggle;
    private SwitchButton newUserToggle;
    private SwitchButton ringtoneToggle;
    private ConstraintLayout previewLayout;
    private ConstraintLayout quickReplyLayout;
    private ConstraintLayout quickReplyUnlockLayout;
    private ConstraintLayout newUserLayout;
    private ConstraintLayout notifyLayout;
    private ConstraintLayout ringtoneLayout;
    private ConstraintLayout vibrateLayout;

    @BindView(R.id.tvNotificationDescription)
    AppCompatTextView tvNotificationDes;
    @BindView(R.id.txtAllowPreviewMessage)
    AppCompatTextView tvAllowPreviewMessage;
    @BindView(R.id.txtAllowPreviewMessageDes)
    AppCompatTextView tvAllowPreviewMessageDes;
    @BindView(R.id.txtNotifyNewUserDes)
    AppCompatTextView tvNofityNewUserDes;
    @BindView(R.id.txtNotifyNewUser)
    AppCompatTextView tvNotifyNewUser;
    @BindView(R.id.txtQuickReplyUnlock)
    AppCompatTextView tvQuickReplyUnlock;
    @BindView(R.id.txtQuickReplyUnlockDes)
    AppCompatTextView tvQuickReplyUnlockDes;
    @BindView(R.id.txtSettingRingtone)
    AppCompatTextView tvSettingRingtone;
    @BindView(R.id.txtSettingRingtoneDes)
    AppCompatTextView tvSettingRingtoneDes;
    @BindView(R.id.txtSettingVibrate)
    AppCompatTextView tvSettingVibrate;
    @BindView(R.id.txtSettingVibrateDes)
    AppCompatTextView tvSettingVibrateDes;
    @BindView(R.id.txtStateNotification)
    AppCompatTextView tvNotificationOnOff;
    @BindView(R.id.tvQuickReplyDes)
    AppCompatTextView tvQuickReplyDescription;
    @BindView(R.id.tvTitleQuickReply)
    AppCompatTextView tvTitleQuickReply;

    /**
     * Posted on EventBus. onSettingNotiEvent acts only when enabled is true; an event with false
     * is ignored.
     */
    public static class SettingNotiEvent {
        boolean enabled;

        public SettingNotiEvent(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }

    /**
     * Stores the enabled state with -1 as the option, the same value the master switch's own
     * turn-on path uses, and then refreshes which rows are greyed out.
     */
    private void enableNotifications() {
        notifyToggle.setChecked(true);
        settings.setNotificationEnabled(true, -1);
        updateNotificationState();
    }

    /**
     * Checks the system permission first. If notifications are blocked there, it opens this app's
     * details page in system settings and returns, leaving the stored setting unchanged. If that
     * launch throws, it logs the error, shows a toast, and carries on with the normal path below.
     */
    private void handleNotifyToggle() {
        boolean enabled = NotificationManagerCompat.from(applicationController).areNotificationsEnabled();
        if (!enabled) {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", settingActivity.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                return;
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
                if (settingActivity != null) {
                    settingActivity.showToastRes(R.string.e601_error_but_undefined);
                }
            }
        }

        // When the switch is now off, the user picks how long to stay off. When it is now on, it
        // is stored as enabled immediately.
        if (!notifyToggle.isChecked()) {
            RadioDialog radioDialog = RadioDialog.newInstance(2, -1,
                    R.string.setting_off_notify,
                    R.string.cancel_dialog_notifi);
            radioDialog.setListener(new DialogEvents.OptionSelectListener() {
                @Override
                public void onCancel() {
                    // Cancelling puts the switch back on with the listener detached, so
                    // handleNotifyToggle is not re-entered and nothing is stored.
                    notifyToggle.setOnCheckedChangeListener(null);
                    notifyToggle.setChecked(true);
                    notifyToggle.setOnCheckedChangeListener(SettingNotificationFragment.this);
                }

                @Override
                public void onOptionSelected(int select) {
                    // Only option indices 0 to 3 are acted on. For example, select 2 stores
                    // disabled with option 2. Any other index leaves the switch off without
                    // storing anything.
                    if (select >= 0 && select < 4) {
                        settings.setNotificationEnabled(false, select);
                        updateNotificationState();
                        // A positive time means notifications should come back on by themselves,
                        // so a work item is scheduled after the delay until that moment. Zero or
                        // less schedules nothing.
                        long disabledUntil = settings.computeDisabledUntil(select);
                        if (disabledUntil > 0) {
                            // The delay is the resume time minus now; for example, a resume time
                            // one hour ahead gives 3,600,000 ms.
                            SettingNotiWorkScheduler.scheduleSettingNotiWork(disabledUntil - System.currentTimeMillis());
                        }
                    }
                }
            });
            // Back presses and outside taps do not close the dialog, so the switch is settled only
            // through the two listener callbacks.
            radioDialog.setCancelable(false);
            radioDialog.show(getChildFragmentManager(), "Dialog radio select ");
        } else {
            settings.setNotificationEnabled(true, -1);
            updateNotificationState();
        }
    }

    /**
     * Android fixes a notification channel's sound once the channel is created, which is why
     * storing the change is followed by cancelling notifications and deleting the channels.
     */
    private void onRingtoneToggled() {
        boolean isChecked = ringtoneToggle.isChecked();
        settings.setRingtoneEnabled(isChecked);
        applicationController.cancelNotificationsAndDeleteChannels();
    }


    /**
     * Quick reply depends on preview, so its rows are refreshed after the change.
     */
    private void onPreviewToggled() {
        boolean isChecked = previewToggle.isChecked();
        settings.setPreviewEnabled(isChecked);
        updateQuickReplyState();
    }

    /**
     * Refreshes the unlock row, which is enabled only while quick reply is on.
     */
    private void onQuickReplyToggled() {
        boolean isChecked = quickReplyToggle.isChecked();
        settings.setQuickReplyEnabled(isChecked);
        updateQuickReplyState();
    }

    private void onQuickReplyUnlockToggled() {
        boolean isChecked = quickReplyUnlockToggle.isChecked();
        settings.setQuickReplyPopupEnabled(isChecked);
    }

    /**
     * Follows the same pattern as the ringtone switch, because vibration is also fixed on a
     * notification channel once the channel is created.
     */
    private void onVibrateToggled() {
        boolean isChecked = vibrateToggle.isChecked();
        settings.setVibrateEnabled(isChecked);
        applicationController.cancelNotificationsAndDeleteChannels();
    }

    /**
     * Row clicks go to onClick and switch changes go to onCheckedChanged. This must run after
     * findViews, because every field it uses is set there.
     */
    private void bindListeners() {
        vibrateLayout.setOnClickListener(this);
        previewLayout.setOnClickListener(this);
        quickReplyLayout.setOnClickListener(this);
        quickReplyUnlockLayout.setOnClickListener(this);
        newUserLayout.setOnClickListener(this);
        ringtoneLayout.setOnClickListener(this);
        notifyLayout.setOnClickListener(this);
        notifyToggle.setOnCheckedChangeListener(this);
        vibrateToggle.setOnCheckedChangeListener(this);
        ringtoneToggle.setOnCheckedChangeListener(this);
        quickReplyToggle.setOnCheckedChangeListener(this);
        quickReplyUnlockToggle.setOnCheckedChangeListener(this);
        newUserToggle.setOnCheckedChangeListener(this);
        previewToggle.setOnCheckedChangeListener(this);
    }

    /**
     * Covers every row except the master switch, which always stays usable. loadSettings and
     * onResume call updateQuickReplyState afterwards, so the narrower quick reply rules win there.
     */
    private void setChildrenEnabled(boolean enabled) {
        previewLayout.setEnabled(enabled);
        quickReplyLayout.setEnabled(enabled);
        quickReplyUnlockLayout.setEnabled(enabled);
        newUserLayout.setEnabled(enabled);
        ringtoneLayout.setEnabled(enabled);
        vibrateLayout.setEnabled(enabled);
        vibrateToggle.setEnabled(enabled);
        ringtoneToggle.setEnabled(enabled);
        quickReplyToggle.setEnabled(enabled);
        newUserToggle.setEnabled(enabled);
        previewToggle.setEnabled(enabled);
        tvTitleQuickReply.setEnabled(enabled);
        tvQuickReplyDescription.setEnabled(enabled);
        tvQuickReplyUnlock.setEnabled(enabled);
        tvQuickReplyUnlockDes.setEnabled(enabled);
        tvAllowPreviewMessage.setEnabled(enabled);
        tvAllowPreviewMessageDes.setEnabled(enabled);
        tvNotifyNewUser.setEnabled(enabled);
        tvNofityNewUserDes.setEnabled(enabled);
        tvSettingRingtone.setEnabled(enabled);
        tvSettingRingtoneDes.setEnabled(enabled);
        tvSettingVibrate.setEnabled(enabled);
        tvSettingVibrateDes.setEnabled(enabled);
    }

    public static SettingNotificationFragment newInstance() {
        return new SettingNotificationFragment();
    }

    /**
     * Sets the switches from the stored values before bindListeners runs, so these initial
     * setChecked calls cannot reach the handlers.
     */
    private void loadSettings() {
        notifyLayout.setVisibility(View.VISIBLE);
        notifyToggle.setChecked(settings.isNotificationEnabled());
        previewToggle.setChecked(settings.isPreviewEnabled());
        quickReplyToggle.setChecked(settings.isQuickReplyEnabled());
        quickReplyUnlockToggle.setChecked(settings.isQuickReplyPopupEnabled());
        newUserToggle.setChecked(settings.isNotifyNewUserEnabled());
        ringtoneToggle.setChecked(settings.isRingtoneEnabled());
        vibrateToggle.setChecked(settings.isVibrateEnabled());
        updateNotificationState();
        updateQuickReplyState();

    }

    /**
     * With preview off, both quick reply rows are disabled. With preview on, the quick reply row
     * is enabled and the unlock row follows the quick reply setting.
     */
    private void updateQuickReplyState() {
        if (settings.isPreviewEnabled()) {
            quickReplyLayout.setEnabled(true);
            quickReplyToggle.setEnabled(true);
            tvTitleQuickReply.setEnabled(true);
            tvQuickReplyDescription.setEnabled(true);

            if (settings.isQuickReplyEnabled()) {
                quickReplyUnlockLayout.setEnabled(true);
                quickReplyUnlockToggle.setEnabled(true);
                tvQuickReplyUnlock.setEnabled(true);
                tvQuickReplyUnlockDes.setEnabled(true);
            } else {
                quickReplyUnlockLayout.setEnabled(false);
                quickReplyUnlockToggle.setEnabled(false);
                tvQuickReplyUnlock.setEnabled(false);
                tvQuickReplyUnlockDes.setEnabled(false);
            }
        } else {
            quickReplyLayout.setEnabled(false);
            quickReplyUnlockLayout.setEnabled(false);
            quickReplyToggle.setEnabled(false);
            tvTitleQuickReply.setEnabled(false);
            tvQuickReplyDescription.setEnabled(false);
            quickReplyUnlockLayout.setEnabled(false);
            quickReplyUnlockToggle.setEnabled(false);
            tvQuickReplyUnlock.setEnabled(false);
            tvQuickReplyUnlockDes.setEnabled(false);
        }
    }

    /**
     * Handles three cases. When the setting is on and the system allows notifications, every row
     * is enabled and the description is hidden. When the setting is off but the system allows
     * them, the rows are disabled and the description shows when notifications resume. When the
     * system blocks them, the rows are disabled and only the status text changes.
     */
    private void updateNotificationState() {
        if (settings.isNotificationEnabled() && NotificationManagerCompat.from(applicationController).areNotificationsEnabled()) {
            setChildrenEnabled(true);
            tvNotificationOnOff.setText(resources.getString(R.string.setting_on_notify));
            tvNotificationDes.setVisibility(View.GONE);
        } else {
            setChildrenEnabled(false);
            if (NotificationManagerCompat.from(applicationController).areNotificationsEnabled()) {
                tvNotificationDes.setVisibility(View.VISIBLE);
                tvNotificationDes.setText(formatRemainingTime(settings.getDisabledUntil(), System.currentTimeMillis(), resources));
                tvNotificationOnOff.setText(resources.getString(R.string.setting_off_noti));
            } else {
                tvNotificationOnOff.setText(resources.getString(R.string.setting_off_noti));
            }
        }
    }

    private void onNewUserToggled() {
        boolean isChecked = newUserToggle.isChecked();
        settings.setNotifyNewUserEnabled(isChecked);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both fields are read later by loadSettings and the state refreshers, which need
        // settingActivity to be available here.
        settings = AppSettings.getInstance(applicationController);
        resources = settingActivity.getResources();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_on_off_notify:
                notifyToggle.setChecked(!notifyToggle.isChecked());
                break;
            case R.id.setting_preview_msg:
                previewToggle.setChecked(!previewToggle.isChecked());
                break;
            case R.id.setting_quick_reply:
                quickReplyToggle.setChecked(!quickReplyToggle.isChecked());
                break;
            case R.id.setting_quick_reply_unlock:
                quickReplyUnlockToggle.setChecked(!quickReplyUnlockToggle.isChecked());
                break;
            case R.id.setting_notify_new_user:
                newUserToggle.setChecked(!newUserToggle.isChecked());
                break;
            case R.id.setting_ringtone_new_message:
                ringtoneToggle.setChecked(!ringtoneToggle.isChecked());
                break;
            case R.id.setting_on_vibrate:
                vibrateToggle.setChecked(!vibrateToggle.isChecked());
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Re-reads the system permission, which the user may have changed in the app details
        // screen opened by handleNotifyToggle.
        super.onResume();
        updateNotificationState();
        updateQuickReplyState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so SettingNotiEvent is delivered only while
        // the screen is started.
        EventBus.getDefault().register(this);
        // Reschedules the resume work from the stored resume time each time the screen starts;
        // with no resume time (on, or off until turned on again) no resume work stays queued.
        long resumeTime = AppSettings.getInstance(applicationController).getScheduledResumeTime();
        if (resumeTime > 0) {
            SettingNotiWorkScheduler.scheduleSettingNotiWork(resumeTime - System.currentTimeMillis());
        } else {
            SettingNotiWorkScheduler.cancelSettingNotiWork();
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Delivered on the main thread, where the switch and text views can be updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingNotiEvent(SettingNotiEvent event) {
        if (event.getEnabled()) {
            enableNotifications();
        }
    }

    /**
     * Finds each row and switch by id, then fills them from the stored settings through
     * loadSettings.
     */
    private void findViews(View inflatedView) {
        LinearLayoutCompat linearLayoutSetting = inflatedView.findViewById(R.id.layout_setting_detail_notify);
        notifyLayout = inflatedView.findViewById(R.id.setting_on_off_notify);
        previewLayout = inflatedView.findViewById(R.id.setting_preview_msg);
        quickReplyLayout = inflatedView.findViewById(R.id.setting_quick_reply);
        quickReplyUnlockLayout = inflatedView.findViewById(R.id.setting_quick_reply_unlock);
        newUserLayout = inflatedView.findViewById(R.id.setting_notify_new_user);
        ringtoneLayout = inflatedView.findViewById(R.id.setting_ringtone_new_message);
        vibrateLayout = inflatedView.findViewById(R.id.setting_on_vibrate);
        notifyToggle = inflatedView.findViewById(R.id.setting_on_off_notify_toggle);
        previewToggle = inflatedView.findViewById(R.id.setting_preview_msg_toggle);
        quickReplyToggle = inflatedView.findViewById(R.id.setting_quick_reply_toggle);
        quickReplyUnlockToggle = inflatedView.findViewById(R.id.setting_quick_reply_unlock_toggle);
        newUserToggle = inflatedView.findViewById(R.id.setting_notify_new_user_toggle);
        ringtoneToggle = inflatedView.findViewById(R.id.setting_ringtone_new_message_toggle);
        vibrateToggle = inflatedView.findViewById(R.id.setting_on_vibrate_toggle);
        loadSettings();
    }

    @Override
    protected void initViews(View inflatedView) {
        findViews(inflatedView);
        setToolbarTitle(R.string.notification);
        bindListeners();
    }

    @Override
    public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.setting_on_off_notify_toggle:
                handleNotifyToggle();
                break;
            case R.id.setting_preview_msg_toggle:
                onPreviewToggled();
                break;
            case R.id.setting_quick_reply_toggle:
                onQuickReplyToggled();
                break;
            case R.id.setting_quick_reply_unlock_toggle:
                onQuickReplyUnlockToggled();
                break;
            case R.id.setting_notify_new_user_toggle:
                onNewUserToggled();
                break;
            case R.id.setting_ringtone_new_message_toggle:
                onRingtoneToggled();
                break;
            case R.id.setting_on_vibrate_toggle:
                onVibrateToggled();
                break;
        }
    }

    /**
     * The first argument is used as an absolute epoch-millisecond time, the moment notifications
     * resume. The year is compared first because day-of-year is only comparable within one year:
     * 31 Dec to 1 Jan falls into the full-date case. For example, with now at 10 Mar 09:00 and a
     * resume time of 11 Mar 08:30, the tomorrow string gets "08:30". The same day gives just the
     * time, and other days in the same month give the time plus dd/MM. Formatting uses the default
     * time zone.
     */
    public static String formatRemainingTime(long remainingTime, long nowTime, Resources resources) {
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat dateMonthFormat = new SimpleDateFormat("dd/MM");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(nowTime);

        Calendar check = Calendar.getInstance();
        check.setTimeInMillis(remainingTime);

        int dayNow = now.get(Calendar.DAY_OF_YEAR);
        int dayCheck = check.get(Calendar.DAY_OF_YEAR);

        int monthNow = now.get(Calendar.MONTH);
        int monthCheck = check.get(Calendar.MONTH);

        int yearNow = now.get(Calendar.YEAR);
        int yearCheck = check.get(Calendar.YEAR);

        // A different year shows HH:mm with the full dd/MM/yyyy date.
        if (yearCheck != yearNow) {
            return resources.getString(R.string.setting_off_time_until_inday, hourFormat.format(remainingTime) + ", " + dateFormat.format(remainingTime));
        }

        // A different month in the same year shows HH:mm with dd/MM.
        if (monthCheck != monthNow) {
            return resources.getString(R.string.setting_off_time_until_inday, hourFormat.format(remainingTime) + ", " + dateMonthFormat.format(remainingTime));
        }

        if (dayCheck == dayNow) {
            return resources.getString(R.string.setting_off_time_until_inday, hourFormat.format(remainingTime));
        } else if (dayCheck - dayNow == 1) {
            return resources.getString(R.string.setting_off_time_until_tomorrow, hourFormat.format(remainingTime));
        } else {
            return resources.getString(R.string.setting_off_time_until_inday, hourFormat.format(remainingTime) + ", " + dateMonthFormat.format(remainingTime));
        }
    }

    @Override
    public String createTag() {
        return "Notification setting fragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notification_setting_v5;
    }


}
