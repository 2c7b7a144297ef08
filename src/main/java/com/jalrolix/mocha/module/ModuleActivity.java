/*
 * Puts a single tab fragment, chosen from the intent extras, into R.id.module_container and keeps
 * a reference to it in moduleFragment. On first creation onCreate builds the fragment with
 * createFragment and commits it. After a recreation it looks up the copy the fragment manager
 * restored, so there is still only one. An unrecognised type closes the screen at once. Lists
 * handed to updateStrangerList are passed to the hosted fragment only if it implements
 * FeedListListener.
 */
package com.jalrolix.mocha.module;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.listener.FeedListListener;
import app.onmedia.hot.OnMediaHotFragment;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.FeedHostActivity;
import com.jalrolix.mocha.database.model.StrangerInfo;
import com.jalrolix.mocha.fragment.home.WapHomeFragment;
import com.jalrolix.mocha.fragment.musickeeng.TabStrangerFragment;
import com.jalrolix.mocha.module.keeng.hot.MusicHomeFragment;
import com.jalrolix.mocha.module.loyalty.ui.home.HomeKoreKliyanFragment;
import com.jalrolix.mocha.module.myviettel.fragment.MyViettelFragment;
import com.jalrolix.mocha.module.security.fragment.SecurityCenterFragment;
import com.jalrolix.mocha.module.selfcare.fragment.SCHomeFragment;
import com.jalrolix.mocha.module.tiin.maintiin.fragment.TabTiinFragment;
import com.jalrolix.mocha.v5.home.fragment.TabMovieFragmentV2;
import com.jalrolix.mocha.v5.home.fragment.TabNewsFragmentV2;
import com.jalrolix.mocha.v5.home.fragment.TabVideoFragmentV2;
import com.natcom.superapp.R;

import java.util.ArrayList;

/**
 * Shows one home tab (a "module") on its own screen, outside the home pager. The int extra "TYPE"
 * picks the tab: 12 video, 13 stranger, 14 hot, 15 music, 16 movie, 17 news, 18 security, 22 a web
 * tab (extra "id"), 24 Tiin, 25 My Viettel, 26 self-care, 31 loyalty. "POSITION", when given, is
 * handed to the tab as an argument.
 */
public class ModuleActivity extends FeedHostActivity {
    /**
     * Holds whatever fragment occupies the container. After a recreation this is the restored
     * instance, not a new one. It stays null if createFragment failed.
     */
    private Fragment moduleFragment;

    /**
     * Opens the web tab with this id.
     */
    public static void start(BaseSlidingFragmentActivity activity, String wapId) {
        Intent intent = new Intent(activity, ModuleActivity.class);
        intent.putExtra("TYPE", 22);
        intent.putExtra("id", wapId);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module);
        // A null bundle means first creation. On recreation the fragment manager has already put
        // back the previous fragment, so replacing it here would throw away its saved state.
        if (savedInstanceState == null) {
            moduleFragment = createFragment(getIntent());
            if (moduleFragment == null) {
                // Returning right after finish() keeps a finishing activity from running a
                // fragment transaction.
                finish();
                return;
            }
            // commitAllowingStateLoss does not throw if the state has already been saved; in that
            // case the transaction may not survive a later restore.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.module_container, moduleFragment)
                    .commitAllowingStateLoss();
        } else {
            moduleFragment = getSupportFragmentManager().findFragmentById(R.id.module_container);
        }
    }

    private Fragment createFragment(Intent intent) {
        Fragment fragment;
        // A missing TYPE extra reads as -1, which falls to the default branch and returns null.
        switch (intent.getIntExtra("TYPE", -1)) {
            case 12:
                fragment = new TabVideoFragmentV2();
                break;
            case 13:
                fragment = new TabStrangerFragment();
                break;
            case 14:
                fragment = new OnMediaHotFragment();
                break;
            case 15:
                fragment = new MusicHomeFragment();
                break;
            case 16:
                fragment = new TabMovieFragmentV2();
                break;
            case 17:
                fragment = new TabNewsFragmentV2();
                break;
            case 18:
                fragment = SecurityCenterFragment.newInstance();
                break;
            case 22:
                // The web tab returns straight away, so a POSITION extra is never added to its
                // arguments.
                return WapHomeFragment.newInstance(intent.getStringExtra("id"));
            case 24:
                fragment = new TabTiinFragment();
                break;
            case 25:
                fragment = new MyViettelFragment();
                break;
            case 26:
                fragment = SCHomeFragment.newInstance();
                break;
            case 31:
                fragment = new HomeKoreKliyanFragment();
                break;
            default:
                return null;
        }
        if (intent.hasExtra("POSITION")) {
            // Adds to any arguments the factory already set instead of replacing them. For
            // example, type 18 with POSITION 2 keeps SecurityCenterFragment's own arguments and
            // gains POSITION=2.
            Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
            args.putInt("POSITION", intent.getIntExtra("POSITION", 0));
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Hands a new stranger list to the hosted tab when it follows the list.
     */
    public void updateStrangerList(ArrayList<StrangerInfo> list, boolean isRefresh) {
        // A null fragment, or a tab that does not follow the list, fails the instanceof check and
        // the call does nothing.
        if (moduleFragment instanceof FeedListListener) {
            FeedListListener listener = (FeedListListener) moduleFragment;
            // A null or empty list becomes onListEmpty, and isRefresh is not passed on in that
            // case.
            if (list == null || list.isEmpty()) listener.onListEmpty();
            else listener.onListLoaded(list, isRefresh);
        }
    }

    /**
     * A web page playing full screen hides the status bar.
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            hideStatusBar();
        } else {
            showStatusBar();
        }
    }
}
