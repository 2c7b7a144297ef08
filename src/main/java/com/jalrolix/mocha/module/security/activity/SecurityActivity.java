/*
 * Hosts one security screen at a time, chosen by the integer TYPE extra of the launching intent.
 * onCreate binds the title bar, then either reuses the fragment the FragmentManager restored under
 * the tab's tag or builds a new one through showFragment. showFragment maps the tab code to a
 * fragment, merges the extras into its arguments and adds it, tagged with the tab code, through a
 * UI-thread call. currentFragment and currentType record the last screen chosen.
 */
package com.jalrolix.mocha.module.security.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;
import com.jalrolix.mocha.module.security.fragment.NewsDetailFragment;
import com.jalrolix.mocha.module.security.fragment.SecurityCenterFragment;
import com.jalrolix.mocha.module.security.fragment.SecurityDetailFragment;
import com.jalrolix.mocha.module.security.fragment.SecurityPagerFragment;
import com.jalrolix.mocha.module.security.fragment.VulnerabilityFragment;

public class SecurityActivity extends BaseSlidingFragmentActivity {
    protected final String tag = SecurityActivity.class.getSimpleName();

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.line)
    View line;
    /**
     * Last fragment chosen by showFragment or restored in onCreate; null after an unknown tab
     * code.
     */
    protected Fragment currentFragment;
    /**
     * Tab code of currentFragment; unchanged when showFragment gets an unknown code.
     */
    protected int currentType;

    public void setToolbarTitle(String title) {
        if (tvTitle != null)
            tvTitle.setText(title);
    }

    public void showFragment(int tab, Bundle args) {
        // Codes 230 and 231 both give SecurityPagerFragment, and 233 and 234 both give
        // SecurityDetailFragment; such pairs differ only in the arguments, which carry TYPE when
        // called from onCreate.
        switch (tab) {
            case 229:
                currentFragment = SecurityCenterFragment.newInstance();
                break;
            case 228:
                currentFragment = VulnerabilityFragment.newInstance();
                break;
            case 230:
                currentFragment = SecurityPagerFragment.newInstance();
                break;
            case 231:
                currentFragment = SecurityPagerFragment.newInstance();
                break;
            case 232:
                currentFragment = NewsDetailFragment.newInstance();
                break;
            case 233:
                currentFragment = SecurityDetailFragment.newInstance();
                break;
            case 234:
                currentFragment = SecurityDetailFragment.newInstance();
                break;
            // Any other code, including the default 0 from onCreate, shows nothing.
            default:
                currentFragment = null;
                break;
        }
        if (currentFragment == null) {
            return;
        }
        currentType = tab;

        try {
            // Arguments are changed only before the fragment is added; existing arguments are
            // merged, so keys in args overwrite same-named ones.
            if (!currentFragment.isAdded() && args != null) {
                if (currentFragment.getArguments() == null) {
                    currentFragment.setArguments(args);
                } else {
                    currentFragment.getArguments().putAll(args);
                }
            }
        } catch (IllegalStateException e) {
            KeengLogger.error(tag, e);
        } catch (RuntimeException e) {
            KeengLogger.error(tag, e);
        } catch (Exception e) {
            KeengLogger.error(tag, e);
        }

        addFragmentOnUiThread(currentType, currentFragment);
    }

    public void addFragmentToContainer(int tab, Fragment newFragment) {
        try {
            FragmentManager managerFragment = getSupportFragmentManager();
            FragmentTransaction fragTransaction = managerFragment.beginTransaction();
            // Without a back-stack entry, pressing back does not undo this add.
            fragTransaction.disallowAddToBackStack();
            fragTransaction.setCustomAnimations(R.anim.activity_right_to_left_enter, R.anim.activity_right_to_left_exit);
            // The tag is the tab code as a string, which onCreate searches for after recreation;
            // commitAllowingStateLoss lets the add go ahead even after state is saved, though that
            // add is then absent from the saved state.
            fragTransaction.add(R.id.tabContent, newFragment, String.valueOf(tab)).commitAllowingStateLoss();
        } catch (RuntimeException e) {
            KeengLogger.error(tag, e);
        } catch (Exception e) {
            KeengLogger.error(tag, e);
        }
    }

    public void setLineVisible(boolean visible) {
        if (line != null) {
            // INVISIBLE keeps the line's space in the layout, so hiding it does not shift the
            // content.
            line.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @OnClick(R.id.button_back)
    public void onBackClick() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);

        ButterKnife.bind(this);
        // A missing TYPE gives 0, which showFragment treats as unknown.
        int tab = getIntent().getIntExtra("TYPE", 0);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Written back so the fragment's arguments carry TYPE even when the intent had no extras.
        bundle.putInt("TYPE", tab);

        // Only after recreation can the FragmentManager already hold the tagged fragment; reusing
        // it avoids adding a second copy on top.
        Fragment restored = savedInstanceState == null ? null
                : getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
        if (restored != null) {
            currentFragment = restored;
            currentType = tab;
        } else {
            showFragment(tab, bundle);
        }
    }

    @Override
    public void setTitle(int resId) {
        if (tvTitle != null)
            tvTitle.setText(resId);
    }

    public void addFragmentOnUiThread(final int tab, final Fragment newFragment) {
        // runOnUiThread runs the add at once when already on the UI thread and posts it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addFragmentToContainer(tab, newFragment);
            }
        });
    }
}
