// Stand-in for the sticker-editor library (not served): picks a text colour from a short list.
package com.android.editor.sticker.textutils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ColorPickerDialog extends DialogFragment {
    private static final String ARG_COLOR = "color";
    private static final String ARG_TITLE = "title";
    private static final String[] NAMES = {"Black", "White", "Red", "Orange", "Yellow", "Green", "Blue", "Purple", "Pink", "Grey"};
    private static final int[] COLORS = {0xFF000000, 0xFFFFFFFF, 0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047,
            0xFF1E88E5, 0xFF8E24AA, 0xFFD81B60, 0xFF757575};

    public static ColorPickerDialog newInstance(int color, String title) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_COLOR, color);
        args.putString(ARG_TITLE, title);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        int checked = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == (args.getInt(ARG_COLOR) | 0xFF000000)) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setSingleChoiceItems(NAMES, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof TextEditorListener) {
                            ((TextEditorListener) getActivity()).onColorSelected(COLORS[which]);
                        }
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
