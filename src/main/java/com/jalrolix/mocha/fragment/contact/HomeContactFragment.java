/*
 * Builds the contacts home tab as one flat list handed to ContactAdapter: an optional favourites
 * block, then official pages and a short friends row, then the phone contacts under a header. A
 * ReloadDataAsyncTask reads contacts and favourites from the phone book off the main thread and
 * rebuilds the list in onPostExecute. After that, loadFriends fetches official pages and, only
 * once they arrive, suggested friends; the friends callback splices the non-empty sections into
 * the existing list. Reloads come from visibility, app data becoming ready, and contact, roster or
 * presence changes. Listeners live from onCreateView to onDestroyView, and EventBus registration
 * spans onCreate to onDestroy.
 */
package com.jalrolix.mocha.fragment.contact;

import android.Manifest;
import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.call.PhoneBook;
import app.call.ContactSyncManager;
import app.core.base.business.SuggestionManager;
import home.ui.BaseFragment2;
import app.listener.ContactChangeListener;
import app.call.PageCallbacks;
import app.listener.EmptyItemActionListener;
import app.listener.ListenerMarker;
import app.listener.LoadDataListener;
import app.core.base.model.SectionHeader;
import c.g.b.menu.Logger;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.adapter.contact.ContactAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ItemListHolder;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.database.model.OfficialPage;
import com.jalrolix.mocha.database.model.PageList;
import com.jalrolix.mocha.database.model.MediaItem;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.PermissionUtils;
import com.jalrolix.mocha.helper.action.InviteFriendHelper;
import com.jalrolix.mocha.helper.action.OfficialPageHelper;
import com.jalrolix.mocha.helper.contact.ContactActionHelper;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home tab listing favourite contacts, official accounts, friends and phone contacts.
 */
public class HomeContactFragment extends BaseFragment2 implements
        LoadDataListener,
        ListenerMarker,
        ContactChangeListener,
        BaseFragment2.RetryListener,
        View.OnClickListener {

    private static final String TAG = HomeContactFragment.class.getSimpleName();

    private ApplicationController application;
    private HomeActivity homeActivity;
    private Resources resources;

    private RecyclerView recyclerView;
    private ContactAdapter adapter;

    /**
     * Flat adapter rows mixing Contact headers and entries, PageList, ItemListHolder and
     * SectionHeader objects. It stays null until the first reload finishes, and
     * setPageStateVisible uses that null to choose a full reload.
     */
    private ArrayList<Object> items;
    /**
     * contacts and favorites are written by the background task and read in onPostExecute on the
     * main thread. The contacts list gets a header row inserted at index 0.
     */
    private ArrayList<Contact> contacts;
    private ArrayList<Contact> favorites;

    /**
     * friends stays null until the first suggestion response, and that null makes
     * setPageStateVisible retry loadFriends.
     */
    private CopyOnWriteArrayList<MediaItem> friends;
    private CopyOnWriteArrayList<OfficialPage> officials = new CopyOnWriteArrayList<>();

    /**
     * At most one reload task is kept, because each new reload cancels the running one.
     */
    private ReloadDataAsyncTask reloadTask;
    private boolean pageStateVisible = false;
    /**
     * Guards that stop loadFriends from starting a second official-page or suggestion request
     * while one is outstanding.
     */
    private boolean loadingOfficials, loadingFriends;
    private String emptyMessage;

    @Override
    public void onRetryClick() {

    }

    @Override
    protected String getScreenName() {
        return "Contacts";
    }

    /**
     * Receives suggested friends and keeps at most the first five: 8 results keep indexes 0 to 4,
     * while 3 results keep all three. It then splices the sections into the list. Partial pages
     * are ignored.
     */
    private SuggestionManager.MediaLoadListener friendsCallback = new SuggestionManager.MediaLoadListener() {
        @Override
        public void onMediaLoaded(int requestId, ArrayList<MediaItem> items) {
            // onMediaError clears this flag too; loadFriends returns early while it is set.
            loadingFriends = false;
            if (items.size() >= 5) {
                friends = new CopyOnWriteArrayList<>(items.subList(0, 5));
            } else {
                friends = new CopyOnWriteArrayList<>(items);
            }
            buildListItems();
        }

        @Override
        public void onMediaError(int requestId, int code, boolean isFromServer) {
            loadingFriends = false;
        }

        @Override
        public void onMediaPartial(int requestId, ArrayList<MediaItem> items, boolean isLastPage) {
        }
    };

    /**
     * Each non-empty section adds three rows (title contact, content holder, divider). Official
     * pages only reach the list here, so they appear when the friends response arrives. items must
     * already exist, which holds because loadFriends starts from onPostExecute or from
     * setPageStateVisible once items is set.
     */
    private void buildListItems() {
        ArrayList<Object> extra = new ArrayList<>();

        if (officials != null && !officials.isEmpty()) {
            extra.add(new Contact(null, resources.getString(R.string.menu_officials), 1));
            extra.add(new PageList(officials));
            extra.add(new SectionHeader());
        }
        if (friends != null && !friends.isEmpty()) {
            extra.add(new Contact(null, resources.getString(R.string.social_tab_friend), 2));
            extra.add(new ItemListHolder(friends));
            extra.add(new SectionHeader());
        }

        // insert after the favourites header, the favourites and their divider (that block is
        // there only when favourites and contacts were both found)
        boolean hasFavoriteBlock = favorites != null && favorites.size() > 0 && contacts != null && contacts.size() > 0;
        // Example: 3 favourites give the header at 0, favourites at 1 to 3 and the divider at 4,
        // so insertPos is 3 + 2 = 5, just before the contacts header. Without the favourites
        // block, the sections go to the top.
        int insertPos = hasFavoriteBlock ? favorites.size() + 2 : 0;
        items.addAll(insertPos, extra);
        refreshAdapter();
    }

    /**
     * Skips while the account is busy. cancel(true) makes AsyncTask call onCancelled instead of
     * onPostExecute, so a task still running cannot publish its result after a newer one has
     * started.
     */
    private void reloadData() {
        if (application.getAccountManager().isBusy()) return;
        Logger.info(TAG, "reloadDataAsyncTask");
        if (reloadTask != null) {
            reloadTask.cancel(true);
            reloadTask = null;
        }
        reloadTask = new ReloadDataAsyncTask();
        // THREAD_POOL_EXECUTOR lets the task run beside other AsyncTasks instead of queuing on the
        // serial default executor.
        reloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setAdapterListener() {
        // Each override calls the EmptyItemActionListener default first, then routes the row's
        // data to a helper.
        adapter.setItemActionListener(new EmptyItemActionListener() {
            @Override
            public void onItemClick(Object data) {
                super.onItemClick(data);
                ContactActionHelper.getInstance(application).openContact(homeActivity, data);
            }

            @Override
            public void onItemLongClick(Object data) {
                super.onItemLongClick(data);
                if (data instanceof Contact) {
                    Contact contact = (Contact) data;
                    // Rows with a null contact id get no menu.
                    if (contact.getContactId() != null) {
                        ArrayList<ListItem> options = new ArrayList<>();
                        // The contact is the ListItem payload, which the menu lambda casts back to
                        // read its id.
                        options.add(new ListItem(resources.getString(R.string.del_contact), -1, contact, 100));
                        DialogHelper.getInstance().showContextMenu(
                                homeActivity,
                                contact.getName(),
                                options,
                                (action, item, position) -> confirmDeleteContact(((Contact) item).getContactId()));
                    }
                }
            }

            @Override
            public void onItemDelete(Object data) {
                super.onItemDelete(data);
                ContactActionHelper.getInstance(application).deleteContact(homeActivity, data);
            }

            @Override
            public void onItemEdit(Object data) {
                super.onItemEdit(data);
                ContactActionHelper.getInstance(application).openContact(homeActivity, data);
            }

            @Override
            public void onItemShare(Object data) {
                super.onItemShare(data);
                ContactActionHelper.getInstance(application).shareContact(homeActivity, data);
            }

            @Override
            public void onItemSelect(Object data) {
                super.onItemSelect(data);
                if (data instanceof Contact) {
                    Contact contact = (Contact) data;
                    InviteFriendHelper.getInstance().showInviteDialog(application, homeActivity,
                            contact.getName(), contact.getNumber(), false);
                }
            }

            @Override
            public void onItemRefresh(Object data) {
                super.onItemRefresh(data);
                if (data instanceof Contact) {
                    // The refresh action places a call to the contact's jid number through the
                    // call manager.
                    application.getCallManager().startCallByNumber(homeActivity, ((Contact) data).getJidNumber(), false, true);
                }
            }
        });
    }

    /**
     * Returns early only when the page is hidden and no adapter exists yet. Otherwise the reload
     * is posted to the UI thread, whichever thread the change callback used.
     */
    private void requestReload() {
        if (!pageStateVisible && adapter == null) return;
        homeActivity.runOnUiThread(this::reloadData);
    }

    private void confirmDeleteContact(String contactId) {
        // Without WRITE_CONTACTS, the permission is requested with request code 8 and no dialog
        // appears, so the user has to long-press again after granting it.
        if (PermissionUtils.isPermissionDenied(homeActivity, Manifest.permission.WRITE_CONTACTS)) {
            PermissionUtils.requestSinglePermission(homeActivity,
                    Manifest.permission.WRITE_CONTACTS, 8);
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(homeActivity, true);
        dialog.setTitle(resources.getString(R.string.title_delete_contact));
        dialog.setMessage(resources.getString(R.string.msg_delete_contact));
        dialog.setNegativeText(resources.getString(R.string.cancel));
        dialog.setPositiveText(resources.getString(R.string.ok));
        // The id travels as the dialog payload and comes back as the listener's result.
        dialog.setPayload(contactId);
        dialog.setPositiveListener(result -> {
            String id = (String) result;
            // The sync manager action is set before the delete and reset to -1 afterwards, whether
            // or not the delete succeeds. The phone book is reloaded and the list rebuilt only on
            // success.
            ContactSyncManager.getInstance(homeActivity).setAction(1004);
            if (application.getPhoneBook().deleteContact(id)) {
                application.getPhoneBook().reload();
                reloadData();
            }
            ContactSyncManager.getInstance(homeActivity).setAction(-1);
        });
        dialog.show();
    }

    /**
     * Posts NestedScrollEvent(true) and disables nested scrolling when the first and last rows are
     * both fully visible. Example: 6 rows with positions 0 and 5 fully visible. An empty adapter
     * reports -1 as the first position and takes the else branch.
     */
    private void updateNestedScrolling() {
        if (recyclerView == null || adapter == null) return;

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) return;
        int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
        if (firstVisibleItem == 0 && lastVisibleItem == adapter.getItemCount() - 1) {
            EventBus.getDefault().post(new TabMobileFragment.NestedScrollEvent(true));
            recyclerView.setNestedScrollingEnabled(false);
        } else {
            EventBus.getDefault().post(new TabMobileFragment.NestedScrollEvent(false));
            recyclerView.setNestedScrollingEnabled(true);
        }
    }

    /**
     * Runs two requests in sequence: official pages first, then, only on their success, friend
     * suggestions. loadingFriends is set before the second request, so new calls are blocked until
     * friendsCallback clears it. If official pages fail, no suggestions are requested and friends
     * stays null, so the next visible setPageStateVisible tries again.
     */
    private void loadFriends() {
        if (loadingOfficials || loadingFriends) return;
        loadingOfficials = true;
        OfficialPageHelper.getInstance(application).loadOfficialPages(new PageCallbacks.CallBack() {
            @Override
            public void onResponse(ArrayList<OfficialPage> pages) {
                loadingOfficials = false;
                // The new officials replace the old ones but reach the list only through
                // buildListItems in friendsCallback.
                officials = new CopyOnWriteArrayList<>(pages);
                loadingFriends = true;
                application.getSchedulerHelper().loadSuggestions(
                        1, false, friendsCallback
                );
            }

            @Override
            public void onError(int code, String message) {
                loadingOfficials = false;
            }
        });
    }

    /**
     * Shows the empty state only when both items and favourites are empty. Example: favourites
     * found with no contacts leaves items empty, because the favourites block needs contacts, yet
     * content is still shown.
     */
    private void refreshAdapter() {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        if ((items == null || items.isEmpty()) && (favorites == null || favorites.isEmpty())) {
            showEmptyState(emptyMessage);
        } else {
            showContent();
        }
    }

    @Override
    public void onContactsChanged() {
        requestReload();
    }

    @Override
    public void onLoadDataComplete() {
        Logger.info(TAG, "load data complate");
        // A hidden page is loaded later, when setPageStateVisible finds items still null.
        if (pageStateVisible) {
            reloadData();
        }
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a HomeActivity. The fields are set before super.onAttach.
        this.homeActivity = (HomeActivity) activity;
        this.application = (ApplicationController) homeActivity.getApplication();
        this.resources = homeActivity.getResources();
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvViewAll) {
            ActivityNavigator.openContactList(homeActivity, 3);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            pageStateVisible = savedInstanceState.getBoolean("PageStateVisible", false);
        }
        // EventBus throws if the same subscriber registers twice, hence the check. register also
        // needs at least one @Subscribe method, which onReloadDataHomeContactEvent provides.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        initViews(view, inflater, container);
        // Added here and removed in onDestroyView, so change callbacks arrive only while a view
        // exists.
        ListenerManager.getInstance().addContactListener(this);
        ListenerManager.getInstance().addLoadDataListener(this);
        // Loads at once when the page was visible before recreation and app data is ready.
        if (pageStateVisible && application.isDataReady()) {
            reloadData();
        }
        // While the account is busy reloadData does nothing, so the content view is shown rather
        // than a loading state.
        if (application.getAccountManager().isBusy()) {
            showContent();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling keeps a pending onPostExecute from updating the adapter after the view is
        // destroyed.
        if (reloadTask != null) {
            reloadTask.cancel(true);
            reloadTask = null;
        }
        ListenerManager.getInstance().removeLoadDataListener(this);
        ListenerManager.getInstance().removeContactListener(this);
    }

    @Override
    public void onPause() {
        Logger.info(TAG, "OnPause");
        super.onPause();
    }

    /**
     * Delivered on the main thread; the event only produces a log entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadDataHomeContactEvent(ReloadDataHomeContactEvent event) {
        Logger.debug(TAG, "onReloadDataHomeContactEvent: ");
    }

    @Override
    public void onResume() {
        Logger.info(TAG, "OnResume");
        // Shows the loading view while app data is not ready, unless the account is busy.
        if (!application.isDataReady() && !application.getAccountManager().isBusy()) {
            showLoadingView();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("PageStateVisible", pageStateVisible);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onContactListComplete(final int position) {
        requestReload();
    }

    @Override
    public void onRosterChanged() {
        requestReload();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.info(TAG, "setUserVisibleHint: " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        setPageStateVisible(isVisibleToUser);
        if (isVisibleToUser) {
            updateNestedScrolling();
        }
    }

    @Override
    public void onPresenceChanged(ArrayList<Contact> contacts) {
        requestReload();
    }

    public void setPageStateVisible(boolean pageStateVisible) {
        Logger.info(TAG, "onPageStateVisible: " + (this.pageStateVisible = pageStateVisible));
        // Once the view exists and data is ready, a first visit runs the full reload. A later
        // visit with friends still null retries only the official-page and friends requests. The
        // flag is stored in the log call above even when nothing loads.
        if (recyclerView != null && pageStateVisible && application.isDataReady()) {
            if (items == null) reloadData();
            else if (friends == null) loadFriends();
        }
    }

    private void initViews(View view, LayoutInflater inflater, ViewGroup container) {
        recyclerView = view.findViewById(R.id.recycler_view);
        // Adds the scroll listener built by the application, passing a null delegate.
        recyclerView.addOnScrollListener(application.createListScrollListener((RecyclerView.OnScrollListener) null));
        recyclerView.setLayoutManager(new LinearLayoutManager(homeActivity));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter starts with an empty list. setAdapterListener below needs it assigned, and
        // refreshAdapter later replaces its items.
        adapter = new ContactAdapter(application, new ArrayList<>());
        adapter.setHeadersEnabled(true);
        recyclerView.setAdapter(adapter);
        setAdapterListener();

        initRetryView(inflater, recyclerView, this);
        initBaseView(inflater, container, view);

        // Cached for the empty state shown by refreshAdapter.
        emptyMessage = resources.getString(R.string.list_empty);
    }

    /**
     * Marker event with no fields, handled by onReloadDataHomeContactEvent.
     */
    public static class ReloadDataHomeContactEvent {
    }

    /**
     * Reads the phone book in doInBackground and does all list and view work in onPostExecute on
     * the main thread.
     */
    private class ReloadDataAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            PhoneBook phoneBook = application.getPhoneBook();
            // Reloads the phone book synchronously on the worker thread if it is not ready yet.
            if (!phoneBook.isReady()) {
                phoneBook.reload();
            }
            contacts = phoneBook.getContacts();
            favorites = phoneBook.getFavorites();
            Logger.info(TAG, "listFavorites: " + (favorites != null ? favorites.size() : "null"));
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The loading view appears only while no adapter exists; otherwise the current rows
            // stay on screen during the reload.
            if (adapter == null) {
                showLoadingView();
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Reuses the same list object, already handed to the adapter, by clearing it. This
            // also removes the official and friends rows.
            if (items == null) items = new ArrayList<>();
            else items.clear();
            showContent();
            if (contacts != null && !contacts.isEmpty()) {
                Contact firstContact = contacts.get(0);
                String headerName = resources.getString(R.string.menu_contacts);
                // A leading row with a null id and the contacts title is dropped before a fresh
                // header is added, so only one such header leads the list.
                if (firstContact.getContactId() == null && headerName.equals(firstContact.getName())) {
                    contacts.remove(0);
                }
                Contact header = new Contact(null, resources.getString(R.string.menu_contacts), 5);
                contacts.add(0, header);
                items.addAll(contacts);
            }
            // The favourites block goes to the front only when contacts exist too. Example: 2
            // favourites put the header at 0, the favourites at 1 and 2, and the SectionHeader at
            // 2 + 1 = 3, just before the contacts header.
            if (favorites != null && favorites.size() > 0 && contacts != null && contacts.size() > 0) {
                Contact headerFav = new Contact(null, resources.getString(R.string.list_favorite), -1);
                items.add(0, headerFav);
                items.addAll(1, favorites);
                items.add(favorites.size() + 1, new SectionHeader());
            }
            refreshAdapter();
            // Official pages and friends are requested again after every rebuild, unless a request
            // is already running.
            loadFriends();
            super.onPostExecute(aVoid);
        }
    }
}
