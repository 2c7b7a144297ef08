/*
 * Hosts the AVNO screens in one container. At creation it picks the first screen from the intent
 * extras "data" and "type_out" and from whether AVNO is enabled on the account. That screen is the
 * AVNO screen, the number list or the callout-global screen. Package-detail and number-selection
 * screens are stacked above it. A RESULT_OK for request 45 and a RefreshEvent from EventBus both
 * reload whichever of the AVNO or callout-global screens is visible. A RESULT_OK for request 39
 * opens a chat thread.
 */
package com.jalrolix.mocha.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.avno.AvnoNumber;
import com.jalrolix.mocha.database.model.avno.PackageAVNO;
import com.jalrolix.mocha.fragment.avno.AVNOFragment;
import com.jalrolix.mocha.fragment.avno.AvnoNumberListFragment;
import com.jalrolix.mocha.fragment.avno.CalloutGlobalFragment;
import com.jalrolix.mocha.fragment.avno.PackageAVNODetailFragment;
import com.jalrolix.mocha.fragment.avno.PreSelectNumberAVNOFragment;
import com.jalrolix.mocha.helper.ActivityNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

public class AVNOActivity extends BaseSlidingFragmentActivity {

    /**
     * Posted once an AVNO package command is confirmed (ConfirmResultListener): the visible
     * screen reloads.
     */
    public static class RefreshEvent {
    }

    private static final String TAG = AVNOActivity.class.getSimpleName();
    private AVNOFragment avnoFragment;
    private CalloutGlobalFragment calloutGlobalFragment;
    private ApplicationController mApplication;
    /**
     * Read from the "call_back" extra (default 0) and passed unchanged to the number list
     * fragment.
     */
    private int callBack;
    /**
     * Read from the "data" extra and used only in onCreate to choose the first screen: 0 with AVNO
     * enabled gives the AVNO screen, 2 gives the number list, and any other value gives callout
     * global.
     */
    private int data;
    /**
     * Read from the "type_out" extra (default 0) and handed to CalloutGlobalFragment.
     */
    private int typeOut = 0;
    private AvnoNumberListFragment callBackFragment;

    /**
     * Replaced rather than added, with the back-stack flag false, so this screen becomes the root
     * and back leaves the activity.
     */
    public void showAvnoFragment() {
        avnoFragment = AVNOFragment.newInstance();
        replaceFragment(avnoFragment, R.id.fragment_container, false, false);
    }

    /**
     * Added on top with the back-stack flag true, so back returns to the screen underneath.
     */
    public void showPackageDetail(PackageAVNO ito) {
        addFragment(PackageAVNODetailFragment.newInstance(ito), R.id.fragment_container, true, false);
    }

    public void showPreSelectNumber(ArrayList<AvnoNumber> listNumber) {
        addFragment(PreSelectNumberAVNOFragment.newInstance(listNumber), R.id.fragment_container, true, false);
    }

    /**
     * The flag decides whether back returns to the previous screen. onCreate passes false, which
     * makes the list the root.
     */
    public void showCallBackFragment(boolean addToback) {
        callBackFragment = AvnoNumberListFragment.newInstance(callBack);
        replaceFragment(callBackFragment, R.id.fragment_container, addToback, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 45:
                    refreshVisibleScreen();
                    break;
                case 39:
                    Logger.log(TAG, "TYPE_CREATE_CHAT");
                    // If the extra is absent, -1 is passed on to openChatDetail unchanged.
                    int threadId = data.getIntExtra("thread_id", -1);
                    ActivityNavigator.openChatDetail(this, threadId, 1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the visible one of the two screens is refreshed. If neither is visible, nothing
     * happens.
     */
    private void refreshVisibleScreen() {
        // The AVNO screen is checked first. A reference left from an earlier screen is skipped
        // when its fragment is not visible.
        if (avnoFragment != null && avnoFragment.isVisible()) {
            avnoFragment.refreshData();
        } else if (calloutGlobalFragment != null && calloutGlobalFragment.isVisible()) {
            calloutGlobalFragment.refreshData();
        }
    }

    /**
     * MAIN delivery makes refreshData run on the UI thread even when the event is posted from a
     * background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        refreshVisibleScreen();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscription lasts only from onStart to onStop, so a RefreshEvent posted while the
        // activity is stopped does not refresh anything.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, " onCreate ... ");
        super.onCreate(savedInstanceState);
        mApplication = (ApplicationController) getApplicationContext();
        callBack = getIntent().getIntExtra("call_back", 0);
        data = getIntent().getIntExtra("data", 0);
        typeOut = getIntent().getIntExtra("type_out", 0);
        setContentView(R.layout.activity_detail);
        setTransparentStatusBar(this);
        findViewById(R.id.tool_bar).setVisibility(View.GONE);
        // Example: data 0 with AVNO disabled on the account falls through to the last branch and
        // shows callout global with typeOut.
        if (data == 0 && mApplication.getAccountManager().isAvnoEnabled()) {
            showAvnoFragment();
        } else if (data == 2) {
            showCallBackFragment(false);
        } else {
            showCalloutGlobal(typeOut);
        }
        ApplicationController.getInstance().logViewContent(TAG);
    }

    public void showCalloutGlobal(int typeOut) {
        calloutGlobalFragment = CalloutGlobalFragment.newInstance(typeOut);
        replaceFragment(calloutGlobalFragment, R.id.fragment_container, false, false);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTransparentStatusBar(Activity activity) {
        // Below Lollipop the window is left unchanged. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the
        // transparent status bar color take effect, so the action-bar drawable set as the window
        // background shows through it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.bg_sc_action_bar);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }
}
