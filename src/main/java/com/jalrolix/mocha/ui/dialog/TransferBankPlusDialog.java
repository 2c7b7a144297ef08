/*
 * Full-screen dialog for sending or requesting money with a contact, in pay or claim mode. Callers
 * set the receiver's number and name, the confirm callback and the dismiss listener through
 * chained setters before showing, since onCreate reads them when it binds the views, fills in the
 * friend's name and avatar, and attaches listeners. The amount field formats itself as the user
 * types. Send builds a TransferRequest only when the amount is positive and a description is
 * given.
 */
package com.jalrolix.mocha.ui.dialog;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.TransferRequest;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import c.g.b.menu.Logger;

public class TransferBankPlusDialog extends Dialog implements View.OnClickListener, TextWatcher {

    private final static String TAG = TransferBankPlusDialog.class.getSimpleName();

    private TextView cancelView;
    private ImageView sendView;
    private TextView payTab, claimTab;
    private CircleImageView friendAvatarView;

    private TextView friendNameView;
    private EditText amountInput;
    private EditText descInput;
    private TextView guideView;
    private TextView receivedTextView;

    private BaseSlidingFragmentActivity activity;
    private ResultCallback<String> cancelCallback;
    private ResultCallback2<TransferRequest> confirmCallback;
    private DismissListener dismissListener;
    private String receiverNumber, receiverName;
    private Resources res;
    // 1 = pay, 2 = claim
    private int transferMode = 1;

    /**
     * The dialog always opens in pay mode; updateTabs, reached from onCreate, styles the tabs to
     * match.
     */
    public TransferBankPlusDialog(BaseSlidingFragmentActivity activity, boolean isCancelable) {
        super(activity, R.style.DialogFullscreen);
        this.activity = activity;
        this.transferMode = 1;
        res = activity.getResources();
        setCancelable(isCancelable);
    }

    /**
     * Looks up every view of the inflated layout; must run before populateFriend and setListeners,
     * which use these fields.
     */
    private void bindViews() {
        View rootView = findViewById(R.id.transfer_bplus_parent);
        cancelView = (TextView) findViewById(R.id.transfer_bplus_cancel);
        sendView = (ImageView) findViewById(R.id.transfer_bplus_send);
        payTab = (TextView) findViewById(R.id.transfer_bplus_tab_pay);
        claimTab = (TextView) findViewById(R.id.transfer_bplus_tab_claim);
        friendAvatarView = (CircleImageView) findViewById(R.id.transfer_bplus_friend_avatar);
        friendNameView = (TextView) findViewById(R.id.transfer_bplus_friend_name);
        amountInput = (EditText) findViewById(R.id.transfer_bplus_input_amount);
        descInput = (EditText) findViewById(R.id.transfer_bplus_input_desc);
        guideView = (TextView) findViewById(R.id.transfer_bplus_text_guide);
        receivedTextView = (TextView) findViewById(R.id.transfer_bplus_received_text);

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardHelper.hideKeyboard(activity);
                // Returning false leaves the touch unconsumed, so it still reaches normal handling
                // after the keyboard is hidden.
                return false;
            }
        });
    }

    private void setListeners() {
        cancelView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        payTab.setOnClickListener(this);
        claimTab.setOnClickListener(this);
        amountInput.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // setText below would call this watcher again; removing it first prevents that, and it is
        // added back at the end.
        amountInput.removeTextChangedListener(this);
        try {
            String chain = s.toString().trim();
            int cursor = amountInput.getSelectionStart();
            // The cursor comes from the untrimmed text while both lengths are measured after
            // trimming.
            int oldLenght = chain.length();
            String temp = TextHelper.formatAmount(chain);
            amountInput.setText(temp);
            int newLength = amountInput.getText().length();
            // Shifts the cursor by the characters formatting added or removed. For example, if
            // formatting turns 4 characters into 5 and the cursor was at 4, it moves to 5.
            cursor = cursor + (newLength - oldLenght);
            // A cursor of 0 or past the end falls to the else branch, which puts it just before
            // the last character.
            if (cursor > 0 && cursor <= newLength) {
                amountInput.setSelection(cursor);
            } else {
                amountInput.setSelection(newLength - 1);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        }
        // Outside the try, so the watcher is added back even after an exception.
        amountInput.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public TransferBankPlusDialog setReceiverName(String receiverName) {
        this.receiverName = receiverName;
        return this;
    }

    @Override
    public void dismiss() {
        Logger.log("DialogTransferBankPlus", "dismiss");
        // Hides the keyboard for both inputs and the activity before closing, then tells the
        // dismiss listener.
        KeyboardHelper.hideKeyboard(amountInput, activity);
        KeyboardHelper.hideKeyboard(descInput, activity);
        KeyboardHelper.hideKeyboard(activity);
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Tab taps only switch transferMode and restyle; nothing is sent until Send is pressed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transfer_bplus_cancel:
                if (cancelCallback != null) {
                    cancelCallback.onResult(null);
                }
                dismiss();
                break;
            case R.id.transfer_bplus_send:
                if (confirmCallback != null) {
                    String amountInput = this.amountInput.getText().toString().trim();
                    // The input carries thousands separators; unparsable input counts as 0 and fails below.
                    long totalValue = TextHelper.parseMoney(amountInput, 0L);
                    String description = descInput.getText().toString().trim();

                    // Both checks must pass; otherwise a toast is shown and the dialog stays open
                    // for correction.
                    if (totalValue > 0 && !TextUtils.isEmpty(description)) {
                        long sysTime = TimeHelper.getCurrentTime();
                        // The current time serves as the request id, so two sends in the same
                        // clock tick get the same id.
                        String requestId = String.valueOf(sysTime);
                        // Passes both the parsed number and the amount text as typed, still
                        // carrying its formatting.
                        TransferRequest request = new TransferRequest(receiverNumber, receiverName, totalValue, amountInput, description, requestId, transferMode);
                        confirmCallback.onResult(request);
                        dismiss();
                    } else {
                        activity.showToastRes(R.string.bplus_input_valid);
                    }
                } else {
                    dismiss();
                }
                break;
            case R.id.transfer_bplus_tab_pay:
                transferMode = 1;
                updateTabs();
                break;
            case R.id.transfer_bplus_tab_claim:
                transferMode = 2;
                updateTabs();
                break;
        }
    }

    /**
     * Order matters: views are bound before populateFriend fills them, and listeners are added
     * last, so the amount watcher is not yet attached while the dialog is being set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_transfer_bank_plus);

        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        bindViews();
        populateFriend();
        setListeners();
    }

    /**
     * Mode 1 highlights the pay tab and shows pay hints and guide text; any other value shows the
     * claim set.
     */
    private void updateTabs() {
        if (transferMode == 1) {
            payTab.setTextColor(ContextCompat.getColor(activity, R.color.bg_mocha));
            claimTab.setTextColor(ContextCompat.getColor(activity, R.color.text_ab_desc));
            descInput.setHint(res.getString(R.string.bplus_hint_desc_pay));
            guideView.setText(res.getString(R.string.bplus_guide_pay));
            receivedTextView.setText(res.getString(R.string.bplus_receiver_pay));
        } else {
            payTab.setTextColor(ContextCompat.getColor(activity, R.color.text_ab_desc));
            claimTab.setTextColor(ContextCompat.getColor(activity, R.color.bg_mocha));
            descInput.setHint(res.getString(R.string.bplus_hint_desc_claim));
            guideView.setText(res.getString(R.string.bplus_guide_claim));
            receivedTextView.setText(res.getString(R.string.bplus_receiver_claim));
        }
    }

    public TransferBankPlusDialog setReceiverNumber(String receiverNumber) {
        this.receiverNumber = receiverNumber;
        return this;
    }

    public TransferBankPlusDialog setConfirmCallback(ResultCallback2<TransferRequest> callback) {
        this.confirmCallback = callback;
        return this;
    }

    public TransferBankPlusDialog setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    /**
     * Needs receiverName and receiverNumber set before the dialog is shown; otherwise null is
     * shown and looked up.
     */
    private void populateFriend() {
        friendNameView.setText(receiverName);
        ApplicationController app = (ApplicationController) activity.getApplicationContext();
        // The dimension is truncated to whole pixels for the avatar loader.
        int avatarSize = (int) app.getResources().getDimension(R.dimen.avatar_small_size);

        // A number found in the phone book gets that contact's avatar; an unknown number gets an
        // avatar built from the number itself.
        Contact contact = app.getPhoneBook().findContact(receiverNumber);
        if (contact != null) {
            app.getAvatarLoader().setThreadMemberAvatar(friendAvatarView, null, contact, avatarSize);
        } else {
            app.getAvatarLoader().setUnknownNumberAvatar(friendAvatarView, null, receiverNumber, avatarSize);
        }
        updateTabs();
    }
}
