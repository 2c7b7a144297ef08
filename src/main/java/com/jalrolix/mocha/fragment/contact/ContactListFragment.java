/*
 * Shows the phone book as a sectioned, indexed list with a toolbar search, and turns taps, long
 * presses and menu choices into messaging, invite, profile, delete and block actions.
 * LoadContactsTask reads the contacts off the main thread and stores them in contactObjects. Both
 * the full list and SearchContactsTask read from that field, and updateAdapter or setupAdapter
 * pushes the chosen list into a GiftFriendAdapter wrapped by a WrapperAdapter. onResume registers
 * the listeners and creates the Handler, and onPause removes them, cancels both tasks and drops
 * the Handler, so posted work only starts while the fragment is resumed. Dialogs and menus get
 * contactChangeListener, and their items carry the integer action codes that onViewItemAction
 * switches on.
 */
package com.jalrolix.mocha.fragment.contact;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.call.AccountManager2;
import app.call.PhoneBook;
import app.call.ContactSyncManager;
import app.listener.ContactChangeListener;
import app.listener.DummyCallback;
import app.listener.MessageActionListener;
import app.listener.LoadDataListener;
import app.listener.OnViewObjectListener;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.adapter.GiftFriendAdapter;
import com.jalrolix.mocha.adapter.WrapperAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.PermissionUtils;
import com.jalrolix.mocha.helper.action.InviteFriendHelper;
import com.jalrolix.mocha.module.search.SearchUtils;
import com.jalrolix.mocha.module.search.model.ContactSearchResult;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.ReengSearchView;
import com.jalrolix.mocha.ui.ItemClickListener;
import com.jalrolix.mocha.ui.recyclerview.indexable.IndexableRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements four listener interfaces so the host, ListenerManager and dialogs can call back into
 * it. onContactListComplete and onRosterChanged are left empty.
 */
public class ContactListFragment extends Fragment implements OnViewObjectListener, ContactChangeListener, LoadDataListener, DummyCallback {
    private static final String TAG = ContactListFragment.class.getSimpleName();

    /**
     * When false, edits in the search box start no search. setSearchMode sets this before clearing
     * the text, so a clear made with false does not search.
     */
    private boolean searchEnabled = true;

    private BaseSlidingFragmentActivity contactActivity;
    private ApplicationController app;
    private PhoneBook contactManager;
    private AccountManager2 userManager;
    private View rootView;
    private IndexableRecyclerView contactRecyclerView;
    private ProgressLoading loadingProgress;
    private GiftFriendAdapter contactAdapter;
    private WrapperAdapter wrapperAdapter;
    /**
     * Is this fragment while the contact listener is registered and null after onPause. It is the
     * receiver handed to every dialog and menu this class opens.
     */
    private OnViewObjectListener contactChangeListener;
    private Handler handler;
    private MessageActionListener fragmentListener;
    private TextView noteText;
    /**
     * Holds at most one live task. loadContacts cancels the previous one before starting a new
     * one.
     */
    private LoadContactsTask loadTask;
    /**
     * Holds at most one live task. searchContacts cancels the previous one, so only the newest
     * key's result reaches the adapter.
     */
    private SearchContactsTask searchTask;
    /**
     * Entries for the toolbar popup menu, built once in createDefaultItems.
     */
    private ArrayList<ListItem> contactItems;
    /**
     * Last list returned by contactManager.getContactList, written from LoadContactsTask's
     * background thread.
     */
    private ArrayList<Contact> contacts;
    /**
     * The full loaded list, which both the plain view and searches use. It is null until the first
     * load finishes.
     */
    private ArrayList<Object> contactObjects;
    /**
     * The user's own number. It is compared with contact.getNumber() to refuse messaging oneself
     * and to open the profile instead of a contact detail.
     */
    private String myNumber;
    private Resources resources;

    private ReengSearchView mSearchView;
    // action bar
    private View mToolBar;
    private View mDetailLayout;
    private View mSearchLayout;
    private ImageView mSearchButton;
    private ImageView mSearchBackButton;
    private ImageView mBackButton;
    private ImageView mMoreButton;
    private EllipsisTextView mTitle;

    /**
     * The arguments bundle is empty, and no code in this class reads it.
     */
    public static ContactListFragment newInstance() {
        Logger.d(TAG, "ContactListFragment newInstance ...");
        ContactListFragment fragment = new ContactListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the two popup entries with null data. Their action codes, 107 and 184, are cases in
     * onViewItemAction, which calls onMessageCleared and onMessageDeleted("") for them. It reads
     * resources, so onAttach must set resources first.
     */
    private void createDefaultItems() {
        contactItems = new ArrayList<>();
        ListItem addNewItem = new ListItem(resources.getString(R.string.add_new_contact), -1, null, 107);
        contactItems.add(addNewItem);
        ListItem inviteItem = new ListItem(resources.getString(R.string.title_invite_friend), -1, null, 184);
        contactItems.add(inviteItem);
    }

    /**
     * Returns true only when the search bar was open and has now been closed. With false the
     * caller keeps its own back handling.
     */
    public boolean handleBackPressed() {
        if (mSearchLayout.getVisibility() == View.VISIBLE) {
            KeyboardHelper.hideKeyboard(mSearchView, contactActivity);
            setSearchMode(false, true);
            return true;
        }
        return false;
    }

    private void requestDeleteContact(String contactId) {
        // With the permission denied, it only requests it, using request code 8, and shows no
        // confirm dialog this time.
        if (PermissionUtils.isPermissionDenied(contactActivity, "android.permission.WRITE_CONTACTS")) {
            PermissionUtils.requestSinglePermission(contactActivity, "android.permission.WRITE_CONTACTS", 8);
        } else {
            String mExcuseOK = resources.getString(R.string.ok);
            String mExcuseCancel = resources.getString(R.string.cancel);
            String title = resources.getString(R.string.title_delete_contact);
            String subTitle = resources.getString(R.string.msg_delete_contact);
            // The confirm result comes back to onViewItemAction with action 129 and the contact id
            // as its item.
            DialogHelper.getInstance().showConfirmDialog(contactActivity, title, subTitle, mExcuseOK, mExcuseCancel, contactChangeListener, contactId, 129);
        }
    }

    /**
     * While search is open with a non-blank key, it re-runs the search instead of showing the full
     * list, so a reload keeps the visible rows filtered.
     */
    private void updateContactView(ArrayList<Object> contacts) {
        String key = mSearchView.getText().toString();
        if (mSearchLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(key.trim())) {
            searchContacts(key.trim());
        } else {
            if (contactAdapter == null) {
                setupAdapter(contacts);
            } else {
                updateAdapter(contacts);
            }
        }
    }

    /**
     * Cancelling with cancel(true) means the old AsyncTask's onPostExecute never runs. A slower
     * earlier search therefore cannot overwrite the result of a newer key.
     */
    private void searchContacts(String key) {
        Logger.i(TAG, "searchContactAsynctask ");
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        // Before the first load nothing is searched. LoadContactsTask.onPostExecute later re-runs
        // the search with the key that is in the box at that point.
        if (contactObjects == null) return;
        searchTask = new SearchContactsTask(app);
        // The task copies the elements into its own CopyOnWriteArrayList, so a reload that replaces
        // contactObjects does not change a search already running.
        searchTask.setSearchList(contactObjects);
        // SearchUtils.search receives these in first, second, third, fourth order, whatever order
        // the setters are called in.
        searchTask.setFirstComparator(SearchUtils.interactiveFMComparator());
        searchTask.setSecondComparator(SearchUtils.interactiveFMComparator());
        searchTask.setFourthComparator(SearchUtils.titleComparator());
        searchTask.setThirdComparator(SearchUtils.idComparator());
        searchTask.setListener(new SearchListener() {

            @Override
            public void onSearchStarted() {
            }

            @Override
            public void onSearchFinished(String key, ArrayList<Object> result) {
                // The result replaces the adapter items. An empty result shows noteText, which
                // setSearchMode set to the not-found text while searching.
                updateAdapter(result);
            }
        });
        // The thread pool lets a search run alongside a load, instead of queuing behind it on
        // AsyncTask's default serial executor.
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key);
    }

    /**
     * Applies a new list to the existing adapter, or builds the adapter when there is none. The
     * section index is re-read from contactManager on each call rather than taken from the given
     * list, then handed back to the recycler view.
     */
    private void updateAdapter(ArrayList<Object> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            noteText.setVisibility(View.VISIBLE);
        } else {
            noteText.setVisibility(View.GONE);
        }
        if (contactAdapter == null) {
            setupAdapter(contacts);
            return;
        }
        contactAdapter.setItems(contacts);
        wrapperAdapter.setSectionData(contactManager.getSectionData());
        wrapperAdapter.notifyDataSetChanged();
        contactRecyclerView.setIndexAdapter(wrapperAdapter);
    }

    /**
     * Runs once per created view, because onDestroyView nulls contactAdapter and the next call
     * then binds a fresh adapter to the new RecyclerView. setupContactListeners must come last,
     * since it needs contactAdapter.
     */
    private void setupAdapter(ArrayList<Object> contacts) {
        Logger.d(TAG, "setAdapter ... ");
        if (contacts == null || contacts.isEmpty()) {
            noteText.setVisibility(View.VISIBLE);
        } else {
            noteText.setVisibility(View.GONE);
        }
        contactAdapter = new GiftFriendAdapter(app, contacts, this, 1, true);
        contactRecyclerView.setLayoutManager(new LinearLayoutManager(contactActivity));
        contactRecyclerView.setItemAnimator(new DefaultItemAnimator());
        wrapperAdapter = new WrapperAdapter(contactAdapter, app);
        wrapperAdapter.setSectionData(contactManager.getSectionData());
        contactRecyclerView.setAdapter(wrapperAdapter);
        setupContactListeners();
    }

    private void setupContactListeners() {
        // Returning false leaves the touch to the recycler, so scrolling still works while the
        // keyboard hides.
        contactRecyclerView.setOnTouchListener((view, motionEvent) -> {
            KeyboardHelper.hideKeyboard(contactActivity);
            return false;
        });
        contactAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int adapterPosition, Object item) {
                if (item instanceof Contact) {
                    Contact contact = (Contact) item;
                    // Rows without a phone number ignore taps.
                    if (contact.getPhoneNumber() == null) return;
                    app.getAccountManager().checkState();
                    // Tapping one's own number only shows a toast.
                    if (myNumber != null && myNumber.equals(contact.getNumber())) {
                        contactActivity.showToastWithDuration(resources.getString(R.string.msg_not_send_me), Toast.LENGTH_SHORT);
                    } else if (contact.isReengUser()
                            || (app.getAccountManager().isNonUserChatEnabled() && contact.isFriend())) {
                        // Closes search without starting a search, then opens or creates the
                        // thread for this number and hands it to the host.
                        setSearchMode(false, false);
                        ThreadModel thread = app.getMessageBusiness().getOrCreateThread(contact.getNumber());
                        fragmentListener.onMessageSelected(thread);
                    } else {
                        // Contacts that fail both checks above get an invite link instead of a
                        // chat.
                        InviteFriendHelper.getInstance().openInviteLink(app, contactActivity, contact.getName(), contact.getNumber(), false);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int adapterPosition, Object item) {
                if (item instanceof Contact) {
                    Contact contact = (Contact) item;
                    if (contact.getPhoneNumber() != null) {
                        // The menu items carry action 101 (edit) and 100 (delete).
                        // onViewItemAction routes 100 to requestDeleteContact and 101 to
                        // fragmentListener.onMessageRead with the contact id.
                        ArrayList<ListItem> arrayList = createContextMenuItems(contact);
                        DialogHelper.getInstance().showContextMenu(contactActivity, contact.getName(), arrayList, contactChangeListener);
                    }
                }
            }
        });

        // A null inner listener is passed, so only the application-built scroll behaviour is
        // attached.
        contactRecyclerView.addOnScrollListener(app.createListScrollListener((RecyclerView.OnScrollListener) null));
    }

    /**
     * Cancelling first ensures that only the most recent load writes contactObjects and refreshes
     * the view.
     */
    private void loadContacts() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadContactsTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onContactsChanged() {
        Logger.i(TAG, "onContactChange");
        // Posting moves the reload onto the Handler's thread, which is the main thread where
        // onResume created it. AsyncTask work must be started there.
        handler.post(this::loadContacts);
    }

    @Override
    public void onLoadDataComplete() {
        Logger.i(TAG, "load data complate");
        if (handler == null) return;
        // This registers the contact listener that onResume skipped because the data was not ready
        // then.
        ListenerManager.getInstance().addContactListener(this);
        contactChangeListener = this;
        handler.post(this::loadContacts);
    }

    @Override
    public void onPresenceChanged(ArrayList<Contact> contacts) {
        Logger.i(TAG, "presence change: ");
        // A presence change only rebinds the visible rows. The list is not reloaded.
        handler.post(() -> {
            if (contactAdapter != null) {
                contactAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        // Hosted by ContactListActivity, and by ChooseContactActivity when the invite screen opens
        // the phone book. The host must implement MessageActionListener.
        contactActivity = (BaseSlidingFragmentActivity) activity;
        app = (ApplicationController) contactActivity.getApplication();
        try {
            fragmentListener = (MessageActionListener) activity;
        } catch (ClassCastException e) {
            Logger.e(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // resources must be set before createDefaultItems, which reads strings from it.
        resources = contactActivity.getResources();
        contactManager = app.getPhoneBook();
        userManager = app.getAccountManager();
        myNumber = userManager.getMyNumber();
        createDefaultItems();
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Open dialogs are closed so they are not left over after the configuration change.
        DialogHelper.getInstance().dismissDialogs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "ContactListFragment onCreate ...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        Logger.i(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_contact_list, container, false);
        // setupActionBar must run first, because it finds the toolbar and list views that
        // setupViews attaches listeners to.
        setupActionBar(rootView, container, inflater);
        setupViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        Logger.i(TAG, "onDestroyView");
        // The adapter belongs to the destroyed RecyclerView. Nulling it makes the next load build
        // a new one through setupAdapter.
        contactAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Action cases that call fragmentListener would throw a NullPointerException after detach.
        fragmentListener = null;
    }

    @Override
    public void onPause() {
        Logger.i(TAG, "OnPause");
        // Menus and dialogs opened from now on report their choices to contactChangeListener,
        // which stays null until onResume or onLoadDataComplete sets it again.
        contactChangeListener = null;
        ListenerManager.getInstance().removeContactListener(this);
        ListenerManager.getInstance().removeLoadDataListener(this);
        ListenerManager.getInstance().removeExtraListener(this);
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        // onLoadDataComplete checks for this null and returns, so a data-ready callback that arrives while
        // paused starts no load. onResume creates a fresh Handler.
        handler = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.i(TAG, "OnResume");
        ListenerManager.getInstance().addLoadDataListener(this);
        ListenerManager.getInstance().addExtraListener(this);
        // The Handler binds to the looper of the thread calling onResume, the main thread. Posted
        // loads therefore start AsyncTasks there.
        handler = new Handler();
        // When data is not ready yet, only the progress is shown. Loading starts from onLoadDataComplete,
        // which the load-data listener registered above calls, and which also registers the
        // contact listener.
        if (app.isDataReady()) {
            ListenerManager.getInstance().addContactListener(this);
            contactChangeListener = this;
            loadContacts();
        } else {
            loadingProgress.setVisibility(View.VISIBLE);
            loadingProgress.setEnabled(true);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Dialogs opened here are closed whenever the fragment stops.
        DialogHelper.getInstance().dismissDialogs();
        super.onStop();
    }

    /**
     * The type of item depends on the code. It is a Contact for 100, 101, 106, 125, 126 and 1013,
     * a String id for 129, and unused for the rest. Unknown codes do nothing.
     */
    @Override
    public void onViewItemAction(View view, Object item, final int action) {
        Contact contact;
        switch (action) {
            case 100:
                contact = (Contact) item;
                requestDeleteContact(contact.getContactId());
                break;
            case 101:
                // Search is closed without a re-search before control goes to the host.
                setSearchMode(false, false);
                fragmentListener.onMessageRead(((Contact) item).getContactId());
                break;
            case 106:
                contact = (Contact) item;
                setSearchMode(false, false);
                KeyboardHelper.hideKeyboard(mSearchView, contactActivity);
                // The user's own entry opens the profile, and any other contact opens its detail
                // screen.
                if (myNumber != null && myNumber.equals(contact.getNumber())) {
                    ActivityNavigator.openProfile(contactActivity);
                } else {
                    ActivityNavigator.openContactDetail(contactActivity, contact);
                }
                break;
            case 107:
                fragmentListener.onMessageCleared();
                break;
            case 123:
                fragmentListener.onMessageSent();
                break;
            case 125:
                contact = (Contact) item;
                // Blocking and unblocking are keyed by phone number, not by contact id.
                contactManager.setBlacklisted(contact.getPhoneNumber(), true);
                break;
            case 126:
                contact = (Contact) item;
                contactManager.setBlacklisted(contact.getPhoneNumber(), false);
                break;
            case 129:
                // Here the item is the contact id passed to showConfirmDialog, not a Contact.
                String contactId = (String) item;
                new DeleteContactTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contactId);
                break;
            case 134:
                contactActivity.showToastWithDuration(resources.getString(R.string.e666_not_support_function), Toast.LENGTH_SHORT);
                break;
            case 184:
                // The invite entry passes an empty number, whereas action 1013 passes the chosen
                // contact's number.
                fragmentListener.onMessageDeleted("");
                break;
            case 1013:
                contact = (Contact) item;
                fragmentListener.onMessageDeleted(contact.getNumber());
                break;
            default:
                break;
        }
    }

    private ArrayList<ListItem> createContextMenuItems(Contact contact) {
        // The list is built with edit first and delete second, whatever order the items are
        // created in.
        ListItem deleteItem = new ListItem(resources.getString(R.string.del_contact), -1, contact, 100);
        ListItem editItem = new ListItem(resources.getString(R.string.edit_contact), -1, contact, 101);
        ArrayList<ListItem> arrayList = new ArrayList<>();
        arrayList.add(editItem);
        arrayList.add(deleteItem);

        return arrayList;
    }

    private void setupActionBar(View view, ViewGroup viewGroup, LayoutInflater layoutInflater) {
        mToolBar = contactActivity.getToolbar();
        ((Toolbar) mToolBar).removeAllViews();
        View toolbarSearch = layoutInflater.inflate(R.layout.ab_contacts, null);
        ((Toolbar) mToolBar).addView(toolbarSearch);
        mBackButton = mToolBar.findViewById(R.id.ab_back_btn);
        mMoreButton = mToolBar.findViewById(R.id.ab_more_btn);
        mSearchButton = mToolBar.findViewById(R.id.ab_search_btn);
        mTitle = mToolBar.findViewById(R.id.ab_title);
        mSearchBackButton = mToolBar.findViewById(R.id.ab_search_back);
        mDetailLayout = mToolBar.findViewById(R.id.ab_detail_ll);
        mSearchLayout = mToolBar.findViewById(R.id.ab_search_ll);
        mSearchView = mToolBar.findViewById(R.id.ab_search_view);

        mTitle.setText(resources.getString(R.string.title_contact_list));
        mSearchButton.setVisibility(View.VISIBLE);

        // Besides the toolbar, this also binds the fragment's own list, note and progress views,
        // which later code assumes are non-null.
        contactRecyclerView = view.findViewById(R.id.fragment_contact_listview);
        noteText = view.findViewById(R.id.fragment_contact_note_text);
        loadingProgress = view.findViewById(R.id.fragment_contact_loading_progressbar);
        noteText.setVisibility(View.GONE);
        contactRecyclerView.setVisibility(View.VISIBLE);
        KeyboardHelper.setupHideKeyboard(view, contactActivity);
        // This runs before setupSearchView adds the text watcher, so clearing the text here starts
        // no search.
        setSearchMode(false, true);
    }

    /**
     * Clearing the text fires the watcher once it is attached. With enabled true, that runs
     * searchContacts with an empty key, and with false nothing is searched. The note text is
     * switched so an empty list reads correctly for each mode.
     */
    private void setSearchMode(boolean isSearch, boolean enabled) {
        searchEnabled = enabled;
        mSearchView.setText("");
        if (isSearch) {
            mSearchLayout.setVisibility(View.VISIBLE);
            mDetailLayout.setVisibility(View.GONE);
            noteText.setText(resources.getString(R.string.not_find));
        } else {
            mSearchLayout.setVisibility(View.GONE);
            mDetailLayout.setVisibility(View.VISIBLE);
            noteText.setText(resources.getString(R.string.list_empty));
        }
    }

    private void setupViews() {
        setupBackButton();
        setupSearchButton();
        setupMoreButton();
        setupSearchBackButton();
        setupSearchView();
    }

    private void setupSearchButton() {
        mSearchButton.setOnClickListener(view -> {
            setSearchMode(true, true);
            mSearchView.requestFocus();
            mSearchView.setSelection(0);
            KeyboardHelper.showKeyboard(contactActivity, mSearchView);
        });
    }

    private void setupSearchBackButton() {
        mSearchBackButton.setOnClickListener(view -> {
            KeyboardHelper.hideKeyboard(mSearchView, contactActivity);
            setSearchMode(false, true);
        });
    }

    private void setupBackButton() {
        mBackButton.setOnClickListener(view -> contactActivity.onBackPressed());
    }

    private void setupMoreButton() {
        mMoreButton.setOnClickListener(view -> DialogHelper.getInstance().showPopupMenu(mMoreButton, contactChangeListener, contactItems));
    }

    private void setupSearchView() {
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String keySearch = editable.toString();
                // Fast scroll is hidden while any text is typed, because the index does not match
                // a filtered list.
                contactRecyclerView.setHideFastScroll(!TextUtils.isEmpty(keySearch));
                if (searchEnabled) {
                    searchContacts(keySearch);
                }
            }
        });

        mSearchView.setOnEditorActionListener((textView, action, keyEvent) -> {
            if (action == EditorInfo.IME_ACTION_DONE) {
                KeyboardHelper.hideKeyboard(mSearchView, contactActivity);
            }
            // Returning false lets the IME's default handling of the action continue.
            return false;
        });

        mSearchView.setOnTouchListener((view, motionEvent) -> {
            KeyboardHelper.showKeyboard(contactActivity, mSearchView);
            return false;
        });
    }

    @Override
    public void onContactListComplete(int newPosition) {

    }

    @Override
    public void onRosterChanged() {

    }

    /**
     * A non-static inner task that reads and writes the fragment's fields directly.
     */
    private class LoadContactsTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<Object> loadedObjects;

        @Override
        protected Void doInBackground(Void... voids) {
            // Building the contact list can block, which is why it runs here rather than on the
            // main thread.
            if (!contactManager.isContactListReady()) {
                contactManager.initContactList();
            }
            loadedObjects = new ArrayList<>();
            contacts = contactManager.getContactList();

            // A null or empty contact list leaves the new list empty, which shows the empty
            // note.
            if (contacts != null && !contacts.isEmpty()) {
                loadedObjects.addAll(contacts);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The spinner shows only while no adapter exists, so reloads keep the current list on
            // screen.
            if (contactAdapter == null) {
                loadingProgress.setVisibility(View.VISIBLE);
                loadingProgress.setEnabled(true);
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // contactObjects is replaced only on the main thread. A search started afterwards sees
            // the new list.
            contactObjects = loadedObjects;
            loadingProgress.setEnabled(false);
            loadingProgress.setVisibility(View.GONE);
            String key = mSearchView.getText().toString();
            if (mSearchLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(key.trim())) {
                searchContacts(key.trim());
            } else {
                updateContactView(contactObjects);
            }
            super.onPostExecute(aVoid);
        }
    }

    private class DeleteContactTask extends AsyncTask<String, Void, Boolean> {

        private String contactId;
        /**
         * These initializers run when the task is built, on the main thread from onViewItemAction,
         * while resources is set.
         */
        private String title = resources.getString(R.string.title_delete_contact);
        private String msgError = resources.getString(R.string.msg_delete_contact_error);
        private String waiting = resources.getString(R.string.msg_waiting);

        @Override
        protected Boolean doInBackground(String... strings) {
            contactId = strings[0];
            // After a successful delete, the contact list is rebuilt and all threads are refreshed
            // before the task reports true. A failure changes nothing.
            if (contactManager.deleteContact(contactId)) {
                contactManager.initContactList();
                app.getMessageBusiness().refreshAllThreads();
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            // Sets action 1004 on the sync manager while the delete runs, and onPostExecute resets
            // it to -1.
            ContactSyncManager.getInstance(contactActivity).setAction(1004);
            contactActivity.showLoading(title, waiting);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            ContactSyncManager.getInstance(contactActivity).setAction(-1);
            contactActivity.dismissLoadingDialog();
            // Only a failure shows a dialog. On success the loading dialog just closes.
            if (!aBoolean) {
                contactActivity.showInfoDialog(title, msgError);
            }
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * A static task that keeps only a WeakReference to the application and its own copy of the
     * list, so it holds no direct reference to the fragment's fields.
     */
    private static class SearchContactsTask extends AsyncTask<String, Void, ArrayList<Object>> {
        private WeakReference<ApplicationController> appRef;
        private CopyOnWriteArrayList<Object> searchList;
        private Comparator firstComparator, secondComparator, thirdComparator, fourthComparator;
        private SearchListener listener;
        private String key;

        public SearchContactsTask(ApplicationController app) {
            this.appRef = new WeakReference<>(app);
            this.searchList = new CopyOnWriteArrayList<>();
        }

        public void setListener(
                SearchListener searchListener
        ) {
            this.listener = searchListener;
        }

        /**
         * Adds the given elements to the copy made in the constructor. A null list is ignored and
         * leaves the search list empty.
         */
        public void setSearchList(
                ArrayList<Object> searchList
        ) {
            if (this.searchList != null && searchList != null) {
                this.searchList.addAll(searchList);
            }
        }

        public void setFirstComparator(Comparator comparator) {
            firstComparator = comparator;
        }

        public void setSecondComparator(Comparator comparator) {
            secondComparator = comparator;
        }

        public void setThirdComparator(Comparator comparator) {
            thirdComparator = comparator;
        }

        public void setFourthComparator(Comparator fourthComparator) {
            this.fourthComparator = fourthComparator;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onSearchStarted();
            }
        }

        /**
         * Delivers the key taken from the search result, which may differ from the one passed to
         * execute.
         */
        @Override
        protected void onPostExecute(ArrayList<Object> ob) {
            if (listener != null) {
                listener.onSearchFinished(key, ob);
            }
        }

        /**
         * Returns an empty list when the checks on appRef or on the copied list fail. Otherwise it
         * returns the SearchUtils result, or an empty list if that is null or empty.
         */
        @Override
        protected ArrayList<Object> doInBackground(String... params) {
            System.currentTimeMillis();
            ArrayList<Object> result = new ArrayList<>();
            key = params[0];
            if (!ListUtils.isNotNull(appRef) || !ListUtils.isNotEmpty(searchList)) {
                return result;
            }
            searchList.size();
            ContactSearchResult searchResult = SearchUtils.search(appRef.get(), key, searchList, firstComparator, secondComparator, thirdComparator, fourthComparator);
            if (searchResult != null) {
                // Replaces the stored key with the one the search reports, and onPostExecute
                // passes it to the listener.
                key = searchResult.getKeySearch();
                if (ListUtils.isNotEmpty(searchResult.getResult())) {
                    result.addAll(searchResult.getResult());
                }
            }
            return result;
        }
    }

    /**
     * Both callbacks come from onPreExecute and onPostExecute, so they run on the main thread and
     * may touch views.
     */
    private interface SearchListener {
        void onSearchStarted();

        void onSearchFinished(String key, ArrayList<Object> ob);
    }
}
