/*
 * Shows the call and message settings and keeps each switch in step with stored AppSettings
 * values, using AccountManager2 to decide which rows appear. initViews binds the views, fills them
 * from settings through updateViews, then attaches listeners; it relies on onAttach having already
 * set accountManager and messageSettings. Reply-SMS, enter-to-send and font size are written to
 * local settings at once. Auto and receive SMS-out first go to the server through ProfileUpdater,
 * are stored only on success, and have their switch flipped back on failure. The shared
 * revertingToggle flag stops those flip-backs from starting a new request.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.call.AccountManager2;
import app.call.AppSettings;

import com.natcom.superapp.R;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.action.ProfileUpdater;
import com.jalrolix.mocha.v5.dialog.ConfirmDialog;
import com.jalrolix.mocha.v5.dialog.RadioDialog;
import com.jalrolix.mocha.v5.event.dialog.DialogEvents;
import com.jalrolix.mocha.v5.widget.SwitchButton;

public class CallMessageSettingFragment extends BaseSettingFragment implements View.OnClickListener{

    private ConstraintLayout replySmsLayout;
    private ConstraintLayout autoSmsOutLayout;
    private ConstraintLayout receiveSmsOutLayout;
    private ConstraintLayout keyboardSendLayout;
    private ConstraintLayout fontSizeLayout;
    private ConstraintLayout deleteDataLayout;
    private SwitchButton replySmsToggle;
    private SwitchButton autoSmsOutToggle;
    private SwitchButton receiveSmsOutToggle;
    private SwitchButton keyboardSendToggle;
    private AppCompatTextView fontSizeText;
    private AppSettings messageSettings;
    private AccountManager2 accountManager;
    // True while a switch is being put back, so its checked-change callback does not act again.
    private boolean revertingToggle;

    public static CallMessageSettingFragment newInstance() {
        return new CallMessageSettingFragment();
    }

    @Override
    protected void initViews(View view) {
        // Views are bound and filled before listeners are attached, so the setChecked calls in
        // updateViews run with no checked-change listener yet. They cannot send server requests or
        // write back the values they just read.
        bindViews(view);
        setToolbarTitle(R.string.setting_call_and_message);
        bindClickListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // updateViews reads both of these during initViews, so they must be set here first.
        accountManager = applicationController.getAccountManager();
        messageSettings = AppSettings.getInstance(applicationController);
    }


    /**
     * A click on a row flips its switch. A click on the reply-SMS switch saves it directly, while
     * the other three switches save through checked-change listeners; clicks on the auto and
     * receive switches still reach onClick but match no case there.
     */
    private void bindClickListeners() {
        replySmsLayout.setOnClickListener(this);
        autoSmsOutLayout.setOnClickListener(this);
        receiveSmsOutLayout.setOnClickListener(this);
        keyboardSendLayout.setOnClickListener(this);
        fontSizeLayout.setOnClickListener(this);
        replySmsToggle.setOnClickListener(this);
        autoSmsOutToggle.setOnClickListener(this);
        receiveSmsOutToggle.setOnClickListener(this);
        deleteDataLayout.setOnClickListener(this);
        // setChecked from a row click also lands here, so this one listener covers both a tap on
        // the switch and a tap on its row.
        keyboardSendToggle.setOnCheckedChangeListener((restToggle, checked) -> {
            saveKeyboardSend();
        });
        autoSmsOutToggle.setOnCheckedChangeListener((restToggle, checked) -> {
            updateAutoSmsOut();
        });
        receiveSmsOutToggle.setOnCheckedChangeListener((restToggle, checked) -> {
            updateReceiveSmsOut();
        });
    }

    @Override
    public String createTag() {
        return ""; // Fragment này chưa có TAG riêng
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_call_message_setting_v5;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The reply-SMS switch has no checked-change listener, so every path that changes it
            // calls saveReplySms itself, after the flip.
            case R.id.setting_reply_sms:
                replySmsToggle.setChecked(!replySmsToggle.isChecked());
                saveReplySms();
                break;

            case R.id.setting_reply_sms_toggle:
                saveReplySms();
                break;

            // Only the switch is flipped here. The checked-change listener bound in
            // bindClickListeners then runs updateAutoSmsOut, which handles the server request; the
            // receive and keyboard rows work the same way.
            case R.id.setting_auto_smsout:
                autoSmsOutToggle.setChecked(!autoSmsOutToggle.isChecked());
                break;
            case R.id.setting_receive_smsout:
                receiveSmsOutToggle.setChecked(!receiveSmsOutToggle.isChecked());
                break;
            case R.id.setting_keyboard_send:
                keyboardSendToggle.setChecked(!keyboardSendToggle.isChecked());
                break;
            case R.id.setting_font_size:
                showFontSizeRadioDialog();
                break;

            case R.id.setting_delete_data:
                ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(R.string.delete_data), getString(R.string.msg_confirm_delete_data), 0, R.string.delete, R.string.official_action_back);
                confirmDialog.setListener(new DialogEvents.OptionSelectListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOptionSelected(int i) {

                    }
                });
                confirmDialog.show(getChildFragmentManager(), "");
                break;

        }
    }

    public void showFontSizeRadioDialog() {
        // The stored font size counts from 1 and the dialog index from 0. A stored 3 preselects
        // index 2, and picking index 1 stores 2, which updateFontSizeLabel shows as medium.
        RadioDialog radioDialog = RadioDialog.newInstance(4, messageSettings.getFontSize() - 1, R.string.setting_font_title_dialog);
        radioDialog.setListener(new DialogEvents.OptionSelectListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onOptionSelected(int i) {
                // i tương đương với vị trí trong list item
                messageSettings.setFontSize(i + 1);
                // The label is refreshed from the stored value right after writing it, so it shows
                // what was saved rather than the raw index.
                updateFontSizeLabel();
            }
        });
        radioDialog.show(getChildFragmentManager(), "Dialog radio select ");
    }

    private void bindViews(View view) {
        deleteDataLayout = view.findViewById(R.id.setting_delete_data);
        replySmsLayout = view.findViewById(R.id.setting_reply_sms);
        autoSmsOutLayout = view.findViewById(R.id.setting_auto_smsout);
        receiveSmsOutLayout = view.findViewById(R.id.setting_receive_smsout);
        keyboardSendLayout = view.findViewById(R.id.setting_keyboard_send);
        fontSizeLayout = view.findViewById(R.id.setting_font_size);
        replySmsToggle = view.findViewById(R.id.setting_reply_sms_toggle);
        autoSmsOutToggle = view.findViewById(R.id.setting_auto_smsout_toggle);
        receiveSmsOutToggle = view.findViewById(R.id.setting_receive_smsout_toggle);
        keyboardSendToggle = view.findViewById(R.id.setting_keyboard_send_toggle);
        AppCompatTextView fontSizeLabel = view.findViewById(R.id.setting_font_size_label);
        fontSizeText = view.findViewById(R.id.tvFontSizeInfor);
        updateViews();
    }


    private void updateViews() {
        // With calls enabled, the reply-SMS row shows only if the account can reply by SMS. With
        // calls disabled, the auto, reply and receive SMS rows are hidden.
        if (accountManager.isCallEnabled()) {
            if (applicationController.getAccountManager().canReplySms()) {
                replySmsLayout.setVisibility(View.VISIBLE);
            } else {
                replySmsLayout.setVisibility(View.GONE);
            }
        } else {
            autoSmsOutLayout.setVisibility(View.GONE);
            replySmsLayout.setVisibility(View.GONE);
            receiveSmsOutLayout.setVisibility(View.GONE);
        }
        // Switch states are filled from settings whatever the visibility, so hidden rows still
        // hold the stored values.
        replySmsToggle.setChecked(messageSettings.isReplySms());
        autoSmsOutToggle.setChecked(messageSettings.isAutoSmsOut());
        receiveSmsOutToggle.setChecked(messageSettings.isReceiveSmsOut());
        keyboardSendToggle.setChecked(messageSettings.isEnterToSend());
        updateFontSizeLabel();
        // These two calls hide the reply-SMS and receive-SMS-out rows whatever the branch above
        // chose.
        replySmsLayout.setVisibility(View.GONE);
        receiveSmsOutLayout.setVisibility(View.GONE);
    }

    private void updateFontSizeLabel() {
        String fontSizeName;
        // Any value other than 1 or 2, such as 0 or 5, is labelled large.
        if (messageSettings.getFontSize() == 1) {
            fontSizeName = getString(R.string.setting_font_size_small);
        } else if (messageSettings.getFontSize() == 2) {
            fontSizeName = getString(R.string.setting_font_size_medium);
        } else {
            fontSizeName = getString(R.string.setting_font_size_large);
        }
        fontSizeText.setText(fontSizeName);
    }

    private void saveKeyboardSend() {
        boolean keyBoardSend = keyboardSendToggle.isChecked();
        messageSettings.setEnterToSend(keyBoardSend);
    }
    private void updateReceiveSmsOut() {
        // Skipped while the switch is being set back below. That setChecked would otherwise call
        // this method again and send the opposite value to the server.
        if (revertingToggle) {
            return;
        }
        // The switch already shows the new state when this runs. enabled is captured as final so
        // the async callbacks work with the value the user asked for, not the switch's later
        // state.
        final boolean enabled = receiveSmsOutToggle.isChecked();
        // When offline, no request is sent and the switch returns to its old state. The flag is
        // set only around the setChecked call so later user changes are handled again.
        if (!NetworkUtils.isConnected(settingActivity)) {
            settingActivity.showToastWithDuration(getString(R.string.error_internet_disconnect), Toast.LENGTH_SHORT);
            revertingToggle = true;
            receiveSmsOutToggle.setChecked(!enabled);
            revertingToggle = false;
        } else {
            settingActivity.showLoadingWithRes("", R.string.waiting);
            ProfileUpdater.ReceiveSmsUpdateListener receiveSmsUpdateListener = new ProfileUpdater.ReceiveSmsUpdateListener() {
                @Override
                public void onSuccess() {
                    settingActivity.showToastRes(R.string.change_setting_success);
                    settingActivity.dismissLoadingDialog();
                    // The local setting changes only after the server accepts, so a failed or
                    // pending request leaves the stored value untouched.
                    messageSettings.setReceiveSmsOut(enabled);
                }

                @Override
                public void onError(int errorCode) {
                    settingActivity.dismissLoadingDialog();
                    settingActivity.showToastWithDuration(getString(R.string.e601_error_but_undefined), Toast.LENGTH_SHORT);
                    revertingToggle = true;
                    // Every error code gets the same generic message. The switch goes back to
                    // !enabled, so a failed switch-on ends unchecked and matches the unchanged
                    // setting.
                    receiveSmsOutToggle.setChecked(!enabled);
                    revertingToggle = false;
                }
            };
            ProfileUpdater.getInstance(applicationController).requestReceiveSmsOut(enabled, receiveSmsUpdateListener);
        }
    }


    /**
     * Same flow as updateReceiveSmsOut, for the auto SMS-out setting: guard flag, connectivity
     * check, loading dialog, server request, then store on success or revert on error.
     */
    private void updateAutoSmsOut() {
        if (revertingToggle) {
            return;
        }
        final boolean enabled = autoSmsOutToggle.isChecked();
        if (!NetworkUtils.isConnected(settingActivity)) {
            settingActivity.showToastWithDuration(getString(R.string.error_internet_disconnect), Toast.LENGTH_SHORT);
            revertingToggle = true;
            autoSmsOutToggle.setChecked(!enabled);
            revertingToggle = false;
        } else {
            settingActivity.showLoadingWithRes("", R.string.waiting);
            ProfileUpdater.AutoSmsUpdateListener autoSmsUpdateListener = new ProfileUpdater.AutoSmsUpdateListener() {
                @Override
                public void onSuccess() {
                    settingActivity.showToastRes(R.string.change_setting_success);
                    settingActivity.dismissLoadingDialog();
                    messageSettings.setAutoSmsOut(enabled);
                }

                @Override
                public void onError(int errorCode) {
                    settingActivity.dismissLoadingDialog();
                    settingActivity.showToastWithDuration(getString(R.string.e601_error_but_undefined), Toast.LENGTH_SHORT);
                    revertingToggle = true;
                    autoSmsOutToggle.setChecked(!enabled);
                    revertingToggle = false;
                }
            };
            ProfileUpdater.getInstance(applicationController).requestAutoSmsOut(enabled, autoSmsUpdateListener);
        }
    }

    /**
     * Saves whatever state the switch holds at call time, so callers must flip it first, as
     * onClick does for the row.
     */
    private void saveReplySms() {
        boolean replySms = replySmsToggle.isChecked();
        messageSettings.setReplySms(replySms);
    }
}
