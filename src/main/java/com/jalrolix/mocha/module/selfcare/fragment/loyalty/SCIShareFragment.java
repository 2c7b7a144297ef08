/*
 * Collects an amount and a recipient phone number, enables submit only while both are valid, and
 * asks for confirmation before calling SelfCareApi.genIshareOtp. A "0" error code opens an
 * OtpIshareDialog whose ShareOtpListener passes the entered code and the response's transaction id
 * to confirmOtp, which calls confirmIshare. The dialog field links these steps, so confirmOtp
 * works only after OTP generation has succeeded. While started, the fragment takes a sticky
 * ScanContent from EventBus to fill the phone field. Async callbacks stop early once unbinding has
 * nulled btnSubmit.
 */
package com.jalrolix.mocha.module.selfcare.fragment.loyalty;

import com.jalrolix.mocha.helper.KeyboardHelper;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.selfcare.listener.IntHolder;
import com.jalrolix.mocha.module.selfcare.listener.ScanContent;
import com.jalrolix.mocha.module.selfcare.request.SelfCareApi;
import com.jalrolix.mocha.module.selfcare.util.SelfCareUtils;
import com.jalrolix.mocha.ui.dialog.ConfirmNewDialog;
import com.jalrolix.mocha.ui.dialog.OtpIshareDialog;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SCIShareFragment extends BaseKeengFragment {
    /**
     * Set only when genIshareOtp returns code "0"; confirmOtp and ShareOtpListener.onClose
     * dereference it, so they depend on that success having happened first.
     */
    OtpIshareDialog dialog;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroy, which nulls every
     * bound view field.
     */
    Unbinder unbinder;
    @BindView(R.id.btnBack)
    AppCompatImageView btnBack;

    @BindView(R.id.imvBanner)
    RoundedImageView imvBanner;

    @BindView(R.id.view_banner)
    RelativeLayout viewBanner;

    @BindView(R.id.tvSelectTitle)
    AppCompatTextView tvSelectTitle;

    @BindView(R.id.txt_20)
    AppCompatTextView txt20;

    @BindView(R.id.txt_50)
    AppCompatTextView txt50;

    @BindView(R.id.txt_100)
    AppCompatTextView txt100;

    @BindView(R.id.txt_500)
    AppCompatTextView txt500;

    @BindView(R.id.layout_select)
    LinearLayout layoutSelect;

    @BindView(R.id.edt_value)
    EditText edtValue;

    @BindView(R.id.tvPhoneTitle)
    AppCompatTextView tvPhoneTitle;

    @BindView(R.id.edt_phone)
    EditText edtPhone;

    @BindView(R.id.btn_contact)
    ImageView btnContact;

    @BindView(R.id.view_phone)
    LinearLayout viewPhone;

    @BindView(R.id.txt_phone_error)
    AppCompatTextView txtPhoneError;

    @BindView(R.id.tvDescription)
    AppCompatTextView tvDescription;

    @BindView(R.id.nested_scrollview)
    NestedScrollView nestedScrollview;

    @BindView(R.id.btnSubmit)
    AppCompatTextView btnSubmit;

    @BindView(R.id.layout_back)
    RelativeLayout layoutBack;

    @BindView(R.id.tvTitle)
    AppCompatTextView tvTitle;

    /**
     * Arguments are attached as given; nothing in this class reads them.
     */
    public static SCIShareFragment newInstance(Bundle args) {
        SCIShareFragment scMyOfferFragment = new SCIShareFragment();
        scMyOfferFragment.setArguments(args);
        return scMyOfferFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sc_i_share;
    }

    @Override
    public String createTag() {
        return "SCMyShareFragment";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must follow the base inflation because it looks up views inside v; the @BindView
        // fields stay null until this runs.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Submit starts disabled with the processing background; only the two text watchers below
        // can enable it.
        btnSubmit.setEnabled(false);
        btnSubmit.setBackground(activity.getResources().getDrawable(R.drawable.bg_btn_processing));
        edtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On focus loss the keyboard is hidden only if neither edit field is focused at
                // that moment; edtValue's listener below applies the same check.
                if (!b && !edtPhone.isFocused() && !edtValue.isFocused()) {
                    KeyboardHelper.hideKeyboard(SCIShareFragment.this.activity);
                }
            }
        });

        edtValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b && !edtPhone.isFocused() && !edtValue.isFocused()) {
                    KeyboardHelper.hideKeyboard(SCIShareFragment.this.activity);
                }
            }
        });

        edtPhone.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // A valid phone clears the red border and error text, but submit still depends on
                // the amount rule.
                if (SelfCareUtils.isValidPhoneNumber(s.toString())) {
                    viewPhone.setBackgroundResource(R.drawable.bg_sc_gray_stroke_border_2dp);
                    txtPhoneError.setVisibility(View.GONE);
                    // Amount rule: 1 to 3 characters and a parsed value of at most 500. The length
                    // checks short-circuit before parseInt, so empty text is never parsed; "500"
                    // enables, "501" disables, "1000" fails on length.
                    if (edtValue.getText().length() > 0 && edtValue.getText().length() < 4 && Integer.parseInt(edtValue.getText().toString()) <= 500) {
                        btnSubmit.setEnabled(true);
                        btnSubmit.setBackground(activity.getResources().getDrawable(R.drawable.bg_sc_primary));
                    } else {
                        btnSubmit.setEnabled(false);
                        btnSubmit.setBackground(activity.getResources().getDrawable(R.drawable.bg_btn_processing));
                    }
                } else {
                    // An invalid phone shows the red border and error text and disables submit
                    // whatever the amount is.
                    viewPhone.setBackgroundResource(R.drawable.bg_sc_red_stroke_border_2dp);
                    txtPhoneError.setVisibility(View.VISIBLE);
                    btnSubmit.setEnabled(false);
                    btnSubmit.setBackground(activity.getResources().getDrawable(R.drawable.bg_btn_processing));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Re-evaluates the same combined rule from the amount side, because a change in either
        // field can flip the button.
        edtValue.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (SelfCareUtils.isValidPhoneNumber(edtPhone.getText().toString()) && edtValue.getText().length() > 0 && edtValue.getText().length() < 4 && Integer.parseInt(edtValue.getText().toString()) <= 500) {
                    btnSubmit.setEnabled(true);
                    btnSubmit.setBackground(activity.getResources().getDrawable(R.drawable.bg_sc_primary));
                } else {
                    btnSubmit.setEnabled(false);
                    btnSubmit.setBackground(activity.getResources().getDrawable(R.drawable.bg_btn_processing));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * Builds a confirmation whose message formats the amount, then the phone, into
     * sc_are_you_sure_want_to_transfer; only the positive button starts submitTransfer.
     */
    private void showConfirmDialog() {
        ConfirmNewDialog confirmDialog = new ConfirmNewDialog(getContext());
        confirmDialog.show();
        confirmDialog.setTitle(getString(R.string.confirm));
        confirmDialog.setMessage(String.format(getString(R.string.sc_are_you_sure_want_to_transfer), edtValue.getText().toString(), edtPhone.getText().toString()));
        confirmDialog.setNegativeText(getString(R.string.cancel));
        confirmDialog.setPositiveText(getString(R.string.ok));
        confirmDialog.setButtonListener(new ConfirmNewDialog.ButtonListener() {
            @Override
            public void onPositiveClick() {
                // submitTransfer reads the fields itself; the dialog is dismissed afterwards.
                submitTransfer();
                confirmDialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                confirmDialog.dismiss();
            }
        });

        // A transparent window background leaves only the dialog's own layout visible.
        confirmDialog.getWindow().

                setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Reads amount and phone, locks submit with the processing label so it cannot be pressed again
     * while the request runs, then calls genIshareOtp.
     */
    private void submitTransfer() {
        KeyboardHelper.hideKeyboard(activity);
        String value = edtValue.getText().toString();
        String phone = edtPhone.getText().toString();
        btnSubmit.setText(activity.getString(R.string.sc_processcing));
        btnSubmit.setBackground(activity.getResources().getDrawable(R.drawable.bg_btn_processing));
        btnSubmit.setEnabled(false);
        new SelfCareApi(activity).genIshareOtp(phone, value, restSCIShare -> {
            // btnSubmit becomes null after unbind in onDestroy; returning here keeps a late
            // response from touching released views.
            if (btnSubmit == null) return;
            if (restSCIShare != null) {
                // Only "0" opens the OTP dialog; any other code shows the server's user message as
                // a failure toast.
                if ("0".equals(restSCIShare.getErrorCode())) {
                    dialog = new OtpIshareDialog(activity);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // The listener keeps this response so its transaction id reaches confirmOtp
                    // when the user submits the code.
                    dialog.setListener(new ShareOtpListener(this, restSCIShare));
                    dialog.show();
                } else {
                    showFailToast(restSCIShare.getUserMsg());
                }
            }
            // The button is restored on every callback, including a null response and a failure.
            btnSubmit.setText(activity.getString(R.string.sc_transfer));
            btnSubmit.setBackground(activity.getResources().getDrawable(R.drawable.bg_sc_primary));
            btnSubmit.setEnabled(true);
            // Posted on every success callback while the screen is open, including a null response.
            EventBus.getDefault().post(new IntHolder(4));
        }, throwable -> {
            // Error callback: restores the button and shows the generic error; no IntHolder event
            // is posted on this path.
            if (btnSubmit == null) return;
            btnSubmit.setText(activity.getString(R.string.sc_transfer));
            btnSubmit.setBackground(activity.getResources().getDrawable(R.drawable.bg_sc_primary));
            btnSubmit.setEnabled(true);
            activity.showToastRes(R.string.e601_error_but_undefined);
        });
    }

    /**
     * Unbinding here nulls every bound view, which is what the btnSubmit null checks in the async
     * callbacks detect.
     */
    @Override
    public void onDestroy() {
        if (unbinder != null)
            unbinder.unbind();
        super.onDestroy();
    }

    /**
     * Dispatches by view id; each of the seven ids is wired through the binding class with a
     * debounced listener.
     */
    @OnClick({R.id.btnBack, R.id.txt_20, R.id.txt_50, R.id.txt_100, R.id.txt_500, R.id.btn_contact, R.id.btnSubmit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                if (activity != null) {
                    activity.onBackPressed();
                }
                break;
            case R.id.txt_20:
                // Setting the text fires the amount watcher, so a preset also re-evaluates submit.
                // The chosen chip gets the filled background and white text, and the other three
                // return to the outlined style; the other preset cases mirror this.
                edtValue.setText("20");
                txt20.setBackgroundResource(R.drawable.bg_sc_orange_conner_2dp);
                txt20.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                txt50.setBackgroundResource(R.drawable.bg_sc_orange_stroke_conner_2dp);
                txt50.setTextColor(ContextCompat.getColor(getContext(), R.color.sc_primary));
                txt100.setBackgroundResource(R.drawable.bg_sc_orange_stroke_conner_2dp);
                txt100.setTextColor(ContextCompat.getColor(getContext(), R.color.sc_primary));
                txt500.setBackgroundResource(R.drawable.bg_sc_orange_stroke_conner_2dp);
                txt500.setTextColor(ContextCompat.getColor(getContext(), R.color.sc_primary));
                break;
            case R.id.txt_50:
                edtValue.setText("50");
                txt20.setBackgroundResource(R.drawable.bg_sc_orange_stroke_conner_2dp);
                txt20.setTextColor(ContextCompat.getColor(getContext(), R.color.sc_primary));
                txt50.setBackgroundResource(R.drawable.bg_sc_orange_conner_2dp);
                txt50.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                txt100.setBackgroundResource(R.drawable.bg_sc_orange_stroke_conner_2dp);
                txt100.setTextColor(ContextCompat.getColor(getContext(), R.color.sc_primary));
                txt500.setBackgroundResource(R.drawable.bg_sc_orange_stroke_conner_2dp);
                txt500.setTextColor(ContextCompat.getColor(getContext(), R.color.sc_primary));
                break;
            case R.id.txt_100:
                edtValue.setText("100");
                txt20.setBackgroundResource(R.drawable.bg_sc_orange_stroke_conner_2dp);
                txt20.setTextColor(ContextCompat.getColor(getContext(), R.color.sc_primary));
                txt50.setBackgroundResource(R.drawable.bg_sc_orange_stroke_conner_2dp);
                txt50.setTextColor(ContextCompat.getColor(getContext(), R.color.sc_primary));
                txt100.setBackgroundResource(R.drawable.bg_sc_orange_conner_2dp);
                txt100.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                txt500.setBackgroundResource(R.drawable.bg_sc_orange_stroke_conner_2dp);
                txt500.setTextColor(ContextCompat.getColor(getContext(), R.color.sc_primary));
                break;
            case R.id.txt_500:
                edtValue.setText("500");
                txt20.setBackgroundResource(R.drawable.bg_sc_orange_stroke_conner_2dp);
                txt20.setTextColor(ContextCompat.getColor(getContext(), R.color.sc_primary));
                txt50.setBackgroundResource(R.drawable.bg_sc_orange_stroke_conner_2dp);
                txt50.setTextColor(ContextCompat.getColor(getContext(), R.color.sc_primary));
                txt100.setBackgroundResource(R.drawable.bg_sc_orange_stroke_conner_2dp);
                txt100.setTextColor(ContextCompat.getColor(getContext(), R.color.sc_primary));
                txt500.setBackgroundResource(R.drawable.bg_sc_orange_conner_2dp);
                txt500.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
            case R.id.btn_contact:
                Intent intent = new Intent(activity, ChooseContactActivity.class);
                intent.putExtra("action_type", 49);
                activity.startIntent(intent, true);
                break;
            case R.id.btnSubmit:
                // Pressing submit only asks for confirmation; the request is sent from the
                // dialog's positive button.
                showConfirmDialog();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart delivers any sticky ScanContent posted while the fragment was
        // stopped; onStop unregisters, so no event arrives while it is not started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(ScanContent scanContent) {
        // Non-empty content replaces the phone text, which runs the phone watcher. The sticky
        // event is removed even when its content is empty, so it is not applied again at the next
        // onStart.
        if (scanContent != null) {
            if (!TextUtils.isEmpty(scanContent.getContent())) {
                edtPhone.setText(scanContent.getContent());
            }
            EventBus.getDefault().removeStickyEvent(scanContent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Confirms the OTP for a transaction; called from ShareOtpListener.onSubmit while the OTP
     * dialog is open.
     */
    final void confirmOtp(String transactionId, String otp) {
        activity.showLoading("", "");
        new SelfCareApi(activity).confirmIshare(transactionId, otp, restSCIShare -> {
            // Loading is dismissed before the btnSubmit check, so it closes even when the view is
            // gone.
            activity.dismissLoadingDialog();
            if (btnSubmit == null) return;
            if (restSCIShare != null) {
                // "0" shows success, posts IntHolder(4) and closes the OTP dialog. "1" shows the
                // message as a plain toast and closes it. Any other code keeps the dialog open and
                // calls showError. A null response only removes the loading dialog.
                if ("0".equals(restSCIShare.getErrorCode())) {
                    showSuccessToast(restSCIShare.getUserMsg());
                    EventBus.getDefault().post(new IntHolder(4));
                    dialog.dismissDialog();
                } else if ("1".equals(restSCIShare.getErrorCode())) {
                    activity.showToast(restSCIShare.getUserMsg());
                    dialog.dismissDialog();
                } else {
                    dialog.showError();
                }
            }

        }, throwable -> {
            // On error the OTP dialog stays open and only the generic toast is shown.
            activity.dismissLoadingDialog();
            activity.showToastRes(R.string.e601_error_but_undefined);
        });
    }
}
