/*
 * Wraps the Facebook SDK for one activity: logging in and then running a deferred action, reading
 * the user's profile through the Graph API, and opening the share dialog for links or photos. The
 * pendingAction field carries the requested action across the asynchronous login, and
 * resumePendingAction reads and clears it before dispatching. Each share method registers a
 * callback on the caller's CallbackManager. For link and mission shares, success feeds
 * logShareSuccess, which records an analytics event and, when the account is valid and the network
 * is up, posts a signed log request through Volley; errors feed logShareFailure. Mission shares
 * also complete a lucky wheel mission on success.
 */
package com.jalrolix.mocha.helper.facebook;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.LuckyWheelManager;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.restful.StringRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * process facebook actions
 *
 */
public class FacebookHelper {
    private static final String TAG = "FacebookHelper";
    /**
     * Action to run once login finishes; NONE means nothing is queued. It is cleared before
     * dispatch and when login is cancelled or fails.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    private BaseSlidingFragmentActivity activity;
    /**
     * Computed once in the constructor from ShareDialog.canShow for photo content;
     * sharePendingPhoto uses it to choose between the dialog and the ShareApi path.
     */
    private boolean canShowShareDialog;
    /**
     * Refreshed from AccessToken.getCurrentAccessToken() in hasPublishPermission, loginAndPerform
     * and fetchUserInfo, and read right after each refresh.
     */
    private AccessToken accessToken;
    private FacebookCallback<Sharer.Result> shareCallback;
    private ApplicationController appController;

    public FacebookHelper(BaseSlidingFragmentActivity activity) {
        this.activity = activity;
        // The cast assumes the activity's application context is an ApplicationController; any
        // other type throws ClassCastException here.
        this.appController = (ApplicationController) activity
                .getApplicationContext();
        canShowShareDialog = ShareDialog.canShow(SharePhotoContent.class);
        ShareDialog.canShow(ShareLinkContent.class);
    }

    /**
     * Copies and then clears pendingAction before dispatching, so one request runs its action
     * once; sharePendingPhoto may set it back to POST_PHOTO when it can neither show the dialog
     * nor publish. Only the GET_USER_INFO branch uses the callback.
     */
    private void resumePendingAction(UserInfoCallback userInfoCallback) {
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;
        switch (previouslyPendingAction) {
            case NONE:
                break;
            case POST_PHOTO:
                sharePendingPhoto();
                break;
            case GET_USER_INFO:
                fetchUserInfo(userInfoCallback);
                break;
        }
    }

    /**
     * False when there is no current token or the token lacks the "publish_actions" permission.
     */
    private boolean hasPublishPermission() {
        accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    /**
     * Stores the action first so both branches see it. If both a current Profile and a current
     * AccessToken exist, the action runs at once; otherwise a login callback is registered and a
     * read-permission login is started, and the action runs from onSuccess.
     */
    public void loginAndPerform(CallbackManager callbackManager,
                                final UserInfoCallback userInfoCallback, final PendingAction pendingAction) {
        accessToken = AccessToken.getCurrentAccessToken();
        this.pendingAction = pendingAction;
        Profile profile = Profile.getCurrentProfile();
        Logger.d(TAG, "profile = " + profile + " ; accessToken = " + accessToken);
        if (profile != null && accessToken != null) {
            // already logged in, run the action now
            resumePendingAction(userInfoCallback);
        } else {
            // Registers on the shared LoginManager instance on every call that needs a login,
            // using the CallbackManager the caller supplies.
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Logger.d(TAG, "onSuccess " + loginResult);
                            resumePendingAction(userInfoCallback);
                        }

                        @Override
                        public void onCancel() {
                            Logger.d(TAG, "onCancel ");
                            // Dropping the queued action here means a later login through this
                            // helper does not run the action that was cancelled.
                            if (FacebookHelper.this.pendingAction != PendingAction.NONE) {
                                FacebookHelper.this.pendingAction = PendingAction.NONE;
                            }
                        }

                        @Override
                        public void onError(FacebookException e) {
                            Logger.e(TAG, "FacebookException", e);
                            if (FacebookHelper.this.pendingAction != PendingAction.NONE) {
                                FacebookHelper.this.pendingAction = PendingAction.NONE;
                            }
                            // This pendingAction is the captured method parameter, not the field
                            // cleared just above; the dialog is shown only while the activity is
                            // still alive.
                            if (pendingAction != null && !activity.isFinishing()) {
                                activity.showInfoDialogById(R.string.login_facebook_error, "");
                            }
                        }
                    });
            // Only public_profile and user_birthday are requested; the birthday field read in
            // fetchUserInfo depends on the second.
            LoginManager.getInstance().logInWithReadPermissions(activity,
                    Arrays.asList("public_profile", "user_birthday"));
        }
    }

    /**
     * Builds one-photo content, then shows the dialog when available, else shares through ShareApi
     * if publish permission is held, else queues POST_PHOTO again for the next resume.
     */
    private void sharePendingPhoto() {
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(null)
                .build();
        ArrayList<SharePhoto> photos = new ArrayList<>();
        photos.add(photo);

        SharePhotoContent content = new SharePhotoContent.Builder()
                .setPhotos(photos)
                .build();
        if (canShowShareDialog) {
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.show(content);
        } else if (hasPublishPermission()) {
            ShareApi.share(content, shareCallback);
        } else {
            pendingAction = PendingAction.POST_PHOTO;
        }
    }

    /**
     * Uses the activity passed in, not the field. The dialog is shown in AUTOMATIC mode, and its
     * callback only logs the outcome.
     */
    public void shareImage(Bitmap bitmap,
                           CallbackManager callbackManager, BaseSlidingFragmentActivity activity, String desc) {
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();

        SharePhotoContent photoContent = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.show(photoContent, ShareDialog.Mode.AUTOMATIC);
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Logger.d(TAG, "shareImageToFb: onSuccess");
                    }

                    @Override
                    public void onCancel() {
                        Logger.d(TAG, "shareImageToFb: onCancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Logger.d(TAG, "shareImageToFb: onError");

                    }
                });
    }

    /**
     * Shows a loading dialog, then sends an asynchronous GET to "/me/" with the current token and
     * no parameters. The callback parses name, id, gender and birthday and hands them to
     * userInfoCallback. A Graph error or a parse exception both end in the same error dialog, and
     * in those cases the callback is not invoked.
     */
    public void fetchUserInfo(final UserInfoCallback userInfoCallback) {
        if (activity != null && !activity.isFinishing()) {
            activity.showLoadingWithRes("", R.string.loading_get_facebook_info);
        }
        accessToken = AccessToken.getCurrentAccessToken();
        GraphRequest.Callback callback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    if (activity != null && !activity.isFinishing()) {
                        activity.showInfoDialogById(R.string.facebook_get_error, "");
                    }
                } else {
                    try {
                        // A response with no JSON body makes this line throw; the catch below
                        // turns that into the error dialog.
                        JSONObject j = response.getJSONObject();
                        Logger.d(TAG, "jsonObject: " + j.toString());
                        String name = null;
                        if (j.has("name")) {
                            name = j.getString("name");
                        }
                        String id = null;
                        if (j.has("id")) {
                            id = j.getString("id");
                        }
                        // Gender defaults to 1 and becomes 0 only when the field is present,
                        // non-empty and not "male" in any case. For example, "Male" gives 1,
                        // "female" gives 0, and an empty or missing field gives 1.
                        int gender = 1;
                        if (j.has("gender")) {
                            String g = j.getString("gender");
                            if (!TextUtils.isEmpty(g) && !"male".equals(g.toLowerCase())) {
                                gender = 0;
                            }
                        }
                        String birthday = null;
                        if (j.has("birthday")) {
                            // The birthday string from the response is passed through
                            // TimeHelper.formatBirthday before it is handed on.
                            birthday = TimeHelper.formatBirthday(j.getString("birthday"));
                        }
                        // Fields absent from the response reach the callback as null.
                        if (userInfoCallback != null) {
                            userInfoCallback.onUserInfo(id, name, birthday, gender);
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "Exception", e);
                        if (activity != null && !activity.isFinishing()) {
                            activity.showInfoDialogById(R.string.facebook_get_error, "");
                        }
                    }
                }

                // hide dialog
                if (activity != null && !activity.isFinishing()) {
                    // Reached after both the error and the success branches, including a caught
                    // exception, so the loading dialog shown at the start is dismissed in each
                    // case.
                    activity.dismissLoadingDialog();
                }
            }
        };

        GraphRequest request = new GraphRequest(
                accessToken,
                "/me/",
                null,
                HttpMethod.GET,
                callback
        );
        // Returns immediately; the result arrives later in the callback above.
        request.executeAsync();

    }

    /**
     * Shares a link or plain text. On success it logs the share with action, falling back to "OA"
     * when action is empty; on error it logs a failure. The callback is registered before the
     * dialog is shown.
     */
    public void shareLinkContent(BaseSlidingFragmentActivity activity, CallbackManager callbackManager, final String content, String link, String picture, String title, final String action) {
        // Create the share story
        ShareLinkContent.Builder sb = new ShareLinkContent.Builder();
        boolean isUrl = URLUtil.isNetworkUrl(content);
        // A network URL (http or https) becomes the shared link. Any other text, such as "hello",
        // is attached as the quote, and a fixed URL is shared instead.
        if (isUrl) {
            sb.setContentUrl(Uri.parse(content));
        } else {
            sb.setContentUrl(Uri.parse("http://latte.example/"));
            sb.setQuote(content);
        }
        // The hashtag comes from server config; an empty value or "-" means no hashtag is
        // attached.
        String sHashTag = appController.getServerConfig().getConfig("facebook.hashtag");
        if (!TextUtils.isEmpty(sHashTag) && !"-".equals(sHashTag)) {
            sb.setShareHashtag(new ShareHashtag.Builder().setHashtag(sHashTag).build());
        }

        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Logger.d(TAG, "shareContentToFacebook: onSuccess");
                        if (TextUtils.isEmpty(action)) {
                            // The log is keyed by content, not by the link parameter, so for text
                            // shares the quote text is what gets recorded.
                            logShareSuccess(content, "OA");
                        } else {
                            logShareSuccess(content, action);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Logger.d(TAG, "shareContentToFacebook: onCancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Logger.d(TAG, "shareContentToFacebook: onError");
                        logShareFailure(content);
                    }
                });

        shareDialog.show(sb.build(), ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * Skips empty input; otherwise it records an analytics event in the onmedia category with the
     * share-failure action and the link as the content id.
     */
    public void logShareFailure(String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        Resources res = appController.getResources();
        appController.logSelectContent(res.getString(R.string.ga_category_onmedia), res.getString(R.string.ga_onmedia_action_share_fb_fail), link);
    }
    /**
     * @param link CONTENT_ID in GA
     */
    private void logShareSuccess(final String link, final String serviceType) {
        Logger.i(TAG, "logShareFacebook");
        // An empty link stops both the analytics event and the server log.
        if (TextUtils.isEmpty(link)) {
            return;
        }
        // GoogleAnalytics log share success
        Resources res = appController.getResources();
        appController.logSelectContent(res.getString(R.string.ga_category_onmedia), res.getString(R.string.ga_onmedia_action_share_fb_success), link);
        // The server log is sent only when the account is valid and the network is connected;
        // otherwise only the analytics event above is recorded.
        if (appController.getAccountManager().isValid() &&
                NetworkUtils.isConnected(appController)) {
            DomainConfig mDomainConfig = DomainConfig.getInstance(appController);
            String url = mDomainConfig.getFileUrl(AppConstants.BookUrlKeys.LOG_SHARE_FB);
            // method 1 = POST
            StringRequest request = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.d(TAG, "logShareFacebook: " + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e(TAG, "VolleyError", error);
                }
            }) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    // The same timestamp goes into both the signed string and the timestamp
                    // parameter. The signed string joins link, serviceType, msisdn, token and
                    // timestamp with no separators; for example, "L", "OA", "M", "T" and 1000 give
                    // "LOAMT1000". SecurityHelper.sign receives the account token as its third
                    // argument.
                    long timestamp = TimeHelper.getCurrentTime();
                    String originalToken = link + serviceType + appController.getAccountManager().getMsisdn() + appController.getAccountManager().getToken() + timestamp;
                    String securityString = SecurityHelper.sign(appController, originalToken, appController.getAccountManager().getToken());
                    HashMap<String, String> params = new HashMap<>();
                    params.put("msisdn", appController.getAccountManager().getMsisdn());
                    params.put("linkShare", link);
                    params.put("serviceType", serviceType);
                    params.put("timestamp", String.valueOf(timestamp));
                    params.put("security", securityString);
                    return params;
                }
            };

            // The response and any error are only written to the log; nothing is retried or
            // reported to the user.
            VolleyRequestManager.getInstance(appController).addToRequestQueue(request, TAG, false);
        }
    }

    /**
     * share photos to fb
     */
    public void sharePhotos(BaseSlidingFragmentActivity activity, CallbackManager callbackManager, ArrayList<Bitmap> listBitmaps) {
        // Returns without sharing when the activity is gone or the bitmap list is null or empty.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (ListUtils.isEmpty(listBitmaps)) {
            return;
        }
        SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
        // add all bitmap to list
        for (Bitmap bmp : listBitmaps) {
            SharePhoto photo = null;
            // Each bitmap is wrapped separately, so a failure skips only that photo. If every
            // photo fails, the builder is still shown with no photos.
            try {
                photo = new SharePhoto.Builder().setBitmap(bmp).build();
                builder.addPhoto(photo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Create the share story
        String sHashTag = appController.getServerConfig().getConfig("facebook.hashtag");
        if (!TextUtils.isEmpty(sHashTag) && !"-".equals(sHashTag)) {
            builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(sHashTag).build());
        }

        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Logger.d(TAG, "shareContentToFacebook: onSuccess");
                    }

                    @Override
                    public void onCancel() {
                        Logger.d(TAG, "shareContentToFacebook: onCancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Logger.d(TAG, "shareContentToFacebook: onError");
                    }
                });

        // Unlike the link shares, this path records no analytics or server log on success or
        // error.
        shareDialog.show(builder.build(), ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * Works like shareLinkContent but with a fixed hashtag string. On success it completes the
     * lucky wheel mission before logging, and it logs with serviceType, falling back to "OA" when
     * that is empty.
     */
    public void shareMissionLink(BaseSlidingFragmentActivity activity, CallbackManager callbackManager, final String content, String link, String picture, String title, final String serviceType, final int giftId) {
        // Create the share story
        ShareLinkContent.Builder sb = new ShareLinkContent.Builder();
        boolean isUrl = URLUtil.isNetworkUrl(content);
        if (isUrl) {
            sb.setContentUrl(Uri.parse(content));
        } else {
            sb.setContentUrl(Uri.parse("https://acme.example"));
            sb.setQuote(content);
        }
        String sHashTag = "#Acme\n#LuckyAcme";
        if (!TextUtils.isEmpty(sHashTag)) {
            sb.setShareHashtag(new ShareHashtag.Builder().setHashtag(sHashTag).build());
        }

        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Logger.d(TAG, "shareContentToFacebook: onSuccess");
                        // A giftId of zero or less means the share is not tied to a mission.
                        if(giftId > 0) {
                            LuckyWheelManager.getInstance(appController).doMission(giftId);
                        }
                        if (TextUtils.isEmpty(serviceType)) {
                            logShareSuccess(content, "OA");
                        } else {
                            logShareSuccess(content, serviceType);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Logger.d(TAG, "shareContentToFacebook: onCancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Logger.d(TAG, "shareContentToFacebook: onError");
                        logShareFailure(content);
                    }
                });

        shareDialog.show(sb.build(), ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * Shares a single photo after the same liveness check as sharePhotos. On success it calls
     * doMission with giftId without checking it, and it logs serviceType exactly as given, with no
     * "OA" fallback.
     */
    public void shareMissionPhoto(BaseSlidingFragmentActivity activity, CallbackManager callbackManager, Bitmap photo, final String content, final String serviceType, final int giftId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (photo == null)
            return;

        SharePhotoContent.Builder builder = new SharePhotoContent.Builder();

        SharePhoto p = null;
        // If wrapping the bitmap fails, the content has no photo but the dialog is still shown.
        try {
            p = new SharePhoto.Builder().setBitmap(photo).build();
            builder.addPhoto(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Create the share story
        String sHashTag = "#AcmeID\n#LuckyAcmeID";
        if (!TextUtils.isEmpty(sHashTag)) {
            builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(sHashTag).build());
        }

        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Logger.d(TAG, "shareContentToFacebook: onSuccess");
                        LuckyWheelManager.getInstance(appController).doMission(giftId);
                        logShareSuccess(content, serviceType);
                    }

                    @Override
                    public void onCancel() {
                        Logger.d(TAG, "shareContentToFacebook: onCancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Logger.d(TAG, "shareContentToFacebook: onError");
                        logShareFailure(content);
                    }
                });

        shareDialog.show(builder.build(), ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * Receives the Graph user id, name and formatted birthday, each possibly null, plus gender as
     * 1 or 0.
     */
    public interface UserInfoCallback {
        void onUserInfo(String userId, String name, String birthdayString, int gender);
    }

    /**
     * NONE means nothing is queued; the other two values select the branch that
     * resumePendingAction runs after login.
     */
    public enum PendingAction {
        NONE, POST_PHOTO, GET_USER_INFO
    }

}
