// Stand-in for the sticker-editor library (not served): edits a sticker's text; OK hands it to the activity.
package com.android.editor.sticker.textutils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.android.editor.sticker.utils.StickerAction;

public class TextEditorDialog extends DialogFragment {
    private static final String ARG_TEXT = "text";
    private static final String ARG_TYPE = "type";
    private static final String ARG_OK = "ok";
    private static final String ARG_CANCEL = "cancel";
    private static final String ARG_HINT = "hint";

    public static TextEditorDialog newInstance(String text, StickerAction.ActionType type, String ok, String cancel, String hint) {
        TextEditorDialog dialog = new TextEditorDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        args.putString(ARG_TYPE, type.name());
        args.putString(ARG_OK, ok);
        args.putString(ARG_CANCEL, cancel);
        args.putString(ARG_HINT, hint);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final StickerAction.ActionType type = StickerAction.ActionType.valueOf(args.getString(ARG_TYPE));
        final EditText input = new EditText(requireContext());
        input.setText(args.getString(ARG_TEXT));
        input.setHint(args.getString(ARG_HINT));
        return new AlertDialog.Builder(requireContext())
                .setView(input)
                .setPositiveButton(args.getString(ARG_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString();
                        if (text.trim().length() > 0 && getActivity() instanceof TextEditorListener) {
                            ((TextEditorListener) getActivity()).onTextEdited(text, type);
                        }
                    }
                })
                .setNegativeButton(args.getString(ARG_CANCEL), null)
                .create();
    }
}
