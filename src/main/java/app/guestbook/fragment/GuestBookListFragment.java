/*
 * Shows guest book templates as a three-column grid with a header label, reading the list from the
 * GuestBookManager singleton. onCreateView installs the toolbar, binds views and calls
 * loadGuestBooks, which renders any cached templates at once and asks the manager for the list;
 * the manager answers through this fragment's onSuccess or onError. Tapping a template fetches its
 * detail, builds a new book from it, saves it, and passes the saved book to the host through
 * ItemSavedListener. The host must be a GuestBookActivity implementing ItemSavedListener, or
 * onAttach throws.
 */
package app.guestbook.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.GuestBookActivity;
import com.jalrolix.mocha.adapter.guestbook.GridItemAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.guestbook.CoverItem;
import com.jalrolix.mocha.database.model.guestbook.GuestBook;
import com.jalrolix.mocha.database.model.guestbook.GuestBookTemplateDetail;
import com.jalrolix.mocha.helper.action.GuestBookManager;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ItemClickListener;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterAdapter;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.StrangerGridLayoutManager;
import com.jalrolix.mocha.ui.view.load_more.LoadMoreHelper;

import home.ui.BaseListFragment;

public class GuestBookListFragment extends BaseListFragment implements BaseListFragment.OnRetryListener,
        GuestBookManager.LoadCallback, View.OnClickListener{
    private static final String TAG = GuestBookSupport.class.getSimpleName();
    private GuestBookActivity activity;
    private ApplicationController application;
    private Resources resources;
    private GuestBookManager guestBookHelper;
    private ItemSavedListener listener;

    private HeaderFooterAdapter headerAdapter;
    private GridItemAdapter itemAdapter;
    private RecyclerView recyclerView;
    private StrangerGridLayoutManager layoutManager;
    private EllipsisTextView titleText;

    private View headerView;
    private TextView headerLabel;
    /**
     * Set in each onAttach and cleared after the first template request, so even a cached list is
     * requested again once per attach.
     */
    private boolean firstAttach;

    /**
     * Book built from the last tapped template; the save callback reads it when handing the book
     * to the listener.
     */
    private GuestBook guestBook;

    public static GuestBookListFragment newInstance() {
        GuestBookListFragment fragment = new GuestBookListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The casts require a GuestBookActivity host whose application is an ApplicationController;
     * otherwise a ClassCastException ends attachment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (GuestBookActivity) activity;
        application = (ApplicationController) activity.getApplicationContext();
        resources = this.activity.getResources();
        firstAttach = true;
        try {
            // A host without ItemSavedListener fails here: the cast error is logged and rethrown
            // instead of leaving a null listener.
            listener = (ItemSavedListener) activity;
        } catch (ClassCastException e) {
            Logger.e(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recycle_view, container, false);

        // Order matters: the helper, header label and RecyclerView must all exist before
        // loadGuestBooks reads them.
        initHelper(savedInstanceState);
        setupToolbar(inflater);
        bindViews(rootView, container, inflater);
        loadGuestBooks();
        hideEmptyState();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        // Cancels the request tagged "getTemplates"; the listener is cleared afterwards, and the
        // save callback checks it for null before use.
        guestBookHelper.cancelRequest("getTemplates");
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_back_btn:
                activity.onBackPressed();
                break;
        }
    }

    /**
     * Shows a waiting dialog, then chains two requests: template detail, then saving a book built
     * from it. Every error path dismisses the dialog.
     */
    private void onItemClicked(CoverItem item){
        activity.showLoadingWithRes(null, R.string.waiting);
        guestBookHelper.requestTemplateDetail(item.getId(), new GuestBookManager.TemplateDetailCallback() {
            @Override
            public void onSuccess(GuestBookTemplateDetail detail) {
                guestBook = guestBookHelper.buildBookFromTemplate(detail);
                guestBookHelper.saveNewBook(guestBook, new GuestBookManager.SaveCallback() {
                    @Override
                    public void onError(String messageError) {
                        activity.dismissLoadingDialog();
                        activity.showToastWithDuration(messageError, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onSuccess(String bookId) {
                        activity.dismissLoadingDialog();
                        // The manager enters editing mode before the host hears of the book; true
                        // marks the book as newly created.
                        guestBookHelper.setEditing(true);
                        if (listener != null) {
                            listener.onItemSaved(guestBook, true);
                        }
                    }
                });
            }

            @Override
            public void onError(int code) {
                hideEmptyView();
                activity.dismissLoadingDialog();
                activity.showToastRes(R.string.request_send_error);
            }
        });
    }

    /**
     * Template-list request failed: the error text appears in the empty view instead of a grid.
     */
    @Override
    public void onError(int code) {
        showEmptyNote(resources.getString(R.string.request_send_error));
    }

    /**
     * Templates are now in the manager: shows the header text and builds or refreshes the grid
     * from them.
     */
    @Override
    public void onSuccess() {
        hideEmptyView();
        headerLabel.setText(resources.getString(R.string.guest_book_header_listtemp));
        setupRecycler();
    }

    @Override
    public void onRetryClick() {}

    public interface ItemSavedListener {
        void onItemSaved(GuestBook book, boolean newBook);
    }


    /**
     * Example: with nothing cached, a spinner shows and a request goes out; with a cached list on
     * a fresh attach, the grid renders at once and a refresh is still requested; with a cached
     * list after firstAttach was cleared, the grid renders and no request is made.
     */
    private void loadGuestBooks(){
        activity.setBannerType(0);
        if(guestBookHelper.getTemplates() == null){
            showLoading();
        } else {
            hideEmptyView();
            headerLabel.setText(resources.getString(R.string.guest_book_header_listtemp));
            setupRecycler();
        }
        if(firstAttach || guestBookHelper.getTemplates() == null){
            firstAttach = false;
            guestBookHelper.requestTemplates(this);
        }
    }

    /**
     * The rebuild branch also runs after the view is recreated: the old adapters still exist, but
     * the new RecyclerView has no adapter set.
     */
    private void setupRecycler(){
        if (itemAdapter != null && headerAdapter != null && recyclerView.getAdapter() != null) {
            // Reloaded data: only notify, so the existing layout manager is kept
            itemAdapter.setItems(guestBookHelper.getTemplates());
            itemAdapter.notifyDataSetChanged();
        } else {
            layoutManager = new StrangerGridLayoutManager(3, GridLayoutManager.VERTICAL);
            layoutManager.setAutoMeasureEnabled(false);
            recyclerView.setLayoutManager(layoutManager);

            // This local shadows the field but comes from the same getInstance call as initHelper.
            GuestBookManager guestBookHelper = GuestBookManager.getInstance(application);

            itemAdapter = new GridItemAdapter(application);
            itemAdapter.setItems(guestBookHelper.getTemplates());

            headerAdapter = new HeaderFooterAdapter(itemAdapter);
            recyclerView.setAdapter(headerAdapter);

            LoadMoreHelper.addHeaderView(recyclerView, headerView);
            // Click and scroll listeners are bound only on this build path, so a data refresh does
            // not stack a second scroll listener.
            bindItemClick();
        }
    }

    private void bindItemClick() {
        // Each grid item's data is expected to be a CoverItem; long clicks are ignored.
        itemAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                onItemClicked((CoverItem) data);
            }

            @Override
            public void onItemLongClick(View view, int position, Object data) {

            }
        });

        recyclerView.addOnScrollListener(application.createListScrollListener((RecyclerView.OnScrollListener) null));
    }

    /**
     * Replaces the toolbar's custom view, then finds the title and back button in it; the back
     * button routes to onClick.
     */
    private void setupToolbar(LayoutInflater inflater) {
        activity.setCustomViewToolBar(inflater.inflate(R.layout.ab_detail_no_action, null));
        View viewActionBar = activity.getToolbar();
        titleText = (EllipsisTextView) viewActionBar.findViewById(R.id.ab_title);
        titleText.setText(resources.getString(R.string.guest_book_title));
        ImageView backButton = (ImageView) viewActionBar.findViewById(R.id.ab_back_btn);
        backButton.setOnClickListener(this);
    }

    private void initHelper(Bundle savedInstanceState) {
        guestBookHelper = GuestBookManager.getInstance(application);
    }

    private void bindViews(View rootView, ViewGroup container, LayoutInflater inflater) {
        // Inflated with the container only for layout parameters and not attached; setupRecycler
        // adds it to the list as a header.
        headerView = inflater.inflate(R.layout.header_guest_book_label, container, false);
        headerLabel = (TextView) headerView.findViewById(R.id.guest_book_header_label);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Registers this fragment as the empty view's retry listener, then hides that view until a
        // load result arrives.
        initEmptyView(inflater, recyclerView, this);
        hideEmptyView();
    }

    private void hideEmptyState(){

    }
}
