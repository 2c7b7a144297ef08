package com.jalrolix.mocha.v5.event.dialog;

/**
 * Callbacks of the v5 dialogs (ConfirmDialog, RadioDialog, UploadProgressDialog).
 */
public final class DialogEvents {

    private DialogEvents() {
    }

    public interface OptionSelectListener {
        /**
         * The negative or cancel button.
         */
        void onCancel();

        /**
         * The positive button (with the dialog's option code) or the chosen row (its index).
         */
        void onOptionSelected(int option);
    }
}
