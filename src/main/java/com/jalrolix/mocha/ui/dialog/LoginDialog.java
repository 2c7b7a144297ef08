package com.jalrolix.mocha.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.natcom.superapp.R;

/**
 * Asks a guest for a phone number and the code sent to it. The listener logs in with them; the
 * dialog stays open until the screen closes it (so a wrong code can be typed again).
 */
public class LoginDialog extends Dialog {
    private LoginListener loginListener;

    public interface LoginListener {
        void onLogin(String user, String password);
    }

    public LoginDialog(BaseSlidingFragmentActivity activity, boolean cancelable) {
        super(activity);
        setCancelable(cancelable);
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login);
        final EditText numberInput = findViewById(R.id.et_login_number);
        final EditText codeInput = findViewById(R.id.et_login_code);
        findViewById(R.id.btn_login_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_login).setOnClickListener(v -> {
            String number = numberInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            if (TextUtils.isEmpty(number)) {
                numberInput.setError(getContext().getString(R.string.phone_number_invalid));
            } else if (TextUtils.isEmpty(code)) {
                codeInput.setError(getContext().getString(R.string.code_invalid_format));
            } else if (loginListener != null) {
                loginListener.onLogin(number, code);
            }
        });
    }
}
