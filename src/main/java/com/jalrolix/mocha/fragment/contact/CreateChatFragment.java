/*
 * Lets the user start a conversation by picking a phone-book contact, or jump to group or
 * broadcast creation from the list header. onAttach stores the host activity, its resources and
 * its OnCreateChatListener; onCreateView builds the toolbar and views, sets app, and wires the
 * adapters and listeners. onResume loads contacts and favorites in background tasks once the
 * application data is ready. LoadContactsTask fills recentList and searchResults; each edit of the
 * search box then runs a SearchContactsTask over a snapshot of searchResults, and
 * updateContactList shows whichever list arrives. Contact taps go to the host, while favorite taps
 * open a chat or an invite directly.
 */
package com.jalrolix.mocha.fragment.contact;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.call.PhoneBook;
import app.listener.ContactChangeListener;
import app.listener.EmptyItemActionListener;
import app.listener.LoadDataListener;
import c.g.b.menu.AppEventHelper;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.adapter.contact.ContactAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.action.InviteFriendHelper;
import com.jalrolix.mocha.module.search.model.ContactSearchResult;
import com.jalrolix.mocha.module.search.SearchUtils;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.ReengSearchView;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

public class CreateChatFragment extends Fragment implements ContactChangeListener,
        LoadDataListener, android.view.View.OnClickListener {
    private final String TAG = CreateChatFragment.class.getSimpleName();
    /**
     * Action listener used only by the favorites adapter: an edit action opens the contact's
     * thread straight away with source 1 instead of going through the host listener, and a select
     * action opens the invite link for that contact.
     */
    EmptyItemActionListener chatListener = new EmptyItemActionListener() {
        @Override
        public void onItemLongClick(Object item) {
            super.onItemLongClick(item);
        }

        @Override
        public void onItemEdit(Object item) {
            super.onItemEdit(item);
            if (item instanceof Contact) {
                Contact contact = (Contact) item;
                String myPhonenumber = app.getAccountManager().getPhoneNumber();
                // The null check is on the account number, so a favorite matching the user's own
                // number gets a toast instead of a thread.
                if (myPhonenumber != null && myPhonenumber.equals(contact.getPhoneNumber())) {
                    activity.showToastRes(R.string.msg_not_send_me);
                } else {
                    ThreadModel threadMessage = app.getMessageBusiness().getOrCreateThread(contact.getPhoneNumber());
                    ActivityNavigator.openChatWithSource(activity, threadMessage, 1);
                    AppEventHelper.logEvent(app, "chat_click", null);
                }
            }
        }

        @Override
        public void onItemSelect(Object item) {
            super.onItemSelect(item);
            if (item instanceof Contact) {
                Contact contact = (Contact) item;
                InviteFriendHelper.getInstance().openInviteLink(app, activity, contact.getName(), contact.getPhoneNumber(), false);
            }
        }
    };
    /**
     * res and activity are set in onAttach; app is set later, in readArguments during
     * onCreateView, so nothing may use app before then.
     */
    private Resources res;
    private ApplicationController app;
    private BaseSlidingFragmentActivity activity;
    private int actionType;
    private RecyclerView contactRecyclerView;
    private ContactAdapter contactAdapter;
    private HeaderFooterAdapter contactWrapper;
    private TextView noteText;
    private ProgressLoading progressBar;
    private TextView chatMoreNumberText;
    private ReengSearchView searchView;
    private View groupButton, broadcastButton;
    private View chatMoreView;
    /**
     * Written by the background task in reloadFavorites and read on the main thread by
     * refreshFavorites and setupFavoriteList.
     */
    private ArrayList<Contact> favoriteContacts;
    private RecyclerView favoriteRecyclerView;
    private View favoriteContainer;
    private View favoriteView;
    private ContactAdapter favoriteAdapter;
    private View optionLayout;
    private ImageView searchIcon;
    private TextView searchToText;
    private HeaderFooterAdapter favoriteWrapper;
    private LoadContactsTask loadContactsTask;
    /**
     * Contacts shown when the search box is empty; updateContactList inserts the header row into
     * this same list object.
     */
    private ArrayList<Object> recentList = new ArrayList<>();
    /**
     * Last non-empty query; it is not cleared when the box is emptied, and the chat-more click
     * reads it.
     */
    private String searchText;
    /**
     * Despite the name, holds the full contact list from LoadContactsTask, which every search
     * copies as its input.
     */
    private ArrayList<Contact> searchResults = new ArrayList<>();
    private SearchContactsTask searchTask;
    private OnCreateChatListener listener;

    /**
     * Inserts a header Contact named after R.string.menu_contacts at index 0 only when the list is
     * non-empty, its first item is non-null, and that item is not already such a header. Because
     * the caller's list is changed in place, showing recentList twice adds the header only once.
     * An empty list gets no header, so updateNoteVisibility still sees it as empty.
     */
    private void updateContactList(ArrayList<Object> contactFilters) {
        Contact fakeAll = new Contact(null, res.getString(R.string.menu_contacts), -1);
        if (!contactFilters.isEmpty() && contactFilters.get(0) != null) {
            if (!(contactFilters.get(0) instanceof Contact) ||
                    !(((Contact) contactFilters.get(0)).getName()
                            .equals(res.getString(R.string.menu_contacts)))) {
                contactFilters.add(0, fakeAll);
            }
        }

        contactAdapter.setItems(contactFilters);
        contactAdapter.notifyDataSetChanged();

        // Uses the fragment's searchText, not the query that produced this list.
        updateNoteVisibility(searchText, contactFilters);
    }

    /**
     * The arguments Bundle is empty, so readArguments finds no "action_type" and getInt falls back
     * to 0.
     */
    public static CreateChatFragment newInstance() {
        CreateChatFragment fragment = new CreateChatFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Logs the favorites count before delegating; setupFavoriteList repeats the same empty check.
     */
    private void refreshFavorites() {
        if (favoriteContacts == null || favoriteContacts.isEmpty()) {
            Logger.info(TAG, "favorite empty");
            favoriteView.setVisibility(View.GONE);
        } else {
            Logger.info(TAG, "favorite size: " + favoriteContacts.size());
            favoriteView.setVisibility(View.VISIBLE);
            setupFavoriteList();
        }
    }

    /**
     * Depends on app from readArguments and on favoriteContainer from initViews. The favorites
     * header is added as a list header, so it scrolls with the contacts.
     */
    private void setupContactList() {
        contactAdapter = new ContactAdapter(app, new ArrayList<>(), false, true);
        contactWrapper = new HeaderFooterAdapter(contactAdapter);
        contactRecyclerView.setAdapter(contactWrapper);
        contactRecyclerView.addOnScrollListener(app.createListScrollListener((RecyclerView.OnScrollListener) null));
        contactRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        contactRecyclerView.setItemAnimator(new DefaultItemAnimator());
        contactWrapper.addHeaderView(favoriteContainer);
        setupContactClickListener();
    }

    /**
     * Each call cancels the previous load. With cancel(true), AsyncTask skips onPostExecute, so an
     * older, slower load cannot overwrite a newer one.
     */
    private void startLoadContacts() {
        if (loadContactsTask != null) {
            loadContactsTask.cancel(true);
        }
        loadContactsTask = new LoadContactsTask();
        loadContactsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Creates the adapter lazily on the first non-empty favorites list and only swaps items
     * afterwards. Both paths give the adapter its own ArrayList copy of favoriteContacts.
     */
    private void setupFavoriteList() {
        if (favoriteContacts == null || favoriteContacts.isEmpty()) {
            favoriteView.setVisibility(View.GONE);
        } else {
            favoriteView.setVisibility(View.VISIBLE);
            if (favoriteAdapter == null) {
                favoriteAdapter = new ContactAdapter(app, new ArrayList<>(favoriteContacts), false, true);
                favoriteWrapper = new HeaderFooterAdapter(favoriteAdapter);
                favoriteRecyclerView.setAdapter(favoriteWrapper);
                favoriteRecyclerView.addOnScrollListener(app.createListScrollListener((RecyclerView.OnScrollListener) null));
                favoriteRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
                favoriteRecyclerView.setItemAnimator(new DefaultItemAnimator());
                favoriteAdapter.setItemActionListener(chatListener);
            } else {
                favoriteAdapter.setItems(new ArrayList<>(favoriteContacts));
                favoriteAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Cancels any running search first, so only the latest query's results reach
     * updateContactList. An empty query shows favorites again and reloads the full list. Because
     * the loaded list is reused by later searches, LoadContactsTask calls back here when text is
     * already present.
     */
    private void filterContacts(String query) {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        if (TextUtils.isEmpty(query)) {
            refreshFavorites();
            startLoadContacts();
        } else {
            // Favorites are hidden during a search and only shown again through refreshFavorites
            // on an empty query.
            favoriteView.setVisibility(View.GONE);
            searchText = query;
            searchTask = new SearchContactsTask(app);
            // addContacts copies into the task's CopyOnWriteArrayList, so a later reassignment of
            // searchResults does not affect a running search.
            searchTask.addContacts(searchResults);
            searchTask.setAvailabilityComparator(SearchUtils.interactiveFMComparator());
            searchTask.setNameComparator(SearchUtils.interactiveFMComparator());
            searchTask.setStatusComparator(SearchUtils.titleComparator());
            searchTask.setRecentComparator(SearchUtils.idComparator());
            // Both callbacks run on the main thread, from the task's onPreExecute and
            // onPostExecute, so they may touch views.
            searchTask.setListener(new SearchListener() {
                @Override
                public void onSearchStart() {
                    if (progressBar != null) {
                        progressBar.setEnabled(true);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSearchResult(String query, ArrayList<Object> searchResult) {
                    // The task reports the key it actually searched with, which can differ from
                    // the typed text, and that key replaces searchText.
                    searchText = query;
                    if (progressBar != null) {
                        progressBar.setEnabled(false);
                        progressBar.setVisibility(View.GONE);
                    }

                    updateContactList(searchResult);
                }
            });
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchText);
        }
    }

    /**
     * Fetches favorites off the main thread, then shows or hides the favorites section on the main
     * thread in onPostExecute.
     */
    private void reloadFavorites() {
        Logger.debug(TAG, "reloadFavoriteRecentContact");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                PhoneBook phoneBook = app.getPhoneBook();
                favoriteContacts = phoneBook.getFavoriteContacts();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                refreshFavorites();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Contact list taps go to the host through listener.onContactSelected. Empty numbers and
     * non-Contact items show the generic error toast, and the user's own number shows the "not
     * send me" toast.
     */
    private void setupContactClickListener() {
        contactAdapter.setItemActionListener(new EmptyItemActionListener() {
            @Override
            public void onItemLongClick(Object item) {
                super.onItemLongClick(item);
            }

            @Override
            public void onItemEdit(Object item) {
                super.onItemEdit(item);
                if (item instanceof Contact) {
                    String contactNumber = ((Contact) item).getPhoneNumber();

                    String myPhonenumber = app.getAccountManager().getPhoneNumber();
                    if (TextUtils.isEmpty(contactNumber)) {
                        activity.showToastRes(R.string.e601_error_but_undefined);
                    } else if (contactNumber.equals(myPhonenumber)) {
                        activity.showToastWithDuration(res.getString(R.string.msg_not_send_me), Toast.LENGTH_SHORT);
                    } else {
                        listener.onContactSelected(app.getMessageBusiness().getOrCreateThread(contactNumber));
                    }
                } else {
                    activity.showToastRes(R.string.e601_error_but_undefined);
                }
            }
        });
    }

    private void setupListeners() {
        groupButton.setOnClickListener(this);
        broadcastButton.setOnClickListener(this);
        chatMoreView.setOnClickListener(this);
        setupSearchWatcher();
    }

    /**
     * Only afterTextChanged acts; every edit, including deleting to empty, re-filters with the
     * trimmed text.
     */
    private void setupSearchWatcher() {
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterContacts(s.toString().trim());
            }
        });
    }

    @Override
    public void onContactListComplete(int position) {

    }

    /**
     * Contact callbacks may arrive off the main thread, and startLoadContacts starts an AsyncTask
     * and uses the shared task field, so it is moved to the UI thread.
     */
    @Override
    public void onContactsChanged() {
        activity.runOnUiThread(() -> CreateChatFragment.this.startLoadContacts());
    }

    @Override
    public void onLoadDataComplete() {
        // Contact change events are only subscribed once data is ready; onResume does the same on
        // its ready path.
        ListenerManager.getInstance().addContactListener(CreateChatFragment.this);
        activity.runOnUiThread(() -> startLoadContacts());
    }

    /**
     * Runs after onCreateView, so a saved "action_type" overrides the 0 that readArguments read
     * from the empty arguments Bundle.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            actionType = savedInstanceState.getInt("action_type");
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The cast to BaseSlidingFragmentActivity is not caught. If the host does not implement
     * OnCreateChatListener, the error is logged and rethrown with a message naming the host.
     */
    @Override
    public void onAttach(Activity activity) {
        Logger.info(TAG, "onAttach :");
        this.activity = (BaseSlidingFragmentActivity) activity;
        res = this.activity.getResources();
        try {
            listener = (OnCreateChatListener) activity;
        } catch (ClassCastException e) {
            Logger.error(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ab_back_btn:
                activity.onBackPressed();
                break;
            // The values 31 and 21 are passed to the host as-is; this fragment gives them no other
            // meaning.
            case R.id.create_chat_header_broadcast:
                listener.onActionSelected(31);
                break;
            case R.id.create_chat_header_group:
                listener.onActionSelected(21);
                break;
            // Only reachable when updateNoteVisibility has shown chatMoreView, which needs an
            // empty result for a letter-free, plausible number. If the resolver returns a non-null
            // value, that value is invited; otherwise the raw query is.
            case R.id.create_chat_header_chat_more:
                String query = searchText.trim();
                String name = ContactNameResolver.getInstance(app).resolveNumber(query);
                String number = name != null ? name : query;
                app.getMessageBusiness().inviteByPhoneNumber(activity, number);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_chat, container, false);
        // Order matters: initViews creates the views, readArguments sets app, and setupContactList
        // and setupListeners need both.
        initViews(rootView, container, inflater);
        readArguments(savedInstanceState);

        setupContactList();
        setupListeners();
        return rootView;
    }

    /**
     * Cancelling both tasks keeps their onPostExecute from touching views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadContactsTask != null) {
            loadContactsTask.cancel(true);
            loadContactsTask = null;
        }
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    @Override
    public void onResume() {
        Logger.info(TAG, "onResume");
        // The load-data listener is always registered. The contact listener is registered only
        // once data is ready; otherwise the progress bar stays up until onRosterChanged, onPresenceChanged
        // or onLoadDataComplete triggers a load. onStop removes both.
        ListenerManager.getInstance().addLoadDataListener(CreateChatFragment.this);
        if (app.isDataReady()) {
            ListenerManager.getInstance().addContactListener(CreateChatFragment.this);
            Logger.info(TAG, "isDataReady");
            startLoadContacts();
            reloadFavorites();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setEnabled(true);
        }
        super.onResume();
    }

    /**
     * Saved here and read back in onActivityCreated or readArguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("action_type", actionType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Removes the listeners onResume added. Removing the contact listener is harmless when it was
     * never added because data was not ready.
     */
    @Override
    public void onStop() {
        super.onStop();
        ListenerManager.getInstance().removeLoadDataListener(CreateChatFragment.this);
        ListenerManager.getInstance().removeContactListener(CreateChatFragment.this);
    }

    /**
     * Roster and presence changes both reload the whole list on the UI thread, cancelling any load
     * in progress.
     */
    @Override
    public void onRosterChanged() {
        activity.runOnUiThread(() -> startLoadContacts());
    }

    @Override
    public void onPresenceChanged(ArrayList<Contact> contactList) {
        activity.runOnUiThread(() -> startLoadContacts());
    }

    // ================== INIT ==================
    private void initViews(View rootView, ViewGroup container, LayoutInflater inflater) {
        // The toolbar reference is taken before the custom ab_detail view is installed, and the
        // lookups below search inside that toolbar.
        View customView = activity.getToolbar();
        View view = inflater.inflate(R.layout.ab_detail, null);
        activity.setCustomViewToolBar(view);

        // Its click handler is a lambda, so the ab_back_btn case in onClick is not used for this
        // view.
        View abBack = customView.findViewById(R.id.ab_back_btn);
        abBack.setVisibility(View.GONE);
        abBack.setOnClickListener(v -> activity.onBackPressed());

        TextView tvCancel = (TextView) customView.findViewById(R.id.ab_cancel_text);
        tvCancel.setVisibility(View.VISIBLE);
        // Adds the underline flag while keeping the existing paint flags.
        tvCancel.setPaintFlags(tvCancel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvCancel.setOnClickListener(v -> activity.onBackPressed());

        View abMoreBtn = customView.findViewById(R.id.ab_more_btn);
        abMoreBtn.setVisibility(View.GONE);

        EllipsisTextView tvTitle = (EllipsisTextView) customView.findViewById(R.id.ab_title);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        tvTitle.setText(R.string.new_message);

        View vDivider = customView.findViewById(R.id.vDivider);
        vDivider.setVisibility(View.GONE);

        // The search box drops its hint and icon and shows the "to" label instead.
        searchView = (ReengSearchView) rootView.findViewById(R.id.etSearch);
        searchView.setHint("");

        searchIcon = rootView.findViewById(R.id.ivSearch);
        searchIcon.setVisibility(View.GONE);

        searchToText = rootView.findViewById(R.id.tvSearchTo);
        searchToText.setVisibility(View.VISIBLE);

        contactRecyclerView = (RecyclerView) rootView.findViewById(R.id.create_chat_recyclerview);
        noteText = (TextView) rootView.findViewById(R.id.create_chat_note_text);
        progressBar = (ProgressLoading) rootView.findViewById(R.id.create_chat_progressbar);
        chatMoreView = rootView.findViewById(R.id.create_chat_header_chat_more);
        chatMoreNumberText = (TextView) rootView.findViewById(R.id.create_chat_header_chat_more_number);

        // Note, chat-more row and progress start hidden; onResume, the searches and
        // updateNoteVisibility reveal them as needed.
        noteText.setVisibility(View.GONE);
        chatMoreView.setVisibility(View.GONE);
        progressBar.setEnabled(false);
        progressBar.setVisibility(View.GONE);

        KeyboardHelper.setupHideKeyboard(rootView, activity);
        // Posted on the view with a 300 ms delay instead of called directly, so the keyboard
        // request runs after the view is in the window.
        searchView.postDelayed(() -> KeyboardHelper.showKeyboard(activity, searchView), 300);

        // Inflated with no parent because setupContactList attaches it as a RecyclerView header;
        // it holds the group and broadcast buttons and the favorites list.
        favoriteContainer = inflater.inflate(R.layout.item_recent_favourite_contact, null);

        optionLayout = favoriteContainer.findViewById(R.id.llOptionCreateChat);
        optionLayout.setVisibility(View.VISIBLE);

        groupButton = favoriteContainer.findViewById(R.id.create_chat_header_group);
        broadcastButton = favoriteContainer.findViewById(R.id.create_chat_header_broadcast);
        favoriteRecyclerView = (RecyclerView) favoriteContainer.findViewById(R.id.rvFavorite);
        favoriteRecyclerView.setLayoutManager(new LinearLayoutManager(app));
        favoriteView = favoriteContainer.findViewById(R.id.llFavorite);

        View ivKeyboard = rootView.findViewById(R.id.iv_keyboard);
        ivKeyboard.setVisibility(View.GONE);
    }

    /**
     * Picks one of three states. A non-empty list hides both helpers. An empty result for text
     * with no letters that PhoneNumberHelper accepts as a number shows the chat-more row with that
     * text formatted into R.string.chat_more. Any other empty result shows the "not found" note.
     */
    private void updateNoteVisibility(String searchText, ArrayList<Object> contactFilters) {
        int numberCharFilter = TextHelper.countLetters(searchText);
        if (contactFilters != null && !contactFilters.isEmpty()) {
            chatMoreView.setVisibility(View.GONE);
            noteText.setVisibility(View.GONE);
        } else if (numberCharFilter == 0 && PhoneNumberHelper.getInstance().isPlausibleNumber(searchText)) {
            chatMoreView.setVisibility(View.VISIBLE);
            String strChatMore = String.format(res.getString(R.string.chat_more), searchText);
            chatMoreNumberText.setText(strChatMore);
            noteText.setVisibility(View.GONE);
        } else {
            chatMoreView.setVisibility(View.GONE);
            noteText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets app here, which later setup depends on. The arguments are preferred over saved state,
     * and newInstance always supplies a Bundle.
     */
    private void readArguments(Bundle savedInstanceState) {
        app = (ApplicationController) activity.getApplicationContext();
        if (getArguments() != null) {
            actionType = getArguments().getInt("action_type");
        } else if (savedInstanceState != null) {
            actionType = savedInstanceState.getInt("action_type");
        }
        noteText.setText(res.getString(R.string.not_find));
    }


    /**
     * dinh nghia cac su kien dc bat tu giao dien
     */
    public interface OnCreateChatListener {
        /**
         * Receives the existing or newly created thread for the tapped contact.
         */
        public void onContactSelected(ThreadModel threadMessage);

        /**
         * Receives 21 from the group button and 31 from the broadcast button.
         */
        public void onActionSelected(int type);
    }

    private interface SearchListener {
        void onSearchStart();

        void onSearchResult(String query, ArrayList<Object> filteredContacts);
    }

    /**
     * As an inner class, it reads and writes the fragment's fields directly; onPostExecute runs on
     * the main thread.
     */
    private class LoadContactsTask extends AsyncTask<Void, Void, ArrayList<Object>> {
        /**
         * Holds the full phone-book list from getListContacts, not only favorites; it is handed
         * over as searchResults.
         */
        private ArrayList<Contact> favoriteList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected ArrayList<Object> doInBackground(Void... voids) {
            PhoneBook phoneBook = app.getPhoneBook();
            ArrayList<Object> filteredList = new ArrayList<>();
            favoriteList = phoneBook.getListContacts();
            if (!favoriteList.isEmpty()) filteredList.addAll(favoriteList);
            return filteredList;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> result) {
            super.onPostExecute(result);
            // recentList gets the Object copy, which will carry the header row; searchResults gets
            // the Contact list, used by later searches.
            recentList = result;
            searchResults = favoriteList;
            String query = searchView.getText().toString().trim();
            if (TextUtils.isEmpty(query)) {
                progressBar.setEnabled(false);
                progressBar.setVisibility(View.GONE);
                updateContactList(recentList);
            } else {
                filterContacts(query);
            }
        }
    }

    /**
     * Static, so it holds no implicit reference to the fragment; the application is reached only
     * through a WeakReference. Its inputs and listener must be set before executeOnExecutor.
     */
    private static class SearchContactsTask extends AsyncTask<String, Void, ArrayList<Object>> {
        private WeakReference<ApplicationController> controllerRef;
        private CopyOnWriteArrayList<Contact> contactList;
        private Comparator availabilityComparator;
        private String query;
        private Comparator nameComparator;
        private Comparator statusComparator;
        private Comparator recentComparator;
        private SearchListener listener;

        public SearchContactsTask(ApplicationController controller) {
            this.controllerRef = new WeakReference<>(controller);
            this.contactList = new CopyOnWriteArrayList<>();
        }

        public void setListener(SearchListener listener) {
            this.listener = listener;
        }

        /**
         * Copies the given contacts into its own list; a null argument is ignored.
         */
        public void addContacts(ArrayList<Contact> contacts) {
            if (this.contactList != null && contacts != null) {
                this.contactList.addAll(contacts);
            }
        }

        public void setRecentComparator(Comparator comparator) {
            this.recentComparator = comparator;
        }

        public void setNameComparator(Comparator nameComparator) {
            this.nameComparator = nameComparator;
        }

        /**
         * Runs on the main thread before doInBackground, so the listener can show the progress
         * bar.
         */
        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onSearchStart();
            }
        }

        public void setStatusComparator(Comparator statusComparator) {
            this.statusComparator = statusComparator;
        }

        /**
         * Returns an empty list when the application reference is gone, there are no contacts, or
         * SearchUtils returns null. query is updated to the result's key, and onPostExecute
         * reports that key.
         */
        @Override
        protected ArrayList<Object> doInBackground(String... params) {
            long start = System.currentTimeMillis();
            ArrayList<Object> searchResults = new ArrayList<>();
            query = params[0];
            if (ListUtils.isValidReference(controllerRef) && ListUtils.notEmpty(contactList)) {
                int size = contactList.size();
                ContactSearchResult result = SearchUtils.search(controllerRef.get(), query, contactList,
                        availabilityComparator, nameComparator, recentComparator, statusComparator);
                if (result != null) {
                    query = result.getKeySearch();
                    if (ListUtils.notEmpty(result.getResult())) searchResults.addAll(result.getResult());
                }
            }
            return searchResults;
        }

        /**
         * Not called after cancel(true), so a superseded search never reaches the listener.
         */
        @Override
        protected void onPostExecute(ArrayList<Object> searchResults) {
            if (listener != null) {
                listener.onSearchResult(query, searchResults);
            }
        }

        /**
         * Like the other comparator setters, this only stores the value; doInBackground passes all
         * four comparators to SearchUtils.search.
         */
        public void setAvailabilityComparator(Comparator comparator) {
            this.availabilityComparator = comparator;
        }
    }
}
