/*
 * Shows the pages of the guest book currently held by the book manager as a list, and drives the
 * toolbar menu, page actions and book actions that change it. At view creation the toolbar and
 * recycler are set up and the book is loaded. Only if the book exists is the adapter built, so
 * later code checks pageAdapter for null. Page and book changes go through GuestBookManager
 * callbacks, which update the shared GuestBook object and refresh the adapter only on success.
 * Popup menu picks and confirmed dialogs both come back through onViewItemAction as integer action
 * codes, with the page or book as the object argument.
 */
package app.guestbook.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.call.AccountManager2;
import home.ui.BaseListFragment;
import app.listener.OnViewObjectListener;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.activity.ContactDetailActivity;
import com.jalrolix.mocha.activity.GuestBookActivity;
import com.jalrolix.mocha.adapter.guestbook.PageAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.guestbook.GuestBook;
import com.jalrolix.mocha.database.model.guestbook.GuestBookBackground;
import com.jalrolix.mocha.database.model.guestbook.GuestBookPage;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.action.GuestBookManager;
import com.jalrolix.mocha.helper.image.ImageHelper;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.holder.guestbook.PageEditHolder;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.DividerDecoration;
import com.jalrolix.mocha.ui.recycler.RecyclerClickListener;

import java.util.ArrayList;

public class GuestBookFragment extends BaseListFragment implements BaseListFragment.OnRetryListener,
        PageEditHolder.PageEditListener, OnViewObjectListener, View.OnClickListener {

    /**
     * Log tag taken from the class's simple name.
     */
    private static final String TAG = GuestBookFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    /**
     * Host activity as a callback, set in onAttach and cleared in onDetach, so it is only usable
     * while attached.
     */
    private GuestBookCallback callback;
    private GuestBookActivity activity;
    private EllipsisTextView titleView;
    private ImageView moreButton;
    /**
     * Page chosen in onAssign, kept so the contact number returned in onActivityResult can be
     * written onto it.
     */
    private GuestBookPage pendingPage;

    private ApplicationController applicationController;
    private Resources resources;
    private GuestBookManager bookManager;
    /**
     * Shared book object from GuestBookManager.getCurrentBook(); page additions and deletions edit
     * its page list in place.
     */
    private GuestBook book;
    /**
     * Book id kept across recreation through onSaveInstanceState under the key "book_id".
     */
    private String bookId;
    private PageAdapter pageAdapter;
    /**
     * The one running gallery export; replaced by each new export and cancelled when the view is
     * destroyed.
     */
    private SaveImagesTask saveTask;

    /**
     * Implemented by the host activity, which onAttach requires, to open book info, the page
     * editor and the preview.
     */
    public interface GuestBookCallback {
        void showBookInfo();

        void onPageSelected(GuestBookPage page);

        void showPreview();
    }

    public GuestBookFragment() {
    }

    /**
     * Refuses with an error toast when there is no book or page list. Otherwise it cancels any
     * earlier export before starting a new one, so at most one SaveImagesTask is tracked at a
     * time.
     */
    private void saveImagesToGallery() {
        if (book == null || book.getPages() == null) {
            activity.showToastRes(R.string.request_send_error);
            return;
        }

        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        saveTask = new SaveImagesTask();
        saveTask.execute();
    }

    /**
     * Creates the fragment with an empty argument bundle; the book comes from GuestBookManager,
     * not from arguments.
     */
    public static GuestBookFragment newInstance() {
        GuestBookFragment fragment = new GuestBookFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }



    private void setupViews() {
        hideEmptyView();
        setupRecyclerView();
    }

    /**
     * Needs book to be non-null because the adapter is built from book.getPages(); loadBook only
     * calls this when a book was found.
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(applicationController));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerDecoration(applicationController, 1));
        pageAdapter = new PageAdapter(applicationController, book.getPages(), this);
        recyclerView.setAdapter(pageAdapter);
        setupPageListeners();
    }

    private void setupPageListeners() {
        pageAdapter.setRecyclerClickListener(new RecyclerClickListener() {
            @Override
            public void onClick(View view, int position, Object item) {
                // Items in this adapter are GuestBookPage objects, so a tap opens that page
                // through the host callback.
                callback.onPageSelected((GuestBookPage) item);
            }

            @Override
            public void onLongClick(View view, int position, Object item) {
            }
        });

        // Passes null as the extra scroll listener, so only the listener built by the application
        // controller is attached.
        recyclerView.addOnScrollListener(applicationController.createListScrollListener((RecyclerView.OnScrollListener) null));
    }

    private void showMoreMenu() {
        ArrayList<ListItem> items = createMenuItems();
        DialogHelper.getInstance().showPopupMenu(moreButton, this, items);
    }

    /**
     * Each item carries an action code that onViewItemAction matches: 608 add page, 6011 preview,
     * 6010 export, 609 info, 615 delete book.
     */
    public ArrayList<ListItem> createMenuItems() {
        ArrayList<ListItem> items = new ArrayList<>();
        ListItem itemCreate = new ListItem(resources.getString(R.string.guest_book_menu_create), -1, null, 608);
        ListItem itemPreview = new ListItem(resources.getString(R.string.guest_book_menu_preview), -1, null, 6011);
        ListItem itemExport = new ListItem(resources.getString(R.string.guest_book_menu_export), -1, null, 6010);
        ListItem itemInfo = new ListItem(resources.getString(R.string.guest_book_menu_info), -1, null, 609);
        ListItem itemDelete = new ListItem(resources.getString(R.string.guest_book_menu_delete), -1, null, 615);

        // List order is the popup's display order, so delete is shown before info.
        items.add(itemCreate);
        items.add(itemPreview);
        items.add(itemExport);
        items.add(itemDelete);
        items.add(itemInfo);

        return items;
    }

    /**
     * Appends a page built from the last page's settings, after a guard for a missing or empty
     * list and a cap of 50 pages. The page is added locally only after the manager reports a
     * successful save.
     */
    private void addPage() {
        ArrayList<GuestBookPage> pages = book == null ? null : book.getPages();
        if (pages == null || pages.isEmpty()) {
            activity.showToastRes(R.string.request_send_error);
            return;
        }

        // With 50 pages already present the limit toast is shown and nothing is saved; the 50 is
        // also formatted into the message.
        if (pages.size() >= 50) {
            activity.showToastWithDuration(String.format(resources.getString(R.string.guest_book_alert_max_pages), 50), Toast.LENGTH_LONG);
            return;
        }

        // The last page is the template; pages are kept in position order, with position equal to
        // list index.
        GuestBookPage lastPage = pages.get(pages.size() - 1);

        String lastBg = null;
        if (lastPage.getBackground() != null) {
            lastBg = lastPage.getBackground().getPath();
        }

        // the new page copies the settings of the last page
        GuestBookPage newPage = new GuestBookPage();
        newPage.setTemplateId(lastPage.getTemplateId());
        newPage.setBackgroundPath(lastBg);
        newPage.setBookId(lastPage.getBookId());
        // Example: with 3 pages whose last has page id 7, the new page gets page id 8 and position
        // 3.
        newPage.setPageId(lastPage.getPageId() + 1);
        newPage.setPosition(pages.size());
        newPage.setPageInfo(new GuestBookBackground(lastPage.getPageInfo()));
        newPage.setBackground(new GuestBookBackground(lastPage.getBackground()));

        activity.showLoadingWithRes(null, R.string.waiting);
        // On success the page is appended, the list redrawn and the editor opened on it; on error
        // the list is left unchanged.
        bookManager.savePage(newPage, new GuestBookManager.SaveCallback() {
            @Override
            public void onSuccess(final String resultData) {
                activity.dismissLoadingDialog();
                book.getPages().add(newPage);
                refreshPages();
                callback.onPageSelected(newPage);
            }

            @Override
            public void onError(final String errorMsg) {
                activity.dismissLoadingDialog();
                activity.showToastWithDuration(errorMsg, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Rebinds the adapter to the current page list and redraws all rows, then calls
     * setupPageListeners again.
     */
    private void refreshPages() {
        pageAdapter.setPages(book.getPages());
        pageAdapter.notifyDataSetChanged();
        setupPageListeners();
    }

    /**
     * A book must keep one page, so with zero or one pages a toast is shown instead of the dialog.
     */
    private void confirmDeletePage(final GuestBookPage page) {
        if (book.getPages() == null || book.getPages().size() <= 1) {
            activity.showToastRes(R.string.guest_book_alert_delete_last_page);
            return;
        }
        String title = resources.getString(R.string.guest_book_title_delete);
        String ok = resources.getString(R.string.ok);
        String cancel = resources.getString(R.string.cancel);
        String content = resources.getString(R.string.guest_book_confirm_delete_page);
        // Action code 136 and the page are passed to the dialog, which hands them back to
        // onViewItemAction when confirmed, leading to deletePage.
        DialogHelper.getInstance().showConfirmDialog(activity, title, content, ok, cancel, GuestBookFragment.this, page, 136);
    }

    private void confirmDeleteBook(final GuestBook book) {
        String title = resources.getString(R.string.guest_book_title_delete);
        String ok = resources.getString(R.string.ok);
        String cancel = resources.getString(R.string.cancel);
        String content = resources.getString(R.string.guest_book_confirm_delete_book);
        // Action code 137 with the book leads to deleteBook when the dialog is confirmed.
        DialogHelper.getInstance().showConfirmDialog(activity, title, content, ok, cancel, GuestBookFragment.this, book, 137);
    }

    /**
     * Sends the status to the manager and mirrors it on the local book only after success.
     */
    private void setBookStatus(int status) {
        activity.showLoadingWithRes(null, R.string.waiting);
        bookManager.processBook(book.getId(), 0, status, 0, new GuestBookManager.SaveCallback() {
            @Override
            public void onSuccess(final String resultData) {
                activity.dismissLoadingDialog();
                activity.showToastWithDuration(resultData, Toast.LENGTH_LONG);

                // Any status other than 1 is stored locally as 0; for example action 613 sends 5,
                // and the book ends with status 0.
                if (status == 1)
                    book.setStatus(1);
                else
                    book.setStatus(0);
            }

            @Override
            public void onError(final String errorMsg) {
                activity.dismissLoadingDialog();
                activity.showToastWithDuration(errorMsg, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Asks the manager to process the book with status 3 and, on success, drops it from the
     * manager's book list and leaves this screen.
     */
    private void deleteBook(final GuestBook guestBook) {
        activity.showLoadingWithRes(null, R.string.waiting);
        bookManager.processBook(guestBook.getId(), 0, 3, 0, new GuestBookManager.SaveCallback() {
            @Override
            public void onSuccess(final String resultData) {
                if (bookManager.getBooks() != null) {

                    for (GuestBook book : bookManager.getBooks()) {
                        if (book.getId() != null) {
                            if (book.getId().equals(guestBook.getId())) {
                                // The loop breaks right after removing, so the iterator never
                                // advances over the changed list.
                                boolean result = bookManager.getBooks().remove(book);
                                Logger.d(TAG, "handleDeleteBook: " + result);
                                break;
                            }
                        }
                    }
                }
                activity.dismissLoadingDialog();
                activity.showToastWithDuration(resultData, Toast.LENGTH_LONG);
                // Closes this screen once the book is gone, since there is nothing left to show.
                activity.onBackPressed();
            }

            @Override
            public void onError(final String errorMsg) {
                activity.dismissLoadingDialog();
                activity.showToastWithDuration(errorMsg, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Sends status 4 for the current book and shows the server's reply; no local state changes on
     * success.
     */
    private void resetBook() {
        activity.showLoadingWithRes(null, R.string.waiting);
        bookManager.processBook(book.getId(), 0, 4, 0, new GuestBookManager.SaveCallback() {
            @Override
            public void onSuccess(final String resultData) {
                activity.dismissLoadingDialog();
                activity.showToastWithDuration(resultData, Toast.LENGTH_LONG);
            }

            @Override
            public void onError(final String errorMsg) {
                activity.dismissLoadingDialog();
                activity.showToastWithDuration(errorMsg, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Inflates the detail action bar into the activity's toolbar, hides the search and agree
     * views, and routes the back and more buttons to onClick.
     */
    private void setupToolbar(LayoutInflater inflater) {
        View actBar = inflater.inflate(R.layout.ab_detail, null);
        activity.setCustomViewToolBar(actBar);

        View v = activity.getToolbar();

        titleView = v.findViewById(R.id.ab_title);
        ImageView btnBack = v.findViewById(R.id.ab_back_btn);
        ImageView btnSearch = v.findViewById(R.id.ab_search_btn);
        TextView tvAgree = v.findViewById(R.id.ab_agree_text);
        moreButton = v.findViewById(R.id.ab_more_btn);
        btnSearch.setVisibility(View.GONE);
        tvAgree.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    /**
     * Restores the saved id first, but a book found in the manager overrides it with the book's
     * own id. When no book is found, an error note is shown and no adapter is created.
     */
    private void loadBook(Bundle savedInstanceState) {
        activity.setBannerType(0);

        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString("book_id");
        }

        bookManager = GuestBookManager.getInstance(applicationController);

        this.book = bookManager.getCurrentBook();

        if (book != null) {
            titleView.setText(book.getName());

            bookId = book.getId();
            setupViews();
        } else {
            showEmptyNote(resources.getString(R.string.request_send_error));
        }
    }

    /**
     * Attaches the empty-state view to the recycler with this fragment as retry listener, then
     * hides it until loading decides.
     */
    private void setupRecycler(View view, ViewGroup container, LayoutInflater inflater) {
        recyclerView = view.findViewById(R.id.recycler_view);
        initEmptyView(inflater, recyclerView, this);
        hideEmptyView();
    }

    /**
     * Gets the DomainConfig instance before calling the static openUrl, which opens the guide page
     * in the activity.
     */
    @Override
    public void onGuideClick() {
        DomainConfig.getInstance(applicationController);
        DomainConfig.openUrl(activity, "http://guide.example/hdlb.html");
    }

    /**
     * Clears the activity's waiting-for-result flag before handling the reply.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activity.setActivityForResult(false);
        Logger.d(TAG, "onActivityResult: " + requestCode + " -- " + resultCode);

        // Request code 37 matches the contact picker started in onAssign; the picked number is set
        // on pendingPage and rows are redrawn.
        if (requestCode == 37) {
            if (data != null) {
                String number = data.getStringExtra("contact_number");
                if (pendingPage != null) {
                    pendingPage.setAssignedNumber(number);
                    if (pageAdapter != null) {
                        pageAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * The activity must be a GuestBookActivity for the first cast and a GuestBookCallback for the
     * second; a failed callback cast is logged and rethrown.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (GuestBookActivity) activity;
        this.applicationController = (ApplicationController) activity.getApplicationContext();
        this.resources = this.activity.getResources();
        try {
            callback = (GuestBookFragment.GuestBookCallback) activity;
        } catch (ClassCastException e) {
            Logger.e(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ab_back_btn:
                activity.onBackPressed();
                break;
            case R.id.ab_more_btn:
                showMoreMenu();
                break;
        }
    }

    /**
     * Order matters: the toolbar must exist before loadBook sets the title, and the recycler must
     * exist before loadBook builds the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        setupToolbar(inflater);
        setupRecycler(view, container, inflater);
        loadBook(savedInstanceState);
        initListeners();
        return view;
    }

    private void initListeners() {
    }

    /**
     * Cancels the export so it does not keep working after the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    /**
     * When the manager has been flagged as modified, clears the flag first and then reloads the
     * list, so each change causes one refresh.
     */
    @Override
    public void onResume() {
        if (pageAdapter != null && bookManager.isModified()) {
            bookManager.setModified(false);
            refreshPages();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("book_id", bookId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Closes any popup or confirm dialog left open by this screen.
     */
    @Override
    public void onStop() {
        DialogHelper.getInstance().dismissDialogs();
        super.onStop();
    }

    /**
     * Deletes a page through the manager with status 3 and a flag of 1, passing the page's own
     * book and page ids.
     */
    private void deletePage(GuestBookPage page) {
        activity.showLoadingWithRes(null, R.string.waiting);
        bookManager.processBook(page.getBookId(), page.getPageId(),
                3, 1, new GuestBookManager.SaveCallback() {
                            @Override
                            public void onSuccess(final String resultData) {
                                activity.dismissLoadingDialog();
                                activity.showToastWithDuration(resultData, Toast.LENGTH_LONG);

                                // The book may be gone by the time the reply arrives; in that case
                                // only the toast is shown.
                                if (book == null || book.getPages() == null) return;

                                book.getPages().remove(page);

                                // renumber the remaining pages
                                int index = 0;
                                // Example: positions 0,1,2,3 with position 1 deleted become 0,1,2,
                                // keeping position equal to list index, as addPage relies on.
                                for (GuestBookPage p : book.getPages()) {
                                    p.setPosition(index);
                                    index++;
                                }
                                refreshPages();
                            }

                            @Override
                            public void onError(final String errorMsg) {
                                activity.dismissLoadingDialog();
                                activity.showToastWithDuration(errorMsg, Toast.LENGTH_LONG);
                            }
                        });
    }

    @Override
    public void onDelete(GuestBookPage page) {
        confirmDeletePage(page);
    }

    @Override
    public void onEdit(GuestBookPage page) {
        callback.onPageSelected(page);
    }

    @Override
    public void onShare(GuestBookPage page) {

    }

    /**
     * Opens the profile when the page is assigned to the user's own number. Otherwise contact
     * details open as a phone-book contact, then as a contact found by the scheduler helper, then
     * as the raw number.
     */
    @Override
    public void onAssignedClick(GuestBookPage page) {
        String number = page.getAssignedNumber();

        AccountManager2 accountBusiness = applicationController.getAccountManager();

        // A null number never matches the own number and falls through to the contact lookups.
        if (number != null && number.equals(accountBusiness.getOwnNumber())) {
            ActivityNavigator.openProfile(activity);
        } else {
            Intent intent = new Intent(activity, ContactDetailActivity.class);
            Bundle bundle = new Bundle();
            // A phone-book match needs a non-null number id to be used; otherwise the other
            // lookups are tried.
            Contact mPhone = applicationController.getPhoneBook().findPhoneNumber(number);
            if (mPhone != null && null != mPhone.getNumberId()) {
                bundle.putInt("CONTACT_DETAIL_TYPE", 1);
                bundle.putString("number_id", mPhone.getNumberId());
            } else {
                // kiem tra co phai la nguoi la khong
                ContactInfo2 contact = applicationController.getSchedulerHelper().getContactInfo(number);
                if (contact != null) {
                    bundle.putInt("CONTACT_DETAIL_TYPE", 3);
                    bundle.putString("name", contact.getName());
                    bundle.putString("STRANGER_PHONE_NUMBER", contact.getPhoneNumber());
                    bundle.putString("lc_avatar", contact.getAvatar());
                } else {
                    bundle.putInt("CONTACT_DETAIL_TYPE", 1);
                    bundle.putString("number", number);
                }
            }
            intent.putExtras(bundle);
            activity.startIntent(intent, true);
        }
    }

    @Override
    public void onAssign(GuestBookPage page) {
        String bookId = page.getBookId();
        int pageId = page.getPageId();
        // Stored so onActivityResult knows which page receives the chosen number.
        pendingPage = page;
        Intent intent = new Intent(activity, ChooseContactActivity.class);
        intent.putExtra("action_type", 37);
        intent.putExtra("guest_book_id", bookId);
        intent.putExtra("guest_book_page_id", pageId);
        startActivityForResult(intent, 37);
    }

    @Override
    public void onRetryClick() {

    }

    /**
     * Receives both popup menu picks and confirmed dialog actions. The object argument is only
     * used for 136 (a page) and 137 (a book).
     */
    @Override
    public void onViewItemAction(View view, Object object, int type) {
        switch (type) {
            case 608:
                addPage();
                break;
            case 6011:
                callback.showPreview();
                break;
            case 6010:
                saveImagesToGallery();
                break;
            case 609:
                callback.showBookInfo();
                break;
            case 615:
                confirmDeleteBook(book);
                break;
            case 612:
                setBookStatus(1);
                break;
            case 613:
                setBookStatus(5);
                break;
            case 614:
                resetBook();
                break;
            // confirmed in the delete dialogs
            case 136:
                deletePage((GuestBookPage) object);
                break;
            case 137:
                deleteBook((GuestBook) object);
                break;
        }
    }

    /**
     * Downloads each page image that has a path and saves it through ImageHelper, showing a
     * loading dialog from before the start until the end.
     */
    private class SaveImagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Pages with an empty image path are skipped.
            for (GuestBookPage page : book.getPages()) {
                if (TextUtils.isEmpty(page.getImagePath())) continue;

                String imageUrl = DomainConfig.getInstance(applicationController).buildFileUrl(page.getImagePath());

                ImageLoader loader = ImageLoader.getInstance(applicationController);
                Bitmap bitmap = loader.loadBitmap(imageUrl);
                if (bitmap != null) {
                    // The name is built from the current time in milliseconds, giving each saved
                    // image its own file name.
                    String filename = "memory_" + System.currentTimeMillis() + ".jpg";
                    ImageHelper.saveStickerBitmap(activity, filename, bitmap, applicationController);
                    // The bitmap is recycled once saved, to free its memory before the next page
                    // loads.
                    bitmap.recycle();
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            activity.showLoadingWithRes(null, R.string.waiting);
            super.onPreExecute();
        }

        /**
         * Runs on the main thread after the loop and closes the dialog opened in onPreExecute.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            activity.dismissLoadingDialog();
        }
    }
}
