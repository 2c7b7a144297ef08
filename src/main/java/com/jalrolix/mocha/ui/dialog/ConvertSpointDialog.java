/*
 * Asks the user how many points to convert. The amount is either typed into the input field or
 * filled in with the whole balance by a convert-all check box. Chained setters store the title,
 * top message and button texts for onCreate, which finds the views, applies the texts, focuses the
 * field with the keyboard shown and then wires the listeners. Typing keeps the positive button
 * enabled only for non-empty input and clears the check box. A positive click checks the amount
 * against zero and against the balance from SpointManager before passing the trimmed text to the
 * callback.
 */
package com.jalrolix.mocha.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.SpointManager;
import c.g.b.menu.Logger;

public class ConvertSpointDialog extends Dialog implements View.OnClickListener, TextWatcher {
    protected EditText inputField;
    private TextView titleView;
    private TextView topMessageView;
    private BaseSlidingFragmentActivity activity;
    private CheckBox convertAllCheckBox;
    protected Button negativeButton;
    protected Button positiveButton;
    private String title;
    private String topMessage;
    private String negativeText;
    private String positiveText;
    private DismissListener dismissListener;
    private ResultCallback<String> negativeListener;
    private ResultCallback2<String> positiveListener;
    /**
     * Never changed from true in this class, so the negative click and any positive click that
     * passes the checks end in dismiss.
     */
    private boolean dismissOnClick = true;

    /**
     * No style is passed, so the default dialog theme applies.
     */
    public ConvertSpointDialog(BaseSlidingFragmentActivity activity, boolean cancelable) {
        super(activity);
        this.activity = activity;
        setCancelable(cancelable);
    }

    /**
     * Empty or null input disables the positive button and greys its text; anything else enables
     * it. Only emptiness is tested, so text such as "0" still enables the button and is turned
     * away later in onClick.
     */
    private void updatePositiveButton(String input){
        if(TextUtils.isEmpty(input)){
            positiveButton.setEnabled(false);
            positiveButton.setTextColor(ContextCompat.getColor(activity, R.color.text_disable));
        }else{
            positiveButton.setEnabled(true);
            positiveButton.setTextColor(ContextCompat.getColor(activity, R.color.bg_mocha));
        }
    }

    private void setClickListeners() {
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        inputField.addTextChangedListener(this);
        convertAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    // The text watcher is removed while the balance is written in, because
                    // onTextChanged would otherwise uncheck the box that was just checked; it is
                    // added back afterwards. Unchecking does nothing here, so the field keeps the
                    // balance that was filled in.
                    inputField.removeTextChangedListener(ConvertSpointDialog.this);
                    String spointStr = SpointManager.getInstance(ApplicationController.getInstance()).getSpoint();
                    inputField.setText(spointStr);
                    // Puts the cursor after the inserted balance.
                    inputField.setSelection(spointStr.length());
                    updatePositiveButton(spointStr);
                    inputField.addTextChangedListener(ConvertSpointDialog.this);
                }
            }
        });

    }

    public ConvertSpointDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConvertSpointDialog setTopMessage(String message) {
        this.topMessage = message;
        return this;
    }

    public ConvertSpointDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public ConvertSpointDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    @Override
    public void dismiss() {
        Logger.log("DialogConvertSpointToVtPlus", "dismiss");
        // The keyboard is hidden before the window closes, with the input field passed as the view
        // it belongs to.
        KeyboardHelper.hideKeyboard(inputField, activity);
        super.dismiss();
        if (dismissListener != null)
            dismissListener.onDismiss();
    }

    public ConvertSpointDialog setPositiveListener(ResultCallback2<String> positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_negative:
                if (negativeListener != null) {
                    // The negative callback always receives null.
                    negativeListener.onResult(null);
                }
                break;

            case R.id.dialog_button_positive:
                String input = inputField.getText().toString().trim();
                // The trimmed text is parsed as an int, and the button stays disabled while the
                // trimmed text is empty. A zero amount shows a toast and returns early, skipping
                // both the callback and dismiss, so the user can edit the amount.
                int spoint = Integer.valueOf(input);
                //check condition spoint convert
                if(spoint == 0){
                    activity.showToastRes(R.string.accumulate_must_greater_zero);
                    return;
                }
                // The balance is read again at click time and parsed the same way. Example: with a
                // balance of "50", typing 80 gives 80 > 50, the not-enough toast appears and the
                // dialog stays open; typing 30 passes both checks and the callback receives "30".
                int spointHas = Integer.valueOf(SpointManager.getInstance(ApplicationController.getInstance()).getSpoint());
                if(spoint > spointHas){
                    activity.showToastRes(R.string.accumulate_not_enought_spoint);
                    return;
                }
                if (positiveListener != null) {
                    positiveListener.onResult(input);
                }
                break;

            default:
                break;
        }
        if (dismissOnClick) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_convert_spoint_to_vtplus);
        findViews();
        bindViews();
        setClickListeners();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {


        // The text is trimmed before the test, so input made only of spaces counts as empty. Any
        // edit unchecks convert-all, since the field may no longer hold the full balance; the
        // check box listener ignores the unchecked state.
        String updatedStr = charSequence.toString().trim();
        updatePositiveButton(updatedStr);
        convertAllCheckBox.setChecked(false);

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    private void findViews() {
        titleView = findViewById(R.id.dialog_title);
        inputField = findViewById(R.id.dialog_input);
        convertAllCheckBox = findViewById(R.id.cb_convert_all);
        topMessageView = findViewById(R.id.dialog_message_top);
        negativeButton = findViewById(R.id.dialog_button_negative);
        positiveButton = findViewById(R.id.dialog_button_positive);
    }

    private void bindViews() {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (TextUtils.isEmpty(topMessage)) {
            topMessageView.setVisibility(View.GONE);
        } else {
            topMessageView.setText(topMessage);
        }

        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeText);
        }
        if (TextUtils.isEmpty(positiveText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveText);
        }

        // Focuses the field and opens the keyboard, then passes an empty string so the positive
        // button starts disabled whatever the field holds. The text watcher is attached only after
        // this, in setClickListeners.
        inputField.requestFocus();
        KeyboardHelper.showKeyboard(activity, inputField);
        updatePositiveButton("");
    }
}
