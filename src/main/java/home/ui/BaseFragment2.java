package home.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.natcom.superapp.R;

/**
 * Base of the home tabs. It tells a tab the first time it is shown to the user (onFirstVisible,
 * only while the tab is enabled), and keeps one state view (spinner, note or retry) beside the
 * tab's content.
 */
public abstract class BaseFragment2 extends Fragment {

    public interface RetryListener {
        void onRetryClick();
    }

    private View baseView;
    private boolean tabEnabled = true;
    private boolean firstVisibleDone;

    private View contentView;
    private View stateView;
    private ProgressBar stateProgress;
    private TextView stateNote;
    private View stateRetry;

    protected String getScreenName() {
        return getClass().getSimpleName();
    }

    /**
     * Called once, the first time the tab is visible to the user with its view built and the tab
     * enabled.
     */
    public void onFirstVisible() {
    }

    /**
     * The host pager tells the page that it is shown (or hidden); position is the home tab's
     * position in the bottom bar.
     */
    public void onPageStateVisible(boolean visible, int position) {
    }

    protected void setTabEnabled(boolean enabled) {
        tabEnabled = enabled;
        dispatchFirstVisible();
    }

    /**
     * Registers the tab's root view; from here on onFirstVisible can be delivered. The inflater and
     * container may be null.
     */
    protected void initBaseView(LayoutInflater inflater, ViewGroup container, View root) {
        baseView = root;
        dispatchFirstVisible();
    }

    /**
     * Adds a state view over the list (in the list's parent). Its retry button calls the listener.
     */
    protected void initRetryView(LayoutInflater inflater, View list, RetryListener listener) {
        contentView = list;
        ViewGroup parent = list != null && list.getParent() instanceof ViewGroup ? (ViewGroup) list.getParent() : null;
        View view = inflater.inflate(R.layout.layout_state_empty, parent, false);
        if (parent != null) {
            parent.addView(view);
        }
        setupEmptyView(view, listener);
    }

    /**
     * Uses a view of the tab's own layout as the state view. It may hold a spinner
     * (state_progress), a note (state_note) and a retry button (state_retry); without a retry button
     * the whole view retries on click.
     */
    protected void setupEmptyView(View view, final RetryListener listener) {
        stateView = view;
        if (view == null) return;
        stateProgress = view.findViewById(R.id.state_progress);
        stateNote = view.findViewById(R.id.state_note);
        stateRetry = view.findViewById(R.id.state_retry);
        View clickTarget = stateRetry != null ? stateRetry : view;
        if (listener != null) {
            clickTarget.setOnClickListener(v -> {
                showLoadingView();
                listener.onRetryClick();
            });
        }
        view.setVisibility(View.GONE);
    }

    protected void showLoadingView() {
        showState(true, null, false);
    }

    protected void showEmptyState(String note) {
        showState(false, note, true);
    }

    protected void showContent() {
        if (stateView != null) stateView.setVisibility(View.GONE);
        if (contentView != null) contentView.setVisibility(View.VISIBLE);
    }

    private void showState(boolean loading, String note, boolean retry) {
        if (stateView == null) return;
        stateView.setVisibility(View.VISIBLE);
        if (stateProgress != null) stateProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (stateNote != null) {
            stateNote.setVisibility(note != null ? View.VISIBLE : View.GONE);
            stateNote.setText(note);
        }
        if (stateRetry != null) stateRetry.setVisibility(retry && stateRetry.hasOnClickListeners() ? View.VISIBLE : View.GONE);
        if (contentView != null) contentView.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        dispatchFirstVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchFirstVisible();
    }

    private void dispatchFirstVisible() {
        if (!firstVisibleDone && tabEnabled && baseView != null && getUserVisibleHint() && isResumed()) {
            firstVisibleDone = true;
            onFirstVisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        baseView = null;
        contentView = null;
        stateView = null;
        stateProgress = null;
        stateNote = null;
        stateRetry = null;
        firstVisibleDone = false;
    }
}
