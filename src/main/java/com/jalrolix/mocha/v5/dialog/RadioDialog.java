/*
 * Builds a single-choice list at view creation: newInstance stores the type, the row checked at
 * first, the title and the cancel text as arguments. onCreateView maps the type to a string-array
 * resource through optionsOf and adds one RadioButton per entry to the RadioGroup. Each row and
 * the cancel button dismiss the dialog before calling the listener set through setListener. The
 * listener is not kept in the arguments.
 */
package com.jalrolix.mocha.v5.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalrolix.mocha.v5.event.dialog.DialogEvents;
import com.natcom.superapp.R;

/**
 * Single-choice dialog. The type picks the list of options: 0 auto backup (off, daily, weekly,
 * monthly), 1 backup network (Wi-Fi only, Wi-Fi or cellular), 2 how long notifications stay off,
 * 4 message font size (small, medium, large). Tapping a row reports its index through
 * onOptionSelected and closes the dialog; the cancel button calls onCancel. selected is the row
 * checked at first (-1 for none).
 */
public class RadioDialog extends DialogFragment {
    private static final String ARG_TYPE = "type";
    private static final String ARG_SELECTED = "selected";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CANCEL = "cancel";

    private DialogEvents.OptionSelectListener listener;

    /**
     * Uses the standard cancel string for the negative button.
     */
    public static RadioDialog newInstance(int type, int selected, int title) {
        return newInstance(type, selected, title, R.string.cancel);
    }

    public static RadioDialog newInstance(int type, int selected, int title, int cancelText) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putInt(ARG_SELECTED, selected);
        args.putInt(ARG_TITLE, title);
        args.putInt(ARG_CANCEL, cancelText);
        RadioDialog dialog = new RadioDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(DialogEvents.OptionSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Any type other than 0, 1, 2 or 4 (3 included) throws, and that only happens when the view is
     * built, not in newInstance.
     */
    static int optionsOf(int type) {
        switch (type) {
            case 0:
                return R.array.radio_auto_backup;
            case 1:
                return R.array.radio_backup_network;
            case 2:
                return R.array.radio_notify_off;
            case 4:
                return R.array.radio_font_size;
            default:
                throw new IllegalArgumentException("radio dialog type " + type);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_v5_radio, container, false);
        Bundle args = requireArguments();
        TextView titleView = view.findViewById(R.id.tvDialogTitle);
        RadioGroup group = view.findViewById(R.id.rgDialogOptions);
        Button cancelButton = view.findViewById(R.id.btnDialogNegative);
        titleView.setText(args.getInt(ARG_TITLE));
        cancelButton.setText(args.getInt(ARG_CANCEL));

        // An unknown type fails here, when the dialog's view is built, not when the dialog is
        // created.
        String[] options = getResources().getStringArray(optionsOf(args.getInt(ARG_TYPE)));
        int selected = args.getInt(ARG_SELECTED);
        // The index reported is the position in the string array; for type 4, small is 0, medium 1
        // and large 2, so selected 1 checks medium.
        for (int i = 0; i < options.length; i++) {
            RadioButton button = new RadioButton(view.getContext());
            // RadioGroup tracks the checked child by id, so each added button needs its own id for
            // the group to keep only one checked.
            button.setId(View.generateViewId());
            button.setText(options[i]);
            // A selected value of -1, or any value outside the list, leaves every row unchecked.
            button.setChecked(i == selected);
            // Final copy of the loop index so each lambda keeps its own row number.
            final int index = i;
            button.setOnClickListener(v -> {
                // Tapping the row that is already checked still closes the dialog and reports its
                // index.
                dismiss();
                if (listener != null) listener.onOptionSelected(index);
            });
            group.addView(button);
        }
        cancelButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onCancel();
        });
        return view;
    }
}
