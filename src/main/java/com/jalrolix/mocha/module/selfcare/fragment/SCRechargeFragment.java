/*
 * Lets the user top up a phone number with a recharge card serial. The phone field is filled with
 * the account's own number, and the serial field can be filled from a QRScanEvent argument. While
 * the fragment is started, sticky EventBus events fill it as well: a ScanContent sets the phone,
 * and a QRScanEvent sets the serial after its content has been parsed. submitRecharge checks both
 * fields and sends the top-up. It shows the result in a dialog and, on success, posts an IntHolder
 * and leaves the screen.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import com.jalrolix.mocha.helper.KeyboardHelper;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import c.g.b.menu.Logger;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.selfcare.listener.IntHolder;
import com.jalrolix.mocha.module.selfcare.listener.QRScanEvent;
import com.jalrolix.mocha.module.selfcare.listener.ScanContent;
import com.jalrolix.mocha.module.selfcare.request.SelfCareApi;
import com.jalrolix.mocha.module.selfcare.util.SelfCareUtils;
import com.jalrolix.mocha.ui.dialog.RechargeSuccessDialog;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SCRechargeFragment extends BaseKeengFragment implements View.OnClickListener {

    private ImageView backButton;
    private EditText phoneEdit;
    private EditText seriesEdit;
    private ImageView qrButton;
    private ImageView contactButton;
    private TextView submitButton;
    /**
     * Serial taken from the QRScanEvent argument; it is used only to fill the serial field.
     */
    private String serial = "";

    public SCRechargeFragment() {
        // Required empty public constructor
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sc_recharge;
    }

    @Override
    public String createTag() {
        return "SCRechargeFragment";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            activity.onBackPressed();
        } else if(id == R.id.btnSubmit) {
            submitRecharge();
        }
    }

    public static SCRechargeFragment newInstance() {
        return new SCRechargeFragment();
    }

    /**
     * Builds and shows a dialog for either outcome; its close listener only dismisses it.
     */
    private void showResultDialog(boolean isSuccessful) {
        RechargeSuccessDialog rechargeSuccessDialog = new RechargeSuccessDialog(getContext());
        rechargeSuccessDialog.show();

        if (isSuccessful) {
            rechargeSuccessDialog.setTitleText(getString(R.string.sc_success));
            rechargeSuccessDialog.setMessageText(getString(R.string.sc_recharge_success));
            rechargeSuccessDialog.setStatusImage(R.drawable.ic_recharge_success);
        } else {
            rechargeSuccessDialog.setTitleText(getString(R.string.sc_something_wrong));
            rechargeSuccessDialog.setMessageText(getString(R.string.sc_recharge_fail));
            rechargeSuccessDialog.setStatusImage(R.drawable.ic_recharge_error);
        }

        rechargeSuccessDialog.setCloseListener(new RechargeSuccessDialog.OnCloseListener() {
            @Override
            public void onClose() {
                rechargeSuccessDialog.dismiss();
            }
        });
    }

    private void submitRecharge() {
        KeyboardHelper.hideKeyboard(activity);
        // The number is formatted with its code before validation. The empty checks below use the
        // formatted value, not the raw text.
        String phone = SelfCareUtils.formatPhoneNumberWithCode(phoneEdit.getText().toString());
        String series = seriesEdit.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            activity.showToastRes(R.string.sc_valid_recharge_phone_input);
            return;
        }

        if (TextUtils.isEmpty(series)) {
            activity.showToastRes(R.string.sc_valid_recharge_card_input);
            return;
        }

        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(series)) {
            new SelfCareApi(activity).topUp(phone, series, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getView() == null) return;
                    try {
                        // A reply counts as successful only when its JSON errorCode is 200. A
                        // missing code becomes -1 and fails, and text that cannot be parsed lands
                        // in the catch block and shows the failure dialog.
                        JSONObject object = new JSONObject(response);
                        int errorCode = object.optInt("errorCode", -1);
                        String message = object.optString("message");
                        if (errorCode == 200) {
                            showResultDialog(true);
                            // On success the result dialog is shown, an IntHolder(4) is posted,
                            // and the screen is left, in that order.
                            EventBus.getDefault().post(new IntHolder(4));
                            activity.onBackPressed();
                        } else {
                            showResultDialog(false);
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "Exception", e);
                        showResultDialog(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors show only a generic toast, not the result dialog.
                    activity.showToastRes(R.string.e601_error_but_undefined);
                }
            });
        }
    }

    /**
     * A QRScanEvent passed as "DATA" fills the serial field. The phone field is always prefilled
     * with the account's own number.
     */
    private void initData() {
        Bundle bundle = getArguments();
        Serializable data = bundle.getSerializable("DATA");
        if (data != null) {
            if (data instanceof QRScanEvent) {
                serial = ((QRScanEvent) data).getContent();
                if (!TextUtils.isEmpty(serial)) {
                    seriesEdit.setText(serial);
                }
            }
        }
        String  phoneNumber = SelfCareUtils.formatPhoneNumber(ApplicationController.getInstance().getAccountManager().getJidNumber());
        phoneEdit.setText(phoneNumber);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(view);
        initData();
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view) {
        seriesEdit = view.findViewById(R.id.edt_series);
        phoneEdit = view.findViewById(R.id.edt_phone);
        submitButton = view.findViewById(R.id.btnSubmit);
        backButton = view.findViewById(R.id.btnBack);
        qrButton = view.findViewById(R.id.btn_qr);
        contactButton = view.findViewById(R.id.btn_contact);

        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the QR scanner with source 1. Its result comes back here as a sticky
                // QRScanEvent.
                ActivityNavigator.openQRCodeWithSource(activity, 1);
            }
        });

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(activity, ChooseContactActivity.class);
                // Opens the contact chooser with action_type 49.
                intent.putExtra("action_type", 49);
                activity.startIntent(intent, true);
            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The keyboard is hidden only when neither field has focus, so moving from the
                // phone field to the serial field keeps it open.
                if (!hasFocus && !phoneEdit.isFocused() && !seriesEdit.isFocused()) KeyboardHelper.hideKeyboard(activity);
            }
        });

        seriesEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && !phoneEdit.isFocused() && !seriesEdit.isFocused()) KeyboardHelper.hideKeyboard(activity);
            }
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScanContent content) {
        if (content != null) {
            if (!TextUtils.isEmpty(content.getContent())) {
                phoneEdit.setText(SelfCareUtils.formatPhoneNumber(content.getContent()));
            }
            EventBus.getDefault().removeStickyEvent(content);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers any sticky ScanContent or QRScanEvent at once, so results posted
        // while the fragment was stopped still reach the fields. The unregister in onStop balances
        // this call.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(QRScanEvent content) {
        if (content != null) {
            if (!TextUtils.isEmpty(content.getContent())) {
                String cardInfo = content.getContent();
                if (cardInfo.contains("*")) {
                    String[] parts = cardInfo.split("\\*");
                    if (parts.length > 2) {
                        cardInfo = parts[2];
                    }
                    cardInfo = cardInfo.replace("#", "");
                }

                if (cardInfo.contains("%23")) {
                    cardInfo = cardInfo.replace("%23", "");
                }

                seriesEdit.setText(cardInfo);
            }
            // The sticky event is removed even when its content is empty, so the next onStart does
            // not apply it again.
            EventBus.getDefault().removeStickyEvent(content);
        }
    }
}
