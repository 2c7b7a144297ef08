// Stand-in for the sticker-editor library (not served): picks a font family the system has.
package com.android.editor.sticker.textutils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Arrays;

public class FontPickerDialog extends DialogFragment {
    private static final String ARG_FONT = "font";
    private static final String ARG_TITLE = "title";
    private static final String[] FONTS = {"sans-serif", "sans-serif-light", "sans-serif-condensed", "serif", "monospace",
            "casual", "cursive"};

    public static FontPickerDialog newInstance(String font, String title, String sampleText) {
        FontPickerDialog dialog = new FontPickerDialog();
        Bundle args = new Bundle();
        args.putString(ARG_FONT, font);
        args.putString(ARG_TITLE, title);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setSingleChoiceItems(FONTS, Arrays.asList(FONTS).indexOf(args.getString(ARG_FONT)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (getActivity() instanceof TextEditorListener) {
                                    ((TextEditorListener) getActivity()).onFontSelected(FONTS[which]);
                                }
                                dialog.dismiss();
                            }
                        })
                .create();
    }
}
