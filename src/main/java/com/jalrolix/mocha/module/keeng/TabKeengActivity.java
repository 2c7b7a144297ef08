/*
 * Hosts music screens as fragments stacked in the tabContent container. onCreate reads a TYPE code
 * and a DATA serializable from the launching intent and opens the matching screen. Each open
 * method wraps its model under the "DATA" key and opens another code. openFragment maps the code
 * to a new fragment, merges the bundle into its arguments, and posts an add transaction tagged
 * with the code. A back press removes the topmost screen fragment, skipping library helper
 * fragments, and finishes the activity once only the bottom fragment is left. The fragment back
 * stack is not used: fragments are added and removed directly.
 */
package com.jalrolix.mocha.module.keeng;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.google.android.gms.common.api.internal.zzc;
import com.natcom.superapp.R;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.module.keeng.base.BaseActivity;
import com.jalrolix.mocha.module.keeng.detail2.AlbumDetailFragment;
import com.jalrolix.mocha.module.keeng.detail2.PlaylistDetailFragment;
import com.jalrolix.mocha.module.keeng.detail2.RankDetailFragment;
import com.jalrolix.mocha.module.keeng.detail2.SingerFragment;
import com.jalrolix.mocha.module.keeng.detail2.TopHitDetailFragment;
import com.jalrolix.mocha.module.keeng.detail2.TopicDetailFragment;
import com.jalrolix.mocha.module.keeng.hot.AlbumHotContainerFragment;
import com.jalrolix.mocha.module.keeng.hot.ChildSongHotFragment;
import com.jalrolix.mocha.module.keeng.hot.ChildVideoHotFragment;
import com.jalrolix.mocha.module.keeng.hot.MusicHomeFragment;
import com.jalrolix.mocha.module.keeng.hot.PlaylistHotFragment;
import com.jalrolix.mocha.module.keeng.hot.SingerHotFragment;
import com.jalrolix.mocha.module.keeng.hot.TopHitFragment;
import com.jalrolix.mocha.module.keeng.hot.TopicHotFragment;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.PlayListModel;
import com.jalrolix.mocha.module.keeng.model.RankModel;
import com.jalrolix.mocha.module.keeng.model.Topic;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;

import java.io.Serializable;

public class TabKeengActivity extends BaseActivity {

    protected final String logTag = TabKeengActivity.class.getSimpleName();

    /**
     * Code of the last screen that openFragment actually opened. Unknown codes leave it unchanged.
     */
    protected int currentType;
    /**
     * The fragment built by the latest openFragment call, or null if that call's code matched no
     * case.
     */
    protected Fragment currentFragment;

    /**
     * The tag is the type code as a string, as set in commitFragment. A tag that matches no
     * fragment is ignored. commitNow applies the removal at once, so popFragment sees the updated
     * list on the next back press.
     */
    public void removeFragmentByTag(String tag) {
        KeengLogger.debug(logTag, "onFragmentDetached: " + tag);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.disallowAddToBackStack()
                    .setCustomAnimations(R.anim.activity_left_to_right_enter,
                            R.anim.activity_left_to_right_exit).remove(fragment).commitNow();
        }
    }

    /**
     * Walks the added fragments from the top down and removes the first one that is a real screen.
     * For example, with [home, image helper, album], album is removed. With [home, image helper],
     * the helper is skipped, index 0 is reached, and the activity finishes. Any exception also
     * finishes the activity.
     */
    public void popFragment() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // This counts the fragments currently added to the manager, not back-stack entries.
            int backStackEntryCount = fragmentManager.getFragments().size();
            if (backStackEntryCount > 0) {
                for (int i = backStackEntryCount - 1; i >= 0; i--) {
                    Fragment fragment = fragmentManager.getFragments().get(i);
                    if (fragment != null) {
                        // Reaching index 0 means no removable screen sits above the bottom one, so
                        // the activity closes instead of emptying the container.
                        if (i == 0) {
                            finish();
                            break;
                        }
                        if (fragment instanceof SupportRequestManagerFragment) {
                            // library helper fragment, not a screen: skip
                        } else if (fragment instanceof zzc) {
                            // library helper fragment, not a screen: skip
                        } else {
                            removeFragmentByTag(fragment.getTag());
                            break;
                        }
                    }
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            KeengLogger.error(logTag, e);
            finish();
        }
    }

    /**
     * Maps a type code to a fresh fragment. For example, 171 gives an AlbumDetailFragment, which
     * is later tagged "171". Codes not listed, including the default 0 from onCreate, open
     * nothing.
     */
    public void openFragment(int type, Bundle data) {
        switch (type) {
            case 1:
                currentFragment = MusicHomeFragment.newInstance();
                break;
            case 118:
                // Only this screen receives the bundle in its factory; the merge below applies it
                // again.
                currentFragment = SingerFragment.newInstance(data);
                break;
            case 168:
                currentFragment = RankDetailFragment.newInstance();
                break;
            case 141:
                currentFragment = TopicDetailFragment.newInstance();
                break;
            case 171:
                currentFragment = AlbumDetailFragment.newInstance();
                break;
            case 117:
                currentFragment = PlaylistDetailFragment.newInstance();
                break;
            case 192:
                currentFragment = TopHitDetailFragment.newInstance();
                break;
            case 191:
                currentFragment = TopHitFragment.newInstance();
                break;
            case 159:
                currentFragment = TopicHotFragment.newInstance();
                break;
            case 160:
                currentFragment = AlbumHotContainerFragment.newInstance();
                break;
            case 161:
                currentFragment = ChildSongHotFragment.newInstance();
                break;
            case 162:
                currentFragment = ChildVideoHotFragment.newInstance();
                break;
            case 172:
                currentFragment = PlaylistHotFragment.newInstance();
                break;
            case 173:
                currentFragment = SingerHotFragment.newInstance();
                break;
            default:
                currentFragment = null;
                break;
        }
        if (currentFragment != null) {
            currentType = type;
            try {
                // Arguments can only be set before the fragment is added. If the fragment already
                // has arguments, putAll overwrites matching keys with the new data and keeps the
                // rest.
                if (!currentFragment.isAdded() && data != null) {
                    if (currentFragment.getArguments() == null) {
                        currentFragment.setArguments(data);
                    } else {
                        currentFragment.getArguments().putAll(data);
                    }
                }
            } catch (IllegalStateException e) {
                KeengLogger.error(logTag, e);
            } catch (RuntimeException e) {
                KeengLogger.error(logTag, e);
            } catch (Exception e) {
                KeengLogger.error(logTag, e);
            }
            // The commit is routed through attachFragment so it runs on the UI thread.
            attachFragment(currentType, currentFragment);
        }
    }

    /**
     * Uses add, not replace, so earlier screens stay underneath and popFragment can reveal them.
     * commitAllowingStateLoss keeps a commit made after state is saved from throwing, but that
     * change may be lost on recreation. Failures are only logged.
     */
    public void commitFragment(int type, Fragment fragment) {
        try {
            FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
            tran.disallowAddToBackStack()
                    .setCustomAnimations(R.anim.activity_right_to_left_enter,
                            R.anim.activity_right_to_left_exit).add(R.id.tabContent, fragment,
                    String.valueOf(type)).commitAllowingStateLoss();
        } catch (RuntimeException e) {
            KeengLogger.error(logTag, e);
        } catch (Exception e) {
            KeengLogger.error(logTag, e);
        }
    }

    @Override
    public void openTopicTab(Topic topic) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", topic);
        // Code 141 opens the topic detail screen.
        openFragment(141, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 21, 31 and 39 behave the same: they open the chat for the returned thread
        // id (-1 if absent) and close this activity. Any other result is ignored.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 21: {
                    int threadId = data.getIntExtra("thread_id", -1);
                    ActivityNavigator.openChatDetail(this, threadId, 1);
                    finish();
                }
                break;
                case 31:
                case 39: {
                    int threadId = data.getIntExtra("thread_id", -1);
                    ActivityNavigator.openChatDetail(this, threadId, 1);
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never uses the default behaviour; popFragment decides between removing a screen and
        // finishing.
        popFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keeng);
        Intent intent = getIntent();
        // A missing TYPE gives 0, which matches no case, leaving the container empty. A missing
        // DATA is stored as null under "DATA".
        int type = intent.getIntExtra("TYPE", 0);
        Serializable serializable = intent.getSerializableExtra("DATA");
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", serializable);
        // On recreation the fragment manager restores the added fragments itself. Opening again
        // would stack a duplicate screen.
        if (savedInstanceState == null) {
            openFragment(type, bundle);
        }
    }

    @Override
    public void openAllModelTab(AllModel allModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", allModel);
        // Code 171 opens album detail.
        openFragment(171, bundle);
    }

    @Override
    public void openTopicActivity(Topic topic) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", topic);
        // Code 192 opens the top hit detail screen.
        openFragment(192, bundle);
    }

    /**
     * runOnUiThread runs the commit immediately when already on the UI thread and otherwise posts
     * it. Either way, the fragment is added after openFragment has set its arguments.
     */
    public void attachFragment(final int type, final Fragment fragment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commitFragment(type, fragment);
            }
        });
    }

    @Override
    public void openPlaylistTab(PlayListModel playListModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", playListModel);
        // Code 117 opens playlist detail.
        openFragment(117, bundle);
    }

    public void openRank(RankModel rankModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", rankModel);
        // Code 168 opens rank detail.
        openFragment(168, bundle);

    }

    @Override
    public void openTopicSongs(Topic topic) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", topic);
        // Code 118 opens the screen that openFragment maps to SingerFragment.
        openFragment(118, bundle);
    }

}
