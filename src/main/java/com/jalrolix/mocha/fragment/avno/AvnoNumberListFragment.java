/*
 * Shows a paged list of numbers the user can pick for registration. The list holds either
 * suggestions from AvnoHelper.getNumberList or, once the search bar is open, results from
 * AvnoHelper.searchNumbers. A scroll listener requests the next page for whichever mode is active,
 * guarded by loading and noMoreData. Both modes share one adapter, wrapped in a
 * HeaderFooterAdapter with a load-more footer. Taps go to NumberClickListener, and the
 * package-private fields selectedNumber, registerDialog and numberLoaded hold the state that the
 * OTP dialog and its callbacks share through this fragment.
 */
package com.jalrolix.mocha.fragment.avno;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import home.ui.BaseListFragment;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.AVNOActivity;
import com.jalrolix.mocha.adapter.avno.AvnoNumberAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.avno.AvnoNumber;
import com.jalrolix.mocha.helper.AvnoHelper;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ReengSearchView;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.OtpDialog;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterAdapter;

import java.util.ArrayList;

public class AvnoNumberListFragment extends BaseListFragment {
    static final String TAG = AvnoNumberListFragment.class.getSimpleName();
    /**
     * Bundle key for a caller-supplied ArrayList<AvnoNumber>. When it is present, it fills the
     * list and turns paging off.
     */
    static final String ARG_NUMBERS = "list_number";

    private RecyclerView recyclerView;
    private TextView suggestTitle;
    AVNOActivity activity;
    Resources resources;
    ApplicationController app;
    private AvnoNumberAdapter numberAdapter;
    private ImageView searchIcon;
    private TextView searchButton;
    private EllipsisTextView titleView;
    private ReengSearchView searchView;
    private LinearLayout loadMoreLayout;

    /**
     * Scroll metrics that are overwritten on each downward scroll and used only to decide whether
     * the end of the list has been reached.
     */
    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    private HeaderFooterAdapter headerFooterAdapter;


    /**
     * loading blocks further page requests while one is running. noMoreData stops paging after an
     * empty page or a caller-supplied list.
     */
    private boolean loading = false;
    private boolean noMoreData;
    /**
     * Separate 1-based page counters for search and for suggestions. Search resets its counter to
     * 1 on each new query, while the suggestion counter only ever counts up.
     */
    private int searchPage = 1;
    private int suggestPage = 1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be an AVNOActivity. The activity, app and resources cached
        // here are used by later methods and by the listener classes.
        this.activity = (AVNOActivity) activity;
        this.app = (ApplicationController) this.activity.getApplicationContext();
        this.resources = this.activity.getResources();
    }

    public static AvnoNumberListFragment newInstance(int callBack) {
        AvnoNumberListFragment fragment = new AvnoNumberListFragment();
        Bundle args = new Bundle();
        args.putInt("call_back", callBack);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            int callBack = getArguments().getInt("call_back");
        }
        View mContentView = inflater.inflate(R.layout.fragment_list_number_avno, container, false);
        initViews(mContentView);
        // init recyclerview
        initRecyclerView(mContentView, inflater, container);
        setupListeners();
        // Numbers handed in by the caller replace the server's suggestions.
        ArrayList<AvnoNumber> given = getArguments() != null ? (ArrayList<AvnoNumber>) getArguments().getSerializable(ARG_NUMBERS) : null;
        if (given != null) {
            numberAdapter.addItems(given);
            // Marking the list complete keeps the scroll listener from fetching suggestions on top
            // of the supplied numbers.
            noMoreData = true;
        } else {
            loadSuggestions(); // Load danh sách mặc định
        }
        Logger.d(TAG, "onCreateView");
        return mContentView;
    }
    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");

    }

    final void showError(String error) {
        // Returns without showing anything when the fragment isn't attached, because the dialog
        // needs an activity context.
        if (activity == null) return;
        ConfirmDialog dialog = new ConfirmDialog(activity, false);
        dialog.setMessage(error);
        dialog.setPositiveText(activity.getResources().getString(R.string.close));
        dialog.show();
    }

    public void initViews(View view) {
        searchIcon = (ImageView) view.findViewById(R.id.img_search);
        searchButton = (TextView) view.findViewById(R.id.btnSearch);
        searchView = (ReengSearchView) view.findViewById(R.id.ab_search_view);
        // The search field starts hidden. Its visibility is what the scroll listener later uses to
        // tell search mode from suggestion mode.
        searchView.setVisibility(View.GONE);

        ImageView backButton = (ImageView) view.findViewById(R.id.ab_back_btn);
        titleView = (EllipsisTextView) view.findViewById(R.id.ab_title);
        titleView.setText(resources.getString(R.string.avno_title_select));
        titleView.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the action bar into search mode: the title and icon hide, the field and
                // search button show, and the soft keyboard is forced open.
                titleView.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchView.requestFocus();
                searchButton.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int before, int i2) {
                // The button's color only reflects whether the field has text; it does not disable
                // the button, and searchNumbers rejects an empty query.
                if (TextUtils.isEmpty(charSequence)) {
                    searchButton.setTextColor(ContextCompat.getColor(activity, R.color.color_un_sub));
                } else {
                    searchButton.setTextColor(ContextCompat.getColor(activity, R.color.bg_mocha));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button press always starts a new query at page 1.
                searchPage = 1;
                searchNumbers();
                KeyboardHelper.hideKeyboard(activity);
            }
        });
    }

    public void initRecyclerView(View mContentView, LayoutInflater inflater, ViewGroup container) {
        recyclerView = (RecyclerView) mContentView.findViewById(R.id.recycler_view_list_number_avno);
        initEmptyView(inflater, recyclerView, null);
        suggestTitle = (TextView) mContentView.findViewById(R.id.tvw_mocha_suggest);

        recyclerView.setLayoutManager(new LinearLayoutManager(app));
        View loadMoreView = inflater.inflate(R.layout.item_onmedia_loading_footer, container, false);
        loadMoreLayout = loadMoreView.findViewById(R.id.load_more_layout);
        loadMoreLayout.setVisibility(View.GONE);
        numberAdapter = new AvnoNumberAdapter(app, new ArrayList<>());
        // HeaderFooterAdapter wraps numberAdapter so the load-more footer sits after the numbers.
        // The footer's content stays hidden except while a next page is loading.
        headerFooterAdapter = new HeaderFooterAdapter(numberAdapter);
        headerFooterAdapter.addFooterView(loadMoreView);
        recyclerView.setAdapter(headerFooterAdapter);
        suggestTitle.setVisibility(View.GONE);
        // The loading state stays until a request callback calls hideEmptyView.
        showLoading();
    }

    private void setupListeners() {
        numberAdapter.setItemClickListener(new NumberClickListener(this));

        recyclerView.addOnScrollListener(app.createListScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a downward scroll over a non-empty list can trigger paging. An upward or
                // zero scroll (dy <= 0) or an empty list returns early.
                if (numberAdapter.getItems() == null || numberAdapter.getItems().isEmpty() || dy <= 0) {
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) AvnoNumberListFragment.this.recyclerView.getLayoutManager();
                if (layoutManager == null) return;
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // The end of the list is reached when the visible rows cover the last item. For
                // example, 8 rows shown from position 12 with 20 items gives 8 + 12 = 20 >= 20, so
                // the next page is fetched unless a request is running or paging has stopped.
                if (visibleItemCount + firstVisibleItem >= totalItemCount && !loading && !noMoreData) {
                    // A visible search field means search mode, so paging follows the current
                    // query; otherwise paging continues the suggestions.
                    if (searchView.getVisibility() != View.VISIBLE) {
                        // Loading suggestion
                        loadMoreSuggestions();
                    } else {
                        Logger.d(TAG, "onLoadMoreSearch");
                        loadMoreSearchResults();
                    }
                }
            }
        }));

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter from a hardware key, or the IME done action, starts a new search at page
                // 1. Returning false leaves the event unconsumed.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    searchPage = 1;
                    searchNumbers();
                }
                return false;
            }
        });
    }

    /**
     * Shared registration state. selectedNumber holds the request id used by
     * AvnoConfirmDialog.onOtpSubmit, registerDialog is the OTP dialog opened by
     * RegisterPhoneCallback, and numberLoaded tells whether a resend lookup has replaced
     * selectedNumber.
     */
    String selectedNumber;
    OtpDialog registerDialog;
    boolean numberLoaded = false;

    //Hien thi danh sach so sim
    private void loadSuggestions() {
        // Fetches page suggestPage. An empty page ends paging and a non-empty one is appended, so
        // the list grows across pages. Errors only show a toast.
        AvnoHelper.getInstance(app).getNumberList(new AvnoHelper.NumberListCallback() {
            @Override
            public void onSuccess(ArrayList<AvnoNumber> numbers) {
                Logger.d(TAG, "onSuccess: " + numbers.size());
                loadMoreLayout.setVisibility(View.GONE);
                loading = false;
                hideEmptyView();

                // The suggestion title is shown on any successful reply, even an empty one.
                suggestTitle.setVisibility(View.VISIBLE);
                if (numbers.isEmpty()) {
                    noMoreData = true;
                } else {
                    numberAdapter.addItems(numbers);
                    numberAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideEmptyView();
                loadMoreLayout.setVisibility(View.GONE);
                loading = false;
                activity.showToastRes(R.string.e601_error_but_undefined);
            }
        }, suggestPage);
    }

    private void loadMoreSuggestions() {
        loadMoreLayout.setVisibility(View.VISIBLE);
        // loading is set before the request so that further scroll events while it runs don't
        // request the same page again.
        loading = true;
        suggestPage++;
        loadSuggestions();
    }


    //Search
    private void loadMoreSearchResults() {
        // The key is checked before loading is set because searchNumbers returns without any
        // callback on an empty key. That would leave loading true and block all further paging.
        if (TextUtils.isEmpty(searchView.getText().toString().trim())) return;
        loadMoreLayout.setVisibility(View.VISIBLE);
        loading = true;
        searchPage++;
        searchNumbers();
    }

    private void searchNumbers() {
        String searchKey = searchView.getText().toString().trim();
        if (TextUtils.isEmpty(searchKey)) return;

        // Only a new query shows the full loading state. Later pages use the footer that
        // loadMoreSearchResults shows.
        if (searchPage == 1) {
            showLoading();
        }

        loading = true;
        // Reset so a new query can page again after an earlier query ran out of results.
        noMoreData = false;

        AvnoHelper.getInstance(app).searchNumbers(searchKey, new AvnoHelper.NumberListCallback() {
            @Override
            public void onSuccess(ArrayList<AvnoNumber> result) {
                Logger.d(TAG, "onSuccess: " + result.size());
                loading = false;
                loadMoreLayout.setVisibility(View.GONE);
                hideEmptyView();

                // An empty first page clears the list and shows the no-result title with the
                // query. An empty later page keeps what is shown and only stops paging. A
                // non-empty first page replaces the list, and later pages append to it.
                if (result.isEmpty()) {
                    if (searchPage == 1) {
                        suggestTitle.setText(String.format(resources.getString(R.string.avno_search_no_result), searchKey));
                        numberAdapter.setItems(result);
                        numberAdapter.notifyDataSetChanged();
                    }
                    noMoreData = true;
                } else {
                    if (searchPage == 1) {
                        suggestTitle.setText(String.format(resources.getString(R.string.avno_search_result), searchKey));
                        numberAdapter.setItems(result);
                    } else {
                        numberAdapter.addItems(result);
                    }
                    numberAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Failure leaves the list as it was and resets loading, so a later scroll can
                // trigger another request.
                hideEmptyView();
                loadMoreLayout.setVisibility(View.GONE);
                loading = false;
                activity.showToastRes(R.string.e601_error_but_undefined);
            }
        }, searchPage);
    }

}
