/*
 * Shows the user's own guest books, fetched for the account's number, in a three-column grid with
 * BaseListFragment's loading, empty and retry states. onAttach requires the host to be a
 * GuestBookActivity that also implements SupportCallback and
 * GuestBookListFragment.ItemSavedListener. A tap on a book turns on the manager's editing mode and
 * passes the book to the host's onItemSaved with false. Both the create button and the toolbar
 * back button go through onClick.
 */
package app.guestbook.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.GuestBookActivity;
import com.jalrolix.mocha.adapter.guestbook.GridItemAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.guestbook.GuestBook;
import com.jalrolix.mocha.helper.action.GuestBookManager;
import com.jalrolix.mocha.ui.ItemClickListener;

import java.util.ArrayList;

import home.ui.BaseListFragment;

/**
 * The user's own guest books, as a grid. A tap on a book opens it for editing; the create button
 * goes on to the template list.
 */
public class GuestBookSupport extends BaseListFragment implements BaseListFragment.OnRetryListener,
        View.OnClickListener {
    private GuestBookActivity activity;
    private ApplicationController application;
    private GuestBookManager guestBookManager;
    private SupportCallback callback;
    /**
     * This is the host activity seen as an ItemSavedListener; it receives a tapped book for
     * editing.
     */
    private GuestBookListFragment.ItemSavedListener itemSavedListener;
    private GridItemAdapter adapter;
    private final ArrayList<GuestBook> books = new ArrayList<>();

    public interface SupportCallback {
        void showNextFragment();
    }

    public static GuestBookSupport newInstance() {
        GuestBookSupport fragment = new GuestBookSupport();
        // An empty bundle keeps getArguments non-null, although this fragment reads no arguments.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (GuestBookActivity) activity;
        application = (ApplicationController) activity.getApplicationContext();
        guestBookManager = GuestBookManager.getInstance(application);
        callback = (SupportCallback) activity;
        itemSavedListener = (GuestBookListFragment.ItemSavedListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guest_book_support, container, false);
        activity.setCustomViewToolBar(inflater.inflate(R.layout.ab_detail_no_action, null));
        View actionBar = activity.getToolbar();
        ((TextView) actionBar.findViewById(R.id.ab_title)).setText(R.string.guest_book_title);
        ((ImageView) actionBar.findViewById(R.id.ab_back_btn)).setOnClickListener(this);
        rootView.findViewById(R.id.guest_book_support_create).setOnClickListener(this);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(application, 3));
        adapter = new GridItemAdapter(activity);
        adapter.setItems(books);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                // The editing flag is set before the book is passed on, so it is already true
                // while onItemSaved runs.
                guestBookManager.setEditing(true);
                itemSavedListener.onItemSaved((GuestBook) item, false);
            }

            @Override
            public void onItemLongClick(View view, int position, Object item) {
            }
        });
        recyclerView.setAdapter(adapter);
        initEmptyView(inflater, recyclerView, this);
        activity.setBannerType(1);
        loadBooks();
        return rootView;
    }

    private void loadBooks() {
        showLoading();
        // The books are requested for the signed-in account's number with the flag true. The other
        // number's screen passes false here.
        guestBookManager.requestBooks(application.getAccountManager().getMsisdn(), true,
                new GuestBookManager.BooksCallback() {
                    @Override
                    public void onSuccess(ArrayList<GuestBook> data) {
                        // Clearing first keeps a retry from duplicating books. Null data counts as
                        // empty and brings up the own-books empty note.
                        books.clear();
                        if (data != null) {
                            books.addAll(data);
                        }
                        adapter.notifyDataSetChanged();
                        if (books.isEmpty()) {
                            showEmptyNote(getString(R.string.guest_book_support_empty));
                        } else {
                            hideEmptyView();
                        }
                    }

                    @Override
                    public void onError(int code) {
                        // The error state offers a retry, which calls onRetryClick and so
                        // loadBooks again.
                        showLoadError();
                    }
                });
    }

    @Override
    public void onRetryClick() {
        loadBooks();
    }

    @Override
    public void onClick(View v) {
        // The toolbar back button and the create button share this listener, so the two are told
        // apart by view id.
        if (v.getId() == R.id.ab_back_btn) {
            activity.onBackPressed();
        } else if (v.getId() == R.id.guest_book_support_create) {
            callback.showNextFragment();
        }
    }
}
