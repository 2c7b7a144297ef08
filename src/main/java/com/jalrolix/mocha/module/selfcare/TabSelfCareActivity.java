/*
 * Hosts the self-care screens in one activity by stacking fragments in the tabContent container.
 * onCreate reads an integer TYPE and a serializable DATA extra and passes them to showFragment.
 * showFragment maps the type to a new fragment, merges the bundle into its arguments and posts an
 * add on the UI thread. Each fragment is tagged with its type number and none goes on the
 * FragmentManager back stack, so back presses go through popFragmentOrFinish. That method removes
 * the topmost fragment, or finishes the activity once only the first remains. A floating support
 * button opens a CskhActionSheet.
 */
package com.jalrolix.mocha.module.selfcare;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.natcom.superapp.R;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.module.keeng.base.BaseActivity;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;
import com.jalrolix.mocha.module.selfcare.fragment.SCAccountDetailInfoFragment;
import com.jalrolix.mocha.module.selfcare.fragment.SCDataPlusFragment;
import com.jalrolix.mocha.module.selfcare.fragment.SCGiftToOtherFragment;
import com.jalrolix.mocha.module.selfcare.fragment.SCHomeFragment;
import com.jalrolix.mocha.module.selfcare.fragment.SCServiceFragment;
import com.jalrolix.mocha.module.selfcare.fragment.SCStoreDetailFragment;
import com.jalrolix.mocha.module.selfcare.fragment.SCStoreFragment;
import com.jalrolix.mocha.module.selfcare.fragment.SCChargeHistoryFragment;
import com.jalrolix.mocha.module.selfcare.fragment.SCDataPackagesFragment;
import com.jalrolix.mocha.module.selfcare.fragment.SCMoreFragment;
import com.jalrolix.mocha.module.selfcare.fragment.SCPackageDetailFragment;
import com.jalrolix.mocha.module.selfcare.fragment.SCPostageDetailFragment;
import com.jalrolix.mocha.module.selfcare.fragment.SCRechargeFragment;
import com.jalrolix.mocha.module.selfcare.fragment.SCServiceByGroupFragment;
import com.jalrolix.mocha.module.selfcare.fragment.SCPackageDetailFragment2;
import com.jalrolix.mocha.module.selfcare.fragment.SCExchangePackageFragment;
import com.jalrolix.mocha.module.selfcare.fragment.loyalty.SCIShareFragment;
import com.jalrolix.mocha.module.selfcare.fragment.loyalty.AirtimeDataFragment;
import com.jalrolix.mocha.module.selfcare.fragment.loyalty.AirtimeCreditFragment;
import com.jalrolix.mocha.module.selfcare.fragment.loyalty.ClaimFragment;
import com.jalrolix.mocha.module.selfcare.widget.CskhActionSheet;
import com.jalrolix.mocha.module.u_point.home.HomeUpointFragment;

import java.io.Serializable;

public class TabSelfCareActivity extends BaseActivity {
    /**
     * Log tag used by detachFragment.
     */
    protected final String TAG = TabSelfCareActivity.class.getSimpleName();

    /**
     * Type number of the fragment most recently shown; it changes only when showFragment finds a
     * fragment for the requested type.
     */
    protected int currentType;
    /**
     * Fragment created by the last showFragment call, or null after an unknown type.
     */
    protected Fragment currentFragment;
    /**
     * Support button found in onCreate; hideFab needs onCreate to have run first.
     */
    private FloatingActionButton fabSupport;

    /**
     * Removes the fragment whose tag matches; addFragment uses the type number as the tag. An
     * unknown tag does nothing.
     */
    public void detachFragment(String tag) {
        KeengLogger.debug(TAG,"onFragmentDetached: " + tag);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            // commitNow runs the removal synchronously, so the fragment list is already updated
            // when the next back press reads it.
            fragmentManager.beginTransaction()
                    .disallowAddToBackStack()
                    .setCustomAnimations(R.anim.activity_left_to_right_enter, R.anim.activity_left_to_right_exit)
                    .remove(fragment)
                    .commitNow();
        }
    }

    /**
     * Walks the fragment list from the top and removes the first real fragment it meets, or
     * finishes the activity. With [SCHomeFragment, SCRechargeFragment] it removes
     * SCRechargeFragment. With [SCHomeFragment] it finishes.
     */
    public void popFragmentOrFinish() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            int size = fm.getFragments().size();
            if(size >0) {
                // Glide's SupportRequestManagerFragment entries are skipped, so [SCHomeFragment,
                // Glide fragment] still ends in finish() at index 0.
                for(int i = size-1; i >=0; i--) {
                    Fragment fragment = fm.getFragments().get(i);
                    if(fragment != null) {
                        // The bottom fragment is never removed; reaching index 0 closes the whole
                        // activity instead.
                        if(i==0){
                            finish();
                            return;
                        }else if(!(fragment instanceof SupportRequestManagerFragment)) {
                            detachFragment(fragment.getTag());
                            return;
                        }
                    }

                }
            }else{
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Throws if called before onCreate has set fabSupport.
     */
    public void hideFab() {
        fabSupport.setVisibility(View.GONE);
    }

    /**
     * Only the listed type numbers create a fragment. Any other value, such as the default 0 from
     * onCreate, leaves currentFragment null and shows nothing.
     */
    public void showFragment(int type, Bundle bundle) {
        switch (type) {
            case 1:
                currentFragment = SCHomeFragment.newInstance();
                break;
            case 2:
                currentFragment = SCAccountDetailInfoFragment.newInstance();
                break;
            case 3:
                currentFragment = SCPostageDetailFragment.newInstance(bundle);
                break;
            case 4:
                currentFragment = SCRechargeFragment.newInstance();
                break;
            case 5:
                currentFragment = SCPackageDetailFragment.newInstance(bundle);
                break;
            case 6:
                currentFragment = SCStoreFragment.newInstance();
                break;
            case 7:
                currentFragment = SCStoreDetailFragment.newInstance(bundle);
                break;
            case 10:
                currentFragment = SCDataPackagesFragment.newInstance(bundle);
                break;
            case 11:
                currentFragment = SCMoreFragment.newInstance();
                break;
            case 14:
                currentFragment = SCIShareFragment.newInstance(bundle);
                break;
            case 15:
                currentFragment = ClaimFragment.newInstance(bundle);
                break;
            case 20:
                currentFragment = SCPackageDetailFragment2.newInstance(bundle);
                break;
            case 22:
                currentFragment = AirtimeCreditFragment.newInstance(bundle);
                break;
            case 23:
                currentFragment = AirtimeDataFragment.newInstance(bundle);
                break;
            case 24:
                currentFragment = SCChargeHistoryFragment.newInstance();
                break;
            case 25:
                currentFragment = HomeUpointFragment.newInstance();
                break;
            case 26:
                currentFragment = SCDataPlusFragment.newInstance(bundle);
                break;
            case 28:
                currentFragment = SCGiftToOtherFragment.newInstance(bundle);
                break;
            case 30:
                currentFragment = SCServiceFragment.newInstance(bundle);
                break;
            case 31:
                currentFragment = SCExchangePackageFragment.newInstance(bundle);
                break;
            case 32:
                currentFragment = SCServiceByGroupFragment.newInstance(bundle);
                break;
            default:
                currentFragment = null;
                break;
        }

        // A null fragment skips both the argument merge and the add, and currentType keeps its old
        // value.
        if (currentFragment != null) {
            currentType = type;
            try {
                // When newInstance already set arguments, putAll adds the bundle's keys and
                // overwrites equal ones. Otherwise the bundle itself becomes the arguments.
                if (!currentFragment.isAdded() && bundle != null) {
                    if (currentFragment.getArguments() == null) {
                        currentFragment.setArguments(bundle);
                    } else {
                        currentFragment.getArguments().putAll(bundle);
                    }

                }
            } catch (Exception e) {
            }
            addFragmentOnUiThread(currentType, currentFragment);
        }
    }

    /**
     * Uses add rather than replace, so earlier fragments stay underneath and popFragmentOrFinish
     * can reveal them. The String form of the type is the tag that detachFragment searches for.
     */
    public void addFragment(int type, Fragment fragment) {
        try {
            // Nothing goes on the back stack, so the system back handling never pops these;
            // onBackPressed does it instead. commitAllowingStateLoss lets the add go through after
            // the state has been saved, and any exception is ignored.
            getSupportFragmentManager().beginTransaction()
                    .disallowAddToBackStack()
                    .setCustomAnimations(R.anim.activity_right_to_left_enter, R.anim.activity_right_to_left_exit)
                    .add(R.id.tabContent, fragment, String.valueOf(type))
                    .commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * Fixed-type shortcut: 32 shows SCServiceByGroupFragment.
     */
    public void showFragmentType32(Bundle bundle) {
        showFragment(32, bundle);
    }

    /**
     * Fixed-type shortcut: 20 shows SCPackageDetailFragment2.
     */
    public void showFragmentType20(Bundle bundle) {
        showFragment(20, bundle);
    }

    /**
     * Fixed-type shortcut: 6 shows SCStoreFragment, which takes no bundle in showFragment, though
     * a non-null bundle is still merged into its arguments.
     */
    public void showFragmentType6(Bundle bundle) {
        showFragment(6, bundle);
    }

    /**
     * Fixed-type shortcut: 7 shows SCStoreDetailFragment.
     */
    public void showFragmentType7(Bundle bundle) {
        showFragment(7, bundle);
    }

    /**
     * Fixed-type shortcut: 3 shows SCPostageDetailFragment.
     */
    public void showFragmentType3(Bundle bundle) {
        showFragment(3, bundle);
    }

    /**
     * Fixed-type shortcut: 5 shows SCPackageDetailFragment.
     */
    public void showFragmentType5(Bundle bundle) {
        showFragment(5, bundle);
    }

    /**
     * Posts the add to the main thread, so showFragment may be called from a background thread.
     */
    public void addFragmentOnUiThread(final int type, final Fragment fragment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addFragment(type, fragment);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before removing the fragment, so it does not stay open over the
        // screen shown next.
        KeyboardHelper.hideKeyboard(this);
        popFragmentOrFinish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfcare);
        setupStatusBar(this);
        fabSupport = findViewById(R.id.fabSupport);
        fabSupport.setOnClickListener(view -> new CskhActionSheet(TabSelfCareActivity.this).show());

        Intent intent = getIntent();
        // TYPE defaults to 0, which matches no case in showFragment.
        int type = intent.getIntExtra("TYPE", 0);
        Serializable serializableExtra = intent.getSerializableExtra("DATA");
        // The bundle is never null. DATA is rewrapped under the same key even when the extra is
        // missing, in which case it holds null.
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", serializableExtra);

        // On recreation the FragmentManager restores the existing fragments, so adding again would
        // stack duplicates.
        if (savedInstanceState == null) {
            showFragment(type, bundle);
        }
    }

    /**
     * Static, so other activities can reuse the same status bar look.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setupStatusBar(Activity activity) {
        // transparent status bar drawn over the action bar background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The action-bar drawable becomes the window background, so it shows through the
            // transparent status bar.
            Drawable background = activity.getResources().getDrawable(R.drawable.bg_sc_action_bar);
            // This flag is needed for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }

    }
}
