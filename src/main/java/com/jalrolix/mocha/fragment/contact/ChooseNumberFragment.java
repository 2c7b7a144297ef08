/*
 * Shows the phone book as a searchable, indexed list and turns a tap on a contact into one of
 * several actions, chosen by the integer action type in the fragment arguments. Contacts load in a
 * background task once the application reports its data ready, either at once in onResume or later
 * through onLoadDataComplete. The result is kept in contacts and the section data in list, and
 * each edit of the toolbar search text starts a search task over a copy of contacts. Both tasks
 * are cancelled and restarted rather than queued, and onPause cancels them and drops the handler.
 * Taps go straight to the host activity, which must implement FragmentListener, or open confirm
 * dialogs, some of which report back through onViewItemAction with codes 129 or 132.
 */
package com.jalrolix.mocha.fragment.contact;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.call.AccountManager2;
import core.shared.app.call.CallSubscriptionHelper;
import app.call.PhoneBook;
import app.call.MessageBusiness;
import app.listener.ContactChangeListener;
import app.listener.LoadDataListener;
import app.listener.OnViewObjectListener;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.adapter.GiftFriendAdapter;
import com.jalrolix.mocha.adapter.WrapperAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.SharedModel;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.AvnoHelper;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.action.GuestBookManager;
import com.jalrolix.mocha.helper.action.InviteFriendHelper;
import com.jalrolix.mocha.module.search.SearchUtils;
import com.jalrolix.mocha.module.search.model.ContactSearchResult;
import com.jalrolix.mocha.module.selfcare.listener.ScanContent;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.ReengSearchView;
import com.jalrolix.mocha.ui.ItemClickListener;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.recyclerview.indexable.IndexableRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as its own listener: ListenerManager calls the contact and load-data callbacks while they
 * are registered, and DialogHelper confirm dialogs call onViewItemAction with the dialog's action
 * code.
 */
public class ChooseNumberFragment extends Fragment implements ContactChangeListener,
        LoadDataListener, OnViewObjectListener {
    private final String TAG = ChooseNumberFragment.class.getSimpleName();
    BaseSlidingFragmentActivity activity;
    private Resources res;
    private View rootView;
    ApplicationController mApplication;
    private AccountManager2 accountManager;
    private PhoneBook dataManager;

    /**
     * Latest unfiltered result of LoadContactsTask; null until the first load finishes, and
     * filterContacts returns without searching while it is null.
     */
    private ArrayList<Contact> contacts;
    private IndexableRecyclerView contactRecyclerView;
    private GiftFriendAdapter contactListAdapter;
    private View rootSearchView;
    private LayoutInflater inflater;
    private View actionBarView;
    private ImageView backButton;
    private ImageView moreButton;
    private TextView noteText;
    private ProgressLoading loadingProgress;
    private ReengSearchView searchView;
    /**
     * Selects the contact source in LoadContactsTask, what a tap does, and which notes, header and
     * footer show. It is read from the arguments in initData and, after recreation, from the saved
     * state in onActivityCreated, which runs after onCreateView and so has the last word.
     */
    private int actionType;
    private int threadType;
    /**
     * Set directly by newInstanceWithThreadId; initData does not read thread_id back from the
     * arguments.
     */
    private int threadId;
    private String guestBookId;
    private int guestBookPageId;
    private String packageId;
    private String msg;

    private View buttonLayout, headerView;
    private Button inviteButton;
    private FrameLayout avatarFrame;
    private EllipsisTextView numberContentText;
    private ImageView arrowIcon;
    private TextView broadcastNote;
    private LoadContactsTask mLoadContactsTask;
    /**
     * Created in onResume and set to null in onPause; the listener callbacks post their work
     * through it so the work runs on the main thread.
     */
    private Handler handler;
    private FragmentListener interactionListener;
    private ArrayList<ListItem> items;
    private String mOwnNumber;
    private MessageBusiness mMessageBusiness;
    /**
     * Holds this fragment from onResume until onStop and is handed to DialogHelper as the dialog
     * callback, so dialogs opened in that window answer in onViewItemAction.
     */
    private OnViewObjectListener contactListener;
    private WrapperAdapter contactAdapter;
    /**
     * Section data for the WrapperAdapter, written by LoadContactsTask.doInBackground before that
     * task's result is delivered.
     */
    private ArrayList<SharedModel> list;
    private ContactSearchTask contactSearchTask;

    /**
     * set listeners for adapter items and scrolling of contactRecyclerView
     */
    private void setupAdapterListeners() {
        // One listener serves every action type; the branch taken depends on actionType, and a
        // code with no branch does nothing.
        contactListAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                if (item instanceof Contact) {
                    Contact contact = (Contact) item;
                    // Entries without a contact id are ignored for every action type.
                    if (contact.getContactId() == null) {
                        return;
                    }
                    // The own number gets a toast. A contact who is not an app user, unless the
                    // account is a network subscriber and the contact is on the same network, gets
                    // an invite link. Anyone else is passed to the host.
                    if (actionType == 20) {
                        String number = contact.getJidNumber();
                        mApplication.getAccountManager().getCurrentAccount();
                        if (number.equals(mOwnNumber)) {
                            activity.showToastWithDuration(res.getString(R.string.msg_not_send_me), Toast.LENGTH_SHORT);
                        } else if (!contact.isAppUser() && !((mApplication.getAccountManager().isNetworkSubscriber() && contact.isSameNetwork()))) {
                            InviteFriendHelper.getInstance().openInviteLink(mApplication, activity, contact.getFullName(), contact.getJidNumber(), false);
                        } else {
                            interactionListener.onNumberSelected(contact.getJidNumber());
                        }
                    } else if (actionType == 23) {
                        showShareDialog(contact);
                    } else if (actionType == 37) {
                        showAssignConfirm(contact);
                    } else if (actionType == 38) {
                        // The own number is read again here rather than taken from mOwnNumber;
                        // when it is null the self check is skipped.
                        String myNumber = mApplication.getAccountManager().getJidNumber();
                        if (myNumber != null && myNumber.equals(contact.getJidNumber())) {
                            activity.showToastRes(R.string.msg_not_select_me);
                            return;
                        }
                        if (interactionListener != null) {
                            interactionListener.onContactChosen(contact);
                        }
                    } else if (actionType == 24) {
                        if (interactionListener != null) {
                            interactionListener.onContactSelected(contact);
                        }
                    } else if (actionType == 41) {
                        showCallConfirm(contact);
                    } else if (actionType == 45 ||
                            actionType == 46) {
                        // Both codes open the same confirm flow; sendCallRequest picks free-number
                        // registration or package registration from actionType.
                        sendCallRequest(contact, packageId);
                    } else if (actionType == 47) {
                        interactionListener.onNumberSelected(contact.getJidNumber());
                    } else if (actionType == 49) {
                        // The activity is finished first, then the chosen number is posted as a
                        // ScanContent event on the default EventBus.
                        activity.finish();
                        EventBus.getDefault().post(new ScanContent(contact.getJidNumber()));
                    }
                }

            }

            @Override
            public void onItemLongClick(View view, int position, Object item) {

            }
        });

        // Added each time the adapters are first built, because this method runs from the building
        // branch of updateContactList.
        contactRecyclerView.addOnScrollListener(mApplication.createListScrollListener((RecyclerView.OnScrollListener) null));
    }

    private void setupEmptyState() {
    }

    /**
     * set listeners for object in layout
     */
    private void initListeners() {
        setupSearchBox();
        setupBackButton();
        setupInviteButton();
    }


    /**
     * Callbacks the host activity must implement; onAttach throws a ClassCastException when it
     * does not.
     */
    public interface FragmentListener {

        void onNumberSelected(String number);

        void onContactSelected(Contact contact);

        void onInviteClicked();

        //set nguoi phu quyen
        void onAssignConfirmed(Contact contact);


        //chon nguoi de phu quyen nhieu guestBook
        void onContactChosen(Contact contact);
    }

    /**
     * Each factory stores its values under fixed argument keys that initData reads; keys a factory
     * leaves out read back as 0 or null.
     */
    public static ChooseNumberFragment newInstance(int actionType) {
        ChooseNumberFragment fragment = new ChooseNumberFragment();
        Bundle args = new Bundle();
        args.putInt("action_type", actionType);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChooseNumberFragment newInstanceWithThreadType(int actionType, int threadType) {
        ChooseNumberFragment fragment = new ChooseNumberFragment();
        Bundle args = new Bundle();
        args.putInt("action_type", actionType);
        args.putInt("thread_type", threadType);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChooseNumberFragment newInstanceWithThreadId(int actionType, int threadType, int threadId) {
        ChooseNumberFragment fragment = new ChooseNumberFragment();
        Bundle args = new Bundle();
        args.putInt("action_type", actionType);
        args.putInt("thread_type", threadType);
        args.putInt("thread_id", threadId);
        // Only this factory sets threadId, which showShareDialog passes to buildShareMessage.
        fragment.threadId = threadId;
        fragment.setArguments(args);
        return fragment;
    }

    public static ChooseNumberFragment newInstanceWithGuestBook(int actionType, String guestBookId, int guestBookPageId) {
        ChooseNumberFragment fragment = new ChooseNumberFragment();
        Bundle args = new Bundle();
        args.putInt("action_type", actionType);
        args.putString("guest_book_id", guestBookId);
        args.putInt("guest_book_page_id", guestBookPageId);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChooseNumberFragment newInstanceWithPackage(int actionType, String packageId, String msg) {
        ChooseNumberFragment fragment = new ChooseNumberFragment();
        Bundle args = new Bundle();
        args.putInt("action_type", actionType);
        args.putString("package_id", packageId);
        args.putString("msg", msg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.info(TAG, "onAttach :");
        // The cast needs the host to be a BaseSlidingFragmentActivity; res is set here because
        // initItems below reads a string from it.
        this.activity = (BaseSlidingFragmentActivity) activity;
        res = this.activity.getResources();
        try {
            interactionListener = (FragmentListener) activity;
        } catch (ClassCastException e) {
            Logger.error(TAG, "ClassCastException", e);
            // The original exception is logged and a new one with a readable message is thrown, so
            // attaching fails at once.
            throw new ClassCastException(
                    activity.toString()
                            + " must implement OnFragmentInteractionListener");
        }
        initItems();
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Saved values replace the ones initData read from the arguments, since this runs after
        // onCreateView; only action_type and thread_type are saved.
        if (savedInstanceState != null) {
            actionType = savedInstanceState.getInt("action_type");
            threadType = savedInstanceState.getInt("thread_type");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Open dialogs are dismissed on a configuration change, as they are again in onStop.
        DialogHelper.getInstance().dismissDialogs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Order matters: bindViews finds the views initData writes to, and initData sets
        // mApplication and actionType, which the listeners and onResume rely on.
        rootView = inflater.inflate(R.layout.fragment_choose_number, container, false);
        bindViews(rootView, container);
        initData();
        setupEmptyState();
        initListeners();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter makes the next updateContactList build fresh adapters, header and
        // footer for the new RecyclerView.
        contactListAdapter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks that check interactionListener for null do nothing after this.
        interactionListener = null;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here and registering again in onResume keeps the callbacks to the resumed
        // period.
        ListenerManager.getInstance().removeLoadDataListener(this);
        ListenerManager.getInstance().removeContactListener(this);
        // Dropping the handler makes onLoadDataComplete a no-op while paused.
        if (handler != null) {
            handler = null;
        }
        // cancel(true) stops the task's onPostExecute from running, so a late result never reaches
        // the views.
        if (mLoadContactsTask != null) {
            mLoadContactsTask.cancel(true);
            mLoadContactsTask = null;
        }
        if (contactSearchTask != null) {
            contactSearchTask.cancel(true);
            contactSearchTask = null;
        }
    }


    @Override
    public void onResume() {
        Logger.info(TAG, "onResume");
        // A new handler on each resume, since onPause discards the old one.
        handler = new Handler();
        contactListener = this;
        ListenerManager.getInstance().addLoadDataListener(this);
        // When data is not ready yet, only the progress indicator is shown; loading starts from
        // onLoadDataComplete once data arrives.
        if(mApplication.isDataReady()){
            ListenerManager.getInstance().addContactListener(this);
            loadContacts();
            Logger.info(TAG, "isDataReady");
        }else {
            loadingProgress.setVisibility(View.VISIBLE);
            loadingProgress.setEnabled(true);
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only these two values are saved; the others come from the arguments again in initData.
        outState.putInt("action_type", actionType);
        outState.putInt("thread_type", threadType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        DialogHelper.getInstance().dismissDialogs();
        contactListener = null;
        super.onStop();
    }

    /**
     * update contactItems
     *  @param listData : data need to be update
     * @param dataChanged : if true, set listData on the adapters and refresh them, else only notify the list adapter
     */
    private void updateContactList(final ArrayList<Contact> listData, boolean dataChanged) {
        // The note shows whenever the shown list is null or empty, which includes an empty search
        // result.
        if (listData != null && !listData.isEmpty()) {
            noteText.setVisibility(View.GONE);
        } else {
            noteText.setVisibility(View.VISIBLE);
        }
        if (contactListAdapter == null) {
            // First build: the list adapter is wrapped in a WrapperAdapter that carries the
            // section data, the header and, for action type 20 only, the invite footer, and then
            // the item listeners are attached.
            contactListAdapter = new GiftFriendAdapter(mApplication, listData, null, 4);
            contactRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
            contactRecyclerView.setItemAnimator(new DefaultItemAnimator());

            contactAdapter = new WrapperAdapter(contactListAdapter, mApplication);
            contactAdapter.setSectionData(this.list);
            contactRecyclerView.setAdapter(contactAdapter);
            contactAdapter.addHeaderView(headerView);
            if(actionType == 20){
                contactAdapter.addFooterView(buttonLayout);
            }
            setupAdapterListeners();
        } else {
            // Without new data only the inner adapter is notified; with new data its items and the
            // section data are replaced and the wrapper is notified.
            if (!dataChanged) {
                contactListAdapter.notifyDataSetChanged();
            } else {
                contactListAdapter.setItems(listData);
                contactAdapter.setSectionData(this.list);
                contactAdapter.notifyDataSetChanged();

            }
            // If the RecyclerView has no adapter, the bare list adapter is set, without the
            // wrapper's header, footer and sections.
            if (contactRecyclerView.getAdapter() == null) {
                contactRecyclerView.setAdapter(contactListAdapter);
            }

            // The fast-scroll index is rebuilt only when the data itself changed.
            if (dataChanged) {
                contactRecyclerView.setIndexAdapter(contactListAdapter);
            }
        }

    }

    @Override
    public void onPresenceChanged(ArrayList<Contact> contacts) {
        // Posted so the refresh runs on the main thread; by then the adapter may have been dropped
        // in onDestroyView.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (contactListAdapter != null) {
                    contactListAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public void onContactsChanged() {
        // Any change in the phone book leads to a full reload rather than a partial update.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadContacts();
            }
        });
    }

    @Override
    public void onLoadDataComplete() {
        // A null handler means the fragment is paused; nothing is registered, and the next
        // onResume finds the data ready and loads itself.
        if (handler == null) {
            return;
        }

        // The contact listener is registered only now in the case where onResume found the data
        // not yet ready.
        ListenerManager.getInstance().addContactListener(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadContacts();
            }
        });
    }

    @Override
    public void onContactListComplete(int position) {

    }

    @Override
    public void onRosterChanged() {

    }

    /**
     * call load contact task
     */
    private void loadContacts() {
        // A running load is cancelled so only the newest task delivers a result.
        if (mLoadContactsTask != null) {
            mLoadContactsTask.cancel(true);
            mLoadContactsTask = null;
        }
        mLoadContactsTask = new LoadContactsTask();
        mLoadContactsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private class LoadContactsTask extends AsyncTask<Void, Void, ArrayList<Contact>> {

        @Override
        protected void onPreExecute() {
            // The spinner stays until onPostExecute hides it.
            loadingProgress.setVisibility(View.VISIBLE);
            loadingProgress.setEnabled(true);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Contact> doInBackground(Void... voids) {
            // If either phone-book list is empty the result is empty, which leads to the
            // empty-state texts.
            if (dataManager.getContactList().isEmpty() || dataManager.getNumberList().isEmpty()) {
                return new ArrayList<>();
            }
            // the contact source depends on the action type
            if (actionType == 20
                    || actionType == 23
                    || actionType == 26
                    || actionType == 37
                    || actionType == 47
                    || actionType == 49) {
                // Codes 20, 23, 26, 37, 47 and 49 list every number with the phone book's own
                // section data.
                list = dataManager.getSectionData();
                return dataManager.getAllNumbers();
            } else if (actionType == 38) {
                // Codes 38, 41, 45 and 46 offer app users only, with section data built from those
                // same numbers.
                list = dataManager.getSharedModels(dataManager.getAppUserNumbers());
                return dataManager.getAppUserNumbers();
            } else if (actionType == 41) {
                list = dataManager.getSharedModels(dataManager.getAppUserNumbers());
                return dataManager.getAppUserNumbers();
            } else if (actionType == 45) {
                list = dataManager.getSharedModels(dataManager.getAppUserNumbers());
                return dataManager.getAppUserNumbers();
            } else if (actionType == 46) {
                list = dataManager.getSharedModels(dataManager.getAppUserNumbers());
                return dataManager.getAppUserNumbers();
            }

            else if (actionType == 24) {
                // Code 24 offers every number, with section data built from that list instead of
                // taken from the phone book.
                list = dataManager.getSharedModels(dataManager.getAllNumbers());
                return dataManager.getAllNumbers();
            } else {
                // Other codes get an empty list, and list keeps its previous value.
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> result) {
            loadingProgress.setVisibility(View.GONE);
            loadingProgress.setEnabled(false);
            // contacts keeps the unfiltered result so that later searches run on all of it.
            contacts = result;

            updateEmptyView();
            // If text was typed during the load, the new data is filtered by that query instead of
            // being shown whole.
            String keySearch = searchView.getText().toString().trim();
            if (!TextUtils.isEmpty(keySearch)) {
                filterContacts(keySearch);
            } else {
                updateContactList(contacts, true);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * init and start search filter task
     *
     * @param query : the string user typed into the searchbox
     */
    private void filterContacts(final String query) {
        // A newer query cancels the older search, so only the last one updates the list.
        if (contactSearchTask != null) {
            contactSearchTask.cancel(true);
            contactSearchTask = null;
        }
        // Nothing is searched before the first load; the load's onPostExecute runs the filter with
        // whatever is then typed.
        if (contacts == null) {
            return;
        }
        contactSearchTask = new ContactSearchTask(mApplication);
        // The task copies contacts into its own CopyOnWriteArrayList, so a reload that replaces
        // contacts does not change the list being searched.
        contactSearchTask.addContacts(contacts);
        // The four comparators are handed as they are to SearchUtils.search.
        contactSearchTask.setStatusComparator(SearchUtils.interactiveFMComparator());
        contactSearchTask.setNameComparator(SearchUtils.interactiveFMComparator());
        contactSearchTask.setLastActiveComparator(SearchUtils.titleComparator());
        contactSearchTask.setPriorityComparator(SearchUtils.idComparator());
        contactSearchTask.setCallback(new SearchCallback() {
             @Override
             public void onSearchStart() {

             }

             @Override
             public void onSearchResult(String keySearch, ArrayList<Contact> result) {
                 // Search results are always treated as new data, and the number header is then
                 // updated from the key the search reports.
                 updateContactList(result, true);
                 updateChatMoreVisibility(keySearch, result);

             }
         });
        contactSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
    }

    private interface SearchCallback {

        void onSearchStart();

        void onSearchResult(String keySearch, ArrayList<Contact> result);

    }

    /**
     * Holds the application controller only through a WeakReference; the fragment is reached
     * through the callback given to it.
     */
    private static class ContactSearchTask extends AsyncTask<String, Void, ArrayList<Contact>> {
        private String keySearch;
        private WeakReference<ApplicationController> controllerRef;
        /**
         * Private copy filled by addContacts before execution.
         */
        private CopyOnWriteArrayList<Contact> contactList;

        private Comparator statusComparator;
        private Comparator nameComparator;
        private Comparator lastActiveComparator;
        private Comparator priorityComparator;

        private SearchCallback callback;

        public ContactSearchTask(ApplicationController controller) {
            controllerRef = new WeakReference<>(controller);
            this.contactList = new CopyOnWriteArrayList<>();
        }

        public void setCallback(SearchCallback callback) {
            this.callback = callback;
        }

        public void addContacts(ArrayList<Contact> contacts) {
            if (contactList != null && contacts != null) {
                contactList.addAll(contacts);
            }
        }

        public void setPriorityComparator(Comparator comparator) {
            this.priorityComparator = comparator;
        }

        public void setNameComparator(Comparator comparator) {
            this.nameComparator = comparator;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground.
            if (callback != null) {
                callback.onSearchStart();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> result) {
            // Passes the key the search returned, which may differ from the typed text.
            if (callback != null) {
                callback.onSearchResult(keySearch, result);
            }
        }

        public void setLastActiveComparator(Comparator comparator) {
            this.lastActiveComparator = comparator;
        }

        public void setStatusComparator(Comparator comparator) {
            this.statusComparator = comparator;
        }

        @Override
        protected ArrayList<Contact> doInBackground(String... strings) {
            long startTime = System.currentTimeMillis();
            ArrayList<Contact> list = new ArrayList<>();
            // Only the first argument is used as the search key.
            keySearch = strings[0];
            // A cleared controller or an empty contact copy gives an empty list without searching.
            if (ListUtils.isValid(controllerRef) && ListUtils.isNotEmpty(contactList)) {
                contactList.size();
                ContactSearchResult result = SearchUtils.search(controllerRef.get(),keySearch, contactList, statusComparator, nameComparator,priorityComparator, lastActiveComparator);
                if (result != null ) {
                    // The key is replaced by the one the search result carries, and that key
                    // reaches the callback.
                    keySearch = result.getKeySearch();
                    if (ListUtils.isNotEmpty(result.getResult())) {
                        for (Object obj : result.getResult()) {
                            // Only Contact entries are kept; other result objects are skipped.
                            if (obj instanceof Contact) {
                                list.add((Contact) obj);
                            }
                        }
                    }
                }
            }
            return list;
        }
    }

    /**
     * set list itemsof moreButton
     */
    private void initItems() {
        // A single entry whose action code 124 matches the invite case in onViewItemAction.
        items = new ArrayList<>();
        ListItem listItem = new ListItem(res.getString(R.string.present), -1, null, 124);
        items.add(listItem);
    }


    private void setupInviteButton() {
        inviteButton.setOnClickListener(v -> {
            if (interactionListener != null) {
                // Inviting is left to the host activity.
                interactionListener.onInviteClicked();
            }
        });
    }

    private void setupBackButton() {
        backButton.setOnClickListener((v -> activity.onBackPressed()));
    }

    private void setupSearchBox() {
        //change text
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //end typing
                String query = s.toString();
                // Fast scroll is hidden while a query is typed and shown again once the box is
                // empty.
                contactRecyclerView.setHideFastScroll(!TextUtils.isEmpty(query));
                // Every edit, including clearing the box, calls filterContacts, which replaces any
                // running search.
                filterContacts(query);
            }
        });

        //setup event keyboard
        searchView.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // Only the Done action hides the keyboard.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardHelper.hideKeyboard(searchView, activity);
            }
            // Returning false leaves the default editor action handling in place.
            return false;
        });
        searchView.setOnTouchListener((v, event) -> {
            KeyboardHelper.showKeyboard(activity, searchView);
            // Returning false lets the touch still reach the search view.
            return false;
        });
    }

    /**
     * bind views
     */
    private void bindViews(View rootView, ViewGroup container) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The search layout is set on the toolbar before the back, more and search views are
        // looked up in the toolbar.
        actionBarView = activity.getToolbar();
        View abSearch = inflater.inflate(R.layout.ab_search_box, null);
        activity.setCustomViewToolBar(abSearch);
        // Inflated without attaching; updateContactList adds it as a footer for action type 20
        // only.
        buttonLayout = inflater.inflate(R.layout.button_layout, container, false);

        backButton = actionBarView.findViewById(R.id.ab_back_btn);


        moreButton = actionBarView.findViewById(R.id.ab_more_btn);

        searchView = actionBarView.findViewById(R.id.ab_search_view);
        contactRecyclerView = rootView.findViewById(R.id.fragment_choose_number_listview);
        contactRecyclerView.setHideFastScroll(true);
        noteText = rootView.findViewById(R.id.fragment_choose_number_note_text);
        loadingProgress = rootView.findViewById(R.id.fragment_choose_number_loading_progressbar);

        inviteButton = buttonLayout.findViewById(R.id.button_invite);

        // Also inflated detached; it becomes the list header and stays hidden until
        // updateChatMoreVisibility shows it.
        headerView = inflater.inflate(R.layout.header_chat_more, container, false);
        avatarFrame = headerView.findViewById(R.id.chat_more_avatar_frame);
        numberContentText = headerView.findViewById(R.id.chat_more_number_content);
        arrowIcon = headerView.findViewById(R.id.chat_more_number_arrow_icon);

        broadcastNote = rootView.findViewById(R.id.choose_number_broadcast_note);

        //root search
        rootSearchView = rootView.findViewById(R.id.root_search);
        // The root search view is optional in the layout, hence the null check.
        if (rootSearchView != null) {
            rootSearchView.setVisibility(View.GONE);
        }

        // Header, note and spinner start hidden; the load and search paths show them as needed.
        setHeaderVisibility(View.GONE);
        noteText.setVisibility(View.GONE);
        loadingProgress.setEnabled(false);
        loadingProgress.setVisibility(View.GONE);

        KeyboardHelper.setupHideKeyboard(rootView, activity);
        // Focus moves to the search box 150 ms later rather than at once.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchView.requestFocus();
            }
        }, 150);
    }

    private void initData() {
        // mApplication is set only here, so onResume and the tasks depend on onCreateView having
        // run first.
        mApplication = (ApplicationController) activity
                .getApplicationContext();
        accountManager = mApplication.getAccountManager();
        dataManager = mApplication.getPhoneBook();
        mMessageBusiness = mApplication.getMessageBusiness();
        mOwnNumber = accountManager.getJidNumber();
        // Missing keys read as 0 or null; a fragment from newInstance, for example, has threadType
        // 0 and packageId null.
        if (getArguments() != null) {
            actionType = getArguments().getInt("action_type");
            threadType = getArguments().getInt("thread_type");
            guestBookId = getArguments().getString("guest_book_id");
            guestBookPageId = getArguments().getInt("guest_book_page_id");
            packageId = getArguments().getString("package_id");
            msg = getArguments().getString("msg");
        }
        if (actionType == 20) {
            // Action type 20 shows a different empty text from the other codes.
            noteText.setText(res.getString(R.string.list_choose_empty));
        } else {
            noteText.setText(res.getString(R.string.not_find));
        }

        // The more button is hidden for every action type.
        moreButton.setVisibility(View.GONE);
    }

    private void showCallConfirm(Contact contact) {
        // The message puts the contact's number into a format string; only the positive button
        // sends a request.
        String content = String.format(res.getString(R.string.call_subscription_confirm_choose_user), contact.getJidNumber());
        String ok = res.getString(R.string.ok);
        String cancel = res.getString(R.string.cancel);
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, true);
        confirmDialog.setTitle(null);
        confirmDialog.setMessage(content);
        confirmDialog.setPositiveText(ok);
        confirmDialog.setNegativeText(cancel);
        confirmDialog.setPositiveListener(object -> {
            activity.showLoadingWithRes("", R.string.loading);
            // The loading dialog shown just above is not dismissed in this method; a
            // CallSubscriptionCallback built with this fragment and the contact receives the
            // outcome.
            CallSubscriptionHelper.getInstance().chooseFriend(contact.getJidNumber(), contact.getFullName(),
                    "calloutguide", new CallSubscriptionCallback(this, contact));
        });
        confirmDialog.show();
    }

    private void sendCallRequest(Contact contact, String packageId) {
        // The keyboard is hidden before the dialog opens.
        KeyboardHelper.hideKeyboard(searchView, activity);
        String content = msg;
        // With no custom message, code 45 uses the free-number text and other codes the call
        // subscription text, each formatted with the number.
        if (TextUtils.isEmpty(msg)) {
            if (actionType == 45) {
                content = String.format(res.getString(R.string.register_free_num_call), contact.getJidNumber());
            } else {
                content = String.format(res.getString(R.string.call_subscription_confirm_choose_user), contact.getJidNumber());
            }
        } else {
            content = msg;
            // Placeholders are filled in order: for msg "Call [name] on [msisdn]", number 0901 and
            // name N, the first step gives "Call [name] on 0901" and the second "Call N on 0901".
            if (msg.contains("[msisdn]")) {
                content = msg.replace("[msisdn]", contact.getJidNumber());
            }
            if (msg.contains("[name]")) {
                content = (TextUtils.isEmpty(content) ? msg : content).replace("[name]", contact.getFullName());
            }
        }
        String ok = res.getString(R.string.ok);
        String cancel = res.getString(R.string.cancel);
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, true);
        confirmDialog.setTitle(null);
        confirmDialog.setMessage(content);
        confirmDialog.setPositiveText(ok);
        confirmDialog.setNegativeText(cancel);
        confirmDialog.setPositiveListener(object -> {
            activity.showLoadingWithRes("", R.string.loading);
            CallRequestCallback callback = new CallRequestCallback(this, contact);
            // Only 45 registers a free number, passing the raw number as well; other codes, which
            // from the tap handler means 46, register the package for the contact.
            if (actionType == 45) {
                AvnoHelper.getInstance(mApplication).registerFreeNumber(packageId, contact.getJidNumber(),
                        contact.getRawNumber(), callback);
            } else {
                AvnoHelper.getInstance(mApplication).registerPackage(contact, packageId, callback);
            }
        });
        confirmDialog.show();
    }

    private void setHeaderVisibility(int visibility) {
        // The header and its three parts are switched together so none stays visible alone.
        headerView.setVisibility(visibility);
        avatarFrame.setVisibility(visibility);
        numberContentText.setVisibility(visibility);
        arrowIcon.setVisibility(visibility);
    }

    private void updateChatMoreVisibility(String keySearch, ArrayList<Contact> result) {
        if (actionType == 20) {
            // Only action type 20 uses the header. Counting letters in the key decides if it can
            // be a number: "0901234567" with no match shows the header when it is a plausible
            // number, while "ann" with no match shows the note.
            int findNameResult = TextHelper.countLetters(keySearch);
            if (result != null && !result.isEmpty()) {
                setHeaderVisibility(View.GONE);
            } else if (findNameResult == 0 && PhoneNumberHelper.getInstance().isPlausibleNumber(keySearch)) {
                numberContentText.setText(String.format(res.getString(R.string.chat_more), keySearch));
                setHeaderVisibility(View.VISIBLE);
                noteText.setVisibility(View.GONE);
            } else {
                setHeaderVisibility(View.GONE);
                noteText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateEmptyView() {
        if (!(contacts != null && !contacts.isEmpty())) {
            // With no contacts the empty text depends on the action type and the invite button is
            // hidden.
            if (actionType == 20) {
                noteText.setText(res.getString(R.string.list_choose_empty));
            } else {
                noteText.setText(res.getString(R.string.list_empty));
            }
            buttonLayout.setVisibility(View.GONE);
            inviteButton.setVisibility(View.GONE);
        } else {
            // With contacts the note text becomes the no-match text, which updateContactList shows
            // only when a search finds nothing.
            buttonLayout.setVisibility(View.VISIBLE);
            noteText.setText(res.getString(R.string.not_find));
            inviteButton.setVisibility(View.VISIBLE);
        }
        // Codes 41 and 46 show an extra note above the list.
        if (actionType == 41 ||
                actionType == 46) {
            broadcastNote.setVisibility(View.VISIBLE);
            broadcastNote.setText(res.getString(R.string.msg_select_number_call_free));
        } else {
            broadcastNote.setVisibility(View.GONE);
        }
    }

    private void showAssignConfirm(Contact contact) {
        String title = res.getString(R.string.guest_book_title_assign);
        String ok = res.getString(R.string.ok);
        String cancel = res.getString(R.string.cancel);
        String content = String.format(res.getString(R.string.guest_book_confirm_assign), contact.getFullName());
        // Code 132 comes back to onViewItemAction through contactListener and leads to
        // assignGuestBook.
        DialogHelper.getInstance().showConfirmDialog(activity, title, content, ok, cancel, contactListener, contact, 132);
    }

    @Override
    public void onViewItemAction(View view, Object data, int action) {
        // Codes 124, 129 and 132 match the ListItem and the share and assign dialogs; any other
        // code is ignored.
        switch (action) {
            case 124:
                if (interactionListener != null) {
                    interactionListener.onInviteClicked();
                }
                break;
            case 132:
                // data is the contact handed to the dialog, so the casts hold for these two codes.
                Contact receiver = (Contact) data;
                assignGuestBook(receiver);
                break;
            case 129:
                Contact sharedContact = (Contact) data;
                // A confirmed share hands the contact to the host as chosen.
                interactionListener.onContactChosen(sharedContact);
                break;
            default:
                break;
        }
    }

    private void showShareDialog(Contact contact) {
        // The message names the contact and the thread found for threadId.
        String content = buildShareMessage(contact.getFullName(), threadId);
        String ok = res.getString(R.string.ok);
        String cancel = res.getString(R.string.cancel);
        String title = res.getString(R.string.title_share_contact);
        DialogHelper.getInstance().showConfirmDialog(activity, title, content, ok, cancel, contactListener, contact, 129);
    }

    private String buildShareMessage(String contactName, int threadId) {
        Logger.debug(TAG, "contactName " + contactName + " ; threadId " + threadId);
        // The thread is looked up by id and its name resolved for the message.
        ThreadModel threadModel = mMessageBusiness.findThreadById(threadId);
        return String.format(res.getString(R.string.msg_share_contact), contactName, mApplication.getMessageBusiness().resolveThreadName(threadModel));
    }


    private void assignGuestBook(Contact contact) {
        String userName = contact.getJidNumber();
        String ownNumber = mApplication.getAccountManager().getJidNumber();
        // A null number or the own number is refused with a toast and no request is sent.
        if (userName != null && !userName.equals(ownNumber)) {
            activity.showLoadingWithRes(null, R.string.waiting);
            GuestBookManager.getInstance(mApplication).assignPage(guestBookId, guestBookPageId, userName, new GuestBookManager.ActionCallback() {
                @Override
                public void onError(int errorCode) {
                    // The host gets null on error and the contact on success, so one callback
                    // covers both outcomes.
                    activity.dismissLoadingDialog();
                    activity.showToastRes(R.string.request_send_error);
                    if (interactionListener != null) {
                        interactionListener.onAssignConfirmed(null);
                    }
                }

                @Override
                public void onSuccess() {
                    activity.dismissLoadingDialog();
                    if (interactionListener != null) {
                        interactionListener.onAssignConfirmed(contact);
                    }
                }
            });
        } else {
            activity.showToastRes(R.string.guest_book_alert_assigned_me);
        }
    }

}
