/*
 * Sets up an InputDialog as a single-line search box limited to 30 characters, with the text
 * selected and search and cancel labels. The search button passes the trimmed text to
 * SearchListener. Cancelling tells a ThreadDetailFragment listener when reopenMessage is set. The
 * search button stays disabled and dimmed while the text is blank, checked in onStart and again on
 * every change. Both outcomes clear the listener, so it hears at most one of them.
 */
package com.jalrolix.mocha.ui.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.fragment.message.ThreadDetailFragment;

public class SearchDialog extends InputDialog {

    private SearchListener listener = null;
    boolean reopenMessage = false;

    public SearchDialog(BaseSlidingFragmentActivity activity, boolean reopenMessage, SearchListener listener) {
        super(activity, true);
        this.reopenMessage = reopenMessage;
        this.listener = listener;
        // All configuration runs in the constructor, before the dialog is created.
        setupDialog(activity);
    }

    @Override
    public void cancel() {
        try {
            // Only a ThreadDetailFragment listener is told about the cancel, and only when
            // reopenMessage is set.
            if (reopenMessage && listener != null && listener instanceof ThreadDetailFragment) {
                ((ThreadDetailFragment) listener).onSearchCancelled();
            }
            // Once the listener is cleared, a later search result no longer reaches it.
            listener = null;
            super.cancel();
        } catch (Exception ignored) {
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inputField is still null after super.onCreate, no watcher is attached.
        updateViews();

    }


    @Override
    public void onStart() {
        super.onStart();
        // This sets the starting state for text that is already present when the dialog starts;
        // later edits are handled by the watcher from updateViews.
        if (positiveButton != null && inputField != null && inputField.getText() != null) {
            if (inputField.getText().toString().trim().isEmpty()) {
                positiveButton.setEnabled(false);
                positiveButton.setFocusable(false);
                positiveButton.setAlpha(0.3f);
            } else {
                positiveButton.setEnabled(true);
                positiveButton.setFocusable(true);
                positiveButton.setAlpha(1.0f);
            }
        }
    }

    public void updateViews() {
        if (inputField == null) return;
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (inputField != null && positiveButton != null) {
                    // Text made only of whitespace counts as empty, so "   " keeps the button
                    // disabled at alpha 0.3.
                    if (inputField.getText().toString().trim().isEmpty()) {
                        positiveButton.setEnabled(false);
                        positiveButton.setAlpha(0.3f);
                        positiveButton.setFocusable(false);
                    } else {
                        positiveButton.setEnabled(true);
                        positiveButton.setAlpha(1.0f);
                        positiveButton.setFocusable(true);
                    }
                }
            }

            @Override
            public synchronized void afterTextChanged(Editable s) {

            }
        });
    }

    private void setupDialog(BaseSlidingFragmentActivity activity) {
        // A null activity skips all setup and leaves the InputDialog defaults in place.
        if (activity == null) return;
        setCheckChanged(true);
        setMultiLine(false);
        setSelectAll(true);
        setTitleText(activity.getString(R.string.thread_search_message));
        setMessage(null);
        setHint(activity.getString(R.string.search_input_here));
        setMaxLength(30);
        setNegativeLabel(activity.getString(R.string.cancel));
        setPositiveLabel(activity.getString(R.string.search));
        setPositiveListener(new ResultCallback2<String>() {
            @Override
            public void onResult(String item) {
                if (listener != null && inputField != null && inputField.getText() != null) {
                    // The text is read from the field rather than from the item argument, and
                    // trimmed: "  hello " is sent as "hello".
                    listener.onSearch(inputField.getText().toString().trim());
                }
                // Clearing the listener means a later cancel cannot report onSearchCancelled after
                // a search has gone through.
                listener = null;
            }
        });
        setNegativeListener(new ResultCallback() {
            @Override
            public void onResult(Object item) {
                // The cancel button goes through cancel(), so the same ThreadDetailFragment rule
                // applies to it.
                cancel();
            }
        });
        setDismissListener(new DismissListener() {
            @Override
            public void onDismiss() {
                // The keyboard is hidden on every dismissal, using the activity captured from the
                // constructor argument.
                activity.hideKeyboardDelayed();
            }
        });

        setCancelable(true);
    }

    public interface SearchListener {
        void onSearch(String key);
    }
}
