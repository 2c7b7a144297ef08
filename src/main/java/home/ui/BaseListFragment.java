package home.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.natcom.superapp.R;

/**
 * Base of the list screens: one state view laid over the list that shows either a spinner, a note
 * (empty list or error text) or a load error with a retry button. initEmptyView must run before
 * the other state methods; until then they do nothing.
 */
public class BaseListFragment extends Fragment {

    public interface OnRetryListener {
        void onRetryClick();
    }

    private View emptyView;
    private ProgressBar emptyProgress;
    private TextView emptyNote;
    private Button emptyRetry;

    /**
     * Inflates the state view into the list's parent, above the list. The retry button calls the
     * listener; a null listener leaves the button hidden.
     */
    protected void initEmptyView(LayoutInflater inflater, View list, final OnRetryListener listener) {
        ViewGroup parent = list != null && list.getParent() instanceof ViewGroup ? (ViewGroup) list.getParent() : null;
        emptyView = inflater.inflate(R.layout.layout_state_empty, parent, false);
        emptyProgress = emptyView.findViewById(R.id.state_progress);
        emptyNote = emptyView.findViewById(R.id.state_note);
        emptyRetry = emptyView.findViewById(R.id.state_retry);
        if (listener != null) {
            emptyRetry.setOnClickListener(v -> {
                showLoading();
                listener.onRetryClick();
            });
        }
        if (parent != null) {
            parent.addView(emptyView);
        }
        hideEmptyView();
    }

    protected void showLoading() {
        if (emptyView == null) return;
        emptyView.setVisibility(View.VISIBLE);
        emptyProgress.setVisibility(View.VISIBLE);
        emptyNote.setVisibility(View.GONE);
        emptyRetry.setVisibility(View.GONE);
    }

    protected void showEmptyNote(String note) {
        if (emptyView == null) return;
        emptyView.setVisibility(View.VISIBLE);
        emptyProgress.setVisibility(View.GONE);
        emptyNote.setVisibility(View.VISIBLE);
        emptyNote.setText(note);
        emptyRetry.setVisibility(View.GONE);
    }

    /**
     * The error text with the retry button; the button shows only when a listener was given.
     */
    protected void showLoadError() {
        if (emptyView == null) return;
        emptyView.setVisibility(View.VISIBLE);
        emptyProgress.setVisibility(View.GONE);
        emptyNote.setVisibility(View.VISIBLE);
        emptyNote.setText(R.string.e601_error_but_undefined);
        emptyRetry.setVisibility(emptyRetry.hasOnClickListeners() ? View.VISIBLE : View.GONE);
    }

    protected void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    protected boolean isLoadingShown() {
        return emptyView != null && emptyView.getVisibility() == View.VISIBLE
                && emptyProgress.getVisibility() == View.VISIBLE;
    }
}
