/*
 * Shows the progress of an upload that another part of the program drives by calling
 * updateProgress, then showUploadSuccess or showError. onCreateView caches the views in fields and
 * resets the dialog to the running state. Each update method returns at once while those fields
 * are null, so calls made before the view exists are dropped, not replayed. The finished flag
 * tells the negative button whether to report a cancel or option 0.
 */
package com.jalrolix.mocha.v5.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalrolix.mocha.v5.event.dialog.DialogEvents;
import com.natcom.superapp.R;

/**
 * Progress of an upload. While it runs, the cancel button calls onCancel. After showUploadSuccess
 * the buttons become "close" (option 0) and "use it" (option 1), reported through
 * onOptionSelected. showError shows the text with a close button (option 0). Every button closes
 * the dialog.
 */
public class UploadProgressDialog extends DialogFragment {
    private DialogEvents.OptionSelectListener listener;
    private TextView statusView;
    private TextView percentView;
    private ProgressBar progressBar;
    private Button negativeButton;
    private Button positiveButton;
    /**
     * False while uploading; set by either showUploadSuccess or showError, and it is never
     * cleared.
     */
    private boolean finished;

    public static UploadProgressDialog newInstance() {
        UploadProgressDialog dialog = new UploadProgressDialog();
        // With cancelable off, back and outside taps do not close it, so only the buttons can
        // dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    public void setListener(DialogEvents.OptionSelectListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_v5_upload_progress, container, false);
        statusView = view.findViewById(R.id.tvDialogMessage);
        percentView = view.findViewById(R.id.tvUploadPercent);
        progressBar = view.findViewById(R.id.pbUpload);
        negativeButton = view.findViewById(R.id.btnDialogNegative);
        positiveButton = view.findViewById(R.id.btnDialogPositive);
        statusView.setText(R.string.uploading);
        positiveButton.setVisibility(View.GONE);
        negativeButton.setText(R.string.cancel);
        negativeButton.setOnClickListener(v -> {
            dismiss();
            // Without a listener, a tap only closes the dialog.
            if (listener == null) return;
            if (finished) listener.onOptionSelected(0);
            else listener.onCancel();
        });
        positiveButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onOptionSelected(1);
        });
        // Starts the bar and label at 0% each time the view is created.
        updateProgress(0);
        return view;
    }

    /**
     * The value is not clamped here: ProgressBar limits the bar to its range, but the label shows
     * the raw number, so 150 gives a full bar and "150%". For example, 42 gives "42%".
     */
    public void updateProgress(int percentage) {
        if (progressBar == null) return;
        progressBar.setProgress(percentage);
        percentView.setText(percentage + "%");
    }

    public void showUploadSuccess() {
        // Ignored before the view exists, and finished then stays false.
        if (statusView == null) return;
        finished = true;
        // Forces a full bar even if the last update reported less.
        updateProgress(100);
        statusView.setText(R.string.upload_success);
        negativeButton.setText(R.string.close);
        positiveButton.setText(R.string.upload_use_now);
        positiveButton.setVisibility(View.VISIBLE);
    }

    public void showError(String message) {
        if (statusView == null) return;
        finished = true;
        // The bar stays where the last update left it, and the negative button now reports option
        // 0.
        statusView.setText(message);
        negativeButton.setText(R.string.close);
        positiveButton.setVisibility(View.GONE);
    }
}
