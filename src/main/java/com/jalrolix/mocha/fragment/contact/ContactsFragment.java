/*
 * Shows official pages in a list under a toolbar that switches between a title bar and a search
 * field. Typing text waits one second on the Handler before searching, and each keystroke replaces
 * the pending search. Clearing the text puts the provider's cached pages back. The list first
 * shows contactProvider's pages, then is refreshed from OfficialPageHelper.loadOfficialPages,
 * either in onResume when app data is ready or later through onLoadDataComplete. The Handler
 * exists from onAttach/onStart until onStop/onDetach set it to null, so deferred work is only
 * posted while the fragment is started.
 */
package com.jalrolix.mocha.fragment.contact;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.call.PageCallbacks;
import app.core.common.call.OfficialPageProvider;
import app.listener.LoadDataListener;
import c.g.b.menu.Logger;
import home.ui.BaseListFragment;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ContactListActivity;
import com.jalrolix.mocha.adapter.OfficialListAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.OfficialPage;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.action.OfficialPageHelper;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ReengSearchView;
import com.jalrolix.mocha.ui.ItemClickListener;

import java.util.ArrayList;

/**
 * Lists official pages. The toolbar search is debounced through a Handler and runs against
 * OfficialPageHelper.
 */
public class ContactsFragment extends BaseListFragment implements LoadDataListener, BaseListFragment.OnRetryListener {
    private static final String TAG = ContactsFragment.class.getSimpleName();
    /**
     * Runs after the debounce delay. It checks again that the search field is visible and not
     * empty, because the mode or the text may have changed during the wait. Results replace
     * contacts, and the adapter is created if the list has none yet.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (searchView.getVisibility() != View.VISIBLE) return;
            String text = searchView.getText().toString();
            if (TextUtils.isEmpty(text)) return;
            PageCallbacks.CallBack callback = new PageCallbacks.CallBack() {
                @Override
                public void onResponse(ArrayList<OfficialPage> officials) {
                    Logger.debug(TAG, "size: " + officials.size());
                    contacts = officials;
                    if (adapter == null) {
                        setupAdapter(contacts);
                    } else {
                        showContacts(contacts);
                    }
                    if (contacts == null || contacts.isEmpty()) {
                        showEmptyNote(emptyMessage);
                    } else {
                        hideEmptyView();
                    }
                }

                @Override
                public void onError(int code, String message) {

                    // The empty view is hidden on error, and the toast appears only when nothing
                    // is listed, so a list already on screen stays as it was.
                    hideEmptyView();
                    if (contacts == null || contacts.isEmpty()) {
                        activity.showToastWithDuration(resources.getString(R.string.e601_error_but_undefined), Toast.LENGTH_LONG);
                    }

                }
            };
            // The result arrives in the callback above, which swaps the list and picks the empty
            // note or the content.
            OfficialPageHelper.getInstance(app).searchOfficials(text, callback);
        }
    };
    /**
     * Tasks
     */
    private SearchContactTask searchTask;
    private ContactListActivity activity;
    private OfficialListAdapter adapter;
    private OnContactSelectedListener listener;
    private OfficialPageProvider contactProvider;
    private ApplicationController app;
    private RecyclerView recyclerView;
    /*-----view------*/
    private View rootView;
    private View toolbarView;
    private View detailLayout;
    private View searchLayout;
    private ImageView backButton;
    private ImageView moreButton;
    private ImageView searchButton;
    private ImageView searchBackButton;
    private ReengSearchView searchView;
    private EllipsisTextView titleView;

    /**
     * The list currently shown: the provider's cached pages, search results or the latest load
     * response, depending on which arrived last.
     */
    private ArrayList<OfficialPage> contacts;
    /**
     * Set by setSearchMode: not_find while searching, list_empty otherwise. It is shown whenever a
     * result comes back empty.
     */
    private String emptyMessage;
    private Resources resources;
    /**
     * Gates whether non-empty text triggers a search; empty text restores the cached list whatever
     * this flag is. Tapping an item sets it false, so later typing does not search until
     * setSearchMode enables it again.
     */
    private boolean searchEnabled = true;

    private int displayType;
    /**
     * Created in onAttach and onStart, nulled in onStop and onDetach; searchContacts recreates it
     * if it is missing.
     */
    private Handler handler;

    /**
     * The display type is stored under "display_type_list"; onCreateView reads it back with 1 as
     * the default.
     */
    public static ContactsFragment newInstance(int displayType) {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        args.putInt("display_type_list", displayType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs initViews to have run first, because every button and the search field are looked up
     * there.
     */
    private void setupViews() {
        setupBackButton();
        setupSearchButton();
        setupSearchBackButton();
        setupSearchListeners();
    }


    private void setupSearchButton() {
        // Enters search mode with searching enabled, then focuses the field and raises the
        // keyboard.
        searchButton.setOnClickListener(view -> {
            setSearchMode(true, true);
            searchView.requestFocus();
            searchView.setSelection(0);
            KeyboardHelper.showKeyboard(activity, searchView);
        });
    }

    /**
     * Called from setupAdapter, so listeners are attached each time a new adapter is built, for
     * example after onDestroyView nulls the adapter.
     */
    private void setupListListeners() {
        // Returning false lets the RecyclerView still handle the touch for scrolling after the
        // keyboard is hidden.
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            KeyboardHelper.hideKeyboard(activity);
            return false;
        });

        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos, Object message) {
                OfficialPage official = (OfficialPage) message;
                // Items without a server id cannot be opened, so they are ignored.
                if (official == null || TextUtils.isEmpty(official.getServerId())) {
                    return;
                }
                // Leaves search mode with searching disabled. Clearing the text here fires
                // afterTextChanged with empty text, which restores the cached list.
                setSearchMode(false, false);
                // Type 0 opens or creates an SMS thread and hands it to the host activity; type 1
                // opens the official page by deep link; any other type does nothing.
                if (official.getType() == 0) {
                    ThreadModel message1 = app.getMessageBusiness().getOrCreateSmsThread(official.getServerId(), official.getAlias(), official.getAvatarUrl(), 0);
                    if (message1 != null) {
                        listener.onMessageSelected(message1);
                    }
                } else if (official.getType() == 1) {
                    DeepLinkHandler.getInstance().openOfficialPage(app, activity,
                            official.getServerId(),
                            official.getAlias(),
                            official.getAvatarUrl());
                }
            }

            @Override
            public void onItemLongClick(View v, int pos, Object message) {

            }
        });
        recyclerView.addOnScrollListener(app.createListScrollListener((RecyclerView.OnScrollListener) null));
    }

    private void setupSearchListeners() {
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable text) {
                // Non-empty text with searching enabled shows loading and schedules a debounced
                // search. Empty text restores the provider's pages and drops any pending search,
                // so a stale search cannot replace them. If the provider has no pages, nothing
                // changes.
                String textString = text.toString();
                if (!TextUtils.isEmpty(textString)) {
                    if (searchEnabled) {
                        showLoading();
                        searchContacts(textString);
                    }
                } else {
                    if (contactProvider.getOfficialPages() != null && !contactProvider.getOfficialPages().isEmpty()) {
                        contacts = contactProvider.getOfficialPages();
                        showContacts(contacts);
                        handler.removeCallbacks(searchRunnable);
                    }
                }
            }
        });
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false keeps the default IME handling after the keyboard is hidden.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardHelper.hideKeyboard(searchView, activity);
                }
                return false;
            }
        });

        searchView.setOnTouchListener((view, motionEvent) -> {
            KeyboardHelper.showKeyboard(activity, searchView);
            return false;
        });
    }

    private void setupBackButton() {
        backButton.setOnClickListener(view -> activity.onBackPressed());
    }

    private void setupSearchBackButton() {
        searchBackButton.setOnClickListener(view -> {
            KeyboardHelper.hideKeyboard(searchView, activity);
            setSearchMode(false, true);

        });
    }

    private void showContacts(ArrayList<OfficialPage> contacts) {
        // The empty note is skipped while loading is shown, so a pending search keeps its spinner
        // instead of a premature "empty" message.
        if (contacts == null || contacts.isEmpty()) {
            if (!isLoadingShown()) {
                showEmptyNote(emptyMessage);
            }
        } else {
            hideEmptyView();
        }
        if (adapter == null) {
            setupAdapter(contacts);
        } else {
            adapter.setItems(contacts);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Builds the adapter and binds it with a fresh layout manager, then attaches the click, touch
     * and scroll listeners.
     */
    private void setupAdapter(ArrayList<OfficialPage> contacts) {
        adapter = new OfficialListAdapter(app, contacts);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        setupListListeners();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void searchContacts(final String text) {
        Logger.info(TAG, "searchContactAsynctask ");
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(searchRunnable);
        handler.postDelayed(searchRunnable, 1000);
    }

    private void setSearchMode(boolean search, boolean enableSearch) {
        // The text is cleared before the layouts switch. The resulting afterTextChanged with empty
        // text shows the cached pages if the provider has any.
        this.searchEnabled = enableSearch;
        searchView.setText("");
        if (search) {
            searchLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.GONE);
            emptyMessage = resources.getString(R.string.not_find);
        } else {
            searchLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
            emptyMessage = resources.getString(R.string.list_empty);
        }
    }


    @Override
    public void onLoadDataComplete() {
        Logger.info(TAG, "load data complate");
        if (handler == null) return;
        handler.post(() -> loadContacts());
    }

    /**
     * Shows the cached pages, or reruns the active query, then asks for a fresh list. The response
     * goes through refreshList, which again defers to the search when a query is active, so a
     * search in progress is not overwritten.
     */
    private void loadContacts() {
        contacts = contactProvider.getOfficialPages();
        // A null provider list becomes empty so later isEmpty checks are safe.
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        if (!contacts.isEmpty()) {
            hideEmptyView();
        }
        String text = searchView.getText().toString();
        if (searchLayout.getVisibility() == View.VISIBLE && text != null && text.trim().length() > 0) {
            searchContacts(text.trim());
        } else {
            refreshList(contacts);
        }
        PageCallbacks.CallBack callback = new PageCallbacks.CallBack() {
            @Override
            public void onResponse(ArrayList<OfficialPage> officials) {
                contacts = officials;

                refreshList(contacts);
                if (contacts == null || contacts.isEmpty()) {
                    showEmptyNote(emptyMessage);
                } else {
                    hideEmptyView();
                }
            }

            @Override
            public void onError(int code, String message) {
                hideEmptyView();

                if (contacts == null || contacts.isEmpty()) {
                    activity.showToastWithDuration(resources.getString(R.string.e601_error_but_undefined), Toast.LENGTH_LONG);
                }

            };

        };

        OfficialPageHelper.getInstance(app).loadOfficialPages(callback);
    }

    /**
     * With a visible search field and a non-blank query, the search reruns instead of showing the
     * unfiltered list.
     */
    private void refreshList(ArrayList<OfficialPage> officials) {
        String query = searchView.getText().toString();
        if (searchLayout.getVisibility() == View.VISIBLE && query != null && query.trim().length() > 0) {
            searchContacts(query.trim());
        } else {
            if (adapter == null) {
                setupAdapter(officials);
            } else {
                showContacts(officials);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a ContactListActivity that also implements OnContactSelectedListener;
        // otherwise a ClassCastException is thrown.
        this.activity = (ContactListActivity) activity;
        app = (ApplicationController) this.activity.getApplication();
        try {
            listener = (OnContactSelectedListener) activity;
        } catch (ClassCastException e) {
            Logger.error(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
        resources = this.activity.getResources();
        // The provider's cached official pages are read whenever the list is restored or reloaded.
        contactProvider = app.getGroupManager();
        handler = new Handler();
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DialogHelper.getInstance().dismissDialogs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        if (getArguments() != null) {
            // Arguments take priority over saved state; either one falls back to display type 1.
            displayType = getArguments().getInt("display_type_list", 1);
        } else if (savedInstanceState != null) {
            displayType = savedInstanceState.getInt("display_type_list", 1);
        }

        initViews(rootView, container, inflater);
        setupViews();
        titleView.setText(resources.getString(R.string.menu_officials));
        return rootView;
    }

    private void initViews(View view, ViewGroup root, LayoutInflater inflater) {
        // The fragment's own toolbar layout is installed on the activity, and every toolbar
        // control below is found inside it.
        activity.setCustomViewToolBar(inflater.inflate(R.layout.ab_contacts, null));
        toolbarView = activity.getToolbar();
        backButton = toolbarView.findViewById(R.id.ab_back_btn);
        moreButton = toolbarView.findViewById(R.id.ab_more_btn);
        searchButton = toolbarView.findViewById(R.id.ab_search_btn);
        searchButton.setVisibility(View.GONE);
        titleView = (EllipsisTextView) toolbarView.findViewById(R.id.ab_title);
        // search view
        searchBackButton = toolbarView.findViewById(R.id.ab_search_back);
        detailLayout = toolbarView.findViewById(R.id.ab_detail_ll);
        searchLayout = toolbarView.findViewById(R.id.ab_search_ll);
        searchView = toolbarView.findViewById(R.id.ab_search_view);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Registers this fragment as the retry listener for the empty view.
        initEmptyView(inflater, recyclerView, this);

        emptyMessage = resources.getString(R.string.list_empty);

        moreButton.setVisibility(View.GONE);
        KeyboardHelper.setupHideKeyboard(view, activity);
        setSearchMode(false, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated view gets a new adapter bound to its new RecyclerView, because setupAdapter
        // runs whenever adapter is null.
        adapter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        handler = null;
    }

    @Override
    public void onPause() {
        Logger.info(TAG, "OnPause");
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.info(TAG, "OnResume");
        // Until data is ready only the loading view shows; onLoadDataComplete, registered in onStart,
        // loads the list later.
        if (app.isDataReady()) {
            loadContacts();
        } else {
            showLoading();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("display_type_list", displayType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // The listener is registered only while started; onStop removes it so a stopped fragment
        // is not called.
        ListenerManager.getInstance().addLoadDataListener(this);
        handler = new Handler();
        super.onStart();
    }

    @Override
    public void onStop() {
        ListenerManager.getInstance().removeLoadDataListener(this);
        // Nulling the handler stops onLoadDataComplete from posting work while stopped.
        handler = null;
        DialogHelper.getInstance().dismissDialogs();
        super.onStop();
    }


    @Override
    public void onRetryClick() {

    }

    private class SearchContactTask extends AsyncTask<String, Void, ArrayList<OfficialPage>> {

        @Override
        protected ArrayList<OfficialPage> doInBackground(String... params) {
            throw new AbstractMethodError();
        }
    }

    /**
     * Implemented by the host activity, which receives the SMS thread for a tapped type 0 page.
     */
    public interface OnContactSelectedListener {
        public void onMessageSelected(ThreadModel message1);
    }


}
