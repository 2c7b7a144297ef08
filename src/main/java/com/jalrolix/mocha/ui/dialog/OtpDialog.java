/*
 * An abstract entry dialog for six-character one-time codes; subclasses supply onResend, onCancel
 * and onOtpSubmit. The layout is set in the constructor rather than onCreate, so views and public
 * methods work right after construction, before show. A single EditText holds the input, and each
 * edit re-renders six TextViews, one per character. The done button is enabled only while the
 * input is non-empty. Both the button and the keyboard Done action submit only when the input is
 * at least six characters long. An optional 180 s countdown fills the result line and reveals the
 * resend link when it ends. showResendButton turns the done button into a one-shot resend.
 */
package com.jalrolix.mocha.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.newdetails.utils.ToastUtils;

public abstract class OtpDialog extends Dialog implements View.OnClickListener {
    private TextView contentView;
    private EditText otpInput;
    private TextView titleView;
    private TextView resultView;
    private View cancelView;
    private TextView doneButton;
    /** Label of doneButton before showResendButton; non-null while the button resends. */
    private CharSequence doneLabel;
    private View resendView;
    /**
     * The number shown in the countdown text; it is separate from the timer's fixed 180 s length
     * and is not reset on restart.
     */
    int remainingSeconds = 3 * 60;
    /** The running countdown; a new one replaces it, so one timer counts at a time. */
    private CountDownTimer countDownTimer;
    private Context context;
    private TextView code1View;
    private TextView code2View;
    private TextView code3View;
    private TextView code4View;
    private TextView code5View;
    private TextView code6View;

    public OtpDialog(@NonNull Context context) {
        super(context, R.style.DialogOtpAVNO);
        setContentView(R.layout.dialog_input_otp);
        this.context = context;
        bindViews(true);
    }

    /**
     * showResult false hides the result line and starts no countdown.
     */
    public OtpDialog(@NonNull Context context, boolean showResult) {
        super(context, R.style.DialogOtpAVNO);
        setContentView(R.layout.dialog_input_otp);
        this.context = context;
        bindViews(showResult);
    }

    private void clearCodeViews() {
        code1View.setText("");
        code2View.setText("");
        code3View.setText("");
        code4View.setText("");
        code5View.setText("");
        code6View.setText("");
    }
    private void setupInputListeners() {
        otpInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit rebuilds all six boxes from the full text.
                updateCodeViews(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Empty input disables done and greys it, so a click cannot reach the length check
                // with no text.
                if(otpInput.getText().toString().length() > 0) {
                    doneButton.setEnabled(true);
                    doneButton.setTextColor(context.getResources().getColor(R.color.bg_mocha));
                }else {
                    doneButton.setEnabled(false);
                    doneButton.setTextColor(context.getResources().getColor(R.color.gray));
                }
            }
        });

        otpInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String otp = otpInput.getText().toString();
                    // Six or more characters are submitted and the action is consumed; shorter
                    // input shows a toast and returns false, so the editor's default Done handling
                    // still runs.
                    if (otp.length() >= 6) {
                        onOtpSubmit(otp);
                        return true;
                    } else {
                        ToastUtils.showToast(context, R.string.code_invalid_format);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                onCancel();
                break;
            case R.id.btnDone:
                // In resend mode the click restores the saved label, clears doneLabel and resends
                // instead of submitting, so only the next click submits.
                if (doneLabel != null) {
                    doneButton.setText(doneLabel);
                    doneLabel = null;
                    onResend();
                    break;
                }
                String otp = otpInput.getText().toString();
                // Input longer than six characters is submitted whole.
                if (otp.length() >= 6)
                    onOtpSubmit(otp);
                else
                    ToastUtils.showToast(context, R.string.code_invalid_format);
                break;
            case R.id.tv_resend:
                onResend();
                break;
            default:
                break;
        }
    }

    public abstract void onResend();

    public abstract void onCancel();

    public abstract void onOtpSubmit(String otp);

    /**
     * Boxes are cleared first, then filled from the start; e.g. "12a" fills boxes 1 to 3 with '1',
     * '2' and 'a'. Lengths 0 or above 6 match no case and leave all boxes blank.
     */
    private void updateCodeViews(String s) {
        clearCodeViews();
        switch (s.length()) {
            case 1:
                char char0 = s.charAt(0);
                code1View.setText(String.valueOf(char0));
                break;
            case 2:
                code1View.setText(String.valueOf(s.charAt(0)));
                code2View.setText(String.valueOf(s.charAt(1)));
                break;
            case 3:
                code1View.setText(String.valueOf(s.charAt(0)));
                code2View.setText(String.valueOf(s.charAt(1)));
                code3View.setText(String.valueOf(s.charAt(2)));
                break;
            case 4:
                code1View.setText(String.valueOf(s.charAt(0)));
                code2View.setText(String.valueOf(s.charAt(1)));
                code3View.setText(String.valueOf(s.charAt(2)));
                code4View.setText(String.valueOf(s.charAt(3)));
                break;
            case 5:
                code1View.setText(String.valueOf(s.charAt(0)));
                code2View.setText(String.valueOf(s.charAt(1)));
                code3View.setText(String.valueOf(s.charAt(2)));
                code4View.setText(String.valueOf(s.charAt(3)));
                code5View.setText(String.valueOf(s.charAt(4)));
                break;
            case 6:
                code1View.setText(String.valueOf(s.charAt(0)));
                code2View.setText(String.valueOf(s.charAt(1)));
                code3View.setText(String.valueOf(s.charAt(2)));
                code4View.setText(String.valueOf(s.charAt(3)));
                code5View.setText(String.valueOf(s.charAt(4)));
                code6View.setText(String.valueOf(s.charAt(5)));
                break;
        }
    }

    public void startCountdown() {
        // 180 s with 1 s ticks. CountDownTimer ticks once right at start, so the first text shows
        // remainingSeconds before the first decrement. setRemainingSeconds changes the shown
        // number, not the timer length. A running countdown is cancelled first.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(180000L, 1000L) {
            public void onTick(long millisUntilFinished) {
                // Each tick hides the resend link, so restarting the countdown hides it again.
                resendView.setVisibility(View.GONE);
                // The clamp keeps the shown value at 0. After setRemainingSeconds(60), the text
                // shows 60 down to 0 and then stays at 0 until the 180 s timer ends.
                if(remainingSeconds < 0){
                    remainingSeconds = 0;
                }
                if(resultView != null)
                    resultView.setText(String.format(context.getResources().getString(R.string.text_dialog_otp_avno_result),String.valueOf(remainingSeconds)));
                remainingSeconds--;
            }

            public void onFinish() {
                // The resend link appears only when both views were found.
                if(resultView != null && resendView != null) {
                    resultView.setText(context.getResources().getString(R.string.text_dialog_otp_avno_no_result));
                    resendView.setVisibility(View.VISIBLE);
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Empty or null message falls back to the default wrong-code text.
     */
    public void showError(String message) {
        if (context == null)
            return;
        if (contentView != null) {
            if (TextUtils.isEmpty(message))
                contentView.setText(context.getResources().getString(R.string.buy_package_wrong_otp_avno));
            else
                contentView.setText(message);
        }
    }

    public void showResendButton() {
        if (context == null)
            return;
        if (contentView != null && doneButton != null) {
            contentView.setText(context.getResources().getString(R.string.buy_package_wrong_otp_avno));
            // The next click on btnDone resends and restores the previous label.
            if (doneLabel == null)
                doneLabel = doneButton.getText();
            doneButton.setText(context.getResources().getString(R.string.btn_resend_otp));
        }
    }

    public void setRemainingSeconds(int remainingSeconds) {
        this.remainingSeconds = remainingSeconds;
    }

    public void clearInput() {
        // setText fires the watcher, which also redraws the boxes and disables the done button.
        otpInput.setText("");
        clearCodeViews();
    }

    private void bindViews(boolean showResult) {
        titleView = (TextView) findViewById(R.id.tv_title);
        otpInput = findViewById(R.id.edt_otp);
        contentView = findViewById(R.id.tv_content);
        resultView = findViewById(R.id.tv_result);
        resendView = findViewById(R.id.tv_resend);
        code1View = findViewById(R.id.tv_code_1);
        code2View = findViewById(R.id.tv_code_2);
        code3View = findViewById(R.id.tv_code_3);
        code4View = findViewById(R.id.tv_code_4);
        code5View = findViewById(R.id.tv_code_5);
        code6View = findViewById(R.id.tv_code_6);
        doneButton = findViewById(R.id.btnDone);
        cancelView = findViewById(R.id.btnCancel);
        // Listeners are set at construction, so the dialog reacts to input as soon as it is shown.
        doneButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        resendView.setOnClickListener(this);
        setupInputListeners();
        if(showResult) {
            // The countdown starts at construction, not at show, so any delay before show uses up
            // timer time.
            startCountdown();
            resultView.setVisibility(View.VISIBLE);
        }else {
            resultView.setVisibility(View.GONE);
        }
    }

    public void setTitleText(String titleText) {
        if(titleView != null)
            titleView.setText(titleText);
    }
}
