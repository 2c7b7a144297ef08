/*
 * Runs a screen where the user tops up the phone number of the signed-in account with a card code,
 * guarded by a server captcha. onCreate binds the views, wires the listeners in initViews, starts
 * the first captcha fetch and registers for connectivity changes. loadCaptcha and displayCaptcha
 * share two flags: isLoadingCaptcha blocks a second fetch while one is running, and isCaptchaReady
 * gates both the renew button and submission. submitTopUp checks both inputs, sends the card code
 * with the current captcha id, and asks for a new captcha when the request's callback reports
 * completion.
 */
package com.jalrolix.mocha.module.myviettel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.listener.ThrottledClickListener;
import c.g.b.menu.Logger;
import c.g.b.menu.ListUtils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.textfield.TextInputLayout;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.module.topup.model.CaptchaResponse;
import com.jalrolix.mocha.module.topup.api.TopUpService;
import com.jalrolix.mocha.module.search.callback.KeyedCallback;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.ui.tabvideo.listener.InternetChangeListener;
import app.tabvideo.listener.TabVideoEventDispatcher;

public class TopUpActivity extends BaseSlidingFragmentActivity implements InternetChangeListener {

    @BindView(R.id.text_input_card_code)
    TextInputLayout textInputCardCode;
    @BindView(R.id.text_input_captcha)
    TextInputLayout textInputCaptcha;
    @BindView(R.id.loading_captcha)
    View loadingCaptcha;
    @BindView(R.id.iv_captcha)
    ImageView ivCaptcha;
    @BindView(R.id.iv_renew_captcha)
    View ivRenewCaptcha;
    @BindView(R.id.button_submit)
    View btnSubmit;
    @BindView(R.id.button_back)
    View btnBack;
    @BindView(R.id.tv_receiver_number)
    TextView tvReceiverNumber;
    @BindView(R.id.layout_root)
    View viewRoot;

    /**
     * Source of onInternetChanged calls; it is registered in onCreate and removed in onDestroy so
     * that it stops calling into this screen once the screen is destroyed.
     */
    private TabVideoEventDispatcher lifecycleListener;

    private String receiverName = "";
    private String receiverNumber = "";

    /**
     * Latest captcha returned by the server: its image URL is displayed and its id is sent with
     * the top-up. It stays null until the first fetch delivers a result, and onInternetChanged
     * reads null as meaning no captcha has arrived yet.
     */
    private CaptchaResponse captchaResponse;

    /**
     * True once displayCaptcha has settled, whether it shows an image, a blank or a failed load;
     * loadCaptcha sets it back to false while a fetch is running.
     */
    private boolean isCaptchaReady;

    private EditText cardCodeInput;
    private EditText captchaInput;

    private TopUpService presenter;

    /**
     * Set on entry to loadCaptcha and cleared in its onComplete, so a call made during a fetch is
     * dropped rather than queued.
     */
    private boolean isLoadingCaptcha;

    /**
     * With an empty or missing URL it hides the spinner, paints the image white and marks the
     * captcha ready at once. Otherwise Glide loads the image asynchronously and both listener
     * callbacks mark it ready, so a failed image still lets the user renew or submit. Returning
     * false leaves Glide's own handling of the result in place.
     */
    private void displayCaptcha() {
        String captchaUrl = captchaResponse != null ? captchaResponse.getImageUrl() : "";
        if (ivCaptcha != null) ivCaptcha.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(captchaUrl)) {
            if (loadingCaptcha != null) loadingCaptcha.setVisibility(View.GONE);
            if (ivCaptcha != null) ivCaptcha.setImageResource(R.color.white);
            isCaptchaReady = true;
        } else {
            if (loadingCaptcha != null) loadingCaptcha.setVisibility(View.VISIBLE);
            String capturedUrl = captchaUrl;
            ImageBusiness.loadImageWithListener(ivCaptcha, captchaUrl, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    Logger.log("TopUpActivity", "onLoadFailed displayCaptcha: " + capturedUrl);
                    if (loadingCaptcha != null) loadingCaptcha.setVisibility(View.GONE);
                    isCaptchaReady = true;
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    Logger.log("TopUpActivity", "onResourceReady displayCaptcha: " + capturedUrl);
                    if (loadingCaptcha != null) loadingCaptcha.setVisibility(View.GONE);
                    isCaptchaReady = true;
                    return false;
                }
            });
        }
    }

    /**
     * Creates one TopUpService on first use and reuses it for both the captcha and the top-up
     * calls.
     */
    private TopUpService getPresenter() {
        if (presenter == null) {
            presenter = new TopUpService();
        }
        return presenter;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // receiverName gets the localized word for "you" only when a number exists, so the label
        // shows the formatted number followed by that word in parentheses.
        receiverNumber = ApplicationController.getInstance().getAccountManager().getPhoneNumber();
        if (ListUtils.isNotEmpty(receiverNumber)) receiverName = getString(R.string.you);
        if (viewRoot != null) KeyboardHelper.setupHideKeyboard(viewRoot, this);
        if (tvReceiverNumber != null)
            tvReceiverNumber.setText(getString(R.string.receiver_number, formatReceiver(receiverName, receiverNumber)));
        if (textInputCardCode != null) cardCodeInput = textInputCardCode.getEditText();
        if (textInputCaptcha != null) captchaInput = textInputCaptcha.getEditText();
        btnBack.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                finish();
            }
        });
        btnSubmit.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                submitTopUp();
            }
        });
        ivRenewCaptcha.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // Taps are ignored until the previous captcha has finished displaying, so repeated
                // taps cannot restart a load that is still running.
                if (isCaptchaReady) loadCaptcha();
            }
        });
        if (captchaInput != null) {
            captchaInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        hideKeyboard(captchaInput);
                        submitTopUp();
                    }
                    // Returning false leaves the keyboard's default handling of the action in
                    // place.
                    return false;
                }
            });
        }
    }

    private void loadCaptcha() {
        if (isLoadingCaptcha) return;
        isLoadingCaptcha = true;
        // The old image is blanked and hidden during the fetch so that a stale captcha is not
        // shown as the current one.
        isCaptchaReady = false;
        if (loadingCaptcha != null) loadingCaptcha.setVisibility(View.VISIBLE);
        if (ivCaptcha != null) ivCaptcha.setVisibility(View.INVISIBLE);
        if (ivCaptcha != null) ivCaptcha.setImageResource(R.color.white);
        // onKeyedResult only stores the response. onComplete clears the flag and displays whatever
        // captchaResponse holds by then. If no new response arrived, that is the previous captcha.
        getPresenter().getCaptcha(new KeyedCallback<CaptchaResponse>() {
            @Override
            public void onComplete() {
                isLoadingCaptcha = false;
                displayCaptcha();
            }

            @Override
            public void onKeyedResult(String s, CaptchaResponse captchaResponse) throws Exception {
                TopUpActivity.this.captchaResponse = captchaResponse;
            }

            @Override
            public void onError(String s) {

            }
        });
    }

    /**
     * Checks run in order: an empty card code is reported first, then an empty captcha, each with
     * a toast and focus on that field. If both are filled but the captcha is not ready or is null,
     * the method returns without any feedback.
     */
    private void submitTopUp() {
        String cardCode = getTrimmedText(cardCodeInput);
        String captcha = getTrimmedText(captchaInput);

        if (TextUtils.isEmpty(cardCode)) {
            showToastRes(R.string.msg_enter_pincode);
            focusInput(cardCodeInput);
        } else if (TextUtils.isEmpty(captcha)) {
            showToastRes(R.string.msg_enter_captcha);
            focusInput(captchaInput);
        } else if (isCaptchaReady && captchaResponse != null) {
            // The dialog opened here is dismissed in either onKeyedResult or onError.
            showLoadingWithRes("", R.string.processing);
            getPresenter().topUp(cardCode, captcha, captchaResponse.getCaptchaId(), receiverNumber, new KeyedCallback<Boolean>() {
                @Override
                public void onComplete() {
                    // Requests a fresh captcha once the callback reports completion, whatever the
                    // outcome.
                    loadCaptcha();
                }

                @Override
                public void onKeyedResult(String s, Boolean success) throws Exception {
                    // Only a successful top-up clears both fields; the server message s is shown
                    // in either case.
                    if (success) {
                        if (captchaInput != null) captchaInput.setText("");
                        if (cardCodeInput != null) cardCodeInput.setText("");
                    }
                    dismissLoadingDialog();
                    showToast(s);
                }

                @Override
                public void onError(String s) {
                    showToast(s);
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * An empty number gives "" whatever the name is; an empty name gives only the formatted
     * number; otherwise the name follows in parentheses, e.g. name "You" gives the formatted
     * number plus " (You)".
     */
    private String formatReceiver(String name, String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        } else if (TextUtils.isEmpty(name)) {
            return TextHelper.formatPhoneNumber(number);
        } else {
            return (TextHelper.formatPhoneNumber(number) + " (" + name + ")").trim();
        }
    }

    @Override
    public void onInternetChanged() {
        // Acts only while connected: with no captcha yet it fetches one, and with a captcha that
        // has not finished displaying it retries the display.
        if (NetworkUtils.isConnected(this)) {
            if (captchaResponse == null)
                loadCaptcha();
            else if (!isCaptchaReady)
                displayCaptcha();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 4 with RESULT_OK carries a scanned code in the "RESULT_SCAN_QR" extra,
        // which fills the card code field; an empty code is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 4) {
            if (intent != null) {
                String code = intent.getStringExtra("RESULT_SCAN_QR");
                if (ListUtils.isNotEmpty(code) && cardCodeInput != null) cardCodeInput.setText(code);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up_mvt);
        // Binding must come before initViews, which reads the bound fields and sets listeners on
        // them.
        ButterKnife.bind(this);

        initViews();

        loadCaptcha();

        lifecycleListener = ApplicationController.getInstance().getTabVideoEventDispatcher();
        if (lifecycleListener != null) lifecycleListener.addListener(this);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (captchaInput != null) {
                    KeyboardHelper.showKeyboard(TopUpActivity.this, cardCodeInput);
                }
            }
        }, 300L);
    }

    @Override
    protected void onDestroy() {

        // Unregisters before super.onDestroy so the dispatcher drops this listener before the
        // activity is torn down.
        if (lifecycleListener != null) lifecycleListener.removeListener(this);

        super.onDestroy();
    }

    private void hideKeyboard(EditText editText) {
        // Skips the keyboard call once the activity is finishing.
        if (!isFinishing()) {
            KeyboardHelper.hideKeyboard(editText, this);
        }
    }

    /**
     * A null EditText gives "", so submitTopUp treats a missing field as empty.
     */
    private String getTrimmedText(EditText editText) {
        return editText != null ? editText.getText().toString().trim() : "";
    }

    private void focusInput(EditText editText) {
        if (editText != null) editText.requestFocus();
    }
}
