/*
 * Keeps a RecyclerView of MediaItem rows fed by the scheduler helper's friend loader. onCreateView
 * reads the list type, shows the loading view and asks for the first page, and a scroll listener
 * asks for further pages. Results come back through the FriendListListener callbacks, which clear
 * the loading flag and redraw the whole list. A failure shows the retry view only when nothing is
 * listed yet.
 */
package com.jalrolix.mocha.fragment.contact;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.adapter.contact.ContactAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaItem;
import com.jalrolix.mocha.helper.contact.ContactActionHelper;
import com.natcom.superapp.R;

import java.util.ArrayList;

import app.core.common.call.FriendManager;
import app.listener.EmptyItemActionListener;
import home.ui.BaseListFragment;

/**
 * One tab of the social friends screen: the people of one social list (2 those who follow the
 * user, 3 suggested people), loaded page by page as the list scrolls to its end. A tap opens the
 * person through ContactActionHelper.
 */
public class SocialFriendListFragment extends BaseListFragment implements BaseListFragment.OnRetryListener,
        FriendManager.FriendListListener {
    private static final String ARG_TYPE = "social_type";

    /**
     * Set in onAttach, so the host must be a BaseSlidingFragmentActivity or the cast throws.
     */
    private BaseSlidingFragmentActivity activity;
    private ApplicationController app;
    private RecyclerView recyclerView;
    private ContactAdapter adapter;
    private int type;
    /**
     * loading blocks a second request while one is pending; noMore, set by a page result, stops
     * further page requests.
     */
    private boolean loading;
    private boolean noMore;

    public static Bundle createArguments(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        return args;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseSlidingFragmentActivity) context;
        app = (ApplicationController) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        // Without arguments the type is 0.
        type = getArguments() != null ? getArguments().getInt(ARG_TYPE) : 0;
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ContactAdapter(app, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        adapter.setItemActionListener(new EmptyItemActionListener() {
            @Override
            public void onItemClick(Object item) {
                ContactActionHelper.getInstance(app).openContact(activity, item);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) rv.getLayoutManager();
                // A page is requested only on a downward scroll that shows the last row, and only
                // when no request is pending and more pages remain. For example, with 20 rows a
                // request starts once the last visible position reaches 19.
                if (dy > 0 && manager != null && !loading && !noMore
                        && manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
                    load(true);
                }
            }
        });
        // This fragment is the retry listener, so a retry from the error view starts again from
        // the first page.
        initEmptyView(inflater, recyclerView, this);
        showLoading();
        load(false);
        return view;
    }

    private void load(boolean more) {
        loading = true;
        app.getSchedulerHelper().loadFriends(type, more, this);
    }

    @Override
    public void onRetryClick() {
        load(false);
    }

    @Override
    public void onFriendsLoaded(int type, ArrayList<MediaItem> rows) {
        loading = false;
        showRows(rows);
    }

    @Override
    public void onFriendsPageLoaded(int type, ArrayList<MediaItem> rows, boolean noMore) {
        loading = false;
        this.noMore = noMore;
        // The page's own rows are not shown alone; the helper's full list for this type is drawn,
        // so earlier pages stay listed.
        showRows(app.getSchedulerHelper().getFriends(this.type));
    }

    @Override
    public void onFriendsLoadFailed(int type, int totalItems, boolean noMore) {
        loading = false;
        // A failed later page keeps the rows already shown. Because loading is cleared, the next
        // scroll to the end tries again.
        if (adapter.getItemCount() == 0) showLoadError();
    }

    private void showRows(ArrayList<MediaItem> rows) {
        // Skips results that arrive before onCreateView has built the list.
        if (recyclerView == null) return;
        // Rows are copied into a new Object list for the adapter, and a null result becomes an
        // empty list that shows the empty note.
        ArrayList<Object> list = new ArrayList<>();
        if (rows != null) list.addAll(rows);
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() == 0) {
            showEmptyNote(getString(R.string.list_empty));
        } else {
            hideEmptyView();
        }
    }
}
