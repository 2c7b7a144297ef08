package com.jalrolix.mocha.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** A code (PIN/OTP) field of fixed length; the listener is told when the code is complete. */
public class PinEntryEditText extends AppCompatEditText {
    /** Told with the whole code once its last digit is typed. */
    public interface OnPinEnteredListener {
        void onPinEntered(CharSequence str);
    }

    private static final int DEFAULT_LENGTH = 6;
    private OnPinEnteredListener listener;
    private int maxLength = DEFAULT_LENGTH;

    public PinEntryEditText(Context context) {
        super(context);
        init(null);
    }

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            maxLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                    "maxLength", DEFAULT_LENGTH);
        }
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // only the text after a change matters
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // read in afterTextChanged
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null && s.length() == maxLength) listener.onPinEntered(s);
            }
        });
    }

    public void setOnPinEnteredListener(OnPinEnteredListener listener) {
        this.listener = listener;
    }
}
