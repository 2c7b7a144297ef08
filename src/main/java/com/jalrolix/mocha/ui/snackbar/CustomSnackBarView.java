/*
 * Provides the content of the custom snackbar: a `ConstraintLayout` that inflates its own child
 * layout and keeps handles to a container, a title text and an action button. Every constructor
 * calls `initViews`, so the handles are set no matter how the view is created. The setters treat a
 * resource id of 0 or less, or an empty string, as "none": they clear the title or hide and clear
 * the button.
 */
package com.jalrolix.mocha.ui.snackbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.natcom.superapp.R;

public class CustomSnackBarView extends ConstraintLayout {

    private View constraintView;
    private TextView titleView;
    private TextView buttonView;

    public CustomSnackBarView(Context context) {
        super(context);
        initViews();
    }

    public CustomSnackBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CustomSnackBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates into this view itself, so the layout's views become children of this layout. Any id
     * not found leaves its field null, and every setter checks for that.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_custom_snackbar, this);

        constraintView = findViewById(R.id.snack_constraint);
        titleView = findViewById(R.id.tv_title);
        buttonView = findViewById(R.id.button_submit);
    }

    /**
     * Returns the child that `CustomSnackBar` scales during its in-animation.
     */
    public View getConstraintView() {
        return constraintView;
    }

    /**
     * Valid resource ids are positive, so 0 or less is read as "no button". The button is hidden
     * (`GONE`, taking no space) and its text cleared; otherwise it is shown with the string
     * resource.
     */
    public void setButtonAction(int text) {
        if (buttonView != null) {
            if (text <= 0) {
                buttonView.setVisibility(View.GONE);
                buttonView.setText("");
            } else {
                buttonView.setVisibility(View.VISIBLE);
                buttonView.setText(text);
            }
        }
    }

    public void setButtonActionListener(OnClickListener listener) {
        if (buttonView != null) {
            buttonView.setOnClickListener(listener);
        }
    }

    /**
     * As with the button, 0 or less clears the text instead of looking up a resource.
     */
    public void setTitle(int text) {
        if (titleView != null) {
            if (text <= 0) {
                titleView.setText("");
            } else {
                titleView.setText(text);
            }
        }
    }

    /**
     * Null and "" both clear the title.
     */
    public void setTitle(String text) {
        if (titleView != null) {
            if (TextUtils.isEmpty(text)) {
                titleView.setText("");
            } else {
                titleView.setText(text);
            }
        }
    }

    /**
     * Null or "" hides and clears the button. Any other text shows it.
     */
    public void setButtonAction(String text) {
        if (buttonView != null) {
            if (TextUtils.isEmpty(text)) {
                buttonView.setVisibility(View.GONE);
                buttonView.setText("");
            } else {
                buttonView.setVisibility(View.VISIBLE);
                buttonView.setText(text);
            }
        }
    }
}
