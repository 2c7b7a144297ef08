/*
 * Full-screen picker over the saved stranger locations from StrangerHelper, with an action bar
 * that switches between a title row and a search row. Each text change in the search field starts
 * a background SearchTask that filters the loaded list by name and hands the result to updateList
 * on the main thread; a newer search cancels the older one, and dismissal cancels any still
 * running. Tapping an entry marks it as the only selected item, passes it to the callback set
 * through setSelectionCallback and closes the dialog. The views are bound in onCreate, so the
 * list, search and selection paths depend on it having run.
 */
package com.jalrolix.mocha.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.adapter.stranger.StrangerAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StrangerModel;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.StrangerHelper;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ReengSearchView;
import com.jalrolix.mocha.ui.ItemClickListener;

import java.util.ArrayList;

import app.callout.KeyboardDialog;
import c.g.b.menu.Logger;

public class StrangerLocationDialog extends Dialog implements View.OnClickListener {

    private static final String LOG_TAG = KeyboardDialog.class.getSimpleName();
    private BaseSlidingFragmentActivity activity;
    private ApplicationController application;
    private Resources resources;
    private ReengSearchView searchView;
    private RecyclerView recyclerView;
    private ImageView backButton;
    private AppCompatImageView searchButton;
    private ImageView searchBackButton;
    private TextView emptyView;
    private View abView;
    private View detailLayout;
    private View searchLayout;
    private StrangerAdapter adapter;
    /**
     * Holds only the latest search; startSearch cancels the previous task before replacing it, and
     * dismiss cancels and clears it.
     */
    private SearchTask searchTask;
    private ResultCallback<StrangerModel> selectionCallback;
    /**
     * Starts empty and is replaced by the saved locations in loadStrangers; searches read it, and
     * selection clears the flag on all its items.
     */
    private ArrayList<StrangerModel> strangers = new ArrayList<>();
    /**
     * Bound to the main looper so the delayed focus and keyboard step in toggleSearch runs on the
     * UI thread.
     */
    private Handler handler;

    public StrangerLocationDialog(BaseSlidingFragmentActivity activity) {
        super(activity, R.style.DialogFullscreenV5);
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper());
        this.resources = this.activity.getResources();
        application = (ApplicationController) this.activity.getApplication();
        setCancelable(true);
    }

    private void setupList() {
        adapter = new StrangerAdapter(application, strangers);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object object) {
                Logger.debug(getLogTag(), "onClick");
                onStrangerSelected((StrangerModel) object);
            }

            @Override
            public void onItemLongClick(View view, int position, Object object) {

            }
        });
        // Touching the list hides the keyboard; returning false leaves the touch to the
        // RecyclerView so scrolling and item clicks still work.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                KeyboardHelper.hideKeyboard(searchView, activity);

                return false;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(application));
        recyclerView.setAdapter(adapter);
    }

    static String getLogTag() {
        return LOG_TAG;
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        searchBackButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        addSearchWatcher();
    }

    private void addSearchWatcher() {
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Logger.debug(getLogTag(), "searchAsyncTask: " + editable.toString());
                startSearch(editable.toString());
            }
        });
    }

    @Override
    public void dismiss() {
        Logger.debug(LOG_TAG, "dismiss");
        // Cancelling keeps a pending search from posting results into a dismissed dialog, since a
        // cancelled AsyncTask skips onPostExecute.
        if(this.searchTask != null){
            this.searchTask.cancel(true);
            this.searchTask = null;
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The detail row is gone only while the search row is shown, so back first returns to the
        // title row and a second back closes the dialog.
        if(detailLayout.getVisibility() == View.GONE) {
            toggleSearch(false);
        } else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ab_back_btn:
            case R.id.ab_search_back:
                onBackPressed();
                break;
            case R.id.ab_search_btn:
                toggleSearch(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_stranger_select_location);

        final Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        this.getWindow().getAttributes().windowAnimations = R.style.DialogV5Animation;
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.white));
        }

        // Order matters: the listeners and the list need the views that bindViews looks up, and
        // setupList needs the recycler view.
        bindViews();
        bindClickListeners();
        loadStrangers();
    }

    private void loadStrangers() {
        // The adapter is built over this list, so the unfiltered view shows exactly these entries.
        strangers = StrangerHelper.getInstance(application).getSavedLocations();
        setupList();
    }

    private void bindViews() {
        findViewById(R.id.dialog_parent_layout);
        abView = findViewById(R.id.stranger_select_location_abview);
        detailLayout = abView.findViewById(R.id.ab_detail_ll);
        searchLayout = abView.findViewById(R.id.ab_search_ll);
        backButton = (ImageView) abView.findViewById(R.id.ab_back_btn);
        searchBackButton = (ImageView) abView.findViewById(R.id.ab_search_back);
        searchButton = (AppCompatImageView) abView.findViewById(R.id.ab_search_btn);
        searchView = (ReengSearchView) abView.findViewById(R.id.ab_search_view);
        emptyView = (TextView) findViewById(R.id.stranger_select_location_empty);

        EllipsisTextView titleView = (EllipsisTextView) abView.findViewById(R.id.ab_title);
        titleView.setText(resources.getString(R.string.select_location));
        searchView.setHint(resources.getString(R.string.filter_stranger_location));

        recyclerView = (RecyclerView) findViewById(R.id.stranger_select_location_recycler);

        titleView.setOnClickListener(this);
    }

    /**
     * Returns this so the callback can be set in the same expression that creates the dialog.
     */
    public StrangerLocationDialog setSelectionCallback(ResultCallback<StrangerModel> callback) {
        this.selectionCallback = callback;
        return this;
    }

    private void toggleSearch(boolean visible) {
        if (visible) {
            detailLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            searchView.clearFocus();
            // Focus, text reset and keyboard are deferred by 50 ms, after the search row has been
            // made visible; the search then runs with the now empty text, which matches every
            // entry that has a name.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchView.requestFocus();
                    searchView.setText("");
                    searchView.setSelection(0);
                    InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
                    startSearch(searchView.getText().toString());
                }
            }, 50);
        } else {
            // Clearing the text fires the watcher, which starts an empty-keyword search and so
            // restores the full list.
            searchView.setText("");
            detailLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            KeyboardHelper.hideKeyboard(searchView, activity);
        }
    }

    private void updateList(ArrayList<StrangerModel> result) {
        // With no adapter yet, setupList builds one over the whole loaded list rather than over
        // result.
        if (adapter == null) {
            setupList();
        } else {
            adapter.setData(result);
            adapter.notifyDataSetChanged();
        }

        // The empty message shows only in search mode; an empty result while the title row is
        // shown leaves it hidden.
        if (result.isEmpty() && detailLayout.getVisibility() == View.GONE) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void onStrangerSelected(StrangerModel stranger) {
        KeyboardHelper.hideKeyboard(searchView, activity);

        // Clearing every flag first keeps at most one loaded entry selected.
        for (StrangerModel item : strangers) {
            item.setSelected(false);
        }

        stranger.setSelected(true);

        if (this.selectionCallback != null) {
            selectionCallback.onResult(stranger);
        }

        // The callback runs before dismiss, while the dialog is still showing.
        dismiss();
    }

    private void startSearch(String keyword) {
        if(searchTask != null){
            // cancel(true) may interrupt the worker thread, and a cancelled task never reaches
            // onPostExecute, so only the newest search updates the list.
            searchTask.cancel(true);
        }

        this.searchTask = new SearchTask();
        // The thread pool executor lets the new task start even while a cancelled one is still
        // finishing.
        this.searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyword);
    }

    // Filters the loaded entries whose name contains the lower-cased keyword.
    private class SearchTask extends AsyncTask<String, Void, ArrayList<StrangerModel>> {
        @Override
        protected ArrayList<StrangerModel> doInBackground(String... strings) {
            // Lower-cased with the default locale, like each name below, so matching ignores case:
            // keyword "Ha" becomes "ha" and matches a name "Hanoi".
            String keyword = strings[0].toLowerCase();

            if (strangers == null || strangers.isEmpty()) {
                return new ArrayList<>();
            }

            ArrayList<StrangerModel> result = new ArrayList<>();
            for (StrangerModel stranger : strangers) {
                // Entries with a null or empty name never match, even for an empty keyword.
                if(TextUtils.isEmpty(stranger.getName())) continue;
                if (stranger.getName().toLowerCase().contains(keyword)) {
                    result.add(stranger);
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<StrangerModel> result) {
            super.onPostExecute(result);
            // Runs on the main thread, so updating the adapter and views here is allowed.
            updateList(result);
        }
    }
}
