/*
 * Shows a confirmation as a DialogFragment whose content is all set up front by Builder, or by
 * newInstance for the common case. Builder puts the option code, texts and resource ids into a
 * Bundle, and build copies it into the fragment's arguments. onCreateView reads those arguments
 * back, hides each part that was left unset and wires both buttons. The listener is a plain field
 * set through setListener, so it is not kept in the arguments; with no listener, a tap only closes
 * the dialog.
 */
package com.jalrolix.mocha.v5.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalrolix.mocha.v5.event.dialog.DialogEvents;
import com.natcom.superapp.R;

/**
 * Confirm dialog with a title, a message, an optional item (icon and name) and two buttons. The
 * positive button reports the dialog's option code through onOptionSelected, the negative one
 * calls onCancel; both close the dialog. Everything shown is kept in the arguments, so it survives
 * recreation (the listener does not).
 */
public class ConfirmDialog extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_OPTION = "option";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_ITEM_NAME = "item_name";
    private static final String ARG_ICON = "icon";

    private DialogEvents.OptionSelectListener listener;

    /**
     * Shorthand for the Builder without an item: item name and icon stay unset, so they read as 0
     * later and the item row is hidden.
     */
    public static ConfirmDialog newInstance(String title, String message, int option, int negativeText, int positiveText) {
        return new Builder(option).setTitle(title).setMessage(message)
                .setNegativeText(negativeText).setPositiveText(positiveText).build();
    }

    public void setListener(DialogEvents.OptionSelectListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment places the returned view itself.
        View view = inflater.inflate(R.layout.dialog_v5_confirm, container, false);
        // Throws if the dialog was created with its constructor and no arguments, so create it
        // through newInstance or Builder.
        Bundle args = requireArguments();
        TextView titleView = view.findViewById(R.id.tvDialogTitle);
        TextView messageView = view.findViewById(R.id.tvDialogMessage);
        View itemLayout = view.findViewById(R.id.llDialogItem);
        ImageView iconView = view.findViewById(R.id.ivDialogItemIcon);
        TextView itemNameView = view.findViewById(R.id.tvDialogItemName);
        Button negativeButton = view.findViewById(R.id.btnDialogNegative);
        Button positiveButton = view.findViewById(R.id.btnDialogPositive);

        String title = args.getString(ARG_TITLE);
        // TextUtils.isEmpty treats null as empty, so a title that was never set hides the view
        // instead of showing a blank line.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        String message = args.getString(ARG_MESSAGE);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        messageView.setText(message);

        // Bundle.getInt returns 0 for an absent key, and 0 is never a valid resource id, so 0
        // means unset. The row shows if either value is set; for example a name with icon 0 shows
        // the row with the layout's own image.
        int itemName = args.getInt(ARG_ITEM_NAME);
        int icon = args.getInt(ARG_ICON);
        itemLayout.setVisibility(itemName != 0 || icon != 0 ? View.VISIBLE : View.GONE);
        if (itemName != 0) itemNameView.setText(itemName);
        if (icon != 0) iconView.setImageResource(icon);

        // A button whose text was never set reads 0 and is hidden, so a dialog with only a
        // positive text shows a single button.
        setButton(negativeButton, args.getInt(ARG_NEGATIVE));
        setButton(positiveButton, args.getInt(ARG_POSITIVE));
        // Read once into a final local so the click lambda below captures the value.
        final int option = args.getInt(ARG_OPTION);
        negativeButton.setOnClickListener(v -> {
            // The dialog closes before the listener is called, and closes even when no listener is
            // set.
            dismiss();
            if (listener != null) listener.onCancel();
        });
        positiveButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onOptionSelected(option);
        });
        return view;
    }

    /**
     * Only hides; it never sets VISIBLE, so a button with text keeps the visibility given in the
     * layout.
     */
    private static void setButton(Button button, int text) {
        if (text == 0) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
        }
    }

    /**
     * The option code is a constructor argument, so every built dialog has one. Each setter
     * overwrites its key, so the last call wins.
     */
    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder(int option) {
            args.putInt(ARG_OPTION, option);
        }

        public Builder setTitle(String title) {
            args.putString(ARG_TITLE, title);
            return this;
        }

        public Builder setMessage(String message) {
            args.putString(ARG_MESSAGE, message);
            return this;
        }

        public Builder setNegativeText(int text) {
            args.putInt(ARG_NEGATIVE, text);
            return this;
        }

        public Builder setPositiveText(int text) {
            args.putInt(ARG_POSITIVE, text);
            return this;
        }

        public Builder setItemName(int name) {
            args.putInt(ARG_ITEM_NAME, name);
            return this;
        }

        public Builder setIcon(int icon) {
            args.putInt(ARG_ICON, icon);
            return this;
        }

        public ConfirmDialog build() {
            ConfirmDialog dialog = new ConfirmDialog();
            // Copies the Bundle so that calls on the Builder after build, or a second build, do
            // not change a dialog already made.
            dialog.setArguments(new Bundle(args));
            return dialog;
        }
    }
}
