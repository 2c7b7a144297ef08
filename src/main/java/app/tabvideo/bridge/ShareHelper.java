/*
 * Static entry points for sharing links, text, feed items, image files, URI lists and bitmaps from
 * a BaseSlidingFragmentActivity. Every public share method returns silently when the activity is
 * null or its main input is null or empty. Sharing then goes one of three ways: through
 * FacebookHelper with the activity's callback manager, through a system chooser wrapping an
 * ACTION_SEND or ACTION_SEND_MULTIPLE intent, or through a ShareContentBusiness popup. Feed items
 * resolve to their content link, and two URL helpers normalize article links before sharing.
 */
package app.tabvideo.bridge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import app.model.message.MessageConstants;
import c.g.b.menu.ListUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.helper.FeedContentUtils;
import com.jalrolix.mocha.helper.facebook.FacebookHelper;
import com.jalrolix.mocha.module.article.data.model.ArticleItem;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.share.ShareContentBusiness;
import com.jalrolix.mocha.module.share.listener.ShareListener;
import com.jalrolix.mocha.module.share.task.ShareBitmapTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Gateway to all sharing features
 */
public class ShareHelper {

      public static void shareLink(BaseSlidingFragmentActivity activity, String url, String name) {
            if (activity == null || TextUtils.isEmpty(url)) {
                  return;
            }
            // Only the URL and the name are supplied; the three arguments between the callback
            // manager and the name are passed as null.
            new FacebookHelper(activity).shareLinkContent(activity, activity.getCallbackManager(), url, null, null, null, name);
      }

      public static void shareFeed(BaseSlidingFragmentActivity activity, FeedModelOnMedia feedItem) {
            if (activity == null || feedItem == null || feedItem.getFeedContent() == null) {
                  return;
            }

            String title;
            // Video feeds get the video-specific chooser title, and every other feed uses the
            // generic share title.
            if (FeedContentUtils.isVideoMedia(feedItem)) {
                  title = activity.getResources().getString(R.string.title_share_video_other);
            } else {
                  title = activity.getResources().getString(R.string.share);
            }
            String content = feedItem.getFeedContent().getLink();
            shareText(activity, content, title);
      }

      public static void shareText(BaseSlidingFragmentActivity activity, String content, String title) {
            if (activity == null || TextUtils.isEmpty(content)) {
                  return;
            }
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            if (URLUtil.isNetworkUrl(content)) {
                  shareIntent.setType("text/plain");
            } else {
                  shareIntent.setType("text/html");
            }
            // Marks the chosen share activity to be cleared from this task when the task is reset,
            // so the user does not return into the share target.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
            activity.startActivity(Intent.createChooser(shareIntent, title));
      }

      public static void shareTextAsPost(BaseSlidingFragmentActivity activity, String content) {
            if (activity == null || TextUtils.isEmpty(content)) {
                  return;
            }
            ChatMessage message = new ChatMessage();
            message.setLink(content);
            // The content field holds the link with a leading newline, while the link field keeps
            // the bare URL.
            message.setContent("\n" + content);
            message.setMessageType(MessageConstants.MessageType.text);

            ArrayList<ChatMessage> shareMessages = new ArrayList<>();
            shareMessages.add(message);
            // The popup gets a one-item list of messages. Source 5 is passed as-is, while
            // showShareDialog passes 1.
            ShareContentBusiness businessPopup = new ShareContentBusiness(activity, shareMessages, true);
            businessPopup.setSource(5);
            businessPopup.showMessagesPopup();
      }

      public static void shareImageFile(BaseSlidingFragmentActivity activity, String filePath, String title) {
            if (activity == null || TextUtils.isEmpty(filePath)) {
                  return;
            }
            File file = new File(filePath);
            // isFile is false for a missing path and for a directory, so neither case reaches
            // FileProvider.
            if (!file.isFile()) {
                  return;
            }

            // The authority must match a FileProvider declared in the app manifest, and the file
            // must lie under one of that provider's configured paths, or getUriForFile throws
            // IllegalArgumentException.
            Uri uriFile = FileProvider.getUriForFile(activity, "com.natcom.superapp.provider", file);
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // Lets the app the user picks read the content URI without holding storage permission
            // itself.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriFile);
            shareIntent.setType("image/*");
            activity.startActivity(Intent.createChooser(shareIntent, title));
      }

      public static void shareFeedLink(BaseSlidingFragmentActivity activity, FeedModelOnMedia feedModelOnMedia) {
            if (activity == null || feedModelOnMedia == null || feedModelOnMedia.getFeedContent() == null) {
                  return;
            }
            String content = feedModelOnMedia.getFeedContent().getLink();
            // Unlike shareFeed, which hands the link to other apps through the chooser, this posts
            // the link through the in-app message popup.
            shareTextAsPost(activity, content);
      }

      public static void shareMultipleImages(BaseSlidingFragmentActivity activity, ArrayList<Uri> uriList, String title) {
            if (activity == null || ListUtils.isEmpty(uriList)) {
                  return;
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The URIs are sent unchanged, so they must be ones the receiving app can open under
            // the read grant.
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            shareIntent.setType("image/*");
            activity.startActivity(Intent.createChooser(shareIntent, title));
      }

      public static void shareBitmaps(BaseSlidingFragmentActivity activity, ArrayList<Bitmap> listPhotoShare) {
            if (activity == null || ListUtils.isEmpty(listPhotoShare)) {
                  return;
            }
            new FacebookHelper(activity).sharePhotos(activity, activity.getCallbackManager(), listPhotoShare);
      }

      /**
       * Turns the image at imageUrl into a bitmap on a background task, showing a loading dialog
       * while it runs. When the bitmap is ready, the dialog is dismissed. A null bitmap shows a
       * generic error toast; otherwise the bitmap is shared through FacebookHelper together with
       * the original URL, message and type. The multi-photo onComplete callback does nothing here.
       */
      public static void shareImageFromUrl(final BaseSlidingFragmentActivity activity, final String imageUrl, final String message, final int type) {
            if (activity == null || TextUtils.isEmpty(imageUrl)) {
                  return;
            }
            ApplicationController application = ApplicationController.getInstance();
            ShareBitmapTask mShareTask = new ShareBitmapTask(application, imageUrl);
            ShareListener mShareListener = new ShareListener() {
                  @Override
                  public void onPrepare() {
                        if (activity != null) {
                              activity.showLoadingWithRes("", R.string.processing);
                        }
                  }

                  @Override
                  public void onBitmapReady(Bitmap bitmap) {
                        // The activity may have finished while the bitmap was loading, so its
                        // dialog and toast are not touched in that case.
                        if (activity == null || activity.isFinishing()) {
                              return;
                        }
                        activity.dismissLoadingDialog();
                        if (bitmap == null) {
                              activity.showToastRes(R.string.e601_error_but_undefined);
                        } else {
                              new FacebookHelper(activity).shareMissionPhoto(activity, activity.getCallbackManager(), bitmap, imageUrl, message, type);
                        }
                  }

                  @Override
                  public void onComplete(ArrayList<Bitmap> listPhoto) {
                  }
            };
            mShareTask.setListener(mShareListener);
            // THREAD_POOL_EXECUTOR runs the task in parallel, rather than queuing it behind other
            // AsyncTasks on the default serial executor.
            mShareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }

      /**
       * The item is passed on as a plain Object, and ShareContentBusiness decides how to present
       * it.
       */
      public static void showShareDialog(BaseSlidingFragmentActivity activity, Object item) {
            if (activity == null || activity.isFinishing() || item == null) {
                  return;
            }
            ShareContentBusiness business = new ShareContentBusiness(activity, item);
            business.setSource(1);
            business.showShareContentPopup();
      }


      public static void shareLinkWithType(BaseSlidingFragmentActivity activity, String content, String name, int type) {
            if (activity == null || TextUtils.isEmpty(content)) {
                  return;
            }
            String linkImage = null;
            String caption = null;
            String description = null;
            // Follows the same path as shareLink, but through shareMissionLink, which also takes
            // the type. Image, caption and description are passed as null.
            new FacebookHelper(activity).shareMissionLink(activity, activity.getCallbackManager(), content, linkImage, caption, description, name, type);
      }

      public static String getArticleUrl(NewsItem article) {
            String sharingUrl = "";
            if (article != null && !TextUtils.isEmpty(article.getUrl())) {
                  if (!article.getUrl().contains("netnews.vn") && !article.getUrl().contains("http:") && !article.getUrl().contains("https:")) {
                        sharingUrl = "http://netnews.vn/" + article.getUrl();
                  } else {
                        sharingUrl = article.getUrl();
                  }

                  sharingUrl = sharingUrl.contains("?alias=app") ? sharingUrl.replace("?alias=app", "") : sharingUrl;
            }
            return sharingUrl;
      }

      /**
       * Returns "" for a null item or an empty URL. A URL already containing "tiin.vn", such as
       * "tiin.vn/x", is kept unchanged.
       */
      public static String getNewsItemUrl(ArticleItem newsItem) {
            String sharingUrl = "";
            if (newsItem != null && !TextUtils.isEmpty(newsItem.getUrl())) {
                  // A URL with none of "tiin.vn", "http:" or "https:" gets the same netnews.vn
                  // prefix as in getArticleUrl.
                  if (!newsItem.getUrl().contains("tiin.vn") && !newsItem.getUrl().contains("http:") && !newsItem.getUrl().contains("https:")) {
                        sharingUrl = "http://netnews.vn/" + newsItem.getUrl();
                  } else {
                        sharingUrl = newsItem.getUrl();
                  }

                  // Strips "?alias=app" in the same way as getArticleUrl.
                  sharingUrl = sharingUrl.contains("?alias=app") ? sharingUrl.replace("?alias=app", "") : sharingUrl;
            }
            return sharingUrl;
      }
}
