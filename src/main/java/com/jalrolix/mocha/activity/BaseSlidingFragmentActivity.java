/*
 * Base activity that screens extend to share app-wide plumbing on top of AppCompatActivity.
 * onCreate caches the application controller, message business, screen-state manager and fragment
 * manager, and every later callback relies on those fields. The lifecycle pairs keep shared state
 * in step: onStart reports foreground and registers a screen on/off receiver that onStop removes,
 * and onResume installs the handler, the self-listener and the application's current-activity
 * slot, which onPause and onDestroy clear. On top sit helpers for fragment transactions, loading
 * and info dialogs, toasts, status-bar modes, transitions, login prompts and Keeng music, video
 * and playlist playback, with one pending network request and one bottom sheet at a time.
 */
package com.jalrolix.mocha.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.call.AccountManager2;
import app.call.MessageBusiness;
import app.call.ScreenStateManager;
import app.tabvideo.bridge.LocaleHelper;
import app.tabvideo.bridge.ShareHelper;
import app.listener.DialogListener;
import app.listener.LifecycleCallback;
import app.listener.OnCancelListener;
import app.listener.OnViewObjectListener;
import app.movie.model.Movie;
import c.g.b.menu.AppEventHelper;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.facebook.CallbackManager;
import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.broadcast.ScreenStateReceiver;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.helper.BaseHelper;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.LoginHelper;
import com.jalrolix.mocha.helper.LuckyWheelManager;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.PermissionUtils;
import com.jalrolix.mocha.helper.facebook.FacebookHelper;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.backup.restore.RestoreState;
import com.jalrolix.mocha.module.keeng.KeengPlayerActivity;
import com.jalrolix.mocha.module.keeng.TabKeengActivity;
import com.jalrolix.mocha.module.keeng.api.KeengApi;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.CategoryModel;
import com.jalrolix.mocha.module.keeng.model.PlayListModel;
import com.jalrolix.mocha.module.keeng.model.PlayingList;
import com.jalrolix.mocha.module.keeng.model.Topic;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.keeng.utils.MediaListUtils;
import com.jalrolix.mocha.module.keeng.utils.KeengLoadingDialog;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.keeng.widget.MediaOptionsDialog;
import com.jalrolix.mocha.module.keeng.widget.sheet.KeengCategoryBuilder;
import com.jalrolix.mocha.module.keeng.widget.sheet.KeengSongAdapter;
import com.jalrolix.mocha.module.loyalty.base.BaseFragment2;
import com.jalrolix.mocha.module.loyalty.models.CategoryGift;
import com.jalrolix.mocha.module.loyalty.models.CustomerInfo;
import com.jalrolix.mocha.module.loyalty.models.HomeGift;
import com.jalrolix.mocha.module.loyalty.ui.main.MainKoreKliyanActivity;
import com.jalrolix.mocha.module.newdetails.SlideImage.SlideImageActivity;
import com.jalrolix.mocha.module.newdetails.utils.ToastUtils;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.myviettel.activity.TopUpActivity;
import com.jalrolix.mocha.module.search.activity.SearchAllActivity;
import com.jalrolix.mocha.restful.GsonRequest;
import com.jalrolix.mocha.ui.dialog.LoginDialog;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.LoadingDialog;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog2;
import com.jalrolix.mocha.ui.tabvideo.playVideo.VideoPlayerActivity;
import com.jalrolix.mocha.ui.tabvideo.playVideo.dialog.ReportVideoDialog;
import com.jalrolix.mocha.v5.utils.ToastHelper;
import com.jalrolix.mocha.v5.widget.ThemeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the listener interfaces itself, so the same instance is handed to the message
 * business in onResume, to DialogHelper dialogs through viewListener, and to the screen-state
 * receiver in initScreenStateReceiver.
 */
public class BaseSlidingFragmentActivity extends AppCompatActivity implements DialogListener,
        OnViewObjectListener, LifecycleCallback {
    /**
     * Created lazily by showLoadingDialog and set back to null by dismissLoadingDialog, so at most
     * one loading dialog belongs to the activity at a time.
     */
    protected LoadingDialog loadingDialog;
    /**
     * Uses the runtime class, so log lines carry the concrete subclass name rather than this base
     * class.
     */
    private final String TAG = getClass().getSimpleName();
    private FragmentManager fragmentManager;
    /**
     * Overwritten by each fragment helper; it only holds the most recent transaction and is not
     * reused across calls.
     */
    private FragmentTransaction transaction;
    private MessageBusiness messageBusiness;
    private ApplicationController application;
    private ScreenStateReceiver screenStateReceiver;
    private ScreenStateManager screenStateManager;
    /**
     * Guard flag shared by hideStatusBar and showStatusBar so repeated calls in the same direction
     * return at once. setWapStatusBar and setFullscreenUi do not update it.
     */
    private boolean statusBarHidden = false;
    /**
     * Exists only between onResume and onPause; onCancelled returns early while it is null, and
     * onDialogResult posts to it.
     */
    private Handler handler;
    /**
     * Built in onCreate and fed by onActivityResult so Facebook share and login results reach
     * their callbacks; getCallbackManager rebuilds it if it is null.
     */
    private CallbackManager callbackManager;
    private Toolbar toolbar;
    /**
     * Set by callers through setCurrentDialog and only used by dismissCurrentDialog; it is never
     * cleared after dismissal.
     */
    private Dialog currentDialog;
    LoginDialog loginDialog;
    /**
     * Timestamp of the last requireLogin call, used for its one-second debounce.
     */
    private long lastClickTime;
    /**
     * The latest Keeng song or video request; playModel, playVideo and playAlbum cancel it before
     * starting new work so a late response cannot start stale playback.
     */
    GsonRequest request;

    /**
     * Points to this activity while resumed and is null after onPause, so dialogs opened by
     * checkConnection only call back into a live screen.
     */
    private OnViewObjectListener viewListener;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale before the activity is attached, so every
        // resource lookup in this screen resolves in that language.
        super.attachBaseContext(LocaleHelper.applySavedLocale(newBase));
    }

    protected void popAllBackStack() {
        try {
            // popBackStack only enqueues a pop, so the count read on each pass does not drop
            // during the loop. With 3 entries the loop queues 3 pops, which then empty the stack.
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                fragmentManager.popBackStack();
            }
        } catch (IllegalStateException e) {
            Logger.logInfo(TAG, e);
        } catch (RuntimeException e) {
            Logger.logInfo(TAG, e);
        } catch (Exception e) {
            Logger.logInfo(TAG, e);
        }
    }

    public void showLoadingDialog(final String title, final String message, final boolean cancelable) {
        // A finishing activity cannot host a new window, so the request is dropped. The UI work is
        // posted because callers may be on background threads.
        if (isFinishing()) return;
        runOnUiThread(() -> {
            // Cancelable only applies when the dialog is first built. A later call reuses the
            // existing dialog with its original flag unless dismissLoadingDialog has cleared it.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(BaseSlidingFragmentActivity.this, cancelable);
            }
            loadingDialog.setTitleText(title);
            loadingDialog.setMessage(message);
            loadingDialog.show();
        });
    }

    public void showLoadingWithRes(final String title, int resId) {
        showLoading(title, getString(resId));
    }

    public void showLoading(final String title, final String message) {
        showLoadingDialog(title, message, false);
    }

    public void dismissLoadingDialog() {
        // Only a showing dialog is dismissed and released. A dialog that exists but is hidden
        // stays cached and is reused by the next show.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Clearing the field lets the next showLoadingDialog build a fresh dialog with the
            // cancelable flag it passes.
            loadingDialog = null;
        }
    }

    public void dismissCurrentDialog() {
        // Leaves the field set, so a later call is a no-op until setCurrentDialog supplies a
        // different dialog.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    public void showInfoDialog(final String title, final String msg) {
        // Skipped when finishing, because showing a dialog on a closing activity has no window to
        // attach to.
        if (!isFinishing()) {
            ConfirmDialog dialog = new ConfirmDialog(BaseSlidingFragmentActivity.this, true);
            dialog.setMessage(msg);
            dialog.setTitle(title);
            dialog.setPositiveText(getResources().getString(R.string.close));
            dialog.show();
        }
    }

    public void showInfoDialogById(int titleRes, String msg) {
        showInfoDialog(getResources().getString(titleRes), msg);
    }

    public void showToast(final String content) {
        // Routes every plain toast through the duration variant; ToastHelper decides how it looks.
        showToastWithDuration(content, Toast.LENGTH_LONG);
    }

    public void showToastWithDuration(final String content, int duration) {
        // Posted to the UI thread so background callbacks can call it directly.
        runOnUiThread(() -> ToastHelper.showToast(this, content));
    }

    public void showDoneToast(String content) {
        // The done type makes ToastHelper use its success style for the same text.
        runOnUiThread(() -> ToastHelper.showToast(this, content, 0, 0, ToastHelper.Type.done));
    }

    public void showToastRes(int string_id) {
        // Resolves the string resource inside the posted block, on the UI thread.
        runOnUiThread(() -> ToastHelper.showToast(this, getResources().getString(string_id)));
    }

    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    public void startIntent(Intent intent, boolean isAnim) {
        startActivity(intent);
    }


    public void startIntentForResult(Intent intent, int requestCode, boolean isAnim) {
        startActivityForResult(intent, requestCode);
    }

    public void checkConnection() {
        Logger.logDebug(TAG, " --->  checkConnection ...");
        // Login and restore screens run before a usable session exists, so reconnecting or
        // prompting from them is skipped.
        if (this instanceof LoginActivity || this instanceof RestoreActivity) return;
        final AccountManager2 accountManager = application.getAccountManager();
        // With a valid revision, a reconnect is attempted only when no connection attempt is
        // running, the account is registered and the device has network. If any of these fails,
        // nothing happens.
        if (accountManager.isValidRevision()) {
            if (!application.getXmppManager().isConnecting() && accountManager.isRegistered() && NetworkUtils.isConnected(getApplicationContext())) {
                // Chooses between reconnecting now and waiting until the application's data is
                // ready, based on the application's default setting.
                if (application.isEnabledByDefault()) {
                    Logger.logDebug(TAG, " ---> connectByToken when network is available");
                    application.reconnect();
                } else application.reconnectWhenDataReady();
            }
        } else {
            Logger.logDebug(TAG, "not valid revision");
            // The shown-flag lives on the shared account manager, so only the first resumed screen
            // opens the dialog and later screens skip it until something resets the flag.
            if (!application.getAccountManager().isLoginDialogShown()) {
                application.getAccountManager().setLoginDialogShown(true);
                // Request code 133 comes back through onViewItemAction on viewListener, which is
                // this activity while resumed.
                DialogHelper.getInstance().showConfirmDialog(this, accountManager.getMsisdn(), accountManager.getPassword(), getString(R.string.ok), null, viewListener, null, 133);
            }
        }
    }

    protected void replaceFragment(final Fragment newFragment, final int resourceId,
                                   final boolean addToBackStack, final boolean isAnim) {
        try {
            // Each call starts its own transaction; the field is only a holder.
            transaction = fragmentManager.beginTransaction();
            transaction.replace(resourceId, newFragment);
            if (addToBackStack) transaction.addToBackStack(null);
            // commit throws IllegalStateException once state has been saved. The exception is
            // caught and logged, so the replace is dropped rather than crashing.
            transaction.commit();
        } catch (IllegalStateException e) {
            Logger.logInfo(TAG, e);
        } catch (RuntimeException e) {
            Logger.logInfo(TAG, e);
        } catch (Exception e) {
            Logger.logInfo(TAG, e);
        }
    }

    /**
     * replace fragment animated custom right left
     */
    protected void replaceFragmentAnimated(final Fragment newFragment, final int resourceId,
                                           final boolean addToBackStack) {
        try {
            transaction = fragmentManager.beginTransaction();
            // Four animations in the order enter, exit, pop-enter, pop-exit: the new fragment
            // slides in from the right, and popping slides the old one back in from the left.
            transaction.setCustomAnimations(R.anim.decelerate_slide_in_right,
                    R.anim.decelerate_slide_out_left_fragment,
                    R.anim.decelerate_slide_in_left_fragment,
                    R.anim.decelerate_slide_out_right);
            transaction.replace(resourceId, newFragment);
            // Without the back-stack entry, Back leaves the screen instead of restoring the
            // replaced fragment.
            if (addToBackStack) transaction.addToBackStack(null);
            transaction.commit();
        } catch (IllegalStateException e) {
            Logger.logInfo(TAG, e);
        } catch (RuntimeException e) {
            Logger.logInfo(TAG, e);
        } catch (Exception e) {
            Logger.logInfo(TAG, e);
        }
    }

    public void replaceFragmentWithTag(final Fragment newFragment, final int resourceId,
                                       final boolean addToBackStack, final boolean isAnim, String tag) {
        // Unlike the other helpers this path has no try/catch, so any exception from the fragment
        // manager reaches the caller.
        transaction = fragmentManager.beginTransaction();
        transaction.replace(resourceId, newFragment, tag);
        if (addToBackStack) transaction.addToBackStack(null);
        // commitAllowingStateLoss accepts the change after state is saved. The change is lost if
        // the activity is later restored from that saved state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * replace fragment with tag
     */
    protected void replaceFragmentTagged(final Fragment newFragment, final int resourceId,
                                         final boolean addToBackStack, final boolean isAnim, String tag) {
        try {
            transaction = fragmentManager.beginTransaction();
            // The tag lets callers look the fragment up later with findFragmentByTag.
            transaction.replace(resourceId, newFragment, tag);
            if (addToBackStack) transaction.addToBackStack(null);
            // Uses commit, so after state saving the IllegalStateException is caught and the
            // replace does not happen.
            transaction.commit();
        } catch (IllegalStateException e) {
            Logger.logInfo(TAG, e);
        } catch (RuntimeException e) {
            Logger.logInfo(TAG, e);
        } catch (Exception e) {
            Logger.logInfo(TAG, e);
        }
    }

    protected void addFragment(final Fragment newFragment, final int resourceId,
                               final boolean addToBackStack, final boolean isAnim) {
        try {
            transaction = fragmentManager.beginTransaction();
            // The slide animations are only attached when requested; otherwise the fragment
            // appears without a transition.
            if (isAnim) {
                transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                        R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
            // add keeps the current fragment underneath instead of replacing it, so both stay
            // attached in the container.
            transaction.add(resourceId, newFragment);
            if (addToBackStack) transaction.addToBackStack(null);
            // Allows state loss, so adding after onSaveInstanceState still goes through but can be
            // lost on restore.
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Logger.logInfo(TAG, e);
        } catch (RuntimeException e) {
            Logger.logInfo(TAG, e);
        } catch (Exception e) {
            Logger.logInfo(TAG, e);
        }
    }

    /**
     * Adds on top of the current fragment under a tag, so the screen can find it again by that tag.
     */
    protected void addFragment(final Fragment newFragment, final int resourceId,
                               final boolean addToBackStack, final boolean isAnim, String tag) {
        try {
            transaction = fragmentManager.beginTransaction();
            if (isAnim) {
                transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                        R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
            // Only IllegalStateException is caught here; other runtime exceptions propagate to the
            // caller.
            transaction.add(resourceId, newFragment, tag);
            if (addToBackStack) transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Logger.logInfo(TAG, e);
        }
    }

    public void clearSystemUiFlags() {
        // Replaces every system UI flag with the visible state, which also drops fullscreen,
        // immersive and light-status-bar flags.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public void hideStatusBar() {
        if (statusBarHidden) {
            return;
        }
        Logger.logDebug(TAG, "hide");
        statusBarHidden = true;
        // Pre-Jelly Bean devices lack the system UI fullscreen flag, so the window flag is used
        // there instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // setSystemUiVisibility replaces all flags, so a light status bar set earlier is lost
            // while hidden.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }


    public void setWapStatusBar(boolean isShow) {
        Logger.logDebug(TAG, "showStatusBarWap start: " + isShow);
        // Show path: clears fullscreen, forces a non-fullscreen window, then resets system UI
        // flags. The hide path mirrors it and adds the immersive flags from setFullscreenUi.
        if (isShow) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            clearSystemUiFlags();
        } else {
            // FORCE_NOT_FULLSCREEN would override FULLSCREEN, so it must be cleared before
            // fullscreen is set.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setFullscreenUi();
        }
        Logger.logDebug(TAG, "showStatusBarWap finish");
    }

    public void showStatusBar() {
        if (!statusBarHidden) {
            return;
        }
        Logger.logDebug(TAG, "show");
        statusBarHidden = false;
        // Mirrors hideStatusBar by API level, undoing whichever mechanism was used to hide.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public void goHome() {
        // NEW_TASK with CLEAR_TASK starts the home screen as the root of a fresh task and removes
        // every activity already in it.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startIntent(intent);
        // The queued pops and finish close this screen as well once home is started.
        popAllBackStack();
        finish();
    }

    /**
     * Deep link "charge": the subscriber's own top-up screen. TopUpActivity reads no extra (it
     * charges the account's number), and the only caller passes null.
     */
    public void openChargeMoney(String cardCode) {
        startIntent(new Intent(this, TopUpActivity.class), true);
    }

    /**
     * Deep link "saving" for an account that still needs the intro: the saving screen of type 20
     * (type 19 is the one for VIP accounts).
     */
    public void showSavingScreen() {
        ActivityNavigator.openSavingType20(this);
    }

    protected void applyOpenTransition() {
        // Home, video player and quick-reply screens keep the system default animation. The others
        // are checked in order, so the first matching branch wins.
        if (!(this instanceof HomeActivity)
                && !(this instanceof VideoPlayerActivity)
                && !(this instanceof QuickReplyActivity)) {
            if (this instanceof SearchAllActivity) {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else if (this instanceof ChatActivity) {
                overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
            } else if (this instanceof RecallActivity) {
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
            } else if (!(this instanceof SettingActivity)
                    && !(this instanceof FeedbackActivity)
                    && !(this instanceof BackupActivity)
                    && !(this instanceof LockAppActivity)) {
                // The default for screens not listed above is a right-to-left slide. Settings,
                // feedback, backup and lock-app fall to the last branch and use the decelerating
                // slide instead.
                overridePendingTransition(R.anim.activity_right_to_left_enter,
                        R.anim.activity_right_to_left_exit);
            } else {
                overridePendingTransition(R.anim.decelerate_slide_in_right, R.anim.decelerate_slide_out_left);
            }
        }
    }

    protected void applyCloseTransition() {
        // Same exclusions as the open transition, so the open and close animations stay paired per
        // screen.
        if (!(this instanceof HomeActivity)
                && !(this instanceof VideoPlayerActivity)
                && !(this instanceof QuickReplyActivity)) {
            if (this instanceof SearchAllActivity) {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else if (this instanceof ChatActivity) {
                overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
            } else if (this instanceof RecallActivity
                    || this instanceof OnMediaViewImageActivity
                    || this instanceof PreviewImageActivity
                    || this instanceof SlideImageActivity) {
                // Image viewers and the recall screen close with a vertical slide; the recall
                // screen opens with the same pair.
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
            } else if (!(this instanceof SettingActivity)
                    && !(this instanceof FeedbackActivity)
                    && !(this instanceof BackupActivity)
                    && !(this instanceof LockAppActivity)) {
                // Reverse of the open slide: the new screen enters from the left as this one
                // leaves to the right.
                overridePendingTransition(R.anim.activity_left_to_right_enter,
                        R.anim.activity_left_to_right_exit);
            } else {
                overridePendingTransition(R.anim.decelerate_slide_in_left, R.anim.decelerate_slide_out_right);
            }
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Shows the action bar's home (up) button, when the screen has an action bar.
     */
    public void setHomeEnabled(boolean enabled) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(enabled);
            getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        }
    }

    public void setCustomViewToolBar(View customViewToolBar) {
        // Does nothing until setToolBar has supplied a toolbar.
        if (toolbar == null) return;

        // All existing children are removed first, so the custom view becomes the toolbar's only
        // content and fills it.
        toolbar.removeAllViews();
        toolbar.addView(customViewToolBar, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
        toolbar.setVisibility(View.VISIBLE);
    }

    public void setToolBar(View toolbarView) {
        // The cast throws ClassCastException if the view is not a Toolbar, so callers must pass
        // one.
        this.toolbar = (Toolbar) toolbarView;
    }

    public void setFullscreenUi() {
        // immersive sticky fullscreen from KitKat on, plain fullscreen before
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;

        // Replaces any earlier system UI flags, including a light status bar.
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Gives the status bar its theme color, or a transparent one when the flag is false.
     */
    public void setStatusBarTheme(boolean isBgTransparent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window mWindow = getWindow();
            // Drops translucent status so the explicit color below is used.
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop the window must draw system bar backgrounds for setStatusBarColor
                // to take effect.
                mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (isBgTransparent) {
                    mWindow.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.status_bar));
                } else {
                    mWindow.setStatusBarColor(Color.TRANSPARENT);
                }
            }
        }
    }

    public void setWhiteStatusBar() {
        // The light flag darkens status-bar icons so they remain visible on the white bar. That
        // flag takes effect from Marshmallow on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        } else {
            // Below Marshmallow the light flag has no effect; on Lollipop the bar is still painted
            // white.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            }
        }
    }

    public void logSelect(int item1, int item2, String item3) {
        // Both ids are resolved to strings before logging; item3 is passed through unchanged.
        application.logSelectContent(getResources().getString(item1),
                getResources().getString(item2), item3);
    }

    public void logSelectWithRes(int item1, String item2, String item3) {
        // Only the category is a resource id; the name is already a string.
        application.logSelectContent(getResources().getString(item1), item2, item3);
    }

    public void logSelectContent(String item1, String item2, String item3) {
        application.logSelectContent(item1, item2, item3);
    }

    public void setLightStatusBar() {
        // Same steps as setWhiteStatusBar: dark icons on a white status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            }
        }
    }

    public void setBgStatusBar() {
        // On Marshmallow and later only the icon style changes and the bar keeps its current
        // color. On Lollipop and Lollipop MR1 the bar is painted with the app background color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.bg_mocha));
            }
        }
    }

    protected void removeFragment(Fragment fragment) {
        // Null input is ignored, so callers may pass the result of a failed lookup.
        if (fragment == null) {
            return;
        }
        try {
            transaction = fragmentManager.beginTransaction();
            // Uses commit, so removal after state saving is caught, logged and dropped.
            transaction.remove(fragment).commit();
        } catch (IllegalStateException e) {
            Logger.logInfo(TAG, e);
        } catch (RuntimeException e) {
            Logger.logInfo(TAG, e);
        } catch (Exception e) {
            Logger.logInfo(TAG, e);
        }
    }

    protected void openContactDetail(Contact contact) {
        Intent intent = new Intent(getApplicationContext(), ContactDetailActivity.class);
        Bundle bundle = new Bundle();
        // Type 1 marks a saved contact; the detail screen loads it from the number id.
        bundle.putInt("CONTACT_DETAIL_TYPE", 1);
        bundle.putString("number_id", contact.getNumberId());
        intent.putExtras(bundle);
        startIntent(intent, true);
    }

    protected void openStrangerDetail(String phoneNumber, String name, String avatar, String status, int gender) {
        // A cached entry for the number takes priority over the caller's values, which are then
        // ignored.
        ContactInfo2 strangerContact = application.getSchedulerHelper().getContactInfo(phoneNumber);
        Intent intent = new Intent(getApplicationContext(), ContactDetailActivity.class);
        Bundle bundle = new Bundle();
        if (strangerContact != null) {
            // Type 3: the detail screen shows the cached name, number and avatar.
            bundle.putInt("CONTACT_DETAIL_TYPE", 3);
            bundle.putString("name", strangerContact.getName());
            bundle.putString("STRANGER_PHONE_NUMBER", strangerContact.getPhoneNumber());
            bundle.putString("lc_avatar", strangerContact.getAvatar());
        } else {
            // Type 4: nothing is cached, so all caller data is sent, including status and gender.
            bundle.putInt("CONTACT_DETAIL_TYPE", 4);
            bundle.putString("name", name);
            bundle.putString("STRANGER_PHONE_NUMBER", phoneNumber);
            bundle.putString("lc_avatar", avatar);
            bundle.putString("status", status);
            bundle.putInt("gender", gender);
        }

        intent.putExtras(bundle);
        startIntent(intent, true);
    }

    public void setFocusState(boolean isFocus) {
        // The screen-state manager is shared across activities, so this flag affects the whole
        // app.
        screenStateManager.setFocusState(isFocus);
    }

    public void setActivityForResult(boolean isActivityForResult) {
        // Set before launching for-result flows so onStop does not report the app as backgrounded
        // while the other screen is on top.
        screenStateManager.setActivityForResult(isActivityForResult);
        Logger.logInfo(TAG, "setActivityForResult: " + isActivityForResult);
    }

    @Override
    public void finish() {
        // overridePendingTransition has to run right after finish for the close animation to
        // apply.
        super.finish();
        applyCloseTransition();
    }

    private void dismissSheetDialog() {
        if (sheetDialog != null) sheetDialog.dismiss();
    }

    private void dismissBottomDialog() {
        if (bottomDialog != null) bottomDialog.dismiss();
    }

    @Override
    public void onReleased() {
        // Reports backgrounding unless a for-result flow is open, in which case the launched
        // screen is still part of the app.
        if (!screenStateManager.isActivityForResult()) {
            screenStateManager.onAppBackground(this, false);
        }
        // Quick reply and quick missed-call screens close when this callback fires.
        if (this instanceof QuickReplyActivity || this instanceof QuickMissCallActivity) {
            finish();
        }
        Logger.logDebug(TAG, " ---> Screen went OFF");
    }

    @Override
    public void onCancelled() {
        // After onPause the handler is null, so a paused screen ignores this and a resumed one
        // handles it.
        if (handler == null) return;
        Logger.logInfo(TAG, " ---> notifyAuthenConflict");
        // Posting defers the restart until the current callback has returned.
        handler.post(this::restartApp);
    }

    @Override
    public void onDialogResult(String user, String pass, boolean isActive) {
        // Only an active result reopens the dialog.
        if (!isActive) return;
        handler.post(() -> {
            // The shared shown-flag is set again so checkConnection in other screens does not open
            // a second dialog.
            application.getAccountManager().setLoginDialogShown(true);
            DialogHelper.getInstance().showConfirmDialog(this, user, pass, getString(R.string.ok), null, viewListener, null, 133);
        });
    }

    private void restartApp() {
        // Already on the login screen, so the restart is skipped.
        if (this instanceof LoginActivity) return;
        Context context = getBaseContext();
        // The launcher intent for this package opens the app's entry screen.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntent(intent, false);
        // Killing the process after starting the launch intent makes the app start again from a
        // clean process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    private void initScreenStateReceiver() {
        Logger.logDebug(TAG, " ---> initScreenStateReceiver");
        // onStop's unregister nulls the receiver, so each onStart builds a new one here.
        if (screenStateReceiver == null) {
            screenStateReceiver = new ScreenStateReceiver();
            screenStateReceiver.setListener(this);
        }
    }

    protected void registerScreenReceiver() {
        Logger.logDebug(TAG, " ---> registerScreenReceiver");
        // Covers both screen-on and screen-off broadcasts, which the receiver passes to this
        // activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenStateReceiver, filter);

    }

    protected void unregisterScreenReceiver() {
        Logger.logDebug(TAG, " ---> unRegisterScreenReceiver");
        try {
            // Null check and catch make repeated calls harmless: onStop and onDestroy both call
            // this.
            if (screenStateReceiver != null) {
                unregisterReceiver(screenStateReceiver);
                // Nulling it tells initScreenStateReceiver to build a new receiver on the next
                // start.
                screenStateReceiver = null;
            }
        } catch (Exception ex) {
            Logger.logError(TAG, "Exception", ex);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result so the Facebook SDK can pick out its own request codes.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showLoginDialog(OnCancelListener cancelListener) {
        // A new dialog on each call; the field only keeps the latest one.
        loginDialog = new LoginDialog(this, true);
        loginDialog.setLoginListener((user, password) -> {
            // The loading dialog appears before the login request starts and covers the wait.
            showLoadingWithRes("", R.string.loading);
            // The adapter wraps this activity and the caller's cancel listener for LoginHelper's
            // login callbacks.
            LoginHelper.getInstance((ApplicationController) getApplication()).login(this, user, password, new ActivityCallbackAdapter(
                    this, cancelListener
            ));
        });
        loginDialog.show();
    }

    @Override
    public void onBackPressed() {
        Logger.logInfo(TAG, " ---> onBackPressed: ");
        KeyboardHelper.hideKeyboard(this);
        // For these root-like screens back counts as leaving the app. For the rest, the back flag
        // lets onWindowFocusChanged treat the next focus loss as in-app navigation.
        if (this instanceof HomeActivity
                || this instanceof QuickReplyActivity
                || this instanceof QuickMissCallActivity
                || this instanceof SearchAllActivity) {
            // With the flag false, focus loss after back is recorded, and onStop can then report
            // the app as backgrounded.
            screenStateManager.setBackPressed(false);
        } else {
            screenStateManager.setBackPressed(true);
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logInfo(TAG, "[] onCreate : start");
        // Fields are set before super.onCreate so they are ready when fragments restored there
        // call back into the activity.
        application = (ApplicationController) getApplication();
        messageBusiness = application.getMessageBusiness();
        screenStateManager = application.getScreenStateManager();
        fragmentManager = getSupportFragmentManager();
        super.onCreate(savedInstanceState);

        // The status-bar height is recomputed from this screen's resources on each create.
        ImageLoader.getInstance(this).updateStatusBarHeight(getResources());

        // Must exist before any Facebook flow can deliver a result to onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        Logger.logInfo(TAG, "[] onCreate : finish");
        // The open animation is chosen per subclass by applyOpenTransition.
        applyOpenTransition();

    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onDestroy() {
        // Shared flags are reset so a destroyed screen does not leave the app marked as in a
        // for-result flow or in focus mode.
        if (screenStateManager.isActivityForResult()) {
            setActivityForResult(false);
        }
        if (screenStateManager.isFocusState()) {
            setFocusState(false);
        }
        Logger.logInfo(TAG, " ---> onDestroy");
        // Clears the application's current-activity slot only if it still points at this screen.
        clearCurrentActivity();
        // Undoes the registration made in onResume so DialogHelper does not keep a destroyed
        // activity.
        DialogHelper.getInstance().unregister(this);
        super.onDestroy();
        // Runs after super.onDestroy; dismissLoadingDialog acts only when the dialog is still
        // showing.
        dismissLoadingDialog();
        // Second unregister for the case where onStop did not unregister; the null guard makes it
        // harmless.
        unregisterScreenReceiver();
    }

    @Override
    protected void onPause() {
        KeyboardHelper.hideKeyboard(this);
        // Dropping the listener and handler means pending dialog callbacks and onCancelled become
        // no-ops while paused.
        viewListener = null;
        handler = null;
        Logger.logInfo(TAG, " ---> onPause: ");
        // The message business stops delivering dialog events to a screen that is not resumed.
        messageBusiness.setDialogListener(null);
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Logger.logInfo(TAG, "[] onPostResume: ");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Also forwarded to PermissionUtils so its registered requests get the grant results.
        PermissionUtils.dispatchRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume after a pause gets a fresh handler, because onPause nulls it.
        if (handler == null) handler = new Handler();
        // Must be set before checkConnection below, which hands viewListener to DialogHelper;
        // after onPause it is null.
        viewListener = this;
        // register dialog listener
        DialogHelper.getInstance().register(this);
        // kiem tra ket noi
        checkConnection();
        // Dialog events from the message business go to whichever screen resumed last.
        messageBusiness.setDialogListener(this);
        // Marks this as the application's foreground activity; clearCurrentActivity undoes it on
        // destroy.
        application.setCurrentActivity(this);

    }

    @Override
    public void onStart() {
        Logger.logInfo(TAG, " ---> onStart");
        // Reported before super.onStart so the app is marked foreground before the start callbacks
        // run.
        screenStateManager.onAppForeground(this, false);
        super.onStart();
        screenStateManager.onActivityStarted(this);
        // Builds the receiver if onStop removed it, then registers it for screen on/off.
        initScreenStateReceiver();
        registerScreenReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.logInfo(TAG, " ---> onStop: "
                + "isScreenOn--> " + screenStateManager.isScreenOn()
                + " windownfocus: " + screenStateManager.isWindowFocus()
                + " isActivityForResult: " + screenStateManager.isActivityForResult());

        // Backgrounding is reported when the screen is off, or when this window lost focus outside
        // a for-result flow. After a back press, onWindowFocusChanged has set focus true, so
        // in-app navigation does not count.
        if (!screenStateManager.isScreenOn() || (!screenStateManager.isWindowFocus() && !screenStateManager.isActivityForResult())) {
            screenStateManager.onAppBackground(this, false);
        }
        unregisterScreenReceiver();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.logInfo(TAG, "onWindowFocusChanged: " + hasFocus);
        // Focus loss caused by back is recorded as focus kept and the back flag is cleared, so
        // onStop does not report backgrounding for in-app navigation.
        if (screenStateManager.isBackPressed() && !hasFocus) {
            screenStateManager.setBackPressed(false);
            screenStateManager.setWindowFocus(true);
        } else {
            screenStateManager.setWindowFocus(hasFocus);
        }
        // When focus returns outside focus mode, a pending for-result flow is taken as finished.
        if (!screenStateManager.isFocusState() && screenStateManager.isActivityForResult() && hasFocus) {
            setActivityForResult(false);
        }
        // Regaining focus while the app is flagged background brings it back to foreground without
        // waiting for onStart.
        if (hasFocus && screenStateManager.isInBackground()) {
            screenStateManager.onAppForeground(this, false);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Method cua Interface
     */
    @Override
    public void onInitialized() {
        Logger.logDebug(TAG, " ---> Screen went ON");
        // Quick reply and missed-call screens do not bring the app to foreground on this callback.
        if (!(this instanceof QuickReplyActivity) && !(this instanceof QuickMissCallActivity)) {
            screenStateManager.onAppForeground(this, false);
        }
    }

    public void onStatusChanged(String status) {
    }

    private void clearCurrentActivity() {
        // Between two screens the new one resumes before the old one is destroyed, so the slot may
        // already hold the newer screen.
        BaseSlidingFragmentActivity activity = application.getCurrentActivity();
        if (activity == null) return;
        // Only a slot that still holds this screen is cleared, so the newer screen stays
        // registered.
        if (BaseSlidingFragmentActivity.this.equals(activity)) {
            application.setCurrentActivity(null);
        }

    }

    public void logSelectContent(int itemCategory, int itemName, int label) {
        // Passes the integer values straight through, unlike the string variants above.
        application.logSelectContent(itemCategory, itemName, label);
    }

    public CallbackManager getCallbackManager() {
        // Rebuilds the manager if it is null; callers should use this getter rather than the
        // field.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
            Logger.logDebug(TAG, "reinit callbackmangater");
        }
        return callbackManager;
    }

    public void shareToFacebook(Bitmap bitmap, String captions) {
        // Uses the field directly, so it relies on onCreate having created the manager.
        new FacebookHelper(this).shareImage(bitmap, callbackManager, this, captions);
    }

    public void dismissDialogFragment(String dialogName) {

        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return;
        }
        try {
            // A tag that belongs to a non-dialog fragment makes the cast throw; the catch logs it
            // and nothing is dismissed.
            Fragment df = fm.findFragmentByTag(dialogName);
            if (df != null) {
                ((DialogFragment) df).dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            Logger.logError(TAG, "dismissDialogFragment: " + dialogName, e);
        }
    }

    public boolean isDialogShowing(String dialogName) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return false;
        }
        try {
            // Showing means attached to the activity; a found but detached dialog counts as not
            // showing.
            DialogFragment df = (DialogFragment) fm.findFragmentByTag(dialogName);
            if (df != null && df.isAdded()) {
                return true;
            }
        } catch (Exception e) {
            Logger.logError(TAG, "dismissDialogFragment: " + dialogName, e);
        }
        return false;
    }

    public void setCurrentDialog(Dialog currentDialog) {
        this.currentDialog = currentDialog;
    }

    public void requireLoginDefault() {
        requireLogin("");
    }

    public void requireLogin(String event) {
        // Calls under one second apart are ignored and also reset the timer. Taps at 0, 600 and
        // 1200 ms open login once, because each ignored tap restarts the window.
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            lastClickTime = System.currentTimeMillis();
            return;
        }
        lastClickTime = System.currentTimeMillis();
        ApplicationController app = (ApplicationController) getApplication();
        // Only accounts that still need to log in are sent to the login screen; other accounts get
        // an error toast.
        if (app.getAccountManager().isLoginRequired()) {
            app.getAccountManager().setLoginRequired(true);
            Intent intent = new Intent(this, LoginActivity.class);
            // The event string is passed as the POSITION extra; requireLoginDefault sends an empty
            // one.
            intent.putExtra("POSITION", event);
            startIntent(intent, false);
        } else {
            showToastRes(R.string.e601_error_but_undefined);
        }
    }

    public void showLoginPopup() {
        ConfirmDialog2 mPopUpConfirm = new ConfirmDialog2(this, true);
        mPopUpConfirm.setMessage(this.getResources().getString(R.string.content_popup_login));
        // OK goes through requireLoginDefault, so the one-second debounce applies here too.
        mPopUpConfirm.setOkListener(result -> requireLoginDefault());
        mPopUpConfirm.show();
    }

    public void hideKeyboardDelayed() {
        // A new handler bound to the calling thread's looper, independent of the field, so the
        // hide still runs if the screen pauses within the 200 ms.
        new Handler().postDelayed(() -> KeyboardHelper.hideKeyboard(BaseSlidingFragmentActivity.this), 200);
    }

    private void loadAndPlayAlbum(AllModel songModel) {
        // A song needs a positive id or an identify value to be fetched; with neither, an error
        // toast is shown and no request is made.
        if (songModel.getId() <= 0 && ListUtils.isEmpty(songModel.getIdentify())) {
            ToastUtils.showToast(this, getString(R.string.e500_internal_server_error));
            return;
        }
        // The request is kept in the field so a newer play call can cancel it.
        final KeengLoadingDialog progress = new KeengLoadingDialog(this, true);
        if (!progress.isShowing()) {
            progress.show();
        }
        request = new KeengApi().getSongRequest(songModel.getId(), songModel.getIdentify(), response -> {
            progress.dismiss();
            if (response == null || response.getData() == null) {
                ToastUtils.showToast(this, getString(R.string.e500_internal_server_error));
                return;
            }

            // Queue order: the fetched song first, then each song in its list, and playback starts
            // at index 0.
            AllModel mainSong = response.getData();
            ArrayList<MediaModel> listPlaying = new ArrayList<>();
            listPlaying.add(MediaListUtils.toMediaModel(mainSong));

            List<AllModel> playList = mainSong.getSongList();
            for (AllModel item : playList) {
                listPlaying.add(MediaListUtils.toMediaModel(item));
            }
            // Zero start and end values set default repeat and shuffle in playMediaList.
            playMediaList(mainSong.getName(), listPlaying, 0, 0, 0);
        }, error -> {
            progress.dismiss();
            ToastUtils.showToast(this, getString(R.string.e500_internal_server_error));
        });
    }

    public void playModel(@NonNull AllModel songModel, boolean playAll) {
        // Cancels any pending Keeng request so its late response cannot start other playback.
        if (request != null) {
            request.cancel();
        }
        // With feed sharing on, playback waits for the options menu and only starts when it
        // returns action code 135. Any other code leaves playback unchanged.
        if (application.getStrangerMusicManager().isFeedShareEnabled()) {
            MediaModel media = MediaListUtils.toMediaModel(songModel);
            BaseHelper baseHelper = new BaseHelper(this);
            FeedModelOnMedia feedItem = FeedModelOnMedia.convertMediaToFeedModelOnMedia(media);
            baseHelper.showOptionsMenu(feedItem, null, (view, object, adConst) -> {
                if (adConst == 135) {
                    new BaseHelper(this).processFeed((FeedModelOnMedia) object, null);
                    // playAll builds the queue locally from the model and its song list without a
                    // network call. Otherwise the song is fetched first.
                    if (playAll) {
                        ArrayList<MediaModel> listPlaying = new ArrayList<>();
                        listPlaying.add(MediaListUtils.toMediaModel(songModel));
                        List<AllModel> playList = songModel.getSongList();
                        for (AllModel item : playList) {
                            listPlaying.add(MediaListUtils.toMediaModel(item));
                        }
                        playMediaList(songModel.getName(), listPlaying, 0, 0, 0);
                    } else {
                        loadAndPlayAlbum(songModel);
                    }
                }
            });
        } else {
            // Same two paths as above, without the options menu step.
            if (playAll) {
                ArrayList<MediaModel> listPlaying = new ArrayList<>();
                listPlaying.add(MediaListUtils.toMediaModel(songModel));
                List<AllModel> playList = songModel.getSongList();
                for (AllModel item : playList) {
                    listPlaying.add(MediaListUtils.toMediaModel(item));
                }
                playMediaList(songModel.getName(), listPlaying, 0, 0, 0);
            } else {
                loadAndPlayAlbum(songModel);
            }
        }
    }

    public void playMovie(Movie movie) {
        // A null movie is ignored; otherwise settings handles it with this activity as context.
        if (movie == null) {
            return;
        }
        application.getAppComponent().settings().setCallback(this, movie);
    }

    public void playNews(NewsItem newItem) {
        // The news item is converted to a video and shown on the same video info path as
        // playVideo.
        Video video = MediaListUtils.toVideo(newItem);
        application.getAppComponent().settings().showVideoInfo(this, video);
    }

    public void playVideo(AllModel songModel) {
        Logger.logError(TAG, "vao play video");
        LuckyWheelManager.getInstance(application).doMission(30);
        // Cancels a pending Keeng request before this video replaces it.
        if (request != null) {
            request.cancel();
        }
        Video video = MediaListUtils.toVideo(songModel);
        // Without an id the video cannot be fetched or shown, so an error toast is shown.
        if (video == null || TextUtils.isEmpty(video.getId())) {
            ToastUtils.showToast(this, getString(R.string.e500_internal_server_error));
            return;
        }
        // With neither a stored path nor a link, the playable video is fetched first; otherwise it
        // is shown directly.
        if (TextUtils.isEmpty(video.getOriginalPath()) && TextUtils.isEmpty(video.getLink())) {
            final KeengLoadingDialog progress = new KeengLoadingDialog(this, true);
            if (!progress.isShowing()) {
                progress.show();
            }
            request = new KeengApi().getVideoRequest(songModel.getId(), songModel.getIdentify(), response -> {
                progress.dismiss();
                if (response == null || response.getData() == null) {
                    ToastUtils.showToast(this, getString(R.string.e500_internal_server_error));
                    return;
                }
                Video video1 = MediaListUtils.toVideo(response.getData());
                application.getAppComponent().settings().showVideoInfo(this, video1);
            }, error -> {
                progress.dismiss();
                ToastUtils.showToast(this, getString(R.string.e500_internal_server_error));
            });
        } else {
            application.getAppComponent().settings().showVideoInfo(this, video);
        }
        // The play event is logged as soon as playback is requested, whether or not the fetch
        // later succeeds. The early return for a missing id skips it.
        Map<String, Object> params = new HashMap<>();
        params.put("mv_title", songModel.getName());
        params.put("mv_artist", songModel.getSinger());
        AppEventHelper.logEvent(ApplicationController.getInstance(), "mv_play", params);
    }

    private void playMediaList(String playListName, ArrayList<MediaModel> playList, int position, int startTime, int endTime) {
        // The current queue is closed and the stranger-music player stopped before the new list is
        // loaded.
        application.getMusicPlayer().closeAndClear();
        application.getStrangerMusicManager().stopPlaying();
        // startTime is passed to setRepeatMode and endTime to setShuffleMode. Callers other than
        // playListWithRange pass 0 for both.
        application.getMusicPlayer().setRepeatMode(startTime);
        application.getMusicPlayer().setShuffleMode(endTime);
        // position selects the starting item; callers pass 0 except the playlist methods.
        application.getMusicPlayer().setPlaylist(playList, position);
        application.getMusicPlayer().setCustomTitle(playListName);
        application.getStrangerMusicManager().setPlayingMusic(true);
        Intent intent = new Intent(this, KeengPlayerActivity.class);
        // CLEAR_TOP brings back an existing player screen and removes screens above it instead of
        // stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void playList(PlayingList playingList, int position) {
        ArrayList<MediaModel> playList = new ArrayList<>();
        List<AllModel> songs = playingList.getSongList();
        // An empty song list yields an empty queue.
        if (!songs.isEmpty()) {
            for (AllModel item : songs) {
                playList.add(MediaListUtils.toMediaModel(item));
            }
        }
        if (application.getStrangerMusicManager().isFeedShareEnabled()) {
            // Here position must index into the list, or get throws.
            MediaModel media = playList.get(position);
            BaseHelper baseHelper = new BaseHelper(this);
            FeedModelOnMedia feedItem = FeedModelOnMedia.convertMediaToFeedModelOnMedia(media);
            baseHelper.showOptionsMenu(feedItem, null, (view, object, adConst) -> {
                if (adConst == 135) {
                    new BaseHelper(BaseSlidingFragmentActivity.this).processFeed((FeedModelOnMedia) object, null);
                    // The queue is loaded only after the menu returns code 135.
                    playMediaList(playingList.getName(), playList, position, 0, 0);
                }
            });
        } else {
            playMediaList(playingList.getName(), playList, position, 0, 0);
        }
    }

    public void playListWithRange(PlayingList playingList, int position, int startTime, int endTime) {
        ArrayList<MediaModel> playList = new ArrayList<>();
        // Same flow as playList, but the start and end values reach playMediaList as its repeat
        // and shuffle settings.
        List<AllModel> songs = playingList.getSongList();
        if (!songs.isEmpty()) {
            for (AllModel item : songs) {
                playList.add(MediaListUtils.toMediaModel(item));
            }
        }
        if (application.getStrangerMusicManager().isFeedShareEnabled()) {
            MediaModel media = playList.get(position);
            BaseHelper baseHelper = new BaseHelper(this);
            FeedModelOnMedia feedItem = FeedModelOnMedia.convertMediaToFeedModelOnMedia(media);
            baseHelper.showOptionsMenu(feedItem, null, (view, object, adConst) -> {
                if (adConst == 135) {
                    new BaseHelper(BaseSlidingFragmentActivity.this).processFeed((FeedModelOnMedia) object, null);
                    playMediaList(playingList.getName(), playList, position, startTime, endTime);
                }
            });
        } else {
            playMediaList(playingList.getName(), playList, position, startTime, endTime);
        }
    }

    public void openTopicTab(Topic topic) {
        Intent intent = new Intent(this, TabKeengActivity.class);
        // TabKeengActivity picks its screen from the TYPE code and reads the model from DATA. The
        // methods below differ only in code and model type.
        intent.putExtra("TYPE", 141);
        intent.putExtra("DATA", topic);
        startActivity(intent);
    }

    public void openTopicActivity(Topic topic) {
        Intent intent = new Intent(this, TabKeengActivity.class);
        intent.putExtra("TYPE", 192);
        intent.putExtra("DATA", topic);
        startActivity(intent);
    }

    public void openTopicSongs(Topic topic) {
        Intent intent = new Intent(this, TabKeengActivity.class);
        intent.putExtra("TYPE", 118);
        intent.putExtra("DATA", topic);
        startActivity(intent);
    }

    public void openPlaylistTab(PlayListModel playlist) {
        Intent intent = new Intent(this, TabKeengActivity.class);
        intent.putExtra("TYPE", 117);
        intent.putExtra("DATA", playlist);
        startActivity(intent);
    }

    public void openAllModelTab(AllModel item) {
        Intent intent = new Intent(this, TabKeengActivity.class);
        intent.putExtra("TYPE", 171);
        intent.putExtra("DATA", item);
        startActivity(intent);
    }

    private void addToPlaylist(AllModel song) {
        if (application.getMusicPlayer() != null) {
            // With an empty queue the song is played through playModel without playAll, which
            // fetches it first.
            if (application.getMusicPlayer().getPlaylist().size() == 0) {
                playModel(song, false);
            } else {
                MediaModel media = MediaListUtils.toMediaModel(song);
                // Duplicate check uses the player's own containsSong, so a song already queued
                // gives a toast instead of a second entry.
                if (application.getMusicPlayer().containsSong(media)) {
                    ToastUtils.showToast(this, getString(R.string.add_playing_duplicate));
                } else {
                    // Appends directly to the player's live playlist, so the song plays after the
                    // queue already loaded.
                    application.getMusicPlayer().getPlaylist().add(media);
                    ToastUtils.showToast(this, getString(R.string.add_playing_done));
                }
            }
        }
    }

    @Override
    public void onViewItemAction(View view, Object item, int requestCode) {
        // 133 matches the code passed to DialogHelper in checkConnection and onDialogResult; the
        // item is then expected to be a String.
        if (requestCode == 133) {
            // Opens the string through the domain config helper with this activity as context.
            com.jalrolix.mocha.helper.DomainConfig.openUrl(this, (String) item);
        }
    }

    /**
     * Passed to buildFullCategories for songs; a subclass can override it to change that song
     * sheet.
     */
    public boolean shouldShowCategories() {
        return true;
    }

    private void handleCategoryClick(CategoryModel category) {
        if (category == null) return;
        switch (category.getType()) {
            case KeengCategoryBuilder.TYPE_SHARE:
                // When login is required the sheet stays open behind the login popup; otherwise
                // shareAlbum closes it before sharing.
                if (application.getAccountManager().isLoginRequired()) {
                    showLoginPopup();
                } else {
                    shareAlbum(category.getMedia());
                }
                break;
            case KeengCategoryBuilder.TYPE_ADD_TO_PLAYING:
                dismissBottomDialog();
                addToPlaylist(category.getMedia());
                break;
            case KeengCategoryBuilder.TYPE_REPORT_VIDEO:
                // The sheet is closed first so the report dialog is not stacked under it.
                dismissBottomDialog();
                ReportVideoDialog reportVideoDialog = new ReportVideoDialog(this);
                reportVideoDialog.setVideo(MediaListUtils.toVideo(category.getMedia()));
                reportVideoDialog.setTitle(getString(R.string.report_video));
                reportVideoDialog.show();
                break;
            case KeengCategoryBuilder.TYPE_MORE:
                dismissBottomDialog();
                break;
            case KeengCategoryBuilder.TYPE_SONG_INFO:
            case KeengCategoryBuilder.TYPE_VIDEO_INFO:
                dismissBottomDialog();
                new MediaOptionsDialog(this, category.getMedia()).show();
                break;
            // Unhandled types close both sheet dialogs.
            default:
                dismissBottomDialog();
                dismissSheetDialog();
                break;
        }
    }

    public void showCategories(AllModel data) {
        if (data == null) return;

        List<CategoryModel> items = null;
        // Only types 1 (song), 2 (album) and 3 (video) get categories. Any other type leaves the
        // list null and no sheet is shown.
        switch (data.getType()) {
            case 1:
                items = KeengCategoryBuilder.buildFullCategories(data, shouldShowCategories(), true, false, false, false);
                break;
            case 2:
                items = KeengCategoryBuilder.buildAlbumCategories(data);
                break;
            case 3:
                items = KeengCategoryBuilder.buildVideoCategories(data);
                break;
            default:
                break;
        }

        if (items == null || items.isEmpty()) return;
        showCategorySheet(items, data);
    }

    com.jalrolix.mocha.ui.dialog.ShareBottomDialog sheetDialog;

    public void showCategorySheet(List<CategoryModel> items, AllModel data) {
        // Closing the previous sheet first keeps only one bottom sheet open.
        dismissBottomDialog();
        if (data == null || items == null || items.isEmpty()) return;

        bottomDialog = new com.jalrolix.mocha.ui.dialog.ShareBottomDialog(this);

        int layout = R.layout.layout_bottom_sheet_category;
        // Layout and image loader are chosen separately. Type 20 gets the album layout but the
        // default loader, and type 911 the video layout with the default loader.
        switch (data.getType()) {
            case 1:
                layout = R.layout.layout_bottom_sheet_song;
                break;
            case 2:
            case 20:
                layout = R.layout.layout_bottom_sheet_album;
                break;
            case 3:
            case 911:
                layout = R.layout.layout_bottom_sheet_video;
                break;
            default:
                break;
        }
        View contentView = getLayoutInflater().inflate(layout, null);

        TextView tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
        TextView tvSinger = (TextView) contentView.findViewById(R.id.tvSinger);
        ImageView image = (ImageView) contentView.findViewById(R.id.image);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler);

        tvTitle.setText(data.getName());
        tvSinger.setText(data.getSinger());

        // Song art gets an index margin, albums a blurred cover, and videos a video thumbnail
        // keyed by id.
        switch (data.getType()) {
            case 1:
                ImageBusiness.loadAlbumWithIndex(image, data.getImage(), data.getId(), ApplicationController.getInstance().getDefaultMargin());
                break;
            case 2:
                ImageBusiness.loadBlurredImage(image, data.getImage());
                break;
            case 3:
                ImageBusiness.loadVideoByLong(image, data.getImage(), data.getId());
                break;
            default:
                ImageBusiness.loadImageByLong(data.getImage(), image, data.getId());
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this));
        // Taps on items are sent to handleCategoryClick.
        KeengSongAdapter adapter = new KeengSongAdapter(this, items, TAG, this::handleCategoryClick);

        BaseRecyclerAdapter.setupRecyclerView(application, recyclerView, null, adapter, true);
        recyclerView.setAdapter(adapter);
        // The refresh follows setAdapter so the list draws its items.
        adapter.notifyDataSetChanged();
        bottomDialog.setContentView(contentView);
        bottomDialog.show();
    }

    /**
     * The single bottom sheet shared by the sheet methods; each show path dismisses the previous
     * one before building a new sheet.
     */
    com.jalrolix.mocha.ui.dialog.ShareBottomDialog bottomDialog;

    public void showPlaylistSheet(PlayListModel data) {
        // The previous sheet closes even when data is null.
        dismissBottomDialog();
        if (data == null) return;
        bottomDialog = new com.jalrolix.mocha.ui.dialog.ShareBottomDialog(this);

        View contentView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_playlist, null);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        TextView tvDescription = (TextView) contentView.findViewById(R.id.tv_description);
        ImageView topLeft = (ImageView) contentView.findViewById(R.id.iv_top_left);
        ImageView bottomLeft = (ImageView) contentView.findViewById(R.id.iv_bottom_left);
        ImageView topRight = (ImageView) contentView.findViewById(R.id.iv_top_right);
        ImageView bottomRight = (ImageView) contentView.findViewById(R.id.iv_bottom_right);
        View rightLayout = contentView.findViewById(R.id.right_layout);

        // The playlist cover is a grid of the playlist's avatars spread over four image views.
        ImageBusiness.loadPlaylistGrid(data.getListAvatar(), topLeft, topRight, bottomRight, bottomLeft, rightLayout);

        tvTitle.setText(data.getName());
        // The singer text is replaced below: the line shows the creator when there is one and is
        // hidden otherwise.
        tvDescription.setText(data.getSinger());

        String creator = data.getNameUser();
        if (TextUtils.isEmpty(creator)) {
            tvDescription.setVisibility(View.GONE);
        } else {
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setText(getString(R.string.create_by, creator));
        }
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this));
        // Share with login required opens the popup and leaves the sheet open. Any other item
        // closes the sheet, and share then opens the share dialog.
        KeengSongAdapter adapter = new KeengSongAdapter(this, KeengCategoryBuilder.buildPlaylistCategories(data), TAG, item -> {
            if (item.getType() != KeengCategoryBuilder.TYPE_SHARE) {
                dismissBottomDialog();
            } else if (application.getAccountManager().isLoginRequired()) {
                showLoginPopup();
            } else {
                dismissBottomDialog();
                ShareHelper.showShareDialog(BaseSlidingFragmentActivity.this, item.getPlaylist());
            }
        });

        BaseRecyclerAdapter.setupRecyclerView(application, recyclerView, null, adapter, true);
        recyclerView.setAdapter(adapter);

        bottomDialog.setContentView(contentView);
        bottomDialog.show();
    }

    public void shareAlbum(AllModel data) {
        // The sheet is closed first so the share dialog is not shown beneath it.
        dismissBottomDialog();
        ShareHelper.showShareDialog(this, data);
    }

    public void playAlbum(AllModel album) {
        // Cancels any pending Keeng request before starting this album.
        if (request != null) {
            request.cancel();
        }
        MediaModel media = MediaListUtils.toMediaModel(album);
        // An album that cannot be converted is ignored.
        if (media == null) {
            return;
        }
        // Same options-menu gate as playModel: the album is fetched only after the menu returns
        // code 135.
        if (application.getStrangerMusicManager().isFeedShareEnabled()) {
            BaseHelper baseHelper = new BaseHelper(this);
            FeedModelOnMedia feedItem = FeedModelOnMedia.convertMediaToFeedModelOnMedia(media);
            baseHelper.showOptionsMenu(feedItem, null, (view, object, adConst) -> {
                if (adConst == 135) {
                    new BaseHelper(BaseSlidingFragmentActivity.this).processFeed((FeedModelOnMedia) object, null);
                    loadAndPlayAlbum(album);
                }
            });
        } else {
            loadAndPlayAlbum(album);
        }
    }

    public void setThemeNight(boolean isThemeNight) {
        if (isThemeNight) {
            // setTheme only affects views inflated afterwards, so the current views are restyled
            // by ThemeHelper below.
            setTheme(R.style.ThemeNight);
        } else {
            setTheme(R.style.ThemeDay);
        }
        ThemeHelper.applyTheme(getWindow().getDecorView(), getTheme());
    }

    public void openRestoreActivity(long backupSize, String backupUrlPath, long backupTime, String backupIdFile) {
        // The restoring flag is set before the restore screen starts, and this screen finishes so
        // Back does not return to it.
        RestoreState.setRestoring(true);
        Intent intent = new Intent(this, RestoreActivity.class);
        intent.putExtra("backup_size", backupSize);
        intent.putExtra("backup_url_path", backupUrlPath);
        intent.putExtra("backup_time", backupTime);
        intent.putExtra("backup_id_file", backupIdFile);
        startActivity(intent);
        finish();
    }

    public void openLoyalty(Activity activity, BaseFragment2 fragmentType) {
        // The given activity is used both to build and to start the intent, not this one.
        Intent intent = new Intent(activity, MainKoreKliyanActivity.class);
        intent.putExtra("KEY_FRAGMENT", fragmentType);
        activity.startActivity(intent);
    }

    public void openLoyalty(Activity activity, BaseFragment2 fragmentType, ArrayList<CategoryGift> categories,
                            int categoryKey, CustomerInfo customerInfo) {
        // The overload with a category list also sends the selected key and customer info.
        Intent intent = new Intent(activity, MainKoreKliyanActivity.class);
        intent.putExtra("KEY_FRAGMENT", fragmentType);
        intent.putExtra("PARAM_CATEGORY_KEY", categoryKey);
        intent.putParcelableArrayListExtra("PARAM_LIST_CATEGORY_KEY", categories);
        intent.putExtra("PARAM_CUSTOM", customerInfo);
        activity.startActivity(intent);
    }

    public void openLoyalty(Activity activity, BaseFragment2 fragmentType, HomeGift gift) {
        // The overload with a gift sends that gift as PARAM_LIST.
        Intent intent = new Intent(activity, MainKoreKliyanActivity.class);
        intent.putExtra("KEY_FRAGMENT", fragmentType);
        intent.putExtra("PARAM_LIST", gift);
        activity.startActivity(intent);
    }
}
