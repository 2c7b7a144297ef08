/*
 * Lets the user compose an OnMedia post from free text with contact mentions, plus either a set of
 * local images or one attached preview of a link, video, film, audio item or channel. The
 * arguments decide how it starts: editing an existing feed, sharing a given content, or prompting
 * for images or a URL after a short delay. The shared field feedContent holds whatever is
 * attached, and its item subtype picks both the preview panel and the posting path, while canPost
 * mirrors the toolbar post button. Image posts first upload the files, and the upload callback
 * fills feedContent's image list and then calls postStatus, which sends the request; on success
 * saveFeed builds the local feed model, notifies listeners and finishes the activity. onCreateView
 * must find every view before the arguments are handled, because the show methods and
 * onPathsSelected use them directly.
 */
package app.onmedia.hot;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.call.AvatarLoader;
import app.call.FeedManager;
import app.call.FileTransferManager;
import app.listener.ListenerUtils;
import app.listener.MediaPickerListener;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import app.tabvideo.bridge.ScreenUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.adapter.ImageListAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.DocumentItem;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.ChannelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.FeedContentUtils;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.LuckyWheelManager;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.helper.model.MessageOptions;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.DismissListener;
import com.jalrolix.mocha.ui.dialog.InputDialog;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.tokenautocomplete.TagsCompletionView;
import com.jalrolix.mocha.ui.tokenautocomplete.BaseTagAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fragment for writing an OnMedia status
 */

public class WriteStatusFragment extends Fragment
        implements MediaPickerListener, FileTransferManager.SocialImageListener, ImageListAdapter.Listener {
    private static final String TAG = WriteStatusFragment.class.getSimpleName();

    /**
     * Set in onAttach only when the context is an Activity, and used by almost every method
     * afterwards.
     */
    private ApplicationController application;
    private OnMediaActivityNew activity;
    private Resources resources;

    /**
     * The back, title and post views belong to the activity's toolbar, not to this fragment's
     * layout; initToolbar finds them.
     */
    private TextView backButton;
    private TextView titleText;
    private TextView postButton;
    private RoundedImageView avatarImage;
    private TextView avatarText;
    private TextView myNameText;
    private TagsCompletionView statusInput;
    private RecyclerView imageList;

    /**
     * The five preview panels for attached content: each show method makes one of them visible and
     * hides the others and the image list.
     */
    private View videoView;
    private View newsView;
    private View movieView;
    private View audioView;
    private View channelView;
    private ImageView clearButton;
    private ProgressLoading progressLoading;

    /**
     * Suggests phone book contacts while typing; picked contacts are read back as user infos in
     * postStatus and turned into tags.
     */
    private BaseTagAdapter mentionAdapter;
    private ImageListAdapter imageAdapter;
    private View attachImageButton;
    private View attachLinkButton;

    /**
     * Created per attach and used both for the link metadata lookup and for the final post
     * request.
     */
    private WSOnMedia wsOnMedia;
    /**
     * Null means a plain text status. It is set by handleArguments, fetchMetaData and
     * onPathsSelected, cleared by the clear button and onFeedListChanged, and created as
     * social_status in postStatus when still null.
     */
    private FeedContent feedContent;
    private FeedManager feedManager;
    /**
     * Starts true so that the setPostEnabled(false) call in initToolbar really changes state and
     * disables the button; starting false would make that call return early and leave the button
     * enabled.
     */
    private boolean canPost = true;
    /**
     * One-shot switch: the first URL found by typing or pasting turns it off, and nothing in this
     * class turns it back on.
     */
    private boolean urlDetectEnabled = true;
    /**
     * Read from the arguments; values 1 and 2 only matter when no content or feed was passed.
     */
    private int actionType; // image and link
    /**
     * Non-null puts the fragment in edit mode, which changes the id, row id and action sent in
     * postStatus and the model built in saveFeed.
     */
    private FeedModelOnMedia feedModel;
    /**
     * Replaced in handleArguments by the argument list, which can be null when the key was not
     * set.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Created in onAttach and used only to delay the image picker or URL dialog by 400 ms.
     */
    private Handler handler;

    /**
     * Uses action type 1; a null or empty list makes handleArguments open the image picker instead
     * of showing images.
     */
    public static WriteStatusFragment newInstanceWithImages(ArrayList<String> paths) {
        WriteStatusFragment fragment = new WriteStatusFragment();
        Bundle args = new Bundle();
        args.putInt("action_type", 1);
        args.putStringArrayList("list_image", paths);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Marks the content as a channel share and fills the channel panel; with a null channel only
     * the panel visibility and post state change.
     */
    private void showChannelLayout() {
        feedContent.setItemType("social");
        feedContent.setItemSubType("social_channel");
        newsView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        movieView.setVisibility(View.GONE);
        audioView.setVisibility(View.GONE);
        channelView.setVisibility(View.VISIBLE);
        imageList.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);

        ChannelOnMedia channel = feedContent.getChannel();
        if (channel != null) {
            TextView tvTitle = channelView.findViewById(R.id.tv_title_channel);
            tvTitle.setText(channel.getName());

            TextView tvFollow = channelView.findViewById(R.id.tv_number_follow_channel);
            // INVISIBLE rather than GONE keeps the follower line's space in the layout when the
            // count is zero or negative.
            if (channel.getNumFollow() <= 0) {
                tvFollow.setVisibility(View.INVISIBLE);
                tvFollow.setText("");
            } else {
                tvFollow.setVisibility(View.VISIBLE);
                // The formatted follower count is inserted into the localized subscription string
                // through String.format.
                tvFollow.setText(String.format(getString(R.string.people_subscription), ListUtils.formatNumber(channel.getNumFollow())));
            }

            ImageView ivAvatar = channelView.findViewById(R.id.iv_avatar_channel);
            ImageBusiness.loadChannelAvatarCircle(channel.getAvatarUrl(), ivAvatar);

            final ImageView ivCover = channelView.findViewById(R.id.iv_cover_channel);
            ImageBusiness.loadImage16x9(ivCover, channel.getCoverUrl());
        }
        // Attached content alone is enough to post, so the button is enabled even while the text
        // is blank.
        setPostEnabled(true);
    }

    /**
     * Marks the content as a film share and fills the movie panel with a full-width cover, the
     * title and the poster.
     */
    private void showMovieLayout() {
        feedContent.setItemType("social");
        feedContent.setItemSubType("social_film");
        newsView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        movieView.setVisibility(View.VISIBLE);
        audioView.setVisibility(View.GONE);
        channelView.setVisibility(View.GONE);
        imageList.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);

        ImageView ivCover = movieView.findViewById(R.id.iv_cover_movie);
        int width = ScreenUtils.getScreenWidth(activity);
        // For a 1080-pixel-wide screen, 1080 * 9 / 16 gives 607 with integer division.
        int height = width * 9 / 16; //tỷ lệ 16:9
        ImageLoader.getInstance(activity).displaySizedImage(ivCover, feedContent.getImageUrl(), width, height);

        TextView tvTitle = movieView.findViewById(R.id.tv_title_movie);
        tvTitle.setText(feedContent.getItemName());
        ImageView ivPoster = movieView.findViewById(R.id.iv_poster_movie);
        ImageBusiness.loadPosterImageByUrl(feedContent.getPosterUrl(), ivPoster);
        setPostEnabled(true);
    }

    /**
     * Marks the content as a link share and shows a fixed-size thumbnail, the title and the site;
     * a missing title is replaced by the site.
     */
    private void showNewsLayout() {
        feedContent.setItemType("social");
        feedContent.setItemSubType("social_link");
        newsView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        movieView.setVisibility(View.GONE);
        audioView.setVisibility(View.GONE);
        channelView.setVisibility(View.GONE);
        imageList.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);

        ImageView ivCover = newsView.findViewById(R.id.iv_cover_news);
        TextView tvTitle = newsView.findViewById(R.id.tv_title_news);
        TextView tvSite = newsView.findViewById(R.id.tv_site_news);

        String imageUrl = feedContent.getImageUrl();
        String title = feedContent.getItemName();
        String site = feedContent.getSite();

        if (TextUtils.isEmpty(title)) {
            title = site;
        }

        // Caps the title's line count from an integer resource so long titles do not stretch the
        // panel.
        tvTitle.setMaxLines(resources.getInteger(R.integer.max_line_title_onmedia));

        // Unlike the video and movie covers, the news thumbnail takes its size from dimension
        // resources, not from the screen width.
        int width = resources.getDimensionPixelOffset(R.dimen.width_thumb_news);
        int height = resources.getDimensionPixelOffset(R.dimen.height_thumb_news);
        ImageLoader.getInstance(activity).displaySizedImage(ivCover, imageUrl, width, height);
        tvTitle.setText(title);
        tvSite.setText(site);
        setPostEnabled(true);
    }

    /**
     * Marks the content as a video share and shows a full-width 16:9 cover with the title.
     */
    private void showVideoLayout() {
        feedContent.setItemType("social");
        feedContent.setItemSubType("social_video");
        newsView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        movieView.setVisibility(View.GONE);
        audioView.setVisibility(View.GONE);
        channelView.setVisibility(View.GONE);
        imageList.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);

        ImageView ivCover = videoView.findViewById(R.id.iv_cover_video);
        int width = ScreenUtils.getScreenWidth(activity);
        // For a 720-pixel-wide screen the cover is requested at 720 by 405.
        int height = width * 9 / 16; //tỷ lệ 16:9
        ImageLoader.getInstance(activity).displaySizedImage(ivCover, feedContent.getImageUrl(), width, height);

        TextView tvTitle = videoView.findViewById(R.id.tv_title_video);
        tvTitle.setText(feedContent.getItemName());
        setPostEnabled(true);
    }

    // returns true when the input holds non-blank text
    private boolean isInputEmpty() {
        String rawSpanned = statusInput.getText().toString();
        // Trimming after the empty check means input of only spaces becomes empty and the method
        // returns false.
        if (!TextUtils.isEmpty(rawSpanned)) {
            rawSpanned = rawSpanned.trim();
        }

        return (!TextUtils.isEmpty(rawSpanned));
    }

    /**
     * Chooses the start state: an attached feed or content is cloned, reset and shown in the
     * matching panel; otherwise action type 1 goes to image selection and 2 to a URL.
     */
    private void handleArguments() {
        FeedContent fContent = null;
        String url = "";
        // Without arguments actionType stays 0 and fContent stays null, so neither branch below
        // does anything.
        if (getArguments() != null) {
            actionType = getArguments().getInt("action_type");
            // action type: 1 = write status with images, 2 = write status with a link
            url = getArguments().getString("data");
            fContent = (FeedContent) getArguments().getSerializable("content_data");
            feedModel = (FeedModelOnMedia) getArguments().getSerializable("feeds_data");
            imagePaths = getArguments().getStringArrayList("list_image");
            Logger.debug(TAG, "url: " + url);
        }

        // In edit mode the edited feed's content takes the place of any content_data argument.
        if (feedModel != null) {
            fContent = feedModel.getFeedContent();
        }
        if (fContent != null) {
            String type = fContent.getItemType();
            String subType = fContent.getItemSubType();
            String contentUrl = fContent.getLink();
            // The item type must be non-null here, and the subtype too when the type is social;
            // news items and social links both use the news panel.
            if (type.equals("news")
                    || (type.equals("social")
                    && subType.equals("social_link"))) {
                // show link
                try {
                    // Cloning keeps the counter resets below off the caller's object; when cloning
                    // fails the original instance is used, so its counters are zeroed as well.
                    feedContent = fContent.clone();
                } catch (CloneNotSupportedException e) {
                    Logger.error(TAG, "CloneNotSupportedException", e);
                    feedContent = fContent;
                }
                // The link becomes the content URL and the like, comment and share counters
                // restart at zero for the new post.
                feedContent.setContentUrl(contentUrl);
                feedContent.setCountLike(0);
                feedContent.setCountComment(0);
                feedContent.setCountShare(0);
                showNewsLayout();

            } else if (FeedContentUtils.isVideoContent(fContent)) {
                // show video
                try {
                    feedContent = fContent.clone();
                } catch (CloneNotSupportedException e) {
                    Logger.error(TAG, "CloneNotSupportedException", e);
                    feedContent = fContent;
                }
                feedContent.setContentUrl(contentUrl);
                feedContent.setCountLike(0);
                feedContent.setCountComment(0);
                feedContent.setCountShare(0);
                showVideoLayout();
            } else if (FeedContentUtils.isFilmContent(fContent)) {
                // show movie
                try {
                    feedContent = fContent.clone();
                } catch (CloneNotSupportedException e) {
                    Logger.error(TAG, "CloneNotSupportedException", e);
                    feedContent = fContent;
                }
                feedContent.setContentUrl(contentUrl);
                feedContent.setCountLike(0);
                feedContent.setCountComment(0);
                feedContent.setCountShare(0);
                showMovieLayout();
            } else if (FeedContentUtils.isAudioContent(fContent)) {
                try {
                    feedContent = fContent.clone();
                } catch (CloneNotSupportedException e) {
                    Logger.error(TAG, "CloneNotSupportedException", e);
                    feedContent = fContent;
                }

                // show audio
                feedContent.setContentUrl(contentUrl);
                feedContent.setCountLike(0);
                feedContent.setCountComment(0);
                feedContent.setCountShare(0);
                showAudioLayout();
            } else if (FeedContentUtils.isChannelContent(fContent)) {
                try {
                    feedContent = fContent.clone();
                } catch (CloneNotSupportedException e) {
                    Logger.error(TAG, "CloneNotSupportedException", e);
                    feedContent = fContent;
                }

                // show channel
                feedContent.setContentUrl(contentUrl);
                feedContent.setCountLike(0);
                feedContent.setCountComment(0);
                feedContent.setCountShare(0);
                showChannelLayout();
            } else {
                // Content of any other kind is only logged; feedContent stays null and the post
                // becomes a plain status.
                if (!TextUtils.isEmpty(contentUrl))
                    Logger.info(TAG, "contentUrl: " + contentUrl);
            }
        } else {
            // With no content, action type 1 goes to images and action type 2 goes to a link;
            // other values leave the screen empty.
            if (actionType == 1) {
                if (imagePaths == null || imagePaths.isEmpty()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Starts the picker with an empty list, so no image is preselected.
                            activity.pickImages(new ArrayList<String>());
                        }
                    }, 400);

                } else {
                    // Given paths go straight into image mode without opening the picker.
                    onPathsSelected(imagePaths);
                }

            } else if (actionType == 2) {

                // A missing URL argument opens the paste dialog 400 ms later; a given URL is
                // normalized and fetched at once.
                if (TextUtils.isEmpty(url)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showPasteUrlDialog();
                        }
                    }, 400);

                } else {
                    normalizeAndFetchUrl(url);
                }
            }
        }
    }

    /**
     * Prompts for a URL, prefilled from the clipboard when the clipboard looks like a web URL, and
     * fetches its metadata on confirmation.
     */
    private void showPasteUrlDialog() {
        // trim() requires the clipboard helper to return a non-null string.
        String clip = TextHelper.getClipboardText(application).trim();
        Logger.debug(TAG, "urlClipboard: " + clip);
        // The prefix test also accepts https; a bare host name gets the http scheme so the pattern
        // check below can succeed.
        if (!clip.startsWith("http")) {
            clip = "http://" + clip;
        }
        // Clipboard text that fails the web URL pattern, such as a phrase with spaces, is dropped
        // and the field starts empty.
        if (!Patterns.WEB_URL.matcher(clip).matches()) {
            clip = "";
        }

        InputDialog inputDialog = new InputDialog(activity, true);
        inputDialog.setCheckChanged(false);
        inputDialog.setTitleText(resources.getString(R.string.title_enter_url));
        inputDialog.setHint(resources.getString(R.string.hint_enter_url));
        inputDialog.setNegativeLabel(resources.getString(R.string.cancel));
        inputDialog.setPositiveLabel(resources.getString(R.string.ok));
        inputDialog.setInitialText(clip);
        inputDialog.setMaxLength(-1);
        // Typed input goes through normalizeAndFetchUrl, so it gets the same scheme prefix and
        // validity check as the URL argument.
        inputDialog.setPositiveListener(new ResultCallback2<String>() {
            @Override
            public void onResult(String s) {
                Logger.debug(TAG, "url: " + s);
                normalizeAndFetchUrl(s);
            }
        });
        inputDialog.setDismissListener(new DismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // Showing a dialog on a finishing activity is skipped.
        if (activity != null && !activity.isFinishing()) {
            inputDialog.show();
        }
    }

    /**
     * Sends the post or edit: builds tags and raw text from the input, fills feedContent, disables
     * the button while the request runs and calls saveFeed only on a response with code 200.
     */
    private void postStatus() {
        // runOnUiThread lets the keyboard be hidden whichever thread calls postStatus, including
        // the image upload callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KeyboardHelper.hideKeyboard(activity);
            }
        });
        // When offline the method returns before touching feedContent or the post button.
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(R.string.no_connectivity_check_again);
            return;
        }
        Logger.debug(TAG, "send text: " + statusInput.getText().toString());
        // Mentioned contacts in the input become tags, and the raw text is taken from the tagged
        // text.
        ArrayList<TagMocha> listTag = FeedManager.toTagMochas(statusInput.getUserInfo());
        String sendText = TextHelper.getRawText(statusInput.getTextTag()); // get raw text
        // No attachment means a plain text status.
        if (feedContent == null) {
            feedContent = new FeedContent();
            feedContent.setItemType("social");
            feedContent.setItemSubType("social_status");
        }
        String idSocialContent;
        String rowId;
        FeedModelOnMedia.ActionLogApp actionLogApp;
        // Editing reuses the existing content URL as the id and the feed's base64 row id; a new
        // post generates a fresh id and sends an empty row id.
        if (feedModel != null) {
            idSocialContent = feedModel.getFeedContent().getUrl();
            rowId = feedModel.getBase64RowId();
            actionLogApp = FeedModelOnMedia.ActionLogApp.EDIT;
        } else {
            idSocialContent = feedManager.generateSocialId();
            rowId = "";
            actionLogApp = FeedModelOnMedia.ActionLogApp.POST;
        }
        // complete feed content
        feedContent.setContentStatus(sendText);
        feedContent.setContentListTag(listTag);
        feedContent.setUrl(idSocialContent);
        // In edit mode the model is pointed at the updated content so saveFeed passes the new text
        // and tags on.
        if (feedModel != null) {
            feedModel.setFeedContent(feedContent);
        }
        Logger.debug(TAG, "text after getRaw: " + sendText);
        // Disabling the button directly leaves canPost unchanged, so both callbacks re-enable it
        // directly; their setPostEnabled(true) also matters on the image path, where canPost was
        // set false before the upload.
        postButton.setEnabled(false);
        activity.showLoadingWithRes("", R.string.loading);
        wsOnMedia.logAppV6(idSocialContent, "", feedContent, actionLogApp, "",
                rowId, "", null, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Logger.debug(TAG, "handlePostOnMedia: onresponse: " + s);
                        activity.dismissLoadingDialog();
                        postButton.setEnabled(true);
                        setPostEnabled(true);
                        try {
                            // Only a JSON body with an integer code of 200 counts as success;
                            // another code, a missing code or a parse failure all give the same
                            // generic error toast.
                            JSONObject unifyObject = new JSONObject(s);
                            if (unifyObject.has("code")) {
                                int code = unifyObject.getInt("code");
                                if (code == 200) {
                                    saveFeed();
                                } else {
                                    activity.showToastRes(R.string.e601_error_but_undefined);
                                }
                            } else {
                                activity.showToastRes(R.string.e601_error_but_undefined);
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "Exception", e);
                            activity.showToastRes(R.string.e601_error_but_undefined);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Logger.debug(TAG, "Response error" + volleyError.getMessage());
                        activity.dismissLoadingDialog();
                        postButton.setEnabled(true);
                        setPostEnabled(true);
                        activity.showToastRes(R.string.e601_error_but_undefined);
                    }
                });


    }

    /**
     * Records a lucky wheel mission by item subtype (11 for link, 2 for image, 20 for plain
     * status; other subtypes record none), then builds the local feed model, notifies listeners
     * and closes the activity.
     */
    private void saveFeed() {
        if (feedContent != null) {
            if ("social_link".equals(feedContent.getItemSubType())) {
                LuckyWheelManager.getInstance(application).doMission(11);
            } else if ("social_image".equals(feedContent.getItemSubType())) {
                LuckyWheelManager.getInstance(application).doMission(2);
            } else if ("social_status".equals(feedContent.getItemSubType())) {
                LuckyWheelManager.getInstance(application).doMission(20);
            }
        }

        FeedModelOnMedia mFeedModel = null;
        // postStatus always sets the content URL, so in practice this branch depends on whether a
        // feed was being edited.
        if (feedModel != null && feedContent != null
                && !TextUtils.isEmpty(feedContent.getUrl())) {
            // edit feed
            FeedModelOnMedia f = feedManager.findFeedByUrl(feedContent.getUrl());
            if (f != null) {
                // The old copy is removed from the feed manager's list before the edited model is
                // broadcast.
                feedManager.getFeeds().remove(f);
            }
            mFeedModel = feedModel;
            mFeedModel.setActionType(FeedModelOnMedia.ActionLogApp.EDIT);
        } else {
            // A new post gets a model with no like or share by the current user and an empty row
            // id.
            mFeedModel = new FeedModelOnMedia();
            // create new feed
            mFeedModel.setFeedContent(feedContent);

            mFeedModel.setIsLike(0);
            mFeedModel.setIsShare(0);
            mFeedModel.setBase64RowId("");
            // Shared content whose counters were reset to 0 in handleArguments is saved with a
            // share count of 1; fetched content keeps its server count plus one.
            long shareNumber = mFeedModel.getFeedContent().getCountShare();
            mFeedModel.getFeedContent().setCountShare(shareNumber + 1);
            // The same user info, built from the account's jid number and name, is set on both the
            // model and its content.
            UserInfo userInfo = new UserInfo(application.getAccountManager().getJidNumber(),
                    application.getAccountManager().getUserName());
            mFeedModel.setUserInfo(userInfo);
            mFeedModel.setActionType(FeedModelOnMedia.ActionLogApp.POST);
            mFeedModel.getFeedContent().setUserInfo(userInfo);
            mFeedModel.getFeedContent().setStamp(System.currentTimeMillis());
        }
        // Both timestamps come from the local clock at save time, in edit mode as well.
        mFeedModel.setTimeStamp(System.currentTimeMillis());
        mFeedModel.setTimeServer(System.currentTimeMillis());
        // Listeners get the model before the activity finishes.
        ListenerManager.getInstance().notifyPostFeedSuccess(mFeedModel);
        activity.finish();
    }

    /**
     * Wires the toolbar, attach buttons, clear button, text watcher and paste menu; called once
     * from onCreateView before the arguments are handled.
     */
    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        attachImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePicker();
            }
        });
        attachLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasteUrlDialog();
            }
        });
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while posting is disabled, which includes the time an image
                // upload is running.
                if (!canPost) {
                    return;
                }

                // Image posts upload the files first, and onSocialImagesUploaded then calls postStatus. Every
                // other kind posts directly. The item subtype must be non-null here.
                if (feedContent != null && feedContent.getItemSubType().equals("social_image")) {
                    activity.showLoadingWithRes("", R.string.text_uploading);
                    application.getFileTransferManager().uploadSocialImages(imageAdapter.getImages(), WriteStatusFragment.this);
                    // Locks the button until the upload reports back; onFailed re-enables it, and
                    // on success postStatus takes over.
                    setPostEnabled(false);
                } else {
                    postStatus();
                }
            }
        });

        // Drops the attachment and hides every panel and the image list; the post button is then
        // disabled only when the text is blank.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButton.setVisibility(View.GONE);
                imageList.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                newsView.setVisibility(View.GONE);
                movieView.setVisibility(View.GONE);
                audioView.setVisibility(View.GONE);
                channelView.setVisibility(View.GONE);
                feedContent = null;
                if (!isInputEmpty()) {
                    setPostEnabled(false);
                }
            }
        });

        // Post is enabled when the text is non-blank or something is attached, and only then is
        // the text scanned for a URL.
        statusInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isInputEmpty() || feedContent != null) {
                    setPostEnabled(true);
                    if (urlDetectEnabled) {
                        detectUrlInText(s.toString());
                    }
                } else {
                    setPostEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A paste only triggers a lookup when the whole text is one web URL, unlike typing, where
        // words are scanned after a trailing space.
        statusInput.setTextMenuSelect(new TagsCompletionView.OnMenuPasteListener() {
            @Override
            public void onMenuPaste() {
                Logger.debug(TAG, "onMenuPaste: " + statusInput.getText().toString());
                if (urlDetectEnabled && statusInput.getText() != null) {
                    String text = statusInput.getText().toString();
                    if (!TextUtils.isEmpty(text) && Patterns.WEB_URL.matcher(text).matches()) {
                        urlDetectEnabled = false;
                        fetchMetaData(text);
                    }
                }
            }
        });
    }

    /**
     * Marks the content as an audio share and loads the same image URL as both the cover and a
     * square thumbnail sized from a dimension resource.
     */
    private void showAudioLayout() {
        feedContent.setItemType("social");
        feedContent.setItemSubType("social_audio");
        newsView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        movieView.setVisibility(View.GONE);
        audioView.setVisibility(View.VISIBLE);
        channelView.setVisibility(View.GONE);
        imageList.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);

        ImageView ivCover = audioView.findViewById(R.id.iv_cover_audio);
        ImageBusiness.loadSongImage(ivCover, feedContent.getImageUrl());

        TextView tvTitle = audioView.findViewById(R.id.tv_title_audio);
        tvTitle.setText(feedContent.getItemName());

        ImageView ivAvatar = audioView.findViewById(R.id.iv_avatar_audio);
        int size = resources.getDimensionPixelSize(R.dimen.size_thumb_song);
        ImageLoader.getInstance(activity).displayWithSize(ivAvatar, feedContent.getImageUrl(), size, size);

        setPostEnabled(true);
    }

    /**
     * Called when the selected image list changes;
     * clears the attached content once no image is left.
     */
    @Override
    public void onFeedListChanged() {
        // A null list and an empty list are treated alike; the post button stays enabled when the
        // text is non-blank.
        if (imageAdapter.getImages() == null || imageAdapter.getImages().isEmpty()) {
            feedContent = null;
            if (!isInputEmpty()) {
                setPostEnabled(false);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // The cast requires the host to be OnMediaActivityNew; a context that is not an Activity
        // leaves every field here null.
        if (context instanceof Activity) {
            activity = (OnMediaActivityNew) context;
            application = (ApplicationController) activity.getApplication();
            resources = application.getResources();
            wsOnMedia = new WSOnMedia(application);
            feedManager = application.getFeedManager();
            // Registers this fragment with the activity so picker results reach onPathsSelected
            // and onUriSelected.
            activity.setFilePickerListener(this);
            handler = new Handler();
        }
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initToolbar must run first so postButton exists for setPostEnabled, and the views must
        // exist before handleArguments, whose show methods and onPathsSelected use them.
        View rootView = inflater.inflate(R.layout.fragment_onmedia_write_status, container, false);
        initToolbar(inflater);
        initViews(rootView, inflater, container);
        restoreState(savedInstanceState);
        setListeners();
        handleArguments();
        return rootView;
    }

    private void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns true to allow leaving at once when posting is disabled; otherwise it asks for
     * confirmation, returns false, and finishes the activity only if the user confirms.
     */
    public boolean confirmDiscard() {
        Logger.debug(TAG, "canBackPress");
        if (!canPost) {
            return true;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, true);
        confirmDialog.setTitle(null);
        confirmDialog.setMessage(resources.getString(R.string.onmedia_alert_save_content));
        confirmDialog.setNegativeText(resources.getString(R.string.cancel));
        confirmDialog.setPositiveText(resources.getString(R.string.ok));
        confirmDialog.setPositiveListener(new ResultCallback2<Object>() {
            @Override
            public void onResult(Object result) {
                activity.finish();
            }
        });
        confirmDialog.show();
        return false;
    }

    /**
     * Passes the adapter's current images to the activity's picker.
     */
    public void showImagePicker() {
        activity.pickImages(imageAdapter.getImages());
    }

    /**
     * Carries an action type, an optional URL for action type 2 and optional content to share,
     * which handleArguments checks before the action type.
     */
    public static WriteStatusFragment newInstance(int actionType, String data, FeedContent feedContent) {
        WriteStatusFragment fragment = new WriteStatusFragment();
        Bundle args = new Bundle();
        args.putInt("action_type", actionType);
        args.putString("data", data);
        args.putSerializable("content_data", feedContent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passing an existing feed model makes the fragment edit that post instead of creating one.
     */
    public static WriteStatusFragment newInstance(int actionType, FeedModelOnMedia feedModel) {
        WriteStatusFragment fragment = new WriteStatusFragment();
        Bundle args = new Bundle();
        args.putInt("action_type", actionType);
        args.putSerializable("feeds_data", feedModel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hands the chosen URI to ListenerUtils.bindUri.
     */
    @Override
    public void onUriSelected(Uri uri) {
        ListenerUtils.bindUri(this, uri);
    }

    @Override
    public void onPickerResult(String dataPath, String thumbPath, int type, int videoDuration, MessageOptions options) {

    }

    /**
     * Replaces any attachment with a fresh social_image content and shows the chosen paths; images
     * are removed through the adapter, whose onFeedListChanged clears the content.
     */
    @Override
    public void onPathsSelected(ArrayList<String> paths) {
        // paths must be non-null, since its size is read first.
        Logger.debug(TAG, "size file: " + paths.size());
        clearButton.setVisibility(View.GONE);
        imageList.setVisibility(View.VISIBLE);
        newsView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        movieView.setVisibility(View.GONE);
        audioView.setVisibility(View.GONE);
        channelView.setVisibility(View.GONE);
        imageAdapter.setImages(paths);
        imageAdapter.notifyDataSetChanged();
        // A new FeedContent is created on each selection, so an earlier link preview or uploaded
        // image list is discarded.
        feedContent = new FeedContent();
        feedContent.setItemType("social");
        feedContent.setItemSubType("social_image");
        setPostEnabled(true);
    }

    @Override
    public void onPathSelected(String dataPath, String media, String type) {

    }

    @Override
    public void onPathCopied(String dataPath, String thumbPath, String media) {

    }

    @Override
    public void onFilePicked(String filePath, String filename) {

    }

    @Override
    public void onItemPicked(DocumentItem item) {

    }

    @Override
    public void onPathRemoved(String dataPath) {

    }

    /**
     * Turns each upload result into an image entry on feedContent and posts once at least one
     * entry parsed; a null or empty response list does nothing.
     */
    @Override
    public void onSocialImagesUploaded(ArrayList<String> response) {
        if (response != null && !response.isEmpty()) {
            Logger.debug(TAG, "response upload: " + response.size());
            for (int i = 0; i < response.size(); i++) {
                try {
                    String imageStr = response.get(i);
                    JSONObject imageObject = new JSONObject(imageStr);
                    String desc = imageObject.optString("desc");
                    String link = imageObject.optString("link");
                    String thumb = imageObject.optString("thumb");
                    // getDouble throws when ratio is missing or not a number, so that image is
                    // skipped and the loop continues with the rest.
                    float ratio = BigDecimal.valueOf(imageObject.getDouble("ratio")).floatValue();
                    // Without a thumbnail the full image link serves as the thumbnail.
                    if (TextUtils.isEmpty(thumb)) {
                        thumb = link;
                    }
                    // feedContent here is the social_image content created in onPathsSelected.
                    feedContent.addImageContent(desc, link, thumb, ratio);
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
                }

            }
            // If every entry failed to parse, no post is sent and an error toast is shown instead.
            if (!feedContent.getListImage().isEmpty()) {
                postStatus();
            } else {
                activity.showToastRes(R.string.e601_error_but_undefined);
            }
        }
    }

    @Override
    public void onFailed(int reqId, String message, ArrayList<String> paths) {
        // The failed paths are only logged; the images stay in the adapter so the user can try
        // again.
        Logger.error(TAG, "onUploadFailed: " + reqId + " " + message);
        activity.dismissLoadingDialog();
        setPostEnabled(true);
        activity.showToastRes(R.string.e601_error_but_undefined);
    }

    /**
     * Changes canPost and the button only when the requested state differs; asking for the current
     * state is a no-op.
     */
    private void setPostEnabled(boolean enable) {

        if (enable && canPost) {
            return;
        } else if (!enable && !canPost) {
            return;
        }
        canPost = enable;
        postButton.setEnabled(enable);
    }

    private void detectUrlInText(String text) {
        // Only text ending in a space is scanned, so a URL is looked up once the user has finished
        // typing it.
        if (text.endsWith(" ")) {
            try {
                // Leading whitespace yields an empty first word, which simply fails the match;
                // text of "hi there " gives two words, neither matches, and detection stays on.
                String[] words = text.split("\\s+");
                if (words.length > 0) {
                    for (String s : words) {
                        if (Patterns.WEB_URL.matcher(s).matches()) {
                            // disable url detect
                            urlDetectEnabled = false;
                            fetchMetaData(s);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }
        }
    }

    /**
     * Adds the http scheme when missing and fetches only if URLUtil accepts the result; otherwise
     * an invalid URL toast is shown.
     */
    private void normalizeAndFetchUrl(String url) {
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        if (URLUtil.isValidUrl(url)) {
            fetchMetaData(url);
        } else {
            activity.showToastRes(R.string.onmedia_invalid_url);
        }
    }

    /**
     * Shows the spinner and asks the server for the page's metadata; a successful reply replaces
     * feedContent and picks the matching panel, and any other outcome only hides the spinner.
     */
    private void fetchMetaData(String webUrl) {
        progressLoading.setVisibility(View.VISIBLE);
        wsOnMedia.getMetaData(webUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressLoading.setVisibility(View.GONE);
                try {
                    JSONObject dataObject = new JSONObject(s);
                    if (dataObject.has("code")) {
                        // The code is read as a string and parsed, so a non-numeric code throws
                        // and is handled by the catch below.
                        int code = Integer.parseInt(dataObject.getString("code"));
                        if (code == 200 && dataObject.has("content")) {
                            String contentStr = dataObject.getString("content");
                            Logger.debug(TAG, "content: " + contentStr);
                            FeedContent content = new Gson().fromJson(contentStr, FeedContent.class);
                            if (content != null) {
                                Logger.debug(TAG, "feedcontent: ok");
                                // The server content replaces any earlier attachment, including a
                                // selected image set.
                                feedContent = content;
                                feedContent.setContentUrl(content.getUrl());
                                if (FeedContentUtils.isVideoContent(feedContent)) {
                                    showVideoLayout();
                                } else if (FeedContentUtils.isFilmContent(feedContent)) {
                                    showMovieLayout();
                                } else if (FeedContentUtils.isAudioContent(feedContent)) {
                                    showAudioLayout();
                                } else if (FeedContentUtils.isChannelContent(feedContent)) {
                                    showChannelLayout();
                                } else {
                                    // Here content of an unknown kind falls back to the news
                                    // panel, unlike handleArguments, which shows nothing for it.
                                    showNewsLayout();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "getMetaDataFromServer parse error", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.error(TAG, "VolleyError", volleyError);
                progressLoading.setVisibility(View.GONE);
            }
        }, true);
    }

    /**
     * Puts the custom status toolbar into the activity, finds its views, styles the post button
     * and starts with posting disabled.
     */
    public void initToolbar(LayoutInflater inflater) {
        activity.setCustomViewToolBar(inflater.inflate(R.layout.app_bar_onmedia_status, null));
        activity.getToolbar().setVisibility(View.VISIBLE);
        View customView = activity.getToolbar();
        backButton = customView.findViewById(R.id.tvBack);
        titleText = customView.findViewById(R.id.tv_title);
        titleText.setText(resources.getString(R.string.new_posts));
        postButton = customView.findViewById(R.id.tvPost);
        postButton.setTextColor(ContextCompat.getColorStateList(application, R.color.text_color_purple));
        postButton.setTypeface(postButton.getTypeface(), Typeface.BOLD);
        postButton.setText(resources.getString(R.string.post_cap));
        setPostEnabled(false);
    }

    /**
     * Finds the body views, sets up the horizontal image list and its adapter, the contact mention
     * adapter and the current user's avatar and name.
     */
    public void initViews(View rootView, LayoutInflater inflater, ViewGroup base) {
        avatarImage = (RoundedImageView) rootView.findViewById(R.id.img_onmedia_avatar);
        avatarText = (TextView) rootView.findViewById(R.id.tvw_onmedia_avatar);
        myNameText = (TextView) rootView.findViewById(R.id.tvw_my_name);
        statusInput = rootView.findViewById(R.id.edt_write_status);
        newsView = rootView.findViewById(R.id.view_feed_news);
        videoView = rootView.findViewById(R.id.view_feed_video);
        movieView = rootView.findViewById(R.id.view_feed_movie);
        audioView = rootView.findViewById(R.id.view_feed_audio);
        channelView = rootView.findViewById(R.id.view_feed_channel);
        imageList = rootView.findViewById(R.id.recycler_view_list_img);
        imageList.setLayoutManager(new LinearLayoutManager(application, LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new ImageListAdapter(application, this);
        imageList.setAdapter(imageAdapter);
        progressLoading = (ProgressLoading) rootView.findViewById(R.id.progress_load_item);
        clearButton = (ImageView) rootView.findViewById(R.id.img_clear_item);

        attachImageButton = rootView.findViewById(R.id.view_attach_image);
        attachLinkButton = rootView.findViewById(R.id.view_attach_link);

        ArrayList<Contact> allContacts = application.getPhoneBook().getListContacts();
        // A null contact list is replaced by an empty one so the mention adapter still gets a
        // list.
        if (allContacts == null) {
            allContacts = new ArrayList<>();
        }
        mentionAdapter = new BaseTagAdapter(application, allContacts, statusInput);
        statusInput.setAdapter(mentionAdapter);
        statusInput.setThreshold(0);

        // set avatar
        AvatarLoader avatarLoader = application.getAvatarLoader();
        // The avatar comes from the current account, with avatarText passed for both text
        // arguments.
        avatarLoader.setHomeMenuAvatarWithFile(avatarImage, avatarText, avatarText,
                application.getAccountManager().getCurrentAccount(), null);
        myNameText.setText(application.getAccountManager().getUserName());
    }
}
