/*
 * Help popup built on a plain Dialog: the setters only store values in fields, and onCreate
 * applies them to the layout when the dialog is first created. Call the setters before the dialog
 * is first shown, because later calls change the fields but not the views already set.
 */
package com.jalrolix.mocha.v5.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.natcom.superapp.R;

/**
 * A help text (which may hold images) with a title and one button that closes it.
 */
public class HelpDialog extends Dialog {
    private CharSequence title;
    private CharSequence content;
    private CharSequence buttonText;

    public HelpDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
    }

    /**
     * Overrides Dialog.setTitle so the text goes to the layout's title view instead of the window
     * title, which onCreate turns off.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public void setButtonText(CharSequence buttonText) {
        this.buttonText = buttonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the platform throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_v5_help);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(title);
        ((TextView) findViewById(R.id.tvDialogMessage)).setText(content);
        Button button = findViewById(R.id.btnDialogPositive);
        // With no button text set, the button keeps the text from the layout.
        if (buttonText != null) button.setText(buttonText);
        button.setOnClickListener(v -> dismiss());
    }
}
