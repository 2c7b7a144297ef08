/*
 * Shows one comment of a feed with its replies in a list, and lets the user post a reply, like a
 * reply, copy one or tag its author. onAttach caches the activity, application, web service and
 * profile helper, and onCreateView depends on them. onCreateView then reads the arguments, wires
 * the views, puts the parent comment at the head of the replies list and starts the fetch. The
 * replies list is the adapter's data, so each change to it is followed by a notify call. A sent
 * reply is shown at once and, when the server answers code 200, gets its row id and is forwarded
 * to the activity.
 */
package app.onmedia.hot;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.call.FeedManager;
import app.listener.FeedActionListener;
import app.listener.FeedModelListener;
import app.listener.OnViewObjectListener;
import c.g.b.menu.Logger;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.adapter.onmedia.CommentAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedAction;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.BaseHelper;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.ui.ItemClickListener;
import com.jalrolix.mocha.ui.tokenautocomplete.TagsCompletionView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The replies to one comment of a feed. Opened from the comment screen, the comment comes from
 * the activity (getFeedAction) and the replies from its sub-comment url; opened from a
 * notification, the feed url, the sub-comment url and the comment's row id come as arguments.
 * A reply is sent as a COMMENT on the feed that names the comment's row id.
 */
public class CommentFragment2 extends Fragment implements FeedActionListener, TagMocha.OnClickTag,
        ItemClickListener, View.OnClickListener, OnViewObjectListener {
    private static final String TAG = CommentFragment2.class.getSimpleName();
    /**
     * Set by a cast in onAttach, so attaching to any other activity type throws
     * ClassCastException.
     */
    private OnMediaActivityNew activity;
    private ApplicationController appController;
    private WSOnMedia wsOnMedia;
    private FeedModelOnMedia feedModel;
    private String feedUrl;
    /**
     * When this stays null or empty, loadReplies returns without fetching.
     */
    private String urlSubComment;
    /**
     * Sent with each reply as the row id of the comment being answered.
     */
    private String commentRowId;
    private FeedAction parentComment;
    /**
     * The adapter's data: the parent comment at index 0 when known, then the fetched and locally
     * sent replies.
     */
    private final ArrayList<FeedAction> replies = new ArrayList<>();
    private CommentAdapter adapter;
    private TagsCompletionView inputText;
    private TextView emptyView;
    /**
     * Keeps fetches from overlapping; both the success and the error callback reset it.
     */
    private boolean isLoading;
    private BaseHelper feedActionHelper;
    private boolean enableClickTag = true;

    /**
     * The feed goes under "feeds_data"; readArguments then takes the comment itself from the
     * activity, not from these arguments.
     */
    public static CommentFragment2 newInstance(FeedModelOnMedia feed, boolean showComment) {
        CommentFragment2 fragment = new CommentFragment2();
        Bundle args = new Bundle();
        args.putSerializable("feeds_data", feed);
        args.putBoolean("show_comment", showComment);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * readArguments reads "data" as the feed url.
     */
    public static CommentFragment2 newInstanceSubComment(String data, String urlSubComment, String rowId) {
        CommentFragment2 fragment = new CommentFragment2();
        Bundle args = new Bundle();
        args.putString("data", data);
        args.putString("url_sub_comment", urlSubComment);
        args.putString("row_id", rowId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (OnMediaActivityNew) activity;
        appController = (ApplicationController) activity.getApplicationContext();
        wsOnMedia = new WSOnMedia(appController);
        feedActionHelper = new BaseHelper(this.activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onmedia_sub_comment, container, false);
        // Must run before showParentComment and loadReplies, which read parentComment and
        // urlSubComment, and after onAttach, since it calls activity.getFeedAction().
        readArguments();
        ImageView backButton = rootView.findViewById(R.id.ab_back_btn);
        backButton.setOnClickListener(this);
        emptyView = rootView.findViewById(R.id.layout_no_comment);
        RecyclerView recyclerView = rootView.findViewById(R.id.list_comment_onmedia);
        recyclerView.setLayoutManager(new LinearLayoutManager(appController));
        // The adapter gets the replies list and uses this fragment as its feed-action, item-click
        // and view-action listener.
        adapter = new CommentAdapter(appController, replies, this, this, this);
        recyclerView.setAdapter(adapter);
        inputText = rootView.findViewById(R.id.person_chat_detail_input_text);
        rootView.findViewById(R.id.person_chat_detail_send_reeng_text).setOnClickListener(this);
        showParentComment();
        loadReplies();
        return rootView;
    }

    private void readArguments() {
        Bundle args = getArguments();
        // Without arguments every field stays null: no parent is shown, loadReplies does nothing
        // and sendReply returns early on the empty feed url.
        if (args == null) {
            return;
        }
        feedModel = (FeedModelOnMedia) args.getSerializable("feeds_data");
        if (feedModel != null) {
            feedUrl = feedModel.getFeedContent().getUrl();
            // When the activity holds no comment, urlSubComment and commentRowId stay null too,
            // and no replies are fetched.
            parentComment = activity.getFeedAction();
            if (parentComment != null) {
                urlSubComment = parentComment.getUrlSubComment();
                commentRowId = parentComment.getBase64RowId();
            }
        } else {
            feedUrl = args.getString("data");
            urlSubComment = args.getString("url_sub_comment");
            commentRowId = args.getString("row_id");
        }
    }

    /**
     * The comment replied to heads the list, shown read-only.
     */
    private void showParentComment() {
        // The contains check keeps a second call from adding the parent twice; onFetchSuccess
        // calls this again right after clearing the list.
        if (parentComment != null && !replies.contains(parentComment)) {
            replies.add(0, parentComment);
        }
    }

    private void loadReplies() {
        if (isLoading || TextUtils.isEmpty(urlSubComment)) {
            return;
        }
        isLoading = true;
        // The fragment's identity hash in hex, for example "1b6d3586", is passed as a per-instance
        // string.
        wsOnMedia.getListComment(urlSubComment, "", new FeedModelListener.FeedFetchCallback() {
            @Override
            public void onFetchSuccess(ArrayList<FeedAction> feedActions, ArrayList<UserInfo> likedList,
                                       FeedAction addedComment, long responseTimestamp) {
                isLoading = false;
                // Clearing and then re-adding the parent replaces earlier results instead of
                // appending, and keeps the parent at index 0.
                replies.clear();
                showParentComment();
                if (feedActions != null) {
                    replies.addAll(feedActions);
                }
                // Whenever a parent comment is shown, the list is not empty, so the empty view
                // stays hidden.
                emptyView.setVisibility(replies.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFetchError(int errorCode, String message) {
                // On error the list and the empty view keep their previous state.
                isLoading = false;
                Logger.e(TAG, "loadReplies error: " + errorCode + " " + message);
            }
        }, Integer.toHexString(System.identityHashCode(this)), false);
    }

    private void sendReply() {
        String text = inputText.getText().toString().trim();
        // A blank or all-space text is trimmed to empty and not sent.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(feedUrl)) {
            return;
        }
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(R.string.no_connectivity_check_again);
            return;
        }
        // The tags must be read before clearTokens, which empties the input they come from.
        ArrayList<TagMocha> tags = FeedManager.toTagMochas(inputText.getUserInfo());
        inputText.clearTokens();
        final FeedAction reply = new FeedAction(appController.getAccountManager().getMsisdn(), text,
                System.currentTimeMillis(), System.currentTimeMillis());
        if (!tags.isEmpty()) {
            reply.setListTag(tags);
        }
        // The reply is shown before the server answers; on failure it stays in the list and only a
        // toast is shown.
        replies.add(reply);
        emptyView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        FeedContent content;
        // When opened from a notification there is no feed model, so a FeedContent carrying only
        // the url stands in.
        if (feedModel != null) {
            content = feedModel.getFeedContent();
        } else {
            content = new FeedContent();
            content.setUrl(feedUrl);
        }
        String feedRowId = feedModel != null ? feedModel.getBase64RowId() : "";
        // Logged as a COMMENT on the feed; commentRowId marks it as a reply to the parent comment.
        wsOnMedia.logAppV6(feedUrl, commentRowId, content, FeedModelOnMedia.ActionLogApp.COMMENT, text,
                feedRowId, FeedManager.tagsToJson(tags), FeedModelOnMedia.ActionFrom.onmedia,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only code 200 counts as success; any other code, or a response that
                            // is not JSON, falls through to the toast below.
                            if (json.optInt("code") == 200) {
                                // The server's row id lets later likes and menus address this
                                // reply.
                                reply.setBase64RowId(json.optString("base64RowID"));
                                activity.forwardAction(reply);
                                return;
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, "Exception", e);
                        }
                        activity.showToastRes(R.string.comment_not_success);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        activity.showToastRes(R.string.comment_not_success);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ab_back_btn) {
            activity.onBackPressed();
        } else if (v.getId() == R.id.person_chat_detail_send_reeng_text) {
            sendReply();
        }
    }

    @Override
    public void onFeedActionSent(FeedAction item) {
        // The like list of a comment opens only when it has likes.
        if (item.getNumberLike() > 0) {
            ActivityNavigator.openOnMediaLikeShare(activity, item.getBase64RowId(), true);
        }
    }

    @Override
    public void onFeedActionProgress(FeedAction item, int position) {
        // Anonymous users are sent to login and the like is not sent.
        if (appController.getAccountManager().isAnonymous()) {
            activity.requireLoginDefault();
            return;
        }
        // Redraws the row at once, before the request is sent.
        adapter.notifyItemChanged(position);
        FeedContent content = null;
        if (feedModel != null) {
            try {
                // A clone is sent so the feed model's own content is not passed on; if cloning
                // fails, content stays null and is passed as null.
                content = feedModel.getFeedContent().clone();
            } catch (CloneNotSupportedException e) {
                Logger.e(TAG, "CloneNotSupportedException", e);
            }
        } else {
            content = new FeedContent();
            content.setUrl(feedUrl);
        }
        CommentFragment.sendCommentLike(activity, wsOnMedia, item, content, FeedModelOnMedia.ActionFrom.onmedia);
    }

    @Override
    public void onFeedActionResult(FeedAction item, int progress, boolean success) {
        // Any result, success or not, returns focus to the input.
        inputText.requestFocus();
    }

    @Override
    public void onFeedActionFailed(FeedAction item) {
        // A failed action opens the comment menu for that item.
        if (item != null) {
            onCommentItemClick(item);
        }
    }

    @Override
    public void onUserAction(UserInfo user) {
        if (appController.getAccountManager().isAnonymous()) {
            activity.requireLoginDefault();
        } else if (user != null) {
            feedActionHelper.openUserProfile(user);
        }
    }

    @Override
    public void OnClickUser(String msisdn, String name) {
        // A tag click opens the profile and disables further tag clicks. The next call only
        // re-enables without opening anything, and onResume re-enables as well. This keeps one tap
        // from opening the profile twice.
        if (enableClickTag) {
            if (appController.getAccountManager().isAnonymous()) {
                activity.requireLoginDefault();
            } else {
                // Cleared before opening the profile; the next tag click only sets it back, so one
                // tap does not open two profiles.
                enableClickTag = false;
                UserInfo user = new UserInfo();
                user.setMsisdn(msisdn);
                user.setName(name);
                user.setUser_type(0);
                user.setStateMocha(1);
                feedActionHelper.openUserProfile(user);
            }
        } else enableClickTag = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to this screen makes tags clickable again, even if the second click never
        // came.
        enableClickTag = true;
    }

    @Override
    public void onItemClick(View view, int position, Object item) {
    }

    @Override
    public void onItemLongClick(View view, int position, Object item) {
        // position indexes replies directly, including the parent at index 0.
        FeedAction feedAction = replies.get(position);
        // Long-press opens the menu only for replies.
        if (feedAction != null && feedAction.isReplyCmt()) {
            onCommentItemClick(feedAction);
        }
    }

    /**
     * The comment menu: copy, and reply to other users of the app.
     */
    private void onCommentItemClick(FeedAction feedAction) {
        DialogHelper.getInstance().showContextMenu(activity, null, CommentFragment.commentMenu(getResources(),
                feedAction, appController.getAccountManager().getMsisdn()), this);
    }

    @Override
    public void onViewItemAction(View view, Object entry, int opt) {
        // 226 copies the comment and 227 tags its author into the input; any other option is
        // ignored.
        if (opt == 226) {
            FeedAction comment = (FeedAction) entry;
            // Tag placeholders are replaced with names before copying.
            TextHelper.copyToClipboard(activity, FeedManager.replaceTagNames(comment.getComment(), comment.getListTag()));
            activity.showToastRes(R.string.copy_to_clipboard);
        } else if (opt == 227) {
            // Puts a tag for the comment's author into the reply input, looked up through the
            // phone book.
            CommentFragment.tagAuthor(inputText, appController.getPhoneBook(), (FeedAction) entry);
        }
    }
}
