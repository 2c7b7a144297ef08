/*
 * Base screen for loyalty activities built as a view paired with a presenter. onCreate asks for
 * the presenter, sets the subclass layout, binds views with ButterKnife, then runs initViews and
 * initData in that order, and onDestroy lets the presenter release its work. Errors appear as a
 * custom toast at the top of the screen and loading as one reusable dialog. Helpers stack
 * fragments with slide animations on the back stack and let the window draw under transparent
 * system bars.
 */
package com.jalrolix.mocha.module.loyalty.base;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;

import butterknife.ButterKnife;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.module.loyalty.widget.DialogEmptyLoading;
import com.jalrolix.mocha.module.selfcare.widget.LoadingViewSC;

/**
 * getPresenter is called in onCreate and twice in onDestroy, so subclasses should return one
 * cached instance rather than build a new one per call.
 */
public abstract class BaseActivity<V extends BaseView, P extends BasePresenter2<V>> extends BaseSlidingFragmentActivity implements BaseView {
    /**
     * Created on the first showLoading and dropped on hideLoading, so at most one dialog is held
     * at a time.
     */
    private DialogEmptyLoading loadingDialog;
    private LoadingViewSC loadingView;
    private ViewGroup loadingContainer;

    protected abstract P getPresenter();

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    /**
     * Looks up the platform status_bar_height dimension by name; getIdentifier gives 0 when it is
     * not found, and the height is then reported as 0.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void showToast(String message) {
        LayoutInflater inflater = getLayoutInflater();
        // findViewById returns null when the current content has no toast_layout_root, and the
        // layout is then inflated without a parent.
        View layout = inflater.inflate(
                R.layout.custom_error_layout,
                findViewById(R.id.toast_layout_root)
        );

        TextView text = layout.findViewById(R.id.txt_message);
        text.setText(message);

        Toast toast = new Toast(this);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    protected void makeFullscreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw behind the status bar while
            // keeping the reported insets constant.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
            setWindowFlag(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    true);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void addFragment(BaseFragment2 fragment) {
        // Adds over android.R.id.content so the fragment covers the whole screen, and records a
        // back-stack entry named after its class so back removes it with the reverse animation;
        // commitAllowingStateLoss also commits after the activity state is saved, where commit
        // would throw.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_left,  // enter
                        android.R.anim.fade_out,  // exit
                        android.R.anim.fade_in,   // popEnter
                        R.anim.slide_out_right  // popExit
                )
                .add(android.R.id.content, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void showError(String message) {
        showToast(message);
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void showLoading() {
        // A second showLoading reuses the same dialog, so one hideLoading dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new DialogEmptyLoading(this);
        }
        loadingDialog.show();
    }

    protected void setupView(int drawable, int idHeader) {
        View view = findViewById(idHeader);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The header is pushed down by the status bar height because makeFullscreen lets
            // content draw under the status bar; with height 0 the padding is left untouched.
            if (getStatusBarHeight() > 0) {
                view.setPadding(0, getStatusBarHeight(), 0, 0);
            }
        }

        makeFullscreen();
        setBackground(drawable);
    }

    @Override
    public void showTokenExpired() {
        if (loadingView != null && loadingContainer != null) {
            loadingView.showLoginPrompt(getString(R.string.sc_token_expire));
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // When exactly one fragment is on the back stack, back finishes the activity instead of
        // popping it; with none or several, default handling applies.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return value is ignored here; a subclass that creates its presenter on demand
        // therefore builds it before any view exists.
        getPresenter();
        setContentView(getLayoutId());
        // Binding must follow setContentView so the annotated views exist, and initViews runs
        // after binding so it can use them.
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Both calls must yield the same non-null instance; a cached presenter keeps them
        // consistent.
        if (getPresenter() != null)
            getPresenter().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onError() {
        if (loadingView != null && loadingContainer != null) {
            loadingView.showEmpty();
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // Translucent status is cleared and system bar backgrounds enabled because
            // setStatusBarColor has no effect without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    protected void setBackground(int drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The drawable becomes the whole window background, which shows through the status and
            // navigation bars made transparent just below.
            Drawable background = getResources().getDrawable(drawable);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setBackgroundDrawable(background);
        }
    }

    /**
     * Same as the one-argument form, but the fragment goes into the given container view instead
     * of the full content area.
     */
    public void addFragment(int idContainer, BaseFragment2 fragment) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_left,  // enter
                        android.R.anim.fade_out,  // exit
                        android.R.anim.fade_in,   // popEnter
                        R.anim.slide_out_right  // popExit
                )
                .add(idContainer, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    // Sets or clears the given window flag bits
    protected void setWindowFlag(final int bits, boolean on) {
        // Example: flags 0x10 with bits 0x04 becomes 0x14 when turned on; 0x14 with bits 0x04
        // becomes 0x10 when turned off, other bits unchanged.
        int defValue = getWindow().getAttributes().flags;
        if (on) {
            getWindow().getAttributes().flags = bits | defValue;
        } else {
            getWindow().getAttributes().flags = ~bits & defValue;
        }
    }
}
