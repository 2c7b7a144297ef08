/*
 * Shows the phone book as a searchable list with per-row actions and a header entry that opens a
 * dial-pad dialog. onCreateView binds the views, builds the toolbar and the list, starts
 * LoadContactsTask, then wires the search field and the adapter listeners and registers for
 * contact-change events. LoadContactsTask reads the contacts and favorites from PhoneBook off the
 * main thread, and its onPostExecute hands them to updateItems, which rebuilds the shared items
 * list and pushes it to the adapter. Typing runs SearchContactsTask over the loaded contacts, and
 * clearing the text reloads the full list. onDestroyView cancels both tasks and unregisters the
 * listener.
 */
package com.jalrolix.mocha.fragment.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.call.PhoneBook;
import app.callout.KeyboardDialog;
import app.listener.EmptyItemActionListener;
import app.listener.ContactChangeListener;
import app.listener.MessageActionListener;
import app.core.base.model.SectionHeader;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ContactListActivity;
import com.jalrolix.mocha.adapter.contact.ContactAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.action.InviteFriendHelper;
import com.jalrolix.mocha.helper.contact.ContactActionHelper;
import com.jalrolix.mocha.module.search.SearchUtils;
import com.jalrolix.mocha.module.search.model.ContactSearchResult;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.ReengSearchView;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterAdapter;
import com.jalrolix.mocha.ui.recyclerview.indexable.IndexableRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered with ListenerManager as a ContactChangeListener from onCreateView until
 * onDestroyView, so contact changes trigger a full reload.
 */
public class ContactWithActionFragment extends Fragment
        implements ContactChangeListener {

    private static final String TAG =
            ContactWithActionFragment.class.getSimpleName();
    @BindView(R.id.tv_sms_out_to)
    EllipsisTextView tvSmsOutTo;
    @BindView(R.id.etSearch)
    ReengSearchView etSearch;
    @BindView(R.id.btnSearch)
    TextView btnSearch;
    @BindView(R.id.fragment_choose_number_listview)
    IndexableRecyclerView mRecyclerView;
    @BindView(R.id.fragment_choose_number_loading_progressbar)
    ProgressLoading fragmentChooseNumberLoadingProgressbar;
    @BindView(R.id.create_chat_header_chat_more_number)
    TextView createChatHeaderChatMoreNumber;
    @BindView(R.id.ivSearch)
    View ivSearch;
    @BindView(R.id.tvSearchTo)
    TextView tvSearchTo;
    Unbinder unbinder;
    private ApplicationController application;
    private ContactAdapter adapter;
    /**
     * Filled by LoadContactsTask.doInBackground; a search uses it as its source list.
     */
    private ArrayList<Contact> contacts;
    private ArrayList<Contact> favorites;
    /**
     * Flat list given to the adapter, mixing title Contacts, a SectionHeader and contacts. It is
     * reused and cleared rather than replaced. While it is null (no load started yet),
     * searchContacts ignores input.
     */
    private ArrayList<Object> items;
    /**
     * At most one load and one search are kept; starting a new one cancels the previous one.
     */
    private LoadContactsTask reloadTask;
    private SearchContactsTask searchTask;
    private ContactListActivity activity;
    private Resources resources;

    public ContactWithActionFragment() {
    }

    /**
     * The argument bundle is empty, and nothing in this fragment reads it.
     */
    public static ContactWithActionFragment newInstance() {
        Logger.info(TAG, "ContactWithActionFragment newInstance ...");
        ContactWithActionFragment fragment = new ContactWithActionFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Cancelling the old task matters because a cancelled AsyncTask gets onCancelled instead of
     * onPostExecute. A slower, stale load therefore cannot overwrite the list built by the newer
     * one.
     */
    private void reloadContacts() {
        Logger.debug(TAG, "reloadDataAsyncTask");
        if (reloadTask != null) {
            reloadTask.cancel(true);
            reloadTask = null;
        }
        reloadTask = new LoadContactsTask();
        // Uses the thread pool rather than the default serial executor, so the load does not wait
        // behind other AsyncTasks in the app.
        reloadTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Maps adapter callbacks to actions: click opens the contact, edit opens a chat, share shares
     * it, select shows an invite dialog and refresh starts a call. Long-click and delete only run
     * the base behaviour.
     */
    private void setupAdapterListeners() {
        adapter.setItemActionListener(new EmptyItemActionListener() {
            @Override
            public void onItemClick(Object item) {
                super.onItemClick(item);
                ContactActionHelper.getInstance(application).openContact(activity, item);
            }

            @Override
            public void onItemLongClick(Object item) {
                super.onItemLongClick(item);
            }

            @Override
            public void onItemDelete(Object item) {
                super.onItemDelete(item);
            }

            @Override
            public void onItemEdit(Object item) {
                super.onItemEdit(item);
                ContactActionHelper.getInstance(application).openChat(activity, item);
            }

            @Override
            public void onItemShare(Object item) {
                super.onItemShare(item);
                ContactActionHelper.getInstance(application).shareContact(activity, item);
            }

            @Override
            public void onItemSelect(Object item) {
                super.onItemSelect(item);
                // Only Contact items can be invited; title rows and SectionHeader items are
                // skipped here.
                if (item instanceof Contact) {
                    Contact contact = (Contact) item;
                    InviteFriendHelper.getInstance().showInviteDialog(application, activity,
                            contact.getName(), contact.getNumber(), false);
                }
            }

            @Override
            public void onItemRefresh(Object item) {
                super.onItemRefresh(item);
                // Assumes the tapped item is a Contact. The call uses its JID number with the
                // flags false and true.
                application.getCallManager().startCallByNumber(activity, ((Contact) item).getJidNumber(), false, true);
            }
        });

        // Tapping the list hides the soft keyboard opened by the search field.
        KeyboardHelper.setupHideKeyboard(mRecyclerView, activity);
    }

    /**
     * Runs on each text change. Empty text restores the full list through a fresh load; any other
     * text searches the last loaded contacts. Example: typing "an" then "ann" cancels the "an"
     * search, so only the "ann" result reaches updateItems.
     */
    private void searchContacts(String key) {
        // cancel old search
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }

        if (items == null) return;

        if (TextUtils.isEmpty(key)) {
            reloadContacts();
        } else {
            searchTask = new SearchContactsTask(application);
            // The contacts are copied into the task now, so a reload that replaces the field later
            // does not change this search's source.
            searchTask.addSourceContacts(contacts);
            searchTask.setNumberComparator(SearchUtils.interactiveFMComparator());
            searchTask.setNameComparator(SearchUtils.interactiveFMComparator());
            searchTask.setFavoriteComparator(SearchUtils.titleComparator());
            searchTask.setSortComparator(SearchUtils.idComparator());
            searchTask.setListener(new SearchCallback() {
                @Override
                public void onSearchStarted() {
                }

                @Override
                public void onSearchFinished(String keySearch,
                                             ArrayList<Contact> result) {
                    // Favorites are passed as null, so search results show no favorites section,
                    // only a SectionHeader followed by the matches.
                    updateItems(result, null);
                }
            });
            searchTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, key);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupSearchView() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only input count as empty, which triggers a reload
                // instead of a search.
                final String query = s.toString().trim();
                searchContacts(query);
            }
        });

        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardHelper.hideKeyboard(etSearch, activity);
            }
            // Returning false lets the default editor action handling still run after the keyboard
            // is hidden.
            return false;
        });

        etSearch.setOnTouchListener((view, motionEvent) -> {
            KeyboardHelper.showKeyboard(activity, etSearch);
            // Returning false leaves the touch unconsumed, so the field still handles it normally.
            return false;
        });

        // Opens the keyboard once, 300 ms after setup, so the search field is ready for typing
        // when the screen appears.
        etSearch.postDelayed(() -> KeyboardHelper.showKeyboard(activity, etSearch), 300);
    }

    /**
     * The dial-pad dialog starts with an empty string. The animation style is applied only when
     * the dialog has a window.
     */
    private void showCallDialog() {
        KeyboardDialog dialog = new KeyboardDialog(activity, "");
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations =
                    R.style.DialogKeyBoardAnimation;
        }

        dialog.show();
    }

    @Override
    public void onContactsChanged() {
        reloadContacts();
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = (ContactListActivity) activity;
        application = (ApplicationController) this.activity.getApplication();
        // The cast only checks the host's type; the result is not kept. A failure is logged and
        // rethrown.
        try {
            MessageActionListener mListener =
                    (MessageActionListener) activity;
        } catch (ClassCastException e) {
            Logger.error(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        resources = this.activity.getResources();
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "ContactWithActionFragment onCreate ...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_choose_number, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        rootView.findViewById(R.id.iv_keyboard).setVisibility(View.GONE);

        ivSearch.setVisibility(View.GONE);
        tvSearchTo.setVisibility(View.VISIBLE);
        etSearch.setHint("");

        // Order matters: setupRecyclerView creates the adapter that updateItems and
        // setupAdapterListeners use, so it must come before reloadContacts and
        // setupAdapterListeners.
        setupToolbar(inflater);
        setupRecyclerView(inflater);
        reloadContacts();
        setupSearchView();

        setupAdapterListeners();

        ListenerManager.getInstance().addContactListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guards against onDestroyView running when binding never happened.
        if (unbinder != null) unbinder.unbind();

        // Cancels both tasks so their onPostExecute does not touch the adapter after the view is
        // gone.
        if (reloadTask != null) {
            reloadTask.cancel(true);
            reloadTask = null;
        }

        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }

        ListenerManager.getInstance().removeContactListener(this);
    }

    /**
     * Builds items in this order: an optional favorites title, the favorites, then a SectionHeader
     * and the contacts. Example: favorites [A with id 5] and contacts [T, B] give [favorites
     * title, A, SectionHeader, T, B]. If both lists are empty or null, the result is an empty
     * list. The adapter is refreshed only if it exists.
     */
    private void updateItems(ArrayList<Contact> contacts, ArrayList<Contact> favorites) {
        if (items == null) items = new ArrayList<>();
        else items.clear();
        if (ListUtils.isNotEmpty(favorites)) {
            Contact contactGroup = favorites.get(0);
            // The favorites title is added only when the first favorite has a non-null contact id.
            if (contactGroup.getContactId() != null) {
                Contact titleFavorite = new Contact(null,
                        resources.getString(R.string.list_favorite), -1);
                // The list was just cleared, so index 0 places the title first.
                items.add(0, titleFavorite);
            }
            items.addAll(favorites);
        }

        if (ListUtils.isNotEmpty(contacts)) {
            // The SectionHeader separates the favorites from the contacts and is added whenever
            // there are contacts, even when there are no favorites.
            items.add(new SectionHeader());
            items.addAll(contacts);
        }

        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPresenceChanged(ArrayList<Contact> contacts) {
        // Only redraws the current rows; items is not rebuilt. The refresh is posted to the
        // calling thread's looper.
        new Handler().post(() -> {
            if (adapter != null) adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onContactListComplete(int position) {

    }

    @Override
    public void onRosterChanged() {

    }

    /**
     * Installs the ab_detail toolbar with a full-width centred title. The back arrow, the more
     * button and the divider are hidden, and an underlined cancel text performs the back action
     * instead.
     */
    private void setupToolbar(LayoutInflater inflater) {
        activity.setCustomViewToolBar(inflater.inflate(R.layout.ab_detail, null));
        View customActionBar = activity.getToolbar();
        EllipsisTextView ab_title = customActionBar.findViewById(R.id.ab_title);
        ab_title.setText(resources.getString(R.string.title_new_call));

        RelativeLayout.LayoutParams params1 =
                (RelativeLayout.LayoutParams) ab_title.getLayoutParams();
        params1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ab_title.setGravity(Gravity.CENTER);

        ImageView ab_back_btn = customActionBar.findViewById(R.id.ab_back_btn);
        View ab_more_btn = customActionBar.findViewById(R.id.ab_more_btn);
        ab_more_btn.setVisibility(View.GONE);
        ab_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        ab_back_btn.setVisibility(View.GONE);
        TextView ab_cancel_text = customActionBar.findViewById(R.id.ab_cancel_text);
        ab_cancel_text.setVisibility(View.VISIBLE);
        ab_cancel_text.setPaintFlags(ab_cancel_text.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);
        ab_cancel_text.setOnClickListener(view -> activity.onBackPressed());

        View vDivider = customActionBar.findViewById(R.id.vDivider);
        vDivider.setVisibility(View.GONE);

    }

    /**
     * Wraps ContactAdapter in HeaderFooterAdapter so the call-entry header scrolls with the list.
     * The inner adapter starts empty until updateItems fills it.
     */
    private void setupRecyclerView(LayoutInflater inflater) {
        mRecyclerView.setHideFastScroll(true);

        View headerView = inflater.inflate(R.layout.item_contact_with_action_header, null);
        View addCallView = headerView.findViewById(R.id.create_chat_header_call);
        // The header's call entry opens the dial-pad dialog.
        addCallView.setOnClickListener(v -> showCallDialog());

        adapter = new ContactAdapter(application, new ArrayList<Object>());
        HeaderFooterAdapter wrapperAdapter = new HeaderFooterAdapter(adapter);
        mRecyclerView.setAdapter(wrapperAdapter);
        // The scroll listener comes from ApplicationController and is created with a null
        // delegate.
        mRecyclerView.addOnScrollListener(
                application.createListScrollListener((RecyclerView.OnScrollListener) null));
        mRecyclerView.setLayoutManager(
                new LinearLayoutManager(activity));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        wrapperAdapter.addHeaderView(headerView);
    }

    /**
     * Declared static so the task holds no fragment reference of its own; the application is held
     * weakly, and results return through SearchCallback on the UI thread.
     */
    private static class SearchContactsTask extends
            AsyncTask<String, Void, ArrayList<Contact>> {

        private WeakReference<ApplicationController> appRef;
        /**
         * Copy of the contacts made before execution, so the background search reads a stable
         * list.
         */
        private CopyOnWriteArrayList<Contact> sourceContacts;
        private SearchCallback listener;

        private String keyword;

        /**
         * Raw comparators passed straight to SearchUtils.search; their element types are not
         * checked here.
         */
        private Comparator sortComparator;
        private Comparator nameComparator;
        private Comparator numberComparator;
        private Comparator favoriteComparator;

        public SearchContactsTask(ApplicationController app) {
            appRef = new WeakReference<>(app);
            sourceContacts = new CopyOnWriteArrayList<>();
        }

        public void setListener(SearchCallback listener) {
            this.listener = listener;
        }

        public void addSourceContacts(ArrayList<Contact> contacts) {
            if (sourceContacts != null && contacts != null) {
                sourceContacts.addAll(contacts);
            }
        }

        public void setSortComparator(Comparator sortComparator) {
            this.sortComparator = sortComparator;
        }

        public void setNameComparator(Comparator nameComparator) {
            this.nameComparator = nameComparator;
        }

        public void setNumberComparator(Comparator numberComparator) {
            this.numberComparator = numberComparator;
        }

        public void setFavoriteComparator(Comparator favoriteComparator) {
            this.favoriteComparator = favoriteComparator;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) listener.onSearchStarted();
        }

        @Override
        protected ArrayList<Contact> doInBackground(String... keywords) {
            long startTime = System.currentTimeMillis();
            ArrayList<Contact> results = new ArrayList<>();
            keyword = keywords[0];

            if (ListUtils.isReferenceValid(appRef) && ListUtils.isNotEmpty(sourceContacts)) {
                ApplicationController app = appRef.get();
                int sourceCount = sourceContacts.size();
                ContactSearchResult result = SearchUtils.search(app, keyword,
                        sourceContacts, numberComparator,
                        nameComparator, sortComparator, favoriteComparator);

                if (result != null) {
                    // The key reported by the search replaces the typed one, and the callback
                    // receives this value.
                    keyword = result.getKeySearch();

                    if (ListUtils.isNotEmpty(result.getResult())) {
                        for (Object item : result.getResult()) {
                            if (item instanceof Contact) {
                                results.add((Contact) item);
                            }
                        }
                    }
                }
            }

            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> result) {
            if (listener != null) {
                listener.onSearchFinished(keyword, result);
            }
        }
    }

    /**
     * Lets the static search task report back without holding the fragment directly.
     */
    private interface SearchCallback {
        void onSearchStarted();

        void onSearchFinished(String keySearch, ArrayList<Contact> result);
    }

    /**
     * Inner, not static, because it writes the fragment's items, contacts and favorites fields
     * directly.
     */
    private class LoadContactsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            PhoneBook configStore = application.getPhoneBook();
            // Initialises PhoneBook only on first use; later loads read the lists it already
            // holds.
            if (!configStore.isContactReady()) {
                configStore.initContact();
            }

            // Creating items here is what makes searchContacts stop ignoring input.
            if (items == null) items = new ArrayList<>();
            else items.clear();

            contacts = configStore.getListContacts();
            favorites = configStore.getListFavorites();
            Logger.debug(TAG, "listFavorites: " +
                    (favorites != null ? favorites.size() : "null"));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A "contacts" title row is inserted at the front of the list obtained from
            // PhoneBook. This happens only when the first entry has a null id and is not already
            // named as the title. The name check stops a second title row from stacking on
            // repeated reloads.
            if (ListUtils.isNotEmpty(contacts)
                    && contacts.get(0).getContactId() == null
                    && !resources.getString(R.string.menu_contacts).equals(contacts.get(0).getName())) {
                Contact titleContact = new Contact(null,
                        resources.getString(R.string.menu_contacts), -1);
                contacts.add(0, titleContact);
            }

            // The favorites may be null, in which case updateItems shows only the contacts
            // section.
            updateItems(contacts, favorites);

            super.onPostExecute(result);
        }
    }
}
