/*
 * Shows the numbers held in the app's blocked-number store as contacts in a list, and lets the
 * user unblock them one at a time or block and unblock a batch through a server call. Numbers are
 * read from the store and turned into Contact rows via PhoneBook in onActivityCreated. The same
 * happens whenever the load-data listener fires while the fragment is resumed, and updateAdapter
 * then fills the adapter and switches the empty-state view. unblockItem sends a status-0
 * BlockedUser to ContactManager.setBlockList, and on a code-200 reply removes the number from the
 * store, the number list, the contact list and the adapter at one index. blockUsers sends a batch
 * and on success rebuilds both lists from the store. pendingUpdate stops onActivityCreated from
 * re-reading the store while a batch is in flight.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.call.PhoneBook;
import app.call.BlockedNumberList;
import app.listener.LoadDataListener;
import app.listener.OnViewObjectListener;

import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.BlockedUser;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.action.ContactManager;
import com.jalrolix.mocha.ui.DividerDecoration;
import com.jalrolix.mocha.v5.adapter.SavedMessageAdapter;
import com.jalrolix.mocha.v5.dialog.ConfirmDialog;
import com.jalrolix.mocha.v5.event.dialog.DialogEvents;

import c.g.b.menu.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BlockListFragment extends BaseSettingFragment implements OnViewObjectListener, LoadDataListener {
    private static final String TAG = BlockListFragment.class.getSimpleName();
    @BindView(R.id.recycler_view_setting)
    RecyclerView mRecyclerView;

    private SavedMessageAdapter adapter;
    /**
     * Numbers read from blockStore. onActivityCreated and onLoadDataComplete skip the contact
     * lookup while this is null.
     */
    private ArrayList<String> blockedNumbers;
    /**
     * Contacts shown in the list, at the same indexes as the adapter rows. unblockItem removes one
     * position from both, and each reload replaces this reference instead of changing the list in
     * place.
     */
    private ArrayList<Contact> blockedItems;
    private PhoneBook contactProvider;
    private BlockedNumberList blockStore;
    private Resources resources;
    /**
     * Created in onCreate and again in every onResume, and set to null in onStop.
     * onLoadDataComplete treats null as stopped and drops the event.
     */
    private Handler handler;
    /**
     * Empty-state view, inflated by the first showEmptyView and afterwards only switched between
     * VISIBLE and GONE.
     */
    private View emptyView;
    /**
     * Set by blockUsers before its request. While it is true, onActivityCreated keeps the numbers
     * blockUsers stored instead of reading the store, and it is cleared once onActivityCreated has
     * shown them.
     */
    private boolean pendingUpdate = false;

    public static BlockListFragment newInstance() {
        BlockListFragment fragment = new BlockListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        setToolbarTitle(R.string.title_block_list);
        initToolbar(view);
        // Must run before any updateAdapter call, because that method uses adapter without a null
        // check.
        setupRecyclerView();
        initData();
    }
    private void initData() {
        initEvents();
    }

    private void initEvents() {

    }

    private void initToolbar(View view) {
        KeyboardHelper.setupHideKeyboard(view, settingActivity);
    }

    private void setupRecyclerView() {
        // Starts as an empty list, so the click callbacks and getBlockedNumbers have a list to
        // read before the first load replaces it.
        blockedItems = new ArrayList<>();
        adapter = new SavedMessageAdapter(getActivity(), SavedMessageAdapter.TYPE_BLOCKED);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(settingActivity, RecyclerView.VERTICAL, false));
        mRecyclerView.addItemDecoration(new DividerDecoration(settingActivity, 1));
        mRecyclerView.setAdapter(adapter);
        adapter.setListener(new SavedMessageAdapter.AdapterActionListener() {

            @Override
            public void onItemClick(int position) {
                // The position indexes blockedItems, which has the same order as the adapter
                // because updateAdapter passes that same list to setItems.
                openProfile(blockedItems.get(position).getNumber());
            }

            @Override
            public void removeItem(int position) {
                // The contact's display name fills both the title string and the body string of
                // the confirmation dialog.
                String title = getString(R.string.unblock_user, blockedItems.get(position).getDisplayName());
                String content = getString(R.string.unblock_user_request, blockedItems.get(position).getDisplayName());
                ConfirmDialog dialog = ConfirmDialog.newInstance(title, content, 0, R.string.unblock, R.string.official_action_back);
                dialog.setListener(new DialogEvents.OptionSelectListener() {
                    @Override
                    public void onCancel() {
                       unblockItem(position);
                    }

                    @Override
                    public void onOptionSelected(int requestCode) {

                    }
                });

                dialog.show(getChildFragmentManager(), "");
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    /**
     * Public so onViewItemAction can call it too. position must be a valid blockedItems index when
     * this is called, and the same value is used again when the reply arrives.
     */
    public void unblockItem(final int position) {
        // The connection is checked before any dialog or request, so with no connection the user
        // sees only a toast and nothing is sent.
        if (!NetworkUtils.isConnected(settingActivity)) {
            settingActivity.showToastRes(R.string.no_connectivity_check_again);
            return;
        }
        final Contact blockedUser = blockedItems.get(position);
        // resources is set in onAttach, so this needs the fragment to be attached.
        settingActivity.showLoadingDialog("", resources.getString(R.string.processing), true);
        ArrayList<BlockedUser> items = new ArrayList<>();
        // Status 0 is the unblock case: blockUsers below keeps only status-1 entries in the store
        // and removes every other status.
        items.add(new BlockedUser(blockedUser.getNumber(), 0));
        ContactManager.getInstance(applicationController).
                setBlockList(items, new ContactManager.RawResponseCallback() {
                    @Override
                    public void onError(int status) {
                        settingActivity.dismissLoadingDialog();
                        String message;
                        // A status of -2 maps to the disconnected-internet message, and any other
                        // error status shows the generic error text.
                        if (status == -2) {
                            message = resources.getString(R.string.error_internet_disconnect);
                        } else {
                            message = resources.getString(R.string.e601_error_but_undefined);
                        }
                        settingActivity.showInfoDialog(null, message);
                    }

                    @Override
                    public void onResponse(String result) {
                        settingActivity.dismissLoadingDialog();
                        JSONObject response;
                        try {
                            response = new JSONObject(result);
                            int code = response.optInt("code");
                            // Only a JSON body with code 200 changes local state. A missing code
                            // reads as 0 through optInt and is handled as a failure.
                            if (code == 200) {
                                blockStore.removeItem(blockedUser.getNumber());
                                blockedNumbers.remove(blockedUser.getNumber());
                                // blockedItems and the adapter lose the same index, so later
                                // clicks still map to the right contact.
                                blockedItems.remove(position);
                                adapter.removeItemAt(position);
                                // When the last entry is removed, the empty state appears without
                                // a full reload.
                                if (blockedItems.isEmpty()) {
                                    showEmptyView();
                                }
                            } else {
                                String message = settingActivity.getResources().getString(R.string.e601_error_but_undefined);
                                settingActivity.showInfoDialog(null, message);
                            }
                        } catch (Exception e) {
                            // A reply that is not valid JSON ends up here and shows the generic
                            // error.
                            Logger.warn(TAG, "Exception", e);
                            String message = settingActivity.getResources().getString(R.string.e601_error_but_undefined);
                            settingActivity.showInfoDialog(null, message);
                        }
                    }
                });
    }

    private void openProfile(String number) {
        ThreadModel threadModel = applicationController.getMessageBusiness().findThreadByNumber(number);
        ActivityNavigator.openThread(settingActivity,threadModel);
    }


    @Override
    public void onViewItemAction(View view, Object item, int position) {
        // The position argument is compared with 100. On a match, item carries the blockedItems
        // index to unblock, and any other value is ignored.
        switch (position) {
            case 100:
                unblockItem((int) item);
                break;
        }
    }

    private void showEmptyView() {
        // Inflated once with no parent and then added to the fragment's root view, which is cast
        // to ViewGroup. Later calls only make it visible.
        if (emptyView == null) {
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_view_empty_setting_v5, null);
            // MATCH_PARENT on both axes makes the empty view fill the root.
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            emptyView.setLayoutParams(params);
            AppCompatTextView tvTitle = emptyView.findViewById(R.id.tvEmptyTitle);
            AppCompatTextView tvDes = emptyView.findViewById(R.id.tvEmptyDescription);
            tvTitle.setText(R.string.block_list_empty);
            tvDes.setText(R.string.block_list_empty_des);
            ((ViewGroup) getView()).addView(emptyView);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadDataComplete() {

        // Null after onStop, so an event that arrives after the fragment stopped is dropped.
        if (handler == null) return;
        // Posting runs the reload on the looper of the thread that created the handler, which is
        // where onCreate and onResume run, so the adapter and views are changed there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The store is read again on each event, so the list shows what the store holds at
                // that moment.
                blockedNumbers = blockStore.getItems();
                if (blockedNumbers != null) {
                    blockedItems = contactProvider.getContactsByNumbers(blockedNumbers);
                    updateAdapter(blockedItems);
                }
            }
        });
    }


    private void updateAdapter(List<Contact> blockedItems) {
        adapter.setItems(blockedItems);
        // A null list and an empty list both show the empty state. setItems receives the list
        // first, even when it is null.
        if (blockedItems == null || blockedItems.isEmpty()) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Store, phone book and resources are cached on attach, before any view or data callback
        // uses them.
        blockStore = applicationController.getBlockedNumberList();
        contactProvider = applicationController.getPhoneBook();
        resources = context.getResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From onCreate on a handler exists; onResume replaces it and onStop clears it.
        handler = new Handler();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recycler_view_setting_v5;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onPause() {
        Logger.info(TAG, "OnPause");
        // Registered only between resume and pause, so onLoadDataComplete is not called while paused.
        ListenerManager.getInstance().removeLoadDataListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        ListenerManager.getInstance().addLoadDataListener(this);
        // A fresh handler is needed because onStop sets it to null, and onLoadDataComplete ignores
        // events while it is null.
        handler = new Handler();
        Logger.info(TAG, "OnResume");
        checkBlockedList();
        super.onResume();
    }


    @Override
    public String createTag() {
        return "";
    }

    @Override
    public void onStop() {
        Logger.info(TAG, "onStop");
        handler = null;
        super.onStop();
    }

    private void checkBlockedList() {
        if (blockedItems != null) {
            blockedItems.isEmpty();
        }
    }

    /**
     * Returns the numbers of listed contacts that have both a non-empty contact id and a non-empty
     * unicode name. For example, with contacts A (id and name) and B (no id), only A's number is
     * returned.
     */
    public ArrayList<String> getBlockedNumbers() {
        ArrayList<String> items = new ArrayList<>();
        for (Contact contact : blockedItems) {
            String number = contact.getNumber();
            if (!TextUtils.isEmpty(contact.getContactId()) && !TextUtils.isEmpty(contact.getNameUnicode())) {
                items.add(number);
            }
        }
        return items;
    }

    /**
     * Sends the whole batch in one setBlockList call. A null or empty list does nothing and shows
     * no dialog.
     */
    public void blockUsers(final ArrayList<BlockedUser> userList) {
        if (userList != null && !userList.isEmpty()) {
            // Set before the request. While it is set, onActivityCreated does not read the store
            // into blockedNumbers.
            pendingUpdate = true;
            settingActivity.showLoadingWithRes("", R.string.processing);
            ContactManager.getInstance(applicationController).
                    setBlockList(userList, new ContactManager.RawResponseCallback() {
                        @Override
                        public void onError(int status) {
                            settingActivity.dismissLoadingDialog();
                            String message;
                            if (status == -2) {
                                message = settingActivity.getResources().getString(R.string.error_internet_disconnect);
                            } else {
                                message = settingActivity.getResources().getString(R.string.e601_error_but_undefined);
                            }
                            settingActivity.showInfoDialog(null, message);
                        }

                        @Override
                        public void onResponse(String result) {
                            settingActivity.dismissLoadingDialog();
                            JSONObject response;
                            try {
                                response = new JSONObject(result);
                                int code = response.optInt("code");
                                if (code == 200) {
                                    ArrayList<String> items = new ArrayList<>();
                                    // Status-1 entries are gathered to add to the store, and every
                                    // other status removes its number from the store right away.
                                    // For example, [(A,1),(B,0)] adds A and removes B.
                                    for (BlockedUser blockedUser : userList) {
                                        if (blockedUser.getBlockStatus() == 1) {
                                            items.add(blockedUser.getNumber());
                                        } else {
                                            blockStore.removeItem(blockedUser.getNumber());
                                        }
                                    }
                                    // update store
                                    blockStore.addItems(items, false);
                                    // Both lists are rebuilt from the store instead of patched, so
                                    // the view matches the stored set after the change.
                                    blockedNumbers = blockStore.getItems();
                                    blockedItems = contactProvider.getContactsByNumbers(blockedNumbers);
                                    // The adapter is still null if this reply arrives before the
                                    // views were set up. The list is then shown by
                                    // onActivityCreated from the kept numbers.
                                    if (adapter != null) {
                                        updateAdapter(blockedItems);
                                    }
                                } else {
                                    String message = settingActivity.getResources().getString(R.string.e601_error_but_undefined);
                                    settingActivity.showInfoDialog(null, message);
                                }
                            } catch (Exception e) {
                                Logger.error(TAG, "Exception", e);
                                String message = settingActivity.getResources().getString(R.string.e601_error_but_undefined);
                                settingActivity.showInfoDialog(null, message);
                            }
                        }
                    });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the numbers set by a finished blockUsers reply; otherwise the store is read fresh.
        if (!pendingUpdate) {
            blockedNumbers = blockStore.getItems();
        }
        // Contacts are resolved only when the app reports that its data is ready. Otherwise
        // nothing is shown here, and a later onLoadDataComplete that arrives while the fragment is
        // resumed fills the list.
        if (applicationController.isDataReady()) {
            if (blockedNumbers != null) {
                blockedItems = contactProvider.getContactsByNumbers(blockedNumbers);
                updateAdapter(blockedItems);
                // pendingUpdate is cleared only after the kept numbers have been shown.
                pendingUpdate = false;
            }
        }
    }
}
