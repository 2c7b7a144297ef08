package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.fragment.login.LoginFragment;
import com.jalrolix.mocha.fragment.login.RegisterFragment;
import com.jalrolix.mocha.fragment.setting.EditProfileFragment;

/**
 * Login by phone number: RegisterFragment asks for the number and requests the OTP, then
 * LoginFragment checks the code. With an account already signed in the home screen opens at once,
 * so this is the first screen only while no account is active.
 */
public class LoginActivity extends BaseSlidingFragmentActivity implements
        RegisterFragment.RegisterResultListener, LoginFragment.OnLoginLintener {

    private ApplicationController app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ApplicationController) getApplicationContext();
        if (app.getAccountManager().isLoggedIn()) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_login);
        if (savedInstanceState == null) {
            String position = getIntent().getStringExtra("POSITION");
            // The region the number was last entered in; on a first start the screen's own default.
            UserInfo2 account = app.getAccountManager().getCurrentAccount();
            String region = account == null || TextUtils.isEmpty(account.getRegionCode()) ? null : account.getRegionCode();
            replaceFragment(RegisterFragment.newInstance(app.getAccountManager().getPhoneNumber(),
                    region, position), R.id.fragment_container, false, false);
        }
    }

    /**
     * The OTP was sent: the code screen follows, and back returns to the number.
     */
    @Override
    public void onRegisterResult(String numberJid, String countryCode, int responseCode) {
        replaceFragment(LoginFragment.newInstance(numberJid, countryCode, responseCode),
                R.id.fragment_container, true, false);
    }

    /**
     * The account is signed in: its data loads, and a new account (with no name yet) fills in its
     * profile first, which then goes home.
     */
    @Override
    public void onLoginSuccess() {
        dismissLoadingDialog();
        app.getAccountManager().setLoginRequired(false);
        app.startLoadDataAfterLogin();
        UserInfo2 userInfo = app.getAccountManager().getUserInfo();
        if (userInfo == null || TextUtils.isEmpty(userInfo.getName())) {
            Intent intent = new Intent(this, EditProfileFragment.class);
            intent.putExtra(LoginActivity.class.getSimpleName(), true);
            startActivity(intent);
            finish();
        } else {
            openHome();
        }
    }

    /**
     * The Facebook avatar was saved while signing in: it becomes the account's avatar.
     */
    public void onFacebookAvatarSaved(String path) {
        if (!TextUtils.isEmpty(path)) app.getAccountManager().updateAvatar(path);
    }

    private void openHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
