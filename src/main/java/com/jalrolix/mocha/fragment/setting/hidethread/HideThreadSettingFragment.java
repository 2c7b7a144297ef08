/*
 * Runs the settings screen for the hidden-thread PIN. On init it reads the saved PIN and enables
 * or greys out the PIN options depending on whether a PIN exists, and it shows the fingerprint
 * switch only when the hardware is present. The fingerprint flags are refreshed in initViews and
 * onResume and read when the switch changes, and that change writes PREF_PIN_USE_FINGERPRINT. All
 * clicks go through onViewClicked. Resetting clears the stored PIN, refreshes the threads and
 * greys the options again.
 */
package com.jalrolix.mocha.fragment.setting.hidethread;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.fragment.setting.BaseSettingFragment;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.v5.event.dialog.DialogEvents;
import com.jalrolix.mocha.v5.utils.TooltipHelper;
import com.jalrolix.mocha.v5.widget.SwitchButton;

public class HideThreadSettingFragment extends BaseSettingFragment {
    private static final String TAG = HideThreadSettingFragment.class.getSimpleName();
    @BindView(R.id.tbUseFingerprint)
    SwitchButton tbUseFingerprint;
    @BindView(R.id.llUseFingerprintAsPin)
    ConstraintLayout llUseFingerprintAsPin;
    @BindView(R.id.viewChangePIN)
    LinearLayoutCompat viewChangePin;
    @BindView(R.id.tvChangePIN)
    AppCompatTextView tvChangePin;
    @BindView(R.id.tvTitleResetPin)
    AppCompatTextView tvTitleResetPin;
    @BindView(R.id.llResetPin)
    LinearLayoutCompat llResetPin;
    @BindView(R.id.tvUseFingerprint)
    AppCompatTextView tvUseFingerprint;
    /**
     * A cached copy of PREF_PIN_HIDE_THREAD_CHAT, where an empty value means no PIN is set.
     */
    String pin;
    @BindView(R.id.tvHelp)
    AppCompatTextView tvHelp;
    @BindView(R.id.icQuestion)
    AppCompatImageView icQuestion;
    @BindView(R.id.icNextOne)
    AppCompatImageView icNextOne;
    @BindView(R.id.icNextTwo)
    AppCompatImageView icNextTwo;
    /**
     * These default to false, so a failed check treats fingerprint as unavailable.
     */
    private boolean hasFingerprintHardware = false, hasEnrolledFingerprints = false;
    private ConfirmDialog fingerprintDialog = null;
    /**
     * Greys out and disables the PIN-dependent rows when there is no PIN.
     */
    private void setPinOptionsEnabled(boolean enable) {
        if (enable) {
            tvUseFingerprint.setTextColor(ContextCompat.getColor(activity, R.color.text_message_send));
            tvChangePin.setTextColor(ContextCompat.getColor(activity, R.color.text_message_send));
            tvTitleResetPin.setTextColor(ContextCompat.getColor(activity, R.color.text_message_send));
            tbUseFingerprint.setEnabled(true);
            llUseFingerprintAsPin.setEnabled(true);
            tvChangePin.setEnabled(true);
            llResetPin.setEnabled(true);
            viewChangePin.setEnabled(true);
        } else {
            tvUseFingerprint.setTextColor(ContextCompat.getColor(activity, R.color.text_disable));
            tvChangePin.setTextColor(ContextCompat.getColor(activity, R.color.text_disable));
            tvTitleResetPin.setTextColor(ContextCompat.getColor(activity, R.color.text_disable));
            tbUseFingerprint.setEnabled(false);
            llUseFingerprintAsPin.setEnabled(false);
            tvChangePin.setEnabled(false);
            llResetPin.setEnabled(false);
            viewChangePin.setEnabled(false);
            // Only the disabling branch changes the question icon and tints the three icons.
            icQuestion.setEnabled(false);
            icQuestion.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_disable), PorterDuff.Mode.SRC_IN);
            icNextOne.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_disable), PorterDuff.Mode.SRC_IN);
            icNextTwo.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_disable), PorterDuff.Mode.SRC_IN);

        }
    }

    public static HideThreadSettingFragment newInstance() {
        return new HideThreadSettingFragment();
    }

    /**
     * Exceptions are swallowed, so the flags keep their previous values.
     */
    private void checkFingerprintSupport() {
        try {
            FingerprintManagerCompat fm = FingerprintManagerCompat.from(activity);
            hasFingerprintHardware = fm.isHardwareDetected();
            hasEnrolledFingerprints = fm.hasEnrolledFingerprints();
        } catch (Exception ex) {
        }
    }

    /**
     * Called from onPause so the registration prompt does not outlive the visible screen. Errors
     * while dismissing are ignored.
     */
    private void dismissFingerprintDialog() {
        try {
            if (fingerprintDialog != null) {
                fingerprintDialog.dismiss();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Reads the switch after it has changed. Without hardware it returns and leaves the preference
     * untouched. Turning the switch on without enrolled fingerprints opens the prompt, flips the
     * switch back and stores false. Turning it on with enrolled fingerprints stores true and shows
     * a toast, and turning it off stores false.
     */
    private void onFingerprintToggled() {
        if (!hasFingerprintHardware) {
            return;
        }

        if (tbUseFingerprint.isChecked()) {
            // show register fingerprint dialog
            if (!hasEnrolledFingerprints) {
                showFingerprintRegisterDialog();
                // turn off
                tbUseFingerprint.setChecked(false);
                // don't need to set pin use fingerprint
                applicationController.getPref().edit().putBoolean("PREF_PIN_USE_FINGERPRINT", false).apply();
            } else {
                applicationController.getPref().edit().putBoolean("PREF_PIN_USE_FINGERPRINT", true).apply();
                activity.showToastRes(R.string.setup_successfull);
            }
        } else {
            applicationController.getPref().edit().putBoolean("PREF_PIN_USE_FINGERPRINT", false).apply();
        }
    }

    /**
     * Kept in a field so onPause can dismiss it. The positive button opens the system security
     * settings, and a failure to start that screen is ignored.
     */
    private void showFingerprintRegisterDialog() {
        fingerprintDialog = new ConfirmDialog(activity, true);
        fingerprintDialog.setTitle(getString(R.string.popup_fingerprint_register));
        fingerprintDialog.setMessage(getString(R.string.fingerprint_need_register));
        fingerprintDialog.setNegativeText(getString(R.string.cancel));
        fingerprintDialog.setPositiveText(getString(R.string.title_message_setting));
        fingerprintDialog.setPositiveListener(result -> {
            try {
                Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                startActivity(intent);
            } catch (Exception e) {
                // no op
            }
        });
        fingerprintDialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onPause() {
        // Closes the dialog before the fragment pauses.
        dismissFingerprintDialog();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks on resume, because the user may have enrolled a fingerprint in the security
        // settings and come back.
        checkFingerprintSupport();
    }

    @Override
    public String createTag() {
        return TAG;
    }

    @Override
    protected void initViews(View view) {

        setToolbarTitle(R.string.hide_thread_chat);
        // The "" default makes a missing preference mean that no PIN is set.
        pin = applicationController.getPref().getString("PREF_PIN_HIDE_THREAD_CHAT", "");

        setPinOptionsEnabled(!TextUtils.isEmpty(pin));

        checkFingerprintSupport();
        // The switch state is loaded from the preference only when the row is shown.
        if (!hasFingerprintHardware) {
            llUseFingerprintAsPin.setVisibility(View.GONE);
        } else {
            llUseFingerprintAsPin.setVisibility(View.VISIBLE);
            boolean usePin = applicationController.getPref().getBoolean("PREF_PIN_USE_FINGERPRINT", false);
            tbUseFingerprint.setChecked(usePin);
        }

        // The help text is visible only while no PIN exists.
        if (TextUtils.isEmpty(pin))
            tvHelp.setVisibility(View.VISIBLE);
        else
            tvHelp.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hide_conversation_setting_v5;
    }

    @OnClick({R.id.tbUseFingerprint, R.id.llUseFingerprintAsPin, R.id.viewChangePIN, R.id.llResetPin, R.id.icQuestion})
    @Optional
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.icQuestion:
                // Vertical tooltip position is the row's y plus the app bar height plus the icon's
                // y, so 300 + 56 + 12 gives 368.
                float yLayout = (llResetPin.getY() + appBarLayout.getHeight() + icQuestion.getY());
                TooltipHelper.showTooltip(settingActivity, getString(R.string.reset_pin_des),
                        icQuestion.getX(), yLayout, icQuestion);

                break;
            case R.id.llUseFingerprintAsPin:
                // A row tap flips the switch first, so both the row and the switch reach
                // onFingerprintToggled with the switch already in its new state.
                tbUseFingerprint.setChecked(!tbUseFingerprint.isChecked());
                onFingerprintToggled();
                break;
            case R.id.viewChangePIN:
                // Has no effect unless the host is a SettingActivity.
                if (activity instanceof SettingActivity) {
                    ((SettingActivity) activity).showPinSettingFragment();
                }
                break;
            case R.id.tbUseFingerprint:
                onFingerprintToggled();

                break;
            case R.id.llResetPin:
                com.jalrolix.mocha.v5.dialog.ConfirmDialog confirmDialog = com.jalrolix.mocha.v5.dialog.ConfirmDialog.newInstance(getString(R.string.reset_pin),
                        getString(R.string.delete_pin_hidden_thread),
                        0, R.string.cancel, R.string.reset);
                confirmDialog.setListener(new DialogEvents.OptionSelectListener() {
                    @Override
                    public void onOptionSelected(int optionId) {
                        applicationController.getPref().edit().putString("PREF_PIN_HIDE_THREAD_CHAT", "").apply();
                        pin = "";
                        applicationController.getMessageBusiness().refreshAllThreads();
                        setPinOptionsEnabled(!TextUtils.isEmpty(pin));
                        activity.showToastRes(R.string.msg_reset_pin_success);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                confirmDialog.show(getChildFragmentManager(), "");
                break;
        }
    }
}
