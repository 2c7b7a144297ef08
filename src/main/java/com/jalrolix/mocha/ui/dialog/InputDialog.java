/*
 * A text-entry dialog with an optional title and hint, initial text, and a message shown either
 * above or below the field. It has up to two buttons, each shown only when its label is set.
 * Setters store the configuration. onCreate inflates the layout, binds the views, applies the
 * settings in updateViews and only then attaches listeners, so setting the initial text does not
 * reach onTextChanged. The positive button hands the trimmed input to positiveListener, while the
 * negative button passes null; both close the dialog unless dismissOnClick is false. Each edit
 * updates whether confirm is enabled and enforces maxLength by truncating the text.
 */
package com.jalrolix.mocha.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.helper.KeyboardHelper;
import c.g.b.menu.Logger;

public class InputDialog extends Dialog implements View.OnClickListener,
        TextWatcher {

    protected EditText inputField;
    private ResultCallback<String> negativeListener;
    private ResultCallback2<String> positiveListener;
    private DismissListener dismissListener;
    private String message;
    private String hint;
    private String title;
    private String positiveLabel;
    private String negativeLabel;
    private String initialText;
    private TextView titleView;
    private TextView messageTopView;
    private TextView messageView;
    protected Button negativeButton;
    protected Button positiveButton;
    private boolean dismissOnClick;
    /**
     * Zero or negative means no length limit; onTextChanged checks only for values above 0.
     */
    private int maxLength = -1;
    private int savedCursor;
    /**
     * Starts true; onTextChanged flips it to tell a user edit apart from its own truncating
     * setText.
     */
    private boolean ignoreTextChange;
    private boolean messageOnTop;
    private boolean selectAll;
    private BaseSlidingFragmentActivity activity;
    /**
     * -1 keeps the raw input type chosen from multiLine; any other value replaces it in
     * updateViews.
     */
    private int inputType = -1;
    private boolean checkChanged = false;
    private boolean multiLine = false;

    public InputDialog(BaseSlidingFragmentActivity activity,
                       boolean cancelable) {
        super(activity, R.style.DialogFullscreen);
        this.dismissOnClick = true;
        this.ignoreTextChange = true;
        this.messageOnTop = false;
        this.selectAll = false;
        this.activity = activity;
        setCancelable(cancelable);
    }

    /**
     * Caller passes trimmed text. With checkChanged off, confirm is always enabled. With it on,
     * empty text disables confirm; without initialText any non-empty text enables it; otherwise
     * only text equal to initialText disables it. Example: initialText "Anna", input "Anna " trims
     * to "Anna" and stays disabled.
     */
    private void updateConfirmEnabled(String s) {
        if (checkChanged) {
            if (TextUtils.isEmpty(s)) {
                positiveButton.setEnabled(false);
            } else if (TextUtils.isEmpty(initialText)) {
                positiveButton.setEnabled(true);
            } else {
                if (s.equals(initialText)) {
                    positiveButton.setEnabled(false);
                } else {
                    positiveButton.setEnabled(true);
                }
            }
        } else {
            positiveButton.setEnabled(true);
        }
    }

    /**
     * Set the title text
     */
    public InputDialog setTitleText(String title) {
        this.title = title;
        return this;
    }

    /**
     * Turns on the empty/unchanged checks in updateConfirmEnabled.
     */
    public InputDialog setCheckChanged(boolean b) {
        this.checkChanged = b;
        return this;
    }

    /**
     * True shows the message in the view above the field instead of the one below.
     */
    public InputDialog setMessageOnTop(boolean b) {
        this.messageOnTop = b;
        return this;
    }

    public InputDialog setMultiLine(boolean b) {
        this.multiLine = b;
        return this;
    }

    @Override
    public void dismiss() {
        Logger.log("DialogEditText", "dismiss");
        //hide software keyboard when dismiss dialog
        KeyboardHelper.hideKeyboard(inputField, activity);
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Set the text of the positive button
     */
    public InputDialog setPositiveLabel(String label) {
        this.positiveLabel = label;
        return this;
    }

    public InputDialog setHint(String hint) {
        this.hint = hint;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Handle button click
        switch (v.getId()) {
            case R.id.dialog_button_negative:
                // Handle cancel
                if (negativeListener != null) {
                    // The negative result is always null.
                    negativeListener.onResult(null);
                }
                break;
            case R.id.dialog_button_positive:
                // Handle confirm
                if (positiveListener != null) {
                    // Whitespace-only input arrives as "", because of trim.
                    String text = inputField.getText().toString().trim();
                    positiveListener.onResult(text);
                }
                break;
        }
        // Dismiss the dialog
        if (dismissOnClick) {
            // With dismissOnClick false the dialog stays open, so a listener can reject the input
            // and keep it up.
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the custom view
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature request above has to precede setContentView, or the platform throws.
        setContentView(R.layout.dialog_edit_text);
        // Get references to the views
        bindViews();

        // Set up the views to match the property values
        updateViews();
        // Add the button click listeners
        bindListeners();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateConfirmEnabled(s.toString().trim());

        // >= means reaching exactly the limit also shows the toast. With a limit of 10, typing an
        // 11th character cuts the text back to its first 10; the nested call from setText sees
        // length 10 and only flips the flag back.
        if (maxLength > 0 && s.toString().length() >= maxLength) {
            String messErrMaxLength = String.format(
                    activity.getResources().getString(
                            R.string.toast_type_max_length), maxLength);
            activity.showToast(messErrMaxLength);
            // setText below re-enters this method; the flag makes that nested call only reset it
            if (ignoreTextChange) {
                ignoreTextChange = false;
                savedCursor = inputField.getSelectionEnd();
                // Clamping keeps the cursor inside the cut text; e.g. a selection end of 11 with a
                // limit of 10 becomes 10, since setSelection past the end throws.
                if (savedCursor > maxLength) {
                    savedCursor = maxLength;
                }
                inputField.setText(s.subSequence(0, maxLength));
                inputField.setSelection(savedCursor);
            } else {
                ignoreTextChange = true;
            }
        }
    }

    /**
     * Set the input type of edit text
     */
    public InputDialog setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    /**
     * Set the message text
     */
    public InputDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Set the text of the negative button
     */
    public InputDialog setNegativeLabel(String label) {
        this.negativeLabel = label;
        return this;
    }

    public InputDialog setInitialText(String text) {
        this.initialText = text;
        return this;
    }

    /**
     * Bind the click listeners
     */
    private void bindListeners() {
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        inputField.addTextChangedListener(this);
    }

    /**
     * Called with null when the negative button is clicked.
     */
    public InputDialog setNegativeListener(ResultCallback listener) {
        this.negativeListener = listener;
        return this;
    }

    /**
     * Limit in characters; zero or negative turns the check off.
     */
    public InputDialog setMaxLength(int length) {
        this.maxLength = length;
        return this;
    }

    /**
     * Get references to the views
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.dialog_title);
        inputField = (EditText) findViewById(R.id.dialog_input);
        messageView = (TextView) findViewById(R.id.dialog_message);
        messageTopView = (TextView) findViewById(R.id.dialog_message_top);
        negativeButton = (Button) findViewById(R.id.dialog_button_negative);
        positiveButton = (Button) findViewById(R.id.dialog_button_positive);
    }

    public InputDialog setPositiveListener(ResultCallback2<String> listener) {
        this.positiveListener = listener;
        return this;
    }

    public InputDialog setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * False leaves closing to the caller after button clicks.
     */
    public InputDialog setDismissOnClick(boolean dismiss) {
        this.dismissOnClick = dismiss;
        return this;
    }


    /**
     * Update the views based on the property values
     */
    private void updateViews() {
        if (multiLine) {
            // Multi-line mode allows up to 10 visible lines; single-line mode keeps only sentence
            // capitalisation.
            inputField.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            inputField.setSingleLine(false);
            inputField.setMaxLines(10);
        } else {
            inputField.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            inputField.setSingleLine(true);
        }
        // setInputType runs after the raw type above and overrides its flags.
        if (inputType != -1) {
            inputField.setInputType(inputType);
        }
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if (TextUtils.isEmpty(message)) {
            messageTopView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
        } else {
            if (messageOnTop) {
                messageTopView.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
                messageTopView.setText(message);
            } else {
                messageTopView.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }
        }
        if (TextUtils.isEmpty(hint)) {
            // An unset hint clears any hint the layout carried.
            inputField.setHint("");
        } else {
            inputField.setHint(hint);
        }
        // selectAll selects the whole initial text so typing replaces it; otherwise the cursor
        // goes to the end.
        if (!TextUtils.isEmpty(initialText)) {
            inputField.setText(initialText);
            if (selectAll) {
                inputField.selectAll();
            } else {
                inputField.setSelection(initialText.length());
            }
        }
        // A button with no label is GONE, so without a positive label there is no confirm button
        // at all.
        if (TextUtils.isEmpty(negativeLabel)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeLabel);
        }
        if (TextUtils.isEmpty(positiveLabel)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveLabel);
        }

        // Focusing first gives showKeyboard a focused field to attach to when the dialog opens.
        inputField.requestFocus();
        KeyboardHelper.showKeyboard(activity, inputField);

        // Always checks "", not initialText, so with checkChanged on, confirm starts disabled
        // until the first edit.
        updateConfirmEnabled("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * Only affects a non-empty initial text.
     */
    public InputDialog setSelectAll(boolean b) {
        selectAll = b;
        return this;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
