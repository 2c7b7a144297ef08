/*
 * Hosts the news module's screens. onCreate passes the intent to handleIntent, which turns KEY_TAB
 * and related extras into a tab id and bundle for showFragment; showFragment builds the matching
 * fragment, merges the bundle into its arguments and adds it to fragment_container without a
 * back-stack entry. The activity also routes news items by status and type to a web view, a video
 * player or NewsDetailActivity, and records read news ids in preferences. It reacts to network
 * changes by asking the top detail fragment on its stack for more news. currentFragment,
 * firstFragment and that stack are the state these methods share.
 */
package com.jalrolix.mocha.module.netnews.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BackupActivity;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.news.listener.NewsActivityListener;
import com.jalrolix.mocha.module.news.model.EventModel;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.keeng.utils.MediaListUtils;
import com.jalrolix.mocha.module.netnews.CategoryNews.fragment.CategoryNewsFragment;
import com.jalrolix.mocha.module.netnews.CategoryTopNow.fragment.SourceTopNowFragment;
import com.jalrolix.mocha.module.netnews.EditCategoryNews.fragment.EditChildCategoriesFragment;
import com.jalrolix.mocha.module.netnews.EventDetailNews.fragment.EventDetailFragment;
import com.jalrolix.mocha.module.netnews.EventNews.fragment.EventFragment;
import com.jalrolix.mocha.module.newdetails.MainDetailNews.fragment.MainNewsDetailFragment;
import com.jalrolix.mocha.module.newdetails.activity.NewsDetailActivity;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment;
import com.jalrolix.mocha.module.keeng.utils.AppPreferences;
import com.jalrolix.mocha.module.newdetails.utils.NetworkChangeReceiver;
import com.jalrolix.mocha.module.newdetails.utils.NetworkErrorHandler;
import com.jalrolix.mocha.module.newdetails.view.NewsNavigator;

import java.util.Stack;

public class NetNewsActivity extends BaseSlidingFragmentActivity implements NewsNavigator, NetworkChangeReceiver.NetworkChangeListener, NewsActivityListener {
    /**
     * Both are set in onCreate, so methods that use them must not run before it; markNewsRead
     * returns early while preferences is still null.
     */
    AppPreferences preferences;
    ApplicationController applicationController;
    private final String TAG = BackupActivity.class.getSimpleName();
    /**
     * The last fragment picked by showFragment; an unmatched tab id leaves it unchanged.
     */
    public BaseFragment currentFragment = null;
    /**
     * Set once, to the first fragment whose add was attempted, and kept until onDestroy.
     */
    public BaseFragment firstFragment = null;

    /**
     * Holds the detail fragments created for tab 2; onNetworkChanged uses the top one.
     */
    Stack<MainNewsDetailFragment> fragmentStack = new Stack<>();
    /**
     * Created in onCreate with this activity as its listener and unregistered in onDestroy.
     */
    NetworkChangeReceiver networkReceiver = null;

    // check network
    private void checkNetwork() {
        // Only the offline case triggers anything, through the onNoNetwork hook.
        if (!NetworkErrorHandler.isNetworkAvailable(this)) {
            onNoNetwork();
        }
    }

    public void onNoNetwork() {
        //nothing to do
    }

    // play a video news item
    private void playVideo(NewsItem item) {
        Video video = MediaListUtils.toVideo(item);
        ApplicationController.getInstance().getAppComponent().settings().openVideo(this, video);
    }

    @Override
    public void hideKeyboard() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void openUrl(String res) {
        try {
            if (!TextUtils.isEmpty(res)) {
                // truong hop url khong chua domain thi buil
                if (!res.contains("http://netnews.example/") && !res.startsWith("http://")
                        && !res.startsWith("https://")) {
                    res = "http://netnews.example/" + res;
                }
                DomainConfig.openWebViewWithFlag(applicationController, this, res);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showFragment(int tabId, Bundle bundle, boolean isHome) {
        // Only tabs 2, 5, 6, 9, 10 and 11 create a fragment; any other id leaves currentFragment
        // as it was, so the checks below then apply to the previous fragment.
        switch (tabId) {
            case 2:
                currentFragment = MainNewsDetailFragment.newInstance();
                pushDetailFragment(((MainNewsDetailFragment) currentFragment));
                break;
            case 5:
                currentFragment = SourceTopNowFragment.newInstance(bundle);
                break;
            case 6:
                currentFragment = EditChildCategoriesFragment.newInstance();
                break;
            case 11:
                currentFragment = CategoryNewsFragment.newInstance(bundle);
                break;
            case 9:
                currentFragment = EventFragment.newInstance();
                break;
            case 10:
                currentFragment = EventDetailFragment.newInstance();
                break;
        }
        // Null only when no fragment has been chosen yet, for example when the first call uses an
        // unmatched tab.
        if (currentFragment == null) {
            return;
        }
        // A fragment the manager already holds is not added again.
        if (getSupportFragmentManager().getFragments().contains(currentFragment)) {
            return;
        }
        try {
            if (!currentFragment.isAdded()) {
                // Existing arguments get the bundle merged in, and the bundle's values replace any
                // with the same key.
                if (currentFragment.getArguments() == null) {
                    currentFragment.setArguments(bundle);
                } else {
                    currentFragment.getArguments().putAll(bundle);
                }
                // The transaction is kept off the back stack, so Back does not pop it.
                // commitAllowingStateLoss commits even after state was saved. isHome chooses only
                // the enter animation; the exit one is always fragment_slide_right.
                getSupportFragmentManager().beginTransaction()
                        .disallowAddToBackStack()
                        .setCustomAnimations(isHome ? R.anim.fragment_slide_left :
                                        R.anim.activity_right_to_left_enter,
                                R.anim.fragment_slide_right)
                        .add(R.id.fragment_container, currentFragment)
                        .commitAllowingStateLoss();
                if (firstFragment == null) {
                    firstFragment = currentFragment;
                }
            }
        } catch (IllegalStateException ex) {
            Logger.error(TAG, "showFragment", ex);
        } catch (RuntimeException ex) {
            Logger.error(TAG, "showFragment", ex);
        } catch (Exception ex) {
            Logger.error(TAG, "showFragment", ex);
        }

    }

    /**
     * A missing KEY_TAB yields -1, and nothing is shown. Tabs 5, 10 and 11 pass CATEGORY_ID, which
     * defaults to -1, and CATEGORY_NAME through to the fragment; tab 13 passes those of the event in
     * KEY_EVENT_DATA, and shows nothing without one.
     */
    protected void handleIntent(Intent intent) {
        int idFrom = intent.getIntExtra("KEY_TAB", -1);
        // One bundle is built per call and handed to showFragment, which merges it into the
        // fragment's arguments.
        Bundle bundle = new Bundle();
        switch (idFrom) {
            case 6:
                showFragment(6, null, false);
                break;
            case 9:
                showFragment(9, null, false);
                break;
            case 10:
                int idEvent = intent.getIntExtra("CATEGORY_ID", -1);
                String name_event = intent.getStringExtra("CATEGORY_NAME");
                bundle.putInt("CATEGORY_ID", idEvent);
                bundle.putString("CATEGORY_NAME", name_event);
                showFragment(10, bundle, false);
                break;

            case 11:
                int idcate = intent.getIntExtra("CATEGORY_ID", -1);
                String name_cate = intent.getStringExtra("CATEGORY_NAME");
                bundle.putInt("CATEGORY_ID", idcate);
                bundle.putString("CATEGORY_NAME", name_cate);
                showFragment(11, bundle, false);
                break;
            case 5:
                int id = intent.getIntExtra("CATEGORY_ID", -1);
                String name = intent.getStringExtra("CATEGORY_NAME");
                bundle.putInt("CATEGORY_ID", id);
                bundle.putString("CATEGORY_NAME", name);
                showFragment(5, bundle, false);
                break;
            case 13:
                EventModel event = (EventModel) intent.getSerializableExtra("KEY_EVENT_DATA");
                // The event itself also goes in the bundle under KEY_EVENT_DATA, next to its id
                // and name.
                bundle.putSerializable("KEY_EVENT_DATA", event);
                // The event's news show in the event detail (tab 10), which takes its id and name.
                if (event != null) {
                    bundle.putInt("CATEGORY_ID", event.getId());
                    bundle.putString("CATEGORY_NAME", event.getName());
                    showFragment(10, bundle, false);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode == RESULT_OK && data != null) {
            // Request codes 21, 31 and 39 share one outcome: the returned thread_id, or -1 if
            // absent, opens the chat detail and this activity finishes.
            switch (requestCode) {
                case 21:
                case 31:
                case 39:
                    int threadId = data.getIntExtra("thread_id", -1);
                    ActivityNavigator.openChatDetail(this, threadId, 1);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The edit-categories screen handles Back itself, so the activity is not closed while that
        // screen is current.
        if (currentFragment instanceof EditChildCategoriesFragment) {
            ((EditChildCategoriesFragment) currentFragment).onBackClick();
        } else super.onBackPressed();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before handleIntent, which adds fragments into
        // R.id.fragment_container.
        setContentView(R.layout.activity_news);
        Intent intent = getIntent();
        // Without an intent there is no tab to show, so the activity closes before any field is
        // set.
        if (intent == null) {
            finish();
            return;
        }
        applicationController = (ApplicationController) getApplicationContext();
        preferences = AppPreferences.getInstance(this);
        networkReceiver = new NetworkChangeReceiver(this);
        handleIntent(intent);
        // The network check runs after the first fragment has been requested.
        checkNetwork();
    }


    @Override
    protected void onDestroy() {
        Logger.info("MainActivity", "onDestroy");
        currentFragment = null;
        firstFragment = null;

        // networkReceiver is null here only when onCreate returned early for a missing intent.
        if (networkReceiver != null) {
            networkReceiver.unregister();
        }
        networkReceiver = null;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        // Empty arrays, which Android delivers when a permission request is cancelled, are logged
        // and not passed to super.
        if (permissions == null || permissions.length == 0) {
            Logger.debug(TAG, "onRequestPermissionsResult - permissions is null or size 0");
            return;
        }
        if (grantResults == null || grantResults.length == 0) {
            Logger.debug(TAG, "onRequestPermissionsResult - grantResults is null or size 0");
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super discards what super saved, fragment state included, so a recreated
        // activity gets an empty bundle and handleIntent builds the screen again from the same
        // intent.
        if (outState != null) {
            outState.clear();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // SHOW ACTION KEYBOARD
    public void showKeyboard(View view) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (view.hasFocus()) {

            }
        }

        // The view must hold focus for showSoftInput to target it.
        view.requestFocus();

        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void markNewsRead(int newsId) {
        if (preferences == null) return;
        String markNewsRead = preferences.getString("KEY_MARK_READ", "");
        // ids are stored comma separated, so match whole entries only
        if (!("," + markNewsRead).contains("," + newsId + ",")) {
            // With "12,34," stored, id 3 tests ",12,34," for ",3,", finds nothing and stores
            // "12,34,3,"; id 34 matches and leaves the list unchanged. The leading comma lets the
            // first entry match too.
            markNewsRead += newsId + ",";
            preferences.setString("KEY_MARK_READ", markNewsRead);
        }
    }

    public void openNewsDetail(NewsItem item) {
        // The whole item travels as an extra under KEY_NEWS_ITEM_SELECT.
        Intent intent=new Intent(NetNewsActivity.this, NewsDetailActivity.class);
        intent.putExtra("KEY_NEWS_ITEM_SELECT",item);
        startActivity(intent);
    }

    /**
     * status 444 and type 151 or 0 open the url, 135 plays as video, and anything else
     * opens NewsDetailActivity. A null item is ignored.
     */
    public void openNews(NewsItem item) {
        if (item != null) {
            // Status is tested before type, so a 444 item opens its url even if its type is 135.
            if (item.getStatus() == 444) {
                openUrl(item.getUrl());
            } else if (item.getType() == 151
                    || item.getType() == 0) {
                openUrl(item.getUrl());
            } else if (item.getType() == 135) {
                playVideo(item);
            } else openNewsDetail(item);
        }
    }


    private void pushDetailFragment(MainNewsDetailFragment fragment) {
        // Pushed for every tab-2 fragment, even one that showFragment then does not add.
        fragmentStack.push(fragment);
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        Logger.info(TAG, "Network connection: " + isConnected);
        if (isConnected) {
            // peek throws EmptyStackException on an empty stack, so emptiness is checked first.
            if (!fragmentStack.isEmpty()) {
                MainNewsDetailFragment detailFragment = fragmentStack.peek();
                if (detailFragment != null) {
                    detailFragment.requestMoreNews();
                }
            }
        } else {
            // A lost connection shows the network error instead of retrying.
            NetworkErrorHandler.showNetworkError(this);
        }
    }
}
