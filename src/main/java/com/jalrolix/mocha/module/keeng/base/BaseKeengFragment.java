/*
 * Base fragment for the Keeng screens: it inflates the layout a subclass names, keeps the host
 * activity cast at attach time, and tracks three flags (user-visible hint, hidden, view created)
 * that isVisibleAndReady combines. It builds ConfirmNewDialog confirmations whose button callbacks
 * return to this fragment and dismiss the dialog in the dialog field. It also stops a
 * swipe-to-refresh spinner and shows custom toasts at the top of the screen. TAG is set by a field
 * initializer, so createTag runs during base construction, before any subclass field is
 * initialized, and must not rely on subclass fields.
 */
package com.jalrolix.mocha.module.keeng.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.module.keeng.utils.KeengUtilities;
import com.jalrolix.mocha.ui.dialog.ConfirmNewDialog;
import app.tabvideo.listener.TabVideoListener;

public abstract class BaseKeengFragment extends Fragment implements TabVideoListener, ConfirmNewDialog.ButtonListener {
    protected final String TAG = createTag();
    protected BaseSlidingFragmentActivity activity;
    protected Toolbar toolbar;
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Cleared by stopRefresh; no code here sets it to true.
     */
    protected boolean isLoadingFlag = false;
    /**
     * Holds only the most recently shown dialog; onPositiveClick and onNegativeClick dismiss
     * whatever this field refers to at click time.
     */
    public ConfirmNewDialog dialog;
    /**
     * isVisibleToUser, isHidden and isViewCreated are read together only by isVisibleAndReady.
     */
    protected boolean isVisibleToUser;
    protected boolean isHidden;
    protected boolean isViewCreated;

    public abstract String createTag();

    public abstract int getLayoutId();

    /**
     * Does nothing while the fragment has no context. Texts are applied after show(); the left
     * text goes to the negative button and the right text to the positive one, and both clicks
     * come back to this fragment.
     */
    public void showFullDialog(String title, String message, String textLeft, String textRight) {
        if (getContext() == null) return;
        dialog = new ConfirmNewDialog(getContext());
        dialog.show();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setNegativeText(textLeft);
        dialog.setPositiveText(textRight);
        dialog.setButtonListener(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Same as showFullDialog but leaves the button texts as the dialog sets them.
     */
    public void showSimpleDialog(String title, String message) {
        if (getContext() == null) return;
        dialog = new ConfirmNewDialog(getContext());
        dialog.show();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButtonListener(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.log(TAG, "onActivityCreated visible: " + isVisibleToUser + " -------------------------");
        // The view counts as ready only from this point; onCreateView resets the flag, so a
        // recreated view stays not ready until this callback runs again.
        isViewCreated = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseSlidingFragmentActivity, or this cast throws ClassCastException.
        activity = (BaseSlidingFragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        // Cleared here so that isVisibleAndReady stays false until onActivityCreated has run for
        // this new view.
        isViewCreated = false;
        return rootView;
    }

    @Override
    public void onDestroy() {
        isViewCreated = false;
        Logger.log(TAG, "onDestroy ------------------------------");
        super.onDestroy();
    }


    @Override
    public void onPause() {
        Logger.log(TAG, "onPause ------------------------------");
        super.onPause();
    }

    /**
     * The retry button of the empty state; subclasses reload here.
     */
    public void onEmptyAction() {

    }

    @Override
    public void onPositiveClick() {
        // Guards the case where no dialog has been shown yet.
        if (dialog == null) return;
        dialog.dismiss();
    }

    @Override
    public void onNegativeClick() {
        if (dialog == null) return;
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(TAG, "onResume isVisible: " + isVisibleToUser + " -------");
    }

    /**
     * True only when all three hold. For example, hint true, onActivityCreated done and isHidden
     * false gives true; if any one fails, the result is false.
     */
    public boolean isVisibleAndReady() {
        return isVisibleToUser && isViewCreated && !isHidden;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stores the hint for isVisibleAndReady.
        this.isVisibleToUser = isVisibleToUser;
        Logger.log(TAG, "setUserVisibleHint " + isVisibleToUser);
    }

    /**
     * When swipeRefreshLayout is null, nothing happens and isLoadingFlag keeps its value; this
     * acts on the inherited swipeRefreshLayout field only.
     */
    protected void stopRefresh() {
        if (swipeRefreshLayout != null) {
            isLoadingFlag = false;
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    public void goBack() {
        // activity is null before onAttach; then the fragment's own getActivity() result goes to
        // KeengUtilities.noOpActivity instead of a back press.
        if (activity == null) {
            KeengUtilities.noOpActivity(getActivity());
        } else {
            activity.onBackPressed();
        }
    }

    public void showFailToast(String message) {
        // getView() is dereferenced directly, so this must only run while the fragment's view
        // exists.
        View layout = getLayoutInflater().inflate(R.layout.layout_toast_fail,
                (ViewGroup) getView().findViewById(R.id.toast_layout_root));
        TextView txt = layout.findViewById(R.id.txt_message);
        txt.setText(message);

        // Shown with a long duration, pinned to the top edge with no offset.
        Toast toast = new Toast(getContext());
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    public void showSuccessToast(String message) {
        // Same as showFailToast except for the success layout.
        View layout = getLayoutInflater().inflate(R.layout.layout_toast_success,
                (ViewGroup) getView().findViewById(R.id.toast_layout_root));
        TextView txt = layout.findViewById(R.id.txt_message);
        txt.setText(message);

        Toast toast = new Toast(getContext());
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

}
