/*
 * Shows one article as a list inside a parent detail screen, and lets the user like, comment on
 * and share it through the social feed service. initViews reads the article and its feed record
 * from the arguments and wires the footer controls through setupViews. loadData then asks the
 * presenter for the article body, unless the caller marked the item as already loaded. The
 * presenter's callbacks chain from the body to tags and related items, and then to paged lists
 * that scrolling requests. Like and comment requests go through WSOnMedia with static listeners
 * that hold the fragment weakly and dispatch on an action number. While the fragment is started,
 * sticky bus events for the same URL refresh the like icon and the comment count.
 */
package com.jalrolix.mocha.module.tiin.detailtiin.childdetailtiin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.call.FeedManager;
import app.listener.ObjectActionListener2;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import c.g.b.menu.MoreOptionsDialogs;
import app.game.http.HttpRequest;
import app.tabvideo.bridge.ShareHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import app.tabvideo.bridge.ScreenUtils;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.module.content.model.ContentBlock;
import com.jalrolix.mocha.module.news.model.ImageListHolder;
import com.jalrolix.mocha.module.newdetails.SlideImage.SlideImageActivity;
import com.jalrolix.mocha.module.tiincore.CategoryLoader;
import com.jalrolix.mocha.module.tiincore.CategoryManager;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.news.detail.child.adapter.NewsDetailAdapter;
import com.jalrolix.mocha.module.news.detail.child.adapter.NewsDetailAdapter.PendingVideo;
import com.jalrolix.mocha.module.news.detail.child.presenter.ChildDetailPresenter;
import com.jalrolix.mocha.module.news.detail.child.presenter.ChildDetailPresenterImpl;
import com.jalrolix.mocha.module.news.detail.child.view.ChildDetailView;
import com.jalrolix.mocha.module.tiin.activitytiin.TiinActivity;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment;
import com.jalrolix.mocha.module.tiin.base.listener.TiinItemListener;
import com.jalrolix.mocha.module.tiin.detailtiin.maindetailtiin.fragment.MainTiinDetailFragment;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.ui.tokenautocomplete.BaseTagAdapter;
import com.jalrolix.mocha.ui.tokenautocomplete.TagsCompletionView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ChildTiinDetailFragment extends BaseFragment implements ChildDetailView, TiinItemListener {

    /**
     * Created when the view is bound in onCreateView and released as the last step of
     * onDestroyView.
     */
    Unbinder unbinder;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerViewDetail;

    @BindView(R.id.retry_layout)
    LinearLayout retryLayout;

    /**
     * Footer holding the comment input and the like, comment and share controls. It is made
     * visible once the article body is set on the adapter, or in loadData when the item arrived
     * with its content.
     */
    LinearLayout footerLayout;
    private NewsDetailAdapter detailAdapter;
    private ChildDetailPresenter presenter;

    private WSOnMedia wsOnMedia;
    /**
     * Recent likers kept to at most two entries by the like response handlers, with the newest
     * first; onDestroy clears it.
     */
    private ArrayList<UserInfo> likedUsers = new ArrayList<UserInfo>();
    private FeedModelOnMedia feedModel;
    /**
     * Address that like and comment requests target. initViews sets it to tiinUrl and falls back
     * to an empty string, so the equals() calls made on it never meet null.
     */
    private String currentUrl = "";
    private UserInfo2 currentUser;
    /**
     * Mirrors the heart icon. setLikedState keeps the flag and the icon in step, and the like
     * button passes it to toggleLike as the state before the click.
     */
    private boolean isLiked = false;

    private TagsCompletionView commentInput;
    private BaseTagAdapter tagAdapter;
    private ImageButton sendButton;
    private LinearLayoutManager layoutManager;
    private boolean loadingMore;
    /**
     * Retry counters start at 1, and each retry path runs only while its counter is at most 3.
     * That gives three retries and four attempts per request. tagRetryCount is also part of the
     * request tag built by buildTagKey.
     */
    private int tagRetryCount = 1;
    private int reloadRetryCount = 1;
    private int pageRetryCount = 1;
    /**
     * Page number for the paged list. Page 1 is requested right after related items arrive, and
     * loadNextPage advances it for each later scroll-triggered page.
     */
    private int pageIndex = 1;
    /**
     * Every paged item received so far. The whole list is handed to the adapter on each page, and
     * scroll paging waits until it holds at least one item.
     */
    private List<NewsItem> loadedItems = new ArrayList<>();
    private AppCompatImageView likeButton;
    private TextView commentCountView;
    private RelativeLayout commentLayout;
    private AppCompatImageView shareButton;
    /**
     * Set from outside through setTagLoading; requestTags does nothing while it is true.
     */
    private boolean isTagLoading = false;



    /**
     * rawUrl is the item's URL as given. tiinUrl is its absolute form built in initViews, and it
     * is the key for feed lookups and for matching bus events.
     */
    String rawUrl;
    private String tiinUrl;
    private NewsItem tiinItem;
    /**
     * Set by newInstance. When true, the next load of the body also requests tags and notifies the
     * parent, and is then reset to false, so this happens at most once per instance.
     */
    public boolean needsTagSync = false;
    /**
     * Last positive comment count shown; a successful comment adds one to it.
     */
    private int commentCount = 0;
    /**
     * Read from the "fromTiin" argument. When true, the item already carries its content, so
     * loadData skips the detail request.
     */
    private boolean fromTiin = false;
    private FeedManager feedManager;


    /**
     * Posts the typed comment together with the mentioned contacts, encoded as a JSON tag list. It
     * returns silently when the activity, feed manager or web service is missing, and sends
     * nothing when the input is empty. The reply is handled by the listeners under action 3.
     */
    private void sendComment() {
        if (getTiinActivity() == null || feedManager == null || wsOnMedia == null) {
            return;
        }
        if (commentInput.getText().toString().length() != 0) {
            if (!NetworkUtils.isConnected(getBaseActivity())) {
                getBaseActivity().showToastRes(R.string.no_connectivity_check_again);
                return;
            }
            Logger.d(TAG, "send text: " + commentInput.getText().toString());
            // Tags and raw text are read before clearAll, since clearing the input discards the
            // mentioned users.
            final String listTags = FeedManager.tagsToJson(FeedManager.toTagMochas(commentInput.getUserInfo()));
            String comment = TextHelper.getRawText(commentInput.getTextTag());
            // The input is cleared before the request goes out, so a send that fails only shows a
            // toast and the typed text is not restored.
            commentInput.clearAll();
            Logger.d(TAG, "text after getRaw: " + comment);
            String rowId = "";
            FeedContent feedContent = null;
            // The row id and feed content are attached only when the request targets the article's
            // own address; otherwise they go out as an empty id and null content.
            if (feedModel != null && currentUrl.equals(tiinUrl)) {
                rowId = feedModel.getBase64RowId();
                feedContent = feedModel.getFeedContent();
            }
            wsOnMedia.logAppV6(currentUrl, "", feedContent,
                    FeedModelOnMedia.ActionLogApp.COMMENT, comment, rowId, listTags, null,
                    new ResponseListener( this, 3),
                    new ErrorResponseListener( this, 3));
        }
    }

    /**
     * Wires the mention autocomplete, the text watcher that swaps the send button with the comment
     * and share controls, and the click handlers. It dereferences the footer views, so initViews
     * must find them first.
     */
    private void setupViews() {
        ArrayList<Contact> contactArrayList = ApplicationController.getInstance().getPhoneBook().getContacts();
        // The phone book may return null; an empty list keeps the adapter usable with no
        // suggestions.
        if (contactArrayList == null)
            contactArrayList = new ArrayList<>();
        tagAdapter = new BaseTagAdapter(ApplicationController.getInstance(), contactArrayList, commentInput);
        commentInput.setAdapter(tagAdapter);
        commentInput.setThreshold(0);
        tagAdapter.setOnChangeItemListener(new BaseTagAdapter.OnChangeItemListener() {
            @Override
            public void onChangeItem(int totalItem) {
                Logger.d(TAG, "onChangeItem: " + totalItem);
                // More than two matches caps the drop-down at a fixed height, so five matches
                // scroll inside that height while two matches let it wrap its content.
                if (totalItem > 2) {
                    int height = getResources().getDimensionPixelOffset(R.dimen.max_height_drop_down_tag);
                    commentInput.setDropDownHeight(height);
                } else {
                    commentInput.setDropDownHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }
        });

        CategoryLoader.setVisible(commentLayout, true);
        CategoryLoader.setVisible(shareButton, true);

        sendButton.setClickable(true);
        commentInput.setHint(getResources().getString(R.string.hint_comment_tiin));
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                if (getBaseActivity() == null) {
                    return;
                }
                Logger.d(TAG, "link: " + s.toString());
                // While there is text, the send button shows and the comment and share controls
                // hide; emptying the input reverses this, so only one set is visible at a time.
                if (!s.toString().isEmpty()) {
                    getBaseActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            sendButton.setVisibility(View.VISIBLE);
                            CategoryLoader.setVisible(commentLayout, false);
                            CategoryLoader.setVisible(shareButton, false);

                            sendButton.setClickable(true);
                        }
                    });
                } else {
                    getBaseActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendButton.setVisibility(View.GONE);

                            CategoryLoader.setVisible(commentLayout, true);
                            CategoryLoader.setVisible(shareButton, true);
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anonymous accounts get the login popup instead of a request; the like and share
                // handlers below do the same.
                if (ApplicationController.getInstance().getAccountManager().isAnonymous()) {
                    getBaseActivity().showLoginPopup();
                } else sendComment();
            }
        });
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ApplicationController.getInstance().getAccountManager().isAnonymous()) {
                    getBaseActivity().showLoginPopup();
                } else {
                    // The like goes through the feed path, which also updates the record and its
                    // like count, when a feed record exists for this same address and its item
                    // type is not "total". Otherwise toggleLike flips only the icon state,
                    // starting from isLiked.
                    if (feedModel != null
                            && currentUrl.equals(tiinUrl)
                            && !feedModel.getFeedContent().getItemType().equals("total")) {
                        onLikeClick(feedModel);
                    } else {
                        toggleLike(isLiked);
                    }
                }
            }
        });
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (feedModel == null || feedManager == null) {
                    return;
                }
                // The record's URL is overwritten with tiinUrl before it is passed on, so the
                // comments screen receives the absolute address even for a record built from the
                // raw URL in initViews.
                feedModel.getFeedContent().setUrl(tiinUrl);
                Intent intent = new Intent(getTiinActivity(), OnMediaActivityNew.class);
                intent.putExtra("type_fragment", 9);
                intent.putExtra("data", feedModel.getFeedContent().getUrl());
                intent.putExtra("feeds_data", feedModel);
                intent.putExtra("show_menu_copy", true);
                intent.putExtra("get_detail_url", false);
                intent.putExtra("feed_type", 8);
                intent.putExtra("row_id", feedModel.getBase64RowId());
                intent.putExtra("show_preview", false);
                startActivity(intent);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ApplicationController.getInstance().getAccountManager().isAnonymous()) {
                    getBaseActivity().showLoginPopup();
                } else {
                    // Without an item, the share click does nothing.
                    if (tiinItem != null) ShareHelper.showShareDialog(getBaseActivity(), tiinItem);
                }

            }
        });


    }

    /**
     * Request tag formed from the fragment's string form followed by the retry count, so retry 2
     * yields that string ending in "2". Each retry therefore gets a new tag, and onDestroyView
     * cancels by whichever tag is current.
     */
    private String buildTagKey() {
        return toString() + String.valueOf(tagRetryCount);
    }

    private void loadTagsForItem() {
        if (tiinItem != null) {
            // Items that report related entries use the paged call for page 1 with 10 entries;
            // other items use the plain related call.
            if (tiinItem.getRelatedCount() > 0) {
                presenter.loadRelatedPaged(tiinItem.getId(), 1, 10);
            } else {
                presenter.loadRelated(tiinItem.getId());
            }
        }
    }

    /**
     * Counts of zero or below are ignored, leaving both the stored count and the view unchanged. A
     * count of 150 shows "99+", while 42 is shown through ListUtils.formatNumber and stored.
     */
    public void setCommentCount(int count) {
        if (count > 0) {
            commentCount = count;
            CategoryLoader.setVisible(commentCountView, true);
            if (count > 99) commentCountView.setText("99+");
            else commentCountView.setText(ListUtils.formatNumber(count));
        }
    }

    /**
     * loadData runs here, after onCreateView has created the presenter and initViews has read the
     * arguments.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_child_tiin, container, false);
        unbinder = ButterKnife.bind(this, view);

        // onDestroyView sets the presenter to null, so a recreated view gets a new presenter,
        // which is attached before initViews runs.
        if (presenter == null) presenter = new ChildDetailPresenterImpl();
        presenter.onAttach(this);
        initViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the feed manager and the web service; sendComment, toggleLike and onLikeClick
        // check both for null and return early without them.
        feedManager = null;
        if (likedUsers != null) {
            likedUsers.clear();
        }

        if (wsOnMedia != null) wsOnMedia = null;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        if (detailAdapter != null) detailAdapter = null;

        // Cancels the requests tagged with the current key, so detail responses for this view are
        // abandoned before the presenter is detached.
        Logger.e("--------cancel Tag Tiin: ", buildTagKey() + " retry: " + tagRetryCount);
        HttpRequest.cancelByTag(buildTagKey());

        if (presenter != null) {
            // Detached and set to null so callbacks stop reaching this view, and onCreateView
            // builds a fresh presenter next time.
            presenter.detachView();
            presenter = null;

        }

        if (sendButton != null) sendButton.setOnClickListener(null);

        if (likeButton != null) likeButton.setOnClickListener(null);

        if (getTiinActivity() != null) {
            getTiinActivity().dismissLoadingDialog();
        }

        if (tagAdapter != null) tagAdapter = null;

        // Unbinding comes last, after the presenter and the listeners are released; the bound
        // views must not be used afterwards.
        unbinder.unbind();
    }

    /**
     * Being sticky, the last posted record is delivered on registration as well as on later posts,
     * always on the main thread. Only a record whose URL equals tiinUrl updates the like state and
     * the comment count.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(FeedModelOnMedia event) {
        if (tiinUrl.equals(event.getFeedContent().getUrl())) {
            feedModel = event;
            setLikedState(feedModel.getIsLike() == 1);
            setCommentCount(feedModel.getFeedContent().getCountComment());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits bus delivery to the started state.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void hideLoading() {
        if (getTiinActivity() != null) {
            getTiinActivity().dismissLoadingDialog();
        }
    }


    /**
     * Starts loading for the item. A preloaded item only syncs tags and shows the footer; any
     * other item triggers a detail request. Nothing happens without a presenter or an item.
     */
    public void loadData() {

        if (presenter != null && tiinItem != null) {
            if (!fromTiin) {
                // Resets the retry count so both the tag and the retries start fresh for this
                // load.
                tagRetryCount = 1;
                Logger.e("--------add Tag Tiin", buildTagKey());
                presenter.loadDetail(tiinItem.getId(), buildTagKey());
            } else {
                if (needsTagSync) {
                    requestTags();
                }
                // The parent is told once that this child is ready. needsTagSync is cleared here,
                // so later loadData calls do not repeat the tag request or the notification.
                if (needsTagSync && getParentFragment() != null
                        && getParentFragment() instanceof MainTiinDetailFragment) {
                    MainTiinDetailFragment parent = (MainTiinDetailFragment) getParentFragment();
                    parent.onChildLoaded();
                    needsTagSync = false;
                }
                if (footerLayout != null){
                    footerLayout.setVisibility(View.VISIBLE);

                }
            }
        }

    }


    /**
     * Routes a successful reply by action number: 1 is a feed-record like, 2 is an article like
     * and 3 is a comment. The fragment is held weakly, so a pending request does not keep it
     * alive, and a reply for a collected fragment is dropped. liked is the like state before the
     * click; the two-argument constructor leaves it false.
     */
    private static class ResponseListener implements Response.Listener<String> {
        int actionType;
        boolean liked;
        WeakReference<ChildTiinDetailFragment> fragmentRef;

        ResponseListener(ChildTiinDetailFragment fragment, int type, boolean liked) {
            fragmentRef = new WeakReference<>(fragment);
            this.actionType = type;
            this.liked = liked;
        }

        ResponseListener(ChildTiinDetailFragment fragment, int type) {
            fragmentRef = new WeakReference<>(fragment);
            this.actionType = type;
        }

        @Override
        public void onResponse(String response) {
            if (fragmentRef == null) {
                return;
            }
            ChildTiinDetailFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            switch (actionType) {
                case 1: {
                    fragment.onFeedLikeResponse(response, fragment.feedModel, liked);
                    break;
                }
                case 2: {
                    fragment.onTiinLikeResponse(response, liked);
                    break;
                }
                case 3: {
                    fragment.onSendCommentResponse(response);
                    break;
                }
            }
        }
    }

    /**
     * Undoes the optimistic like display by reapplying the state from before the click; for a
     * comment it only logs and shows a toast.
     */
    private static class ErrorResponseListener implements Response.ErrorListener {
        int actionType;
        boolean liked;
        WeakReference<ChildTiinDetailFragment> fragmentRef;

        ErrorResponseListener(ChildTiinDetailFragment fragment, int type) {
            fragmentRef = new WeakReference<>(fragment);
            this.actionType = type;
        }

        ErrorResponseListener(ChildTiinDetailFragment fragment, int type, boolean liked) {
            fragmentRef = new WeakReference<>(fragment);
            this.actionType = type;
            this.liked = liked;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (fragmentRef == null) {
                return;
            }
            ChildTiinDetailFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            switch (actionType) {
                case 1: {
                    // Suppose the article was liked with a count of 10. The optimistic update
                    // showed it unliked with 9, and applying liked=true here brings it back to
                    // liked with 10.
                    fragment.updateLikeState(fragment.feedModel, liked);
                    if (fragment.getBaseActivity() != null) {
                        fragment.getBaseActivity().showToastRes(R.string.e601_error_but_undefined);
                    }
                    break;
                }
                case 2: {
                    // Restores only the icon and isLiked, since this path never changed any count.
                    fragment.setLikedState(liked);

                    if (fragment.getBaseActivity() != null) {
                        fragment.getBaseActivity().showToastRes(R.string.e601_error_but_undefined);
                    }
                    break;
                }
                case 3: {
                    Logger.d("NewsDetailFragment", "Response error" + error.getMessage());
                    if (fragment.getBaseActivity() != null) {
                        fragment.getBaseActivity().showToastRes(R.string.e601_error_but_undefined);
                    }
                    break;
                }

            }
        }
    }


    /**
     * Treats a JSON reply whose "code" is 200 as success. A missing code, any other code, or a
     * parse error shows the generic error toast.
     */
    public void onSendCommentResponse(String result) {
        Logger.d(TAG, "actionComment: onSendCommentResponse: " + result);
        try {
            JSONObject responseObject = new JSONObject(result);
            if (responseObject.has("code")) {
                int code = responseObject.getInt("code");
                if (getBaseActivity() != null) {
                    if (code == 200) {
                        getBaseActivity().showToastRes(R.string.comment_success);
                        // A count of 5 becomes 6. It is also written to the feed record, so later
                        // readers of the same record see it.
                        commentCount = commentCount + 1;
                        feedModel.getFeedContent().setCountComment(commentCount);
                        setCommentCount(commentCount);
                    } else {
                        getBaseActivity().showToastRes(R.string.e601_error_but_undefined);
                    }
                }

            } else {
                if (getBaseActivity() != null) {
                    getBaseActivity().showToastRes(R.string.e601_error_but_undefined);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
            if (getBaseActivity() != null) {
                getBaseActivity().showToastRes(R.string.e601_error_but_undefined);
            }
        }
    }


    /**
     * Requests the tags for tiinUrl and the related items, unless a tag load is already marked as
     * running or there is no presenter.
     */
    public void requestTags() {

        if (presenter != null) {
            if (!isTagLoading) {
                presenter.loadTags(tiinUrl);
                loadTagsForItem();
            }
        }

    }

    public void scrollToTop() {
        // Scrolls only when the hosting activity currently allows it.
        if (recyclerViewDetail != null && getTiinActivity() != null && getTiinActivity().scrollToTopEnabled) {
            recyclerViewDetail.scrollToPosition(0);
        }
    }

    private void loadNextPage() {
        // The page number is advanced before the request, even when no presenter is present to
        // send it.
        pageIndex++;
        if (presenter != null) {
            presenter.loadMore(tiinItem.getId(), pageIndex, 10);
        }
    }

    /**
     * Opens the image slider at the tapped picture, built from all the image blocks in the article
     * body.
     */
    @Override
    public void onImageItemClick(ContentBlock imageItem) {
        if (getTiinActivity() != null) {
            getTiinActivity().dismissLoadingDialog();
        }
        try {
            ArrayList<String> listStringImg = new ArrayList<>();
            int pos = 0;
            for (int i = 0; i < tiinItem.getBody().size(); i++) {
                ContentBlock item = tiinItem.getBody().get(i);
                // Blocks of type 2 are collected as images. The position is the index, among
                // images only, of the last one whose content matches. For a body of text, A, text,
                // B, tapping B gives the list A, B and position 1.
                if (item.getType() == 2) {
                    listStringImg.add(item.getContent());
                    if (item.getContent().equals(imageItem.getContent())) {
                        pos = listStringImg.size() - 1;
                    }
                }
            }
            ImageListHolder slideHolder = new ImageListHolder(listStringImg);
            final Intent intent = new Intent(getBaseActivity(), SlideImageActivity.class);
            intent.putExtra("position", pos);
            intent.putExtra("listImage", slideHolder);
            getBaseActivity().startActivity(intent);
        } catch (Exception e) {
            // Failures such as a missing body are only logged, and the slider does not open.
            Logger.e(TAG, "onClickImageItem : " + e.toString());
        }
    }

    /**
     * The argument works in reverse of its name: false shows the retry layout and true hides it.
     */
    public void setRetryLayoutVisible(boolean isVisible) {
        if (!isVisible) {
            if (retryLayout != null) {
                retryLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (retryLayout != null) {
                retryLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null list counts as a failure, and the same page is requested again. Once the counter
     * passes 3, no retry is made and loadingMore stays true, so scrolling stops requesting pages.
     */
    public void onMoreItemsLoaded(List<NewsItem> items) {
        if (items == null) {
            if (pageRetryCount <= 3) {
                pageRetryCount++;
                presenter.loadMore(tiinItem.getId(), pageIndex, 10);
            }

        } else {
            // New items are appended, and the whole accumulated list is handed to the adapter;
            // clearing loadingMore lets the next scroll fetch another page.
            loadedItems.addAll(items);
            detailAdapter.setMoreItems(loadedItems);
            loadingMore = false;
        }
    }

    /**
     * A null list is retried through loadTagsForItem, which repeats only the related request and
     * not the tag request. On success, the related items are shown and the first paged list is
     * requested at the current page.
     */
    public void onItemsLoaded(List<NewsItem> relatedItems) {
        if (relatedItems == null) {
            if (reloadRetryCount <= 3) {
                reloadRetryCount++;
                loadTagsForItem();
            }
        } else {
            detailAdapter.setRelatedItems(relatedItems);
            if (presenter != null && tiinItem != null) {
                presenter.loadMore(tiinItem.getId(), pageIndex, 10);
            }
        }
    }

    /**
     * An empty reply, or one without body blocks, is retried with a new tag. Starting from count
     * 1, the tags end in 2, 3 and 4, and a fourth empty reply stops the retries.
     */
    public void onTiinItemLoaded(NewsItem item) {

        if (item == null || item.getBody() == null || item.getBody().size() == 0) {
            if (tagRetryCount <= 3) {
                Logger.e("--------cancel Tag Tiin: ", buildTagKey() + " retry: " + tagRetryCount);
                // The old tag is cancelled before the count is raised, because raising the count
                // changes the key.
                HttpRequest.cancelByTag(buildTagKey());
                tagRetryCount++;
                Logger.e("--------add Tag Tiin", buildTagKey());
                presenter.loadDetail(tiinItem.getId(), buildTagKey());
            }

        } else {
            // The loaded item replaces the one from the arguments, so sharing, image clicks and
            // bindFeedContent use its title, image and body.
            tiinItem = item;
            if (needsTagSync) {
                requestTags();
            }
            if (needsTagSync && getParentFragment() != null
                    && getParentFragment() instanceof MainTiinDetailFragment) {
                MainTiinDetailFragment parent = (MainTiinDetailFragment) getParentFragment();
                parent.onChildLoaded();
                parent.setCategoryName(item.getCategoryName());
                needsTagSync = false;
            }
            detailAdapter.setItem(tiinItem);
            if (footerLayout != null) footerLayout.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Aligns the feed record with the article. The URL is filled in only when empty, the type is
     * forced to "news", and the name and image are replaced by the article's. It needs a non-null
     * tiinItem.
     */
    public void bindFeedContent(FeedModelOnMedia event) {
        if (event == null) {
            return;
        }
        feedModel = event;
        if (TextUtils.isEmpty(feedModel.getFeedContent().getUrl())) {
            feedModel.getFeedContent().setUrl(currentUrl);
        }

        if (TextUtils.isEmpty(feedModel.getFeedContent().getItemType()) ||
                !feedModel.getFeedContent().getItemType().equals("news")) {
            feedModel.getFeedContent().setItemType("news");
        }


        if (TextUtils.isEmpty(feedModel.getFeedContent().getItemName()) ||
                !feedModel.getFeedContent().getItemName().equals(tiinItem.getTitle())) {
            feedModel.getFeedContent().setItemName(tiinItem.getTitle());
        }

        if (TextUtils.isEmpty(feedModel.getFeedContent().getImageUrl()) ||
                !feedModel.getFeedContent().getImageUrl().equals(tiinItem.getImage())) {
            feedModel.getFeedContent().setImageUrl(tiinItem.getImage());
        }


        setLikedState(feedModel.getIsLike() == 1);
        setCommentCount(feedModel.getFeedContent().getCountComment());
    }


    public void setTagLoading(boolean tagLoading) {
        this.isTagLoading = tagLoading;
    }


    /**
     * liked is the current state. The opposite action is sent, the icon switches at once, and the
     * action 2 listeners receive the old state so they can restore it.
     */
    public void toggleLike(boolean liked) {

        if (getTiinActivity() == null || currentUser == null || wsOnMedia == null) {
            return;
        }

        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToastRes(R.string.no_connectivity_check_again);
            return;
        }

        final FeedModelOnMedia.ActionLogApp actionLike = liked ? FeedModelOnMedia.ActionLogApp.UNLIKE
                : FeedModelOnMedia.ActionLogApp.LIKE;

        boolean actionLiked = !liked;

        setLikedState(actionLiked);

        wsOnMedia.logAppV6(currentUrl, "", null, actionLike, "", "", "", null,
                new ResponseListener( this, 2, liked),
                new ErrorResponseListener( this, 2, liked));
    }

    public void setLikedState(boolean liked) {
        if (liked) {
            likeButton.setImageResource(R.drawable.ic_v5_heart_active);
            isLiked = true;
        } else {
            isLiked = false;
            likeButton.setImageResource(R.drawable.ic_v5_heart_normal);
        }

    }

    /**
     * needsTagSync is kept in a field rather than in the arguments, so an instance the system
     * recreates from its arguments starts with it false.
     */
    public static ChildTiinDetailFragment newInstance(Bundle arguments, boolean needsTagSync) {
        ChildTiinDetailFragment f = new ChildTiinDetailFragment();
        f.setArguments(arguments);
        f.needsTagSync = needsTagSync;
        return f;
    }

    /**
     * Sets the like flag, the icon and the count on the record. A count of 10 becomes 11 on a like
     * and 9 on an unlike.
     */
    private void updateLikeState(FeedModelOnMedia feed, boolean liked) {
        int likeDiff = 0;
        if (liked) {
            feed.setIsLike(1);
            likeDiff = 1;
            likeButton.setImageResource(R.drawable.ic_v5_heart_active);
        } else {
            feed.setIsLike(0);
            likeDiff = -1;
            likeButton.setImageResource(R.drawable.ic_v5_heart_normal);
        }

        // The sum is computed as a long and cast back to int for storage.
        long newLikeCount = feed.getFeedContent().getCountLike() + likeDiff;
        feed.getFeedContent().setCountLike((int) newLikeCount);

        // Copies the new count to feedModel as well. When feed is that same object, the same value
        // is written twice.
        if (feedModel != null) {
            feedModel.getFeedContent().setCountLike((int) newLikeCount);
        }
    }

    private void initViews(View view) {


        if (getArguments() == null) {
            return;
        }


        // The item is a serialized NewsItem under "item"; a missing "fromTiin" reads as false.
        tiinItem = (NewsItem) getArguments().getSerializable("item");
        fromTiin = getArguments().getBoolean("fromTiin");

        if (tiinItem != null) {
            rawUrl = tiinItem.getUrl();
        }

        // relative paths are resolved against the tiin site
        if (!TextUtils.isEmpty(rawUrl) && (rawUrl.contains("tiin.vn") || rawUrl.contains("http:") || rawUrl.contains("https:")))
            tiinUrl = rawUrl;
        else
            tiinUrl = "http://tiin.vn/" + rawUrl;

        // When there is no address, the view stays without adapter, feed record or footer wiring.
        if (TextUtils.isEmpty(tiinUrl)) {
            return;
        }

        if (tiinItem != null) {
            layoutManager = new LinearLayoutManager(getTiinActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerViewDetail.setHasFixedSize(true);
            recyclerViewDetail.setLayoutManager(layoutManager);
            detailAdapter = new NewsDetailAdapter(getTiinActivity(), tiinItem, ChildTiinDetailFragment.this, fromTiin);
            recyclerViewDetail.setAdapter(detailAdapter);

        }


        ApplicationController application = (ApplicationController) getBaseActivity().getApplication();
        feedManager = application.getFeedManager();

        // Feed type 2 takes the feed manager's selected feed, 1 reads its cache by address, and
        // any other value searches by address.
        int feedType = getArguments().getInt("feed_type", 0);

        if (feedType == 2) {
            feedModel = feedManager.getSelectedFeed();
        } else if (feedType == 1) {
            feedModel = feedManager.getFeedFromCache(tiinUrl);
        } else {
            feedModel = feedManager.findFeedByUrl(tiinUrl);
        }


        wsOnMedia = new WSOnMedia(application);

        // With no record found, a minimal "news" record is built from the item. It uses the item's
        // raw URL, not tiinUrl.
        if (feedModel == null && tiinItem != null) {
            feedModel = new FeedModelOnMedia();
            FeedContent feedContent = new FeedContent();
            feedContent.setItemType("news");
            feedContent.setUrl(tiinItem.getUrl());
            feedContent.setItemName(tiinItem.getTitle());
            feedContent.setImageUrl(tiinItem.getImage());
            feedModel.setFeedContent(feedContent);
        }


        currentUrl = tiinUrl;
        // The account may be null; the like paths then return early without sending.
        currentUser = application.getAccountManager().getCurrentAccount();
        if (currentUrl == null) {
            currentUrl = "";
        }

        footerLayout = view.findViewById(R.id.person_chat_detail_footer);
        commentInput = view.findViewById(R.id.person_chat_detail_input_text);
        sendButton = view.findViewById(R.id.person_chat_detail_send_reeng_text);
        likeButton = view.findViewById(R.id.img_like_content);
        AppCompatImageView commentButton = view.findViewById(R.id.img_comment_new);
        shareButton = view.findViewById(R.id.img_share_new);
        commentCountView = view.findViewById(R.id.tv_number_comment_new);
        commentLayout = view.findViewById(R.id.rl_comment);

        // In landscape, the no-extract flag keeps the keyboard from replacing the screen with a
        // full-screen editor.
        if (ScreenUtils.isLandscape(getBaseActivity())) {
            commentInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        } else {
            commentInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
        }


        // Must run after every footer view above is found, since it sets listeners and visibility
        // on them.
        setupViews();

        if (feedModel != null) {
            // The initial icon comes from the record's like flag, set directly rather than through
            // setLikedState.
            isLiked = feedModel.getIsLike() == 1 ? true : false;
            if (feedModel.getIsLike() == 1) {
                likeButton.setImageResource(R.drawable.ic_v5_heart_active);
            } else {
                likeButton.setImageResource(R.drawable.ic_v5_heart_normal);
            }
        }

        recyclerViewDetail.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = layoutManager
                            .findLastCompletelyVisibleItemPosition();
                    int totalItem = layoutManager.getItemCount();
                    // load the next page when the end of the list is near
                    if (!loadingMore) {
                        // With 30 items and the last fully visible position at 25, 30 <= 30
                        // triggers the next page. loadingMore blocks repeat triggers until
                        // onMoreItemsLoaded delivers a page.
                        if (totalItem <= lastVisibleItemPosition + 5
                                && loadedItems.size() > 0) {
                            loadNextPage();
                            loadingMore = true;
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "onScrolled Exception:" + e.toString());
                }
            }
        });

        // Hides the keyboard through KeyboardHelper for the list and the hosting activity.
        KeyboardHelper.setupHideKeyboard(recyclerViewDetail, getTiinActivity());
    }

    @Override
    public void onItemLongClick(NewsItem data) {

        MoreOptionsDialogs.showFavoriteOptions(getBaseActivity(), data,
                new ObjectActionListener2() {
                    @Override
                    public void onObjectAction(Object result, int action) {
                        handleMenuAction(result, action);
                    }
                });
    }

    @Override
    public void onItemAction(ContentBlock item, int position, PendingVideo videoForFragment) {
        if (getTiinActivity() != null) {
            getTiinActivity().openContentBlock(item, videoForFragment);
        }
    }

    /**
     * Opens the chosen item, raises the shared CategoryManager.initState counter, and scrolls this
     * list back to the top.
     */
    @Override
    public void onItemSelected(NewsItem data) {
        openNewsDetail(data);
        CategoryManager.initState++;
        if (getTiinActivity() != null) {
            getTiinActivity().dismissLoadingDialog();

        }
        scrollToTop();
    }

    @Override
    public void onTagClick(String title, String url) {
        if (getTiinActivity() != null) {
            getTiinActivity().dismissLoadingDialog();
        }
        // A parsed id above zero opens a category screen or an article inside the app. Any other
        // link opens in a web view.
        NewsItem item = CategoryLoader.parseUrl(url);

        item.setUrl(url);
        if (item.getId() > 0) {
            if (item.getType() == CategoryLoader.LINK_CATEGORY) {
                Intent intent = new Intent(getBaseActivity(), TiinActivity.class);
                intent.putExtra("key", TiinActivity.KEY_CATEGORY);
                intent.putExtra("idcategory", item.getId());
                intent.putExtra("title", title);
                getBaseActivity().startActivity(intent);
            } else {
                if (item.getType() == CategoryLoader.LINK_ARTICLE) {
                    getTiinActivity().showNewsFragment(item, false);
                } else {

                    openNewsDetail(item);
                    // Items that are neither category nor article links open through
                    // openNewsDetail and also raise the shared counter.
                    CategoryManager.initState++;
                }
            }
        } else {
            DomainConfig.openWebViewWithFlag(ApplicationController.getInstance(), getBaseActivity(), url);
        }

    }

    /**
     * liked is the state before the click. A non-200 code, a missing code or a parse error
     * restores the icon and shows an error. On 200, likedUsers is updated.
     */
    public void onTiinLikeResponse(String result, boolean liked) {

        Logger.d(TAG, "actionLike: onresponse: " + result);

        try {

            // A detached fragment ignores the reply entirely.
            if (isDetached()) {
                return;
            }
            JSONObject json = new JSONObject(result);
            if (json.has("code")) {
                int codex = json.getInt("code");
                if (codex != 200) {
                    setLikedState(liked);
                    if (getBaseActivity() != null) {
                        getBaseActivity().showToastRes(R.string.e601_error_but_undefined);
                    }
                } else {
                    if (currentUser == null) {
                        return;
                    }
                    // When the old state was unliked, the user is put first and the list is cut to
                    // two, so A, B plus the current user becomes the current user, A.
                    if (!liked) {
                        likedUsers.add(0, new UserInfo(currentUser.getMsisdn(), currentUser.getName()));

                        if (likedUsers.size() > 2) {
                            ArrayList<UserInfo> temp = new ArrayList<UserInfo>();
                            temp.add(0, likedUsers.get(0));
                            temp.add(1, likedUsers.get(1));
                            likedUsers = temp;
                        }

                    } else {
                        // xoa toi da 1
                        if (likedUsers.size() == 0) {
                            Logger.d(TAG, "Loi roi, size phai khac 0");
                        } else if (likedUsers.size() == 1) {
                            likedUsers.clear();
                        } else if (likedUsers.size() == 2) {
                            // With two entries, only the entry whose phone number matches the
                            // current user is removed; with one entry, the list is cleared without
                            // checking who it is.
                            int index = -1;
                            for (int i = 0; i < likedUsers.size(); i++) {
                                if (likedUsers.get(i).getMsisdn().equals(currentUser.getMsisdn())) {
                                    index = i;
                                    break;
                                }
                            }
                            if (index != -1) {
                                likedUsers.remove(index);
                            }


                        } else {
                            Logger.d(TAG, "Loi roi, size phai < 3");
                        }
                    }


                }
            } else {
                setLikedState(liked);
                if (getBaseActivity() != null) {
                    getBaseActivity().showToastRes(R.string.e601_error_but_undefined);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "onClickLikeFeed Exception", e);
            setLikedState(liked);
            if (getBaseActivity() != null) {
                getBaseActivity().showToastRes(R.string.e601_error_but_undefined);
            }
        }
    }


    /**
     * Flips the like state of the given feed record. The count and icon update at once through
     * updateLikeState, and the action 1 listeners receive the old state so a failure can restore
     * both.
     */
    public void onLikeClick(FeedModelOnMedia feed) {
        if (getTiinActivity() == null || feed == null || currentUser == null || wsOnMedia == null) {
            return;
        }

        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getTiinActivity().showToastRes(R.string.no_connectivity_check_again);
            return;
        }

        boolean isLike = feed.getIsLike() == 1 ? true : false;
        final FeedModelOnMedia.ActionLogApp actionLike = isLike ? FeedModelOnMedia.ActionLogApp.UNLIKE
                : FeedModelOnMedia.ActionLogApp.LIKE;
        boolean actionLiked = !isLike;
        updateLikeState(feed, actionLiked);
        wsOnMedia.logAppV6(feed.getFeedContent().getUrl(), "", feed.getFeedContent(), actionLike,
                "", feed.getBase64RowId(), "", null,
                new ResponseListener( this, 1, isLike),
                new ErrorResponseListener( this, 1, isLike));

    }


    /**
     * Handles the reply to a feed-record like the same way as onTiinLikeResponse. On failure it
     * restores through updateLikeState, which also moves the like count back by one.
     */
    public void onFeedLikeResponse(String result, FeedModelOnMedia feed, boolean liked) {

        Logger.d(TAG, "actionLike: onresponse: " + result);

        try {
            JSONObject json = new JSONObject(result);
            if (json.has("code")) {
                int codex = json.getInt("code");
                if (codex != 200) {
                    updateLikeState(feed, liked);
                    if (getBaseActivity() != null) {
                        getBaseActivity().showToastRes(R.string.e601_error_but_undefined);
                    }
                } else {
                    if (!liked) {
                        likedUsers.add(0, new UserInfo(currentUser.getMsisdn(), currentUser.getName()));

                        if (likedUsers.size() > 2) {
                            ArrayList<UserInfo> temp = new ArrayList<UserInfo>();
                            temp.add(0, likedUsers.get(0));
                            temp.add(1, likedUsers.get(1));
                            likedUsers = temp;
                        }

                    } else {
                        // xoa toi da 1
                        if (likedUsers.size() == 0) {
                            Logger.d(TAG, "Loi roi, size phai khac 0");
                        } else if (likedUsers.size() == 1) {
                            likedUsers.clear();
                        } else if (likedUsers.size() == 2) {
                            int index = -1;
                            for (int i = 0; i < likedUsers.size(); i++) {
                                if (likedUsers.get(i).getMsisdn().equals(currentUser.getMsisdn())) {
                                    index = i;
                                    break;
                                }
                            }
                            if (index != -1) {
                                likedUsers.remove(index);
                            }
                        } else {
                            Logger.d(TAG, "Loi roi, size phai < 3");
                        }
                    }
                }
            } else {
                updateLikeState(feed, liked);
                if (getBaseActivity() != null) {
                    getBaseActivity().showToastRes(R.string.e601_error_but_undefined);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
            updateLikeState(feed, liked);
            if (getBaseActivity() != null) {
                getBaseActivity().showToastRes(R.string.e601_error_but_undefined);
            }
        }
    }
}
