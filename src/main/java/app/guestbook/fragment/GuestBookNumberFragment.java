/*
 * Shows another number's guest books in a three-column grid inside GuestBookActivity, using
 * BaseListFragment's loading, empty and retry states. onAttach casts the host to GuestBookActivity
 * and NumberFragmentCallback, so the host must be both. onCreateView reads the number and name,
 * sets the toolbar title and back button, and starts loadBooks, which refills the books list and
 * notifies the adapter. A tap on a book fetches its detail, stores it as the manager's current
 * book and asks the host to show the preview.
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
 * The guest books of another number, as a grid. A tap on a book loads it and asks the host to
 * show its preview.
 */
public class GuestBookNumberFragment extends BaseListFragment implements BaseListFragment.OnRetryListener,
        View.OnClickListener {
    private GuestBookActivity activity;
    private ApplicationController application;
    private GuestBookManager guestBookManager;
    private NumberFragmentCallback callback;
    private GridItemAdapter adapter;
    /**
     * Filled only by loadBooks and given to the adapter once in onCreateView.
     */
    private final ArrayList<GuestBook> books = new ArrayList<>();
    private String number;
    private String name;

    public interface NumberFragmentCallback {
        void showPreview();
    }

    public static GuestBookNumberFragment newInstance(String number, String name) {
        GuestBookNumberFragment fragment = new GuestBookNumberFragment();
        Bundle args = new Bundle();
        args.putString("number", number);
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (GuestBookActivity) activity;
        application = (ApplicationController) activity.getApplicationContext();
        guestBookManager = GuestBookManager.getInstance(application);
        callback = (NumberFragmentCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read without a null check; newInstance always sets them.
        number = getArguments().getString("number");
        name = getArguments().getString("name");
        View rootView = inflater.inflate(R.layout.fragment_guest_book_number, container, false);
        // The toolbar's custom view is replaced each time the view is created, so the title and
        // back listener are bound again after returning to this screen.
        activity.setCustomViewToolBar(inflater.inflate(R.layout.ab_detail_no_action, null));
        View actionBar = activity.getToolbar();
        ((TextView) actionBar.findViewById(R.id.ab_title)).setText(name);
        ((ImageView) actionBar.findViewById(R.id.ab_back_btn)).setOnClickListener(this);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(application, 3));
        adapter = new GridItemAdapter(activity);
        adapter.setItems(books);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                // Only the tapped book's id is used; openBook fetches the full book.
                openBook(((GuestBook) item).getId());
            }

            @Override
            public void onItemLongClick(View view, int position, Object item) {
            }
        });
        recyclerView.setAdapter(adapter);
        initEmptyView(inflater, recyclerView, this);
        activity.setBannerType(3);
        loadBooks();
        return rootView;
    }

    /**
     * The number's books are fetched without replacing the user's own cached list.
     */
    private void loadBooks() {
        showLoading();
        guestBookManager.requestBooks(number, false, new GuestBookManager.BooksCallback() {
            @Override
            public void onSuccess(ArrayList<GuestBook> data) {
                // Clearing first means a retry or reload does not duplicate books. Null data is
                // treated as no books, which shows the empty note built from this number's name.
                books.clear();
                if (data != null) {
                    books.addAll(data);
                }
                adapter.notifyDataSetChanged();
                if (books.isEmpty()) {
                    showEmptyNote(getString(R.string.guest_book_number_empty, name));
                } else {
                    hideEmptyView();
                }
            }

            @Override
            public void onError(int code) {
                // The error state offers a retry, which comes back through onRetryClick to
                // loadBooks.
                showLoadError();
            }
        });
    }

    private void openBook(String bookId) {
        // The waiting dialog blocks input during the detail request; both callbacks dismiss it.
        activity.showLoadingWithRes(null, R.string.waiting);
        guestBookManager.requestBookDetail(bookId, new GuestBookManager.BookDetailCallback() {
            @Override
            public void onSuccess(GuestBook guestBook) {
                activity.dismissLoadingDialog();
                // The book is stored on the manager before showPreview is called. On error nothing
                // is stored and only a toast is shown.
                guestBookManager.setCurrentBook(guestBook);
                callback.showPreview();
            }

            @Override
            public void onError(int code) {
                activity.dismissLoadingDialog();
                activity.showToastRes(R.string.request_send_error);
            }
        });
    }

    @Override
    public void onRetryClick() {
        loadBooks();
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar back button is registered with this listener; retries arrive through
        // onRetryClick instead.
        if (v.getId() == R.id.ab_back_btn) {
            activity.onBackPressed();
        }
    }
}
