/*
 * Hosts a search box over two views: the stored search history, and a pager of result tabs built
 * once from the server's feature flags. Typing is debounced through a Handler. dispatchKey then
 * switches to the results and sends a KeySearchChangeEvent to every attached tab, and an emptied
 * box brings back the history. Three parallel lists (tabTypes, tabTitles, pages) share one index
 * per tab, which lets the tabs' callbacks retitle or open a tab by its TYPE. History is read and
 * written through SearchUtils, and the in-memory list is reloaded after each change.
 */
package com.jalrolix.mocha.module.search.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.search.SearchUtils;
import com.jalrolix.mocha.module.search.event.KeySearchChangeEvent;
import com.jalrolix.mocha.module.search.fragment.SearchAllFragment;
import com.jalrolix.mocha.module.search.fragment.SearchAllSuggestFragment;
import com.jalrolix.mocha.module.search.fragment.SearchFragment;
import com.jalrolix.mocha.module.search.listener.SearchHistoryListener;
import com.jalrolix.mocha.module.search.model.SearchHistory;
import com.jalrolix.mocha.module.search.model.SearchHistoryItems;
import com.natcom.superapp.R;

import java.util.ArrayList;

import app.call.ServerConfig;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The search screen. Extras: "POSITION", the screen it was opened from (238 video, 239 film,
 * 240 news, 241 music, 268 Tiin, 246 home, 247 chat), whose results the "all" tab shows first; and
 * "KEYWORD", a keyword to search at once (a hashtag).
 * <p>
 * While the box is empty it shows the search history; a keyword (300 ms after the last key) goes
 * to every tab: "all" (SearchAllSuggestFragment) and one tab per source of the enabled features
 * (SearchAllFragment, its TYPE: 2 chats and contacts, 3 videos, 4 channels, 5 films, 6 songs,
 * 7 news, 8 Keeng videos, 9 Tiin). The "more" of a source in the "all" tab opens its tab.
 */
public class SearchAllActivity extends BaseSlidingFragmentActivity implements SearchHistoryListener {
    /**
     * Debounce window: typing "abc" with under 300 ms between keys dispatches once, with "abc",
     * 300 ms after the last key.
     */
    private static final long KEY_DELAY = 300;

    View viewResult;
    TabLayout tabLayout;
    ViewPager viewPager;
    EditText editSearch;
    View btnBack;
    View btnClear;
    RecyclerView recyclerView;
    View viewNoHistory;

    private Unbinder unbinder;
    /**
     * Index i of tabTypes, tabTitles and pages describes the same tab; addPage is the only writer
     * and appends to all three together.
     */
    private final ArrayList<Integer> tabTypes = new ArrayList<>();
    private final ArrayList<String> tabTitles = new ArrayList<>();
    private final ArrayList<SearchFragment> pages = new ArrayList<>();
    /**
     * In-memory copy of the stored history that HistoryAdapter reads; reloadHistory replaces its
     * contents in place.
     */
    private final ArrayList<SearchHistory> histories = new ArrayList<>();
    private HistoryAdapter historyAdapter;
    private final Handler handler = new Handler();
    /**
     * Trimmed text of the box, so whitespace-only input counts as empty.
     */
    private String keySearch = "";
    /**
     * Kept as one instance so removeCallbacks can cancel a pending post and dispatchKey can repost
     * itself.
     */
    private final Runnable keyTask = this::dispatchKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_all);
        unbinder = ButterKnife.bind(this);
        // Defaults to 246 when the POSITION extra is absent; dispatchKey reads the extra again
        // with the same default.
        int position = getIntent().getIntExtra("POSITION", 246);
        // The pages must exist before any text change, because a KEYWORD extra below schedules a
        // dispatch to them.
        setupPages(position);
        setupHistory();
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                keySearch = s.toString().trim();
                btnClear.setVisibility(keySearch.isEmpty() ? View.GONE : View.VISIBLE);
                // Cancel then repost: each key restarts the 300 ms wait, so only the last key of a
                // burst starts a search.
                handler.removeCallbacks(keyTask);
                handler.postDelayed(keyTask, KEY_DELAY);
            }
        });
        editSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                // Only a non-empty keyword is recorded; the search itself still runs through the
                // debounce, not through this action.
                if (!keySearch.isEmpty()) {
                    SearchHistory history = new SearchHistory();
                    history.setTarget(keySearch);
                    saveSearchHistory(history);
                }
                KeyboardHelper.hideKeyboard(editSearch, this);
                // Returning true consumes the search/done action.
                return true;
            }
            return false;
        });
        btnClear.setVisibility(View.GONE);
        // Starts on the history; the result tabs appear on the first dispatch of a non-empty
        // keyword.
        showHistory(true);
        String keyword = getIntent().getStringExtra("KEYWORD");
        if (!TextUtils.isEmpty(keyword)) {
            // setText fires afterTextChanged, so the KEYWORD is searched through the same 300 ms
            // path as typing.
            editSearch.setText(keyword);
            editSearch.setSelection(editSearch.getText().length());
        } else {
            KeyboardHelper.showKeyboard(this, editSearch);
        }
    }

    private void setupPages(int position) {
        ServerConfig config = ApplicationController.getInstance().getServerConfig();
        Bundle allArgs = new Bundle();
        allArgs.putInt("POSITION", position);
        allArgs.putInt("TYPE", 0);
        // The "all" page is always index 0, and onHistorySelected relies on that. It gets TYPE 0
        // and is built by SearchAllSuggestFragment instead of addPage's default.
        addPage(0, R.string.search_tab_all, SearchAllSuggestFragment.newInstance(allArgs), position);
        // Chats and contacts form the only source tab that is added whatever the config says.
        addPage(2, R.string.search_tab_chat, null, position);
        if (config.isVideoEnabled()) {
            addPage(3, R.string.search_tab_video, null, position);
            addPage(4, R.string.search_tab_channel, null, position);
        }
        if (config.isMovieEnabled()) addPage(5, R.string.search_tab_movies, null, position);
        if (config.isMusicEnabled()) addPage(6, R.string.search_tab_music, null, position);
        if (config.isNewsEnabled()) addPage(7, R.string.search_tab_news, null, position);
        // The music flag gates two tabs, 6 and 8. With only music enabled, the tabs are TYPE 0, 2,
        // 6 and 8 at indices 0 to 3.
        if (config.isMusicEnabled()) addPage(8, R.string.search_tab_keeng_video, null, position);
        if (config.isTiinEnabled()) addPage(9, R.string.search_tab_tiin, null, position);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int index) {
                // Returns the prebuilt instance, so the pager shows the same fragments that
                // dispatchKey talks to.
                return pages.get(index);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int index) {
                return tabTitles.get(index);
            }
        });
        // Every tab is kept alive, so each one hears every keyword.
        viewPager.setOffscreenPageLimit(pages.size());
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * A null fragment means a plain source tab: a SearchAllFragment with the TYPE and the opening
     * POSITION as arguments.
     */
    private void addPage(int type, int titleRes, SearchFragment fragment, int position) {
        if (fragment == null) {
            Bundle args = new Bundle();
            args.putInt("TYPE", type);
            args.putInt("POSITION", position);
            fragment = SearchAllFragment.newInstance(args);
        }
        tabTypes.add(type);
        tabTitles.add(getString(titleRes));
        pages.add(fragment);
    }

    private void setupHistory() {
        historyAdapter = new HistoryAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(historyAdapter);
        View clearHistory = findViewById(R.id.button_clear_history);
        clearHistory.setOnClickListener(v -> onHistoryCleared());
        reloadHistory();
    }

    private void reloadHistory() {
        histories.clear();
        // getHistoryList returns an empty list instead of null, so an absent store just leaves the
        // list empty.
        histories.addAll(getHistoryList());
        historyAdapter.notifyDataSetChanged();
        // While results are shown the history stays hidden; otherwise the history, its header and
        // the no-history view are refreshed for the new count.
        if (!isResultVisible()) showHistory(true);
    }

    /**
     * Hands the keyword to every tab. An empty box shows the history again.
     */
    private void dispatchKey() {
        // On the first run for a new keyword while the history shows, this switches views and
        // retries. The retry finds the results visible, so it takes the dispatch path instead of
        // looping.
        if (!keySearch.isEmpty() && !isResultVisible()) {
            // The tabs join the pager only once it is shown and laid out: the keyword goes to them then.
            showResultView();
            viewResult.post(keyTask);
            return;
        }
        KeySearchChangeEvent event = new KeySearchChangeEvent();
        event.setKeySearch(keySearch);
        // Each event carries the screen the search was opened from.
        event.setSource(getIntent().getIntExtra("POSITION", 246));
        for (SearchFragment page : pages) {
            // Pages not yet attached to the activity are skipped and miss this keyword.
            if (page.isAdded()) page.onKeySearchUpdated(event);
        }
        // An empty keyword is still sent to the tabs before the history is shown again.
        if (keySearch.isEmpty()) showHistory(true);
    }

    public void onClickView(View view) {
        if (view.getId() == R.id.button_back) {
            onBackPressed();
        } else if (view.getId() == R.id.button_clear) {
            // Emptying the box runs afterTextChanged, so the cleared keyword reaches the tabs and
            // the history returns after the usual 300 ms.
            editSearch.setText("");
            KeyboardHelper.showKeyboard(this, editSearch);
        }
    }

    /**
     * Shows the search history (true) or the result tabs (false).
     */
    public void showHistory(boolean show) {
        // Nothing changes while viewResult is unbound.
        if (viewResult == null) return;
        viewResult.setVisibility(show ? View.GONE : View.VISIBLE);
        // The list and its header show only when there is history; with none, viewNoHistory takes
        // their place. With show false, all three are hidden.
        recyclerView.setVisibility(show && !histories.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_history_header).setVisibility(show && !histories.isEmpty() ? View.VISIBLE : View.GONE);
        viewNoHistory.setVisibility(show && histories.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * False once a search runs: the history gives way to the results.
     */
    public void setSearching(boolean composing) {
        // Passes the flag straight through: true shows the history, false shows the results.
        showHistory(composing);
    }

    public boolean isResultVisible() {
        return viewResult != null && viewResult.getVisibility() == View.VISIBLE;
    }

    public void showResultView() {
        showHistory(false);
    }

    /**
     * True when the box has been emptied: results still arriving belong to an old keyword.
     */
    public boolean shouldReset() {
        return keySearch.isEmpty();
    }

    /**
     * The tab titles without counts, for a new keyword.
     */
    public void updateTitle() {
        // Bounded by both counts, so a tab without a stored title, or a title without a tab, is
        // skipped.
        for (int i = 0; i < tabLayout.getTabCount() && i < tabTitles.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) tab.setText(tabTitles.get(i));
        }
    }

    /**
     * The number of results found on the tab of this TYPE, in its title ("0" shows no count).
     */
    public void updateTabCount(int type, String count) {
        // TYPE maps to its tab through tabTypes, and a TYPE whose tab was not added is ignored.
        // For count "12" the title becomes the plain title plus " (12)". Only the exact string "0"
        // restores the plain title.
        int index = tabTypes.indexOf(type);
        if (index < 0) return;
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab == null) return;
        tab.setText("0".equals(count) ? tabTitles.get(index) : tabTitles.get(index) + " (" + count + ")");
    }

    private void openTab(int type) {
        int index = tabTypes.indexOf(type);
        // Smooth-scrolls to the tab; a TYPE with no tab leaves the current tab selected.
        if (index >= 0) viewPager.setCurrentItem(index, true);
    }

    // The "more" of each source in the "all" tab opens the source's tab.

    public void onShowMore() {
        // TYPE 2, the chats tab, which setupPages always adds; the calls below do nothing when
        // their tab was not added.
        openTab(2);
    }

    /**
     * TYPE 3 and 4 exist only with video enabled.
     */
    public void onVideosEmpty() {
        openTab(3);
    }

    public void onChannelsEmpty() {
        openTab(4);
    }

    public void onContactsRefresh() {
        openTab(5);
    }

    public void onLoadMore() {
        openTab(6);
    }

    public void onEmptyThreads() {
        openTab(7);
    }

    public void onNoResult() {
        openTab(8);
    }

    public void onTypeCleared() {
        openTab(9);
    }

    public void onClearSearch() {
        // Like the clear button, but without reopening the keyboard.
        editSearch.setText("");
    }

    /**
     * The options of a result (its "more" button): a video's menu.
     */
    @Override
    public void handleResult(Object result) {
        // Only videos have an options action; results of any other type are ignored.
        if (result instanceof Video) {
            ApplicationController.getInstance().getAppComponent().settings().showVideoInfo(this, (Video) result);
        }
    }

    public void onResultClick(Object result) {
        handleResult(result);
    }

    public ArrayList<SearchHistory> getHistoryList() {
        SearchHistoryItems items = SearchUtils.getSearchHistory();
        // A missing store or list gives a fresh empty list, never null.
        return items == null || items.getHistories() == null ? new ArrayList<>() : items.getHistories();
    }

    public void saveSearchHistory(SearchHistory history) {
        // Puts the entry first in the store, then refreshes the in-memory copy and the adapter.
        SearchUtils.addSearchHistoryAtTop(history);
        reloadHistory();
    }

    /**
     * A keyword is searched again; a chat, contact or channel opens as it did from the results.
     */
    @Override
    public void onHistorySelected(SearchHistory history) {
        // Delegates to the "all" page at index 0, which setupPages always creates.
        SearchFragment all = pages.get(0);
        switch (history.getType()) {
            case 1:
                // Type 1 refills the box, which starts the usual debounced search; types outside 1
                // to 4 do nothing.
                editSearch.setText(history.getKeySearch());
                editSearch.setSelection(editSearch.getText().length());
                break;
            case 2:
                all.onItemSelected(history.getContact());
                break;
            case 3:
                all.onChannelSelected(history.getChannel());
                break;
            case 4:
                all.onItemSelected(history.getThreadChat());
                break;
            default:
                break;
        }
    }

    @Override
    public void onHistoryRemoved(SearchHistory history) {
        // Saving a history entry drops the stored one of the same key and type.
        SearchUtils.saveSearchHistory(history);
        reloadHistory();
    }

    @Override
    public void onHistoryCleared() {
        SearchUtils.clearSearchHistory();
        reloadHistory();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending keyword dispatch so it cannot run on a destroyed activity.
        handler.removeCallbacks(keyTask);
        if (unbinder != null) unbinder.unbind();
        super.onDestroy();
    }

    private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_search_history, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The listeners capture this entry; reloadHistory's notifyDataSetChanged rebinds them
            // after each change.
            SearchHistory history = histories.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tv_title)).setText(history.getDisplayName());
            holder.itemView.setOnClickListener(v -> onHistorySelected(history));
            // Removal goes through onHistoryRemoved, which writes to the store and reloads.
            holder.itemView.findViewById(R.id.button_remove).setOnClickListener(v -> onHistoryRemoved(history));
        }

        @Override
        public int getItemCount() {
            return histories.size();
        }
    }
}
