/*
 * Routes in-app deep links to screens, dialogs and web views. handleDeepLink and openLink check
 * the scheme of a link string, and handleSchemaLink then reads the host, path and query parameters
 * and sends the link to one handler per host. Many handlers first check a server-config flag or an
 * account state from ApplicationController, then either start an activity with intent extras or
 * show a "not supported" toast. Some paths are asynchronous: they show a loading dialog, call a
 * channel, feed or lookup API with a callback, and dismiss the dialog inside that callback. The
 * class is a lazily created singleton, so its click-time field throttles handleDeepLink across all
 * callers, and web pages on the app's own domains get the user's details appended as an encoded
 * JSON query parameter.
 */
package com.jalrolix.mocha.helper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.AVNOActivity;
import com.jalrolix.mocha.activity.BackupActivity;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.CallHistoryDetailActivity;
import com.jalrolix.mocha.activity.ChangeNumberActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.activity.ContactDetailActivity;
import com.jalrolix.mocha.activity.ContactListActivity;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.activity.ListGamesActivity;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.activity.StickerActivity;
import com.jalrolix.mocha.activity.ViettelIQActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.OfficialPage;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.StrangerInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.model.tab_video.Category;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.module.gameLive.GameLiveActivity;
import com.jalrolix.mocha.module.home.utils.TabHomeUtils;
import com.jalrolix.mocha.module.keeng.model.Topic;
import com.jalrolix.mocha.module.newdetails.utils.DetailsUtils;
import com.jalrolix.mocha.module.selfcare.TabSelfCareActivity;
import com.jalrolix.mocha.module.selfcare.model.SCBundle;
import com.jalrolix.mocha.module.share.ShareContentBusiness;
import com.jalrolix.mocha.helper.action.ActionHelper;
import com.jalrolix.mocha.helper.action.GuestBookManager;
import com.jalrolix.mocha.helper.action.InviteFriendHelper;
import com.jalrolix.mocha.helper.action.OfficialPageHelper;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.helper.StringHashHelper;
import com.jalrolix.mocha.helper.facebook.FacebookHelper;
import com.jalrolix.mocha.helper.home.HomeTab;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.DialogPostConfide;
import com.jalrolix.mocha.ui.dialog.OtpDialog;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.SubscribeChannelActivity;
import app.call.AccountManager2;
import app.call.MessageBusiness;
import app.call.StrangerMusicManager.DialogCallback;
import app.call.StrangerMusicManager.StrangerPostCallback;
import app.call.lookup.ThreadLookupCallback;
import app.tabvideo.bridge.AppPrefs;
import app.tabvideo.bridge.ShareHelper;
import app.tabvideo.bridge.VideoTabView;
import api.request.DataListener;
import app.video.callback.ChannelCallback;
import app.video.channel.ChannelApi;
import app.listener.FeedModelListener;
import app.listener.OnViewObjectListener;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import app.model.message.MessageConstants;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class DeepLinkHandler {
    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String logTag = "j";
    /**
     * Shared instance, created on first use by getInstance and kept for the life of the process.
     */
    private static DeepLinkHandler instance;
    /**
     * Time in milliseconds of the last handleDeepLink call that passed the throttle; a later call
     * within 1000 ms of it returns false without doing anything.
     */
    private long lastClickTime = 0;
    String lastUrl = "";
    boolean isBusy = false;
    OtpDialog dialog = null;


    /**
     * Passes the link's ref query parameter to ListUtils.handleRefLink. A null Uri, an empty ref,
     * or a false result from that helper all end in the same "not supported" toast.
     */
    private void handleUriRef(final ApplicationController app,
                              BaseSlidingFragmentActivity activity, Uri data) {
        boolean supported = false;
        if (data != null) {
            String ref = data.getQueryParameter("ref");
            if (!TextUtils.isEmpty(ref)) {
                supported = ListUtils.handleRefLink(app, activity, ref);
            }
        }
        if (!supported) {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * Opens the change-number screen only when the account allows a number change; otherwise it
     * shows the generic "not supported" toast.
     */
    private void handleChangeNumber(final ApplicationController app,
                                    BaseSlidingFragmentActivity activity) {
        AccountManager2 accountBusiness = app.getAccountManager();
        if (accountBusiness.isChangeNumberAllowed()) {
            Intent intent = new Intent(activity, ChangeNumberActivity.class);
            activity.startIntent(intent, true);
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * Opens login only while the account still needs the intro flow; an account past that point
     * gets the "not supported" toast instead of a second login screen.
     */
    private void handleLogin(final ApplicationController app,
                             BaseSlidingFragmentActivity activity) {
        AccountManager2 accountBusiness = app.getAccountManager();
        if (accountBusiness.needsIntro()) {
            ActivityNavigator.openLogin(activity, false);
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * Opens the contact chooser in action type 46 with an empty preset member list, carrying the
     * package id and message in a Bundle. Only subscribers reach the chooser; everyone else gets
     * the toast.
     */
    private void openPackageContacts(final ApplicationController app,
                                     BaseSlidingFragmentActivity activity, String packageName, String msg) {
        AccountManager2 accountBusiness = app.getAccountManager();
        if (accountBusiness.isSubscriber()) {
            Intent intent = new Intent(activity, ChooseContactActivity.class);
            Bundle b = new Bundle();
            b.putStringArrayList("list_member", new ArrayList<String>());
            b.putInt("action_type", 46);
            b.putString("package_id", packageName);
            b.putString("msg", msg);
            intent.putExtras(b);
            activity.startActivity(intent);
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * Wraps the link in a single text ChatMessage so the standard share popup can send it to chats
     * like any forwarded message; source 4 tags where the share came from.
     */
    private void shareLink(final BaseSlidingFragmentActivity activity, String link) {
        ArrayList<ChatMessage> listShareMessages = new ArrayList<>();
        ChatMessage shareMessage = new ChatMessage();
        shareMessage.setType(MessageConstants.MessageType.text);
        shareMessage.setContent(link);
        listShareMessages.add(shareMessage);
        ShareContentBusiness mShareContentBusiness = new ShareContentBusiness(
                activity, listShareMessages, false);
        mShareContentBusiness.setSource(4);
        mShareContentBusiness.showMessagesPopup();
    }

    /**
     * Shows a ConfirmDialog holding the given message, with the localized "close" string as its
     * positive button text.
     */
    void showMessageDialog(final BaseSlidingFragmentActivity activity, String message) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, false);
        confirmDialog.setMessage(message);
        confirmDialog.setPositiveText(activity.getResources().getString(R.string.close));
        confirmDialog.show();
    }

    /**
     * Opens a video sub-tab by category id, resolving the id to a position in the category list. A
     * non-empty cached list under "CACHE_CATEGORIES" is used directly; otherwise the video feed is
     * loaded and the category list is read from its reply before openVideoCategory picks the
     * index.
     */
    private void openSubTabVideo(final ApplicationController app, final BaseSlidingFragmentActivity activity, final String id) {
        // check cache
        ArrayList<Category> categories = (ArrayList<Category>) AppPrefs.getInstance().get("CACHE_CATEGORIES",
                new TypeToken<ArrayList<Category>>() {
                }.getType());
        // A null or empty cache both force the server call.
        boolean needCheckFromServer = true;
        if (categories != null && !categories.isEmpty()) {
            needCheckFromServer = false;
        }

        if (!needCheckFromServer) {
            openVideoCategory(app, activity, categories, id);
        } else {
            // The loading dialog opened here is dismissed only in onComplete below, not in onData
            // or onError.
            activity.showLoadingWithRes("", R.string.loading);
            final DataListener<ArrayList<Object>> listener = new DataListener<ArrayList<Object>>() {

                @Override
                public void onData(String type, ArrayList<Object> data) {
                    // An empty reply opens nothing; the user just sees the loading dialog close.
                    boolean isSuccess = ListUtils.isNotEmpty(data);
                    if (isSuccess) {
                        // The video feed answers [ads, categories] (as the video tab reads it).
                        ArrayList<Category> categories = (ArrayList<Category>) data.get(data.size() - 1);
                        openVideoCategory(app, activity, categories, id);
                    }
                }

                // Errors show no message; the dialog is still dismissed in onComplete.
                @Override
                public void onError(String error) {
                }

                @Override
                public void onComplete() {
                    activity.dismissLoadingDialog();
                }
            };
            // The request is asynchronous, so this method returns before any tab opens.
            app.getAppComponent().client().loadVideoFeed(listener);
        }
    }

    /**
     * Reached by the "note" host; fragment 18 picks the settings page shown.
     */
    private void openSettings(final ApplicationController app, final BaseSlidingFragmentActivity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        intent.putExtra("fragment", 18);
        activity.startIntent(intent, true);
    }

    /**
     * Subscribers only. When the current screen is already the call-history detail and the link
     * carries src=1, it refreshes that screen in place instead of stacking another copy on top.
     */
    private void handleCallDetail(final ApplicationController app,
                                  BaseSlidingFragmentActivity activity, String src) {
        AccountManager2 accountBusiness = app.getAccountManager();
        if (accountBusiness.isSubscriber()) {
            if (activity instanceof CallHistoryDetailActivity && "1".equals(src)) {
                ((CallHistoryDetailActivity) activity).refreshFragment();
            } else {
                ActivityNavigator.openCallHistory(activity);
            }
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * The AVNO flag is only logged; the gate that opens the AVNO screen is the subscriber check.
     */
    private void handleAvno(final ApplicationController app,
                            BaseSlidingFragmentActivity activity, String name) {
        AccountManager2 accountBusiness = app.getAccountManager();
        Logger.info(logTag, "handleSchemaManageAVNO avno: " + accountBusiness.isAvnoUser());
        if (accountBusiness.isSubscriber()) {
            ActivityNavigator.openAvno(activity);
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * Shared by the "accumulate" host: game list with id_game 1, gated by isListGameEnabled.
     * handleListGame opens the same screen with -1 under a different flag.
     */
    private void openListGames(final ApplicationController app,
                               BaseSlidingFragmentActivity activity) {
        if (app.getServerConfig().isListGameEnabled()) {
            Intent intent = new Intent(activity, ListGamesActivity.class);
            intent.putExtra("id_game", 1);
            activity.startIntent(intent, true);
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * Reached by the "thiluubut" host; opens the second guest-book page when the guest-book
     * feature is on.
     */
    private void openRecordPage(final ApplicationController app,
                                BaseSlidingFragmentActivity activity) {
        if (app.getServerConfig().isGuestBookEnabled()) {
            GuestBookManager.getInstance(app).openGuestBookFragmentTwo(activity);
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * When the account still needs the intro, re-enters handleSchemaLink with a built intro link
     * (ref 95) and stops. Otherwise an empty number opens the contact chooser in mode 25, and a
     * given number gets an invite SMS sent to it alone.
     */
    private void handleInvite(final ApplicationController app,
                              BaseSlidingFragmentActivity activity, String number) {
        AccountManager2 accountBusiness = app.getAccountManager();
        if (accountBusiness.needsIntro()) {
            handleSchemaLink(activity, Uri.parse("natcom://intro?ref=95"), null, null);
            return;
        }
        if (TextUtils.isEmpty(number)) {
            ActivityNavigator.openChooseContact(activity, 25);
        } else {
            ArrayList<String> listNumber = new ArrayList<>();
            listNumber.add(number);
            InviteFriendHelper.getInstance().sendInviteSms(app, activity, listNumber, true);
        }
    }

    /**
     * An empty number opens the user's own profile. For a given number a phone-book contact wins
     * over stranger info, and when neither exists the user-invalid toast is shown.
     */
    private void openProfile(final ApplicationController app,
                             BaseSlidingFragmentActivity activity, String number) {
        if (TextUtils.isEmpty(number)) {
            ActivityNavigator.openProfile(activity);
        } else {
            Contact contact = app.getPhoneBook().getContactByNumber(number);
            ContactInfo2 stranger = app.getSchedulerHelper().getContactInfo(number);
            if (contact != null) {// open contact detail
                openContactDetail(activity, contact, null);
            } else if (stranger != null) {// open stranger detail
                openContactDetail(activity, null, stranger);
            } else {
                activity.showToastRes(R.string.e405_user_invalid);
            }
        }
    }

    /**
     * Maps the link path to a self-care screen type and optional SCBundle; for example "/vas"
     * opens type 27 with SCBundle(1) and "/loyalty" opens type 13 with no data. A path not listed
     * here opens nothing and shows no toast.
     */
    private void handleSelfCare(final ApplicationController app,
                                BaseSlidingFragmentActivity activity, String path) {
        if (app.getServerConfig().isSelfCareEnabled()) {
            if (path.equals("/loyalty")) {
                openSelfCare(activity, 13, null);
            } else if (path.equals("/packages")) {
                SCBundle bundle = new SCBundle(0);
                openSelfCare(activity, 10, bundle);
            } else if (path.equals("/vas")) {
                SCBundle bundle = new SCBundle(1);
                openSelfCare(activity, 27, bundle);
            } else if (path.equals("/myshare")) {
                openSelfCare(activity, 14, null);
            } else if (path.equals("/mycredit")) {
                SCBundle bundle = new SCBundle(1);
                openSelfCare(activity, 16, bundle);
            } else if (path.equals("/charginghistory")) {
                SCBundle bundle = new SCBundle(1);
                openSelfCare(activity, 2, bundle);
            } else if (path.equals("/findstores")) {
                openSelfCare(activity, 6, null);
            }
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * The id is parsed with a default of 0, so a missing or non-numeric id finds no collection and
     * the sticker screen opens with collection id 0 and no update flag.
     */
    private void openStickerCollection(final ApplicationController app,
                                       final BaseSlidingFragmentActivity activity, String id) {
        Intent intent = new Intent(activity, StickerActivity.class);
        long collectionId = TextHelper.parseLong(id, 0L);
        StickerCollection collection = app.getStickerManager().findCollectionByServerId(collectionId);
        if (collection != null) {
            intent.putExtra("sticker_collection_id", collection.getServerId());
            intent.putExtra("update_sticker", collection.isUpdateCollection());
        } else {
            intent.putExtra("sticker_collection_id", 0);
            intent.putExtra("update_sticker", false);
        }
        activity.startActivity(intent);
    }

    /**
     * Puts the type and data under "TYPE" and "DATA"; data must be Serializable or null, since it
     * is cast before being stored.
     */
    private void openSelfCare(final BaseSlidingFragmentActivity activity,
                              int selfCareType,
                              Object data) {
        if (activity != null) {
            Intent intent = new Intent(activity, TabSelfCareActivity.class);
            intent.putExtra("TYPE", selfCareType);
            intent.putExtra("DATA", (Serializable) data);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens settings at page 20.
     */
    private void openTabSetup(final BaseSlidingFragmentActivity activity) {
        ActivityNavigator.openSettings(activity, 20);
    }

    /**
     * Starts an in-app call to the given number when calling is enabled for the account; the two
     * booleans are passed through to the call manager unchanged.
     */
    private void handleCallMocha(final ApplicationController app, BaseSlidingFragmentActivity activity, String number) {
        if (app.getAccountManager().isCallMochaEnabled())
            app.getCallManager().startCallByNumber(activity, number, false, true);
        else
            activity.showToastRes(R.string.e666_not_support_function);
    }

    /**
     * The ref is only logged; the gift screen opens whenever the matching server flag is on.
     */
    private void handleSonTung83(final ApplicationController app,
                                 BaseSlidingFragmentActivity activity, String ref) {
        Logger.info(logTag, "handleSchemaSonTung83 ref: " + ref);
        if (app.getServerConfig().isSonTungEnabled()) {
            ActivityNavigator.openGift(activity);
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances and split the
     * throttle state.
     */
    public static synchronized DeepLinkHandler getInstance() {
        if (instance == null) {
            instance = new DeepLinkHandler();
        }
        return instance;
    }

    /**
     * Opens the contact list in mode 5.
     */
    private void openCallNow(final ApplicationController app, BaseSlidingFragmentActivity activity) {
        ActivityNavigator.openContactList(activity, 5);
    }

    /**
     * The row id arrives Base64-encoded in the rowid parameter. If decoding throws, the error is
     * logged and rowId stays empty, but the preview screen still opens with that empty id.
     */
    private void openOnMediaRow(BaseSlidingFragmentActivity activity, String rowIdBase64) {
        Logger.debug(logTag, "rowIdBase64: " + rowIdBase64);
        String rowId = "";
        try {
            byte[] data = Base64.decode(rowIdBase64, Base64.DEFAULT);
            rowId = new String(data, java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error(logTag, "Exception", e);
        }
        Logger.debug(logTag, "rowId: " + rowId);
        Intent intent = new Intent(activity, OnMediaActivityNew.class);
        intent.putExtra("type_fragment", 9);
        intent.putExtra("show_preview", true);
        intent.putExtra("row_id", rowId);
        activity.startIntent(intent, true);
    }

    /**
     * An empty path opens the settings root (-1). "/translate" opens page 2 only when translation
     * is enabled for the account and falls back to -1 otherwise; "/moreapp" opens the game list,
     * and other paths do nothing.
     */
    private void handleSettingPath(final ApplicationController app,
                                   BaseSlidingFragmentActivity activity, String path, String ref) {
        if (TextUtils.isEmpty(path)) {
            ActivityNavigator.openSettings(activity, -1);
        } else if ("/translate".equals(path)) {
            int flag = -1;
            AccountManager2 accountBusiness = app.getAccountManager();
            if (accountBusiness.isTranslateEnabled()) {
                flag = 2;
            }
            Intent intent = new Intent(activity, SettingActivity.class);
            intent.putExtra("fragment", flag);
            activity.startIntent(intent, true);
        } else if ("/moreapp".equals(path)) {
            ActivityNavigator.openListGames(activity);
        }

    }

    /**
     * Subscribers go to charge-money with no preset data; others get the toast.
     */
    private void handleChargeMoney(final ApplicationController app,
                                   BaseSlidingFragmentActivity activity) {
        Logger.debug(logTag, "handleSchemaChargeMoney");
        AccountManager2 accountBusiness = app.getAccountManager();
        if (accountBusiness.isSubscriber()) {
            activity.openChargeMoney(null);
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * Requires video enabled and a registered account, and quietly returns if the video tab view
     * is missing. A current channel with a non-empty id loads data at once; otherwise the channel
     * list is fetched first.
     */
    private void handleUploadVideo(final ApplicationController app,
                                   final BaseSlidingFragmentActivity activity) {
        if (!app.getServerConfig().isVideoEnabled() ||
                !app.getAccountManager().isRegistered()) {
            activity.showToastRes(R.string.e666_not_support_function);
            return;
        }
        final VideoTabView tabView = app.getAppComponent().settings();
        if (tabView == null) {
            return;
        }
        boolean needLoadChannelApi = false;
        Channel channel = tabView.getCurrentChannel();
        // A channel object with an empty id counts as no channel.
        if (channel == null || TextUtils.isEmpty(channel.getId())) {
            needLoadChannelApi = true;
        }
        if (!needLoadChannelApi) {
            tabView.loadData(activity);
        } else {
            activity.showLoadingWithRes("", R.string.loading);
            ChannelCallback callback = new ChannelCallback() {

                // Each callback branch dismisses the loading dialog itself, since there is no
                // shared completion hook here.
                @Override
                public void onNoChannels() {
                    activity.dismissLoadingDialog();
                }

                @Override
                public void onError(String error) {
                    activity.dismissLoadingDialog();
                    activity.showToastRes(R.string.e601_error_but_undefined);
                }

                @Override
                public void onChannel(Channel channel) {
                    activity.dismissLoadingDialog();
                    boolean valid = channel != null && !TextUtils.isEmpty(channel.getId());
                    if (valid) {
                        tabView.loadData(activity);
                    } else {
                        tabView.showTab(activity);
                    }
                }
            };
            app.getAppComponent().analytics().loadChannelsOld(callback);
        }
    }

    /**
     * Normalizes the URL first. A link on the music domain is handed to that music app through its
     * own scheme when its package is installed; any failure there falls through to the generic
     * opener below.
     */
    private void openBrowser(BaseSlidingFragmentActivity activity, String deepLinkUrl) {
        if (TextUtils.isEmpty(deepLinkUrl)) {
            activity.showToastRes(R.string.e601_error_but_undefined);
        } else {
            deepLinkUrl = ListUtils.normalizeUrl(deepLinkUrl);
            if (deepLinkUrl.contains("music.example") && ListUtils.isAppInstalled(activity, "com.vttm.keeng")) {
                Logger.debug(logTag, "URL: " + deepLinkUrl);
                try {
                    Uri uri = Uri.parse("keeng://url?target=" + deepLinkUrl);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK with CLEAR_TASK starts the other app in a fresh task instead of on
                    // top of this one.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(i);
                    return;
                } catch (Exception e) {
                }
            }
            // DomainConfig turns the normalized string into the Uri the generic opener receives.
            ActivityNavigator.openUri(activity, DomainConfig.getInstance(activity).toUri(deepLinkUrl));
        }
    }

    /**
     * Opens the shake game only when its server flag is on.
     */
    private void handleShake(final ApplicationController app,
                             BaseSlidingFragmentActivity activity) {
        if (app.getServerConfig().isShakeEnabled()) {
            ActivityNavigator.openShakeGame(activity);
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * Only AVNO users go further. One with user info who is not yet activated gets the AVNO screen
     * with data 2; any other AVNO user gets the avno message toast instead of the generic one.
     */
    private void handleRegisterAvno(final ApplicationController app,
                                    BaseSlidingFragmentActivity activity, String ref) {
        Logger.info(logTag, "handleSchemaRegisterAVNO ref: " + ref);
        AccountManager2 accountBusiness = app.getAccountManager();
        Logger.info(logTag, "avno: " + accountBusiness.isAvnoUser());
        if (accountBusiness.isAvnoUser()) {
            UserInfo2 info = accountBusiness.getUserInfo();
            if (info != null && !accountBusiness.isActivated()) {
                Intent intent = new Intent(activity, AVNOActivity.class);
                intent.putExtra("data", 2);
                activity.startActivity(intent);
            } else {
                activity.showToastRes(R.string.avno_msg_viettel);
            }
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * Opens the game list with id_game -1 when the game flag is on.
     */
    private void handleListGame(final ApplicationController app,
                                BaseSlidingFragmentActivity activity) {
        if (app.getServerConfig().isGameEnabled()) {
            Intent intent = new Intent(activity, ListGamesActivity.class);
            intent.putExtra("id_game", -1);
            activity.startIntent(intent, true);
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * Unlike handleDeepLink this entry has no click throttle and accepts only the app's own
     * scheme. It forwards the service type and chat message, which the "fb" and "forwardmessage"
     * hosts read.
     */
    public void openLink(BaseSlidingFragmentActivity activity, String deepLinkUrl, String serviceType, ChatMessage message) {
        if (TextUtils.isEmpty(deepLinkUrl)) {
            activity.showToastRes(R.string.e601_error_but_undefined);
            return;
        }
        Uri deepLinkUri = Uri.parse(deepLinkUrl);
        if (deepLinkUri != null && "natcom".equals(deepLinkUri.getScheme())) {
            handleSchemaLink(activity, deepLinkUri, serviceType, message);
        } else {
            activity.showToastRes(R.string.e601_error_but_undefined);

        }
    }

    /**
     * Subscribers get the contact chooser in mode 41.
     */
    private void handleCalloutGuide(final ApplicationController app,
                                    BaseSlidingFragmentActivity activity) {
        Logger.debug(logTag, "handleSchemaCalloutGuide");
        AccountManager2 accountBusiness = app.getAccountManager();
        if (accountBusiness.isSubscriber()) {
            ActivityNavigator.openChooseContact(activity, 41);
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * The loading dialog is shown before the intro popup is requested; IntroPopupCallback receives
     * this handler and the activity for when the popup answers.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void handleIntro(final ApplicationController app,
                             final BaseSlidingFragmentActivity activity, String ref) {
        activity.showLoadingWithRes("", R.string.loading);
        DialogHelper.getInstance().showIntroPopup(app, ref, new IntroPopupCallback(this, activity));
    }

    /**
     * Logs a select event before opening the media screen in mode 13 with an empty invitation
     * title.
     */
    private void handleDiscover(final ApplicationController app,
                                BaseSlidingFragmentActivity activity) {
        if (app.getServerConfig().isDiscoverEnabled()) {
            activity.logSelect(R.string.ga_category_discover, R.string.ga_action_open_discover, activity.getString(R.string.ga_action_open_discover));
            String invitationTitle = "";
            ActivityNavigator.openOnMedia(activity, invitationTitle, 13, 0, false);
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * Opens the QR screen when its flag is on.
     */
    private void handleQr(final ApplicationController app,
                          BaseSlidingFragmentActivity activity) {
        if (app.getServerConfig().isQrEnabled()) {
            ActivityNavigator.openQRCode(activity);
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * Builds a FeedContent holding only the URL, with a like count of -1, and passes it with
     * get_detail_url set and feed type 6 to the preview screen.
     */
    private void openOnMediaFeed(BaseSlidingFragmentActivity activity, String linkMedia) {
        Logger.debug(logTag, "ref: " + linkMedia);
        FeedModelOnMedia feedModelOnMedia = new FeedModelOnMedia();
        FeedContent feedContent = new FeedContent();
        feedContent.setUrl(linkMedia);
        feedContent.setCountLike(-1);

        feedModelOnMedia.setFeedContent(feedContent);

        Intent intent = new Intent(activity, OnMediaActivityNew.class);
        intent.putExtra("type_fragment", 9);
        intent.putExtra("show_preview", true);
        intent.putExtra("data", linkMedia);
        intent.putExtra("content_data", feedContent);
        intent.putExtra("get_detail_url", true);
        intent.putExtra("feed_type", 6);
        activity.startIntent(intent, true);
    }

    /**
     * Needs-intro accounts are redirected to the intro link with ref 91. Logged-in accounts launch
     * the game screen with the given URL, and any other state does nothing.
     */
    private void handleGameLive(final ApplicationController app,
                                BaseSlidingFragmentActivity activity, String url) {
        if (app.getAccountManager().needsIntro()) {
            handleSchemaLink(activity, Uri.parse("natcom://intro?ref=91"), null, null);
        } else if (app.getAccountManager().isLoggedIn()) {
            GameLiveActivity.launch(activity, url);
        }
    }

    /**
     * A non-empty number opens the chooser in action type 36, carrying the number as the campaign
     * extra.
     */
    private void openCampaign(BaseSlidingFragmentActivity activity, String number) {
        if (!TextUtils.isEmpty(number)) {
            Intent intent = new Intent(activity, ChooseContactActivity.class);
            intent.putExtra("action_type", 36);
            intent.putExtra("deeplink_campaign", number);
            activity.startIntent(intent, true);
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }


    /**
     * Convenience form that shows toasts on failure.
     */
    public boolean handleDeepLink(BaseSlidingFragmentActivity activity, String deepLinkUrl) {
        return handleDeepLink(activity, deepLinkUrl, true);
    }

    /**
     * Returns true only when the link was handed to a scheme handler, not when that handler
     * succeeded. For example, a call accepted at t=10000 ms makes a call at 10600 return false,
     * while one at 11000 proceeds.
     */
    public boolean handleDeepLink(BaseSlidingFragmentActivity activity, String deepLinkUrl, boolean needToast) {
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) < 1000L) {
            return false;
        }
        // The time is stored before the URL is checked, so an empty or unknown link also blocks
        // the next second of calls.
        lastClickTime = System.currentTimeMillis();

        if (TextUtils.isEmpty(deepLinkUrl)) {
            if (needToast) {
                activity.showToastRes(R.string.e601_error_but_undefined);
            }
            return false;
        }
        Uri deepLinkUri = Uri.parse(deepLinkUrl);
        String scheme = deepLinkUri == null ? "" : deepLinkUri.getScheme();
        // Both this scheme and the "mcinsider" one go to the same host dispatcher, with no service
        // type or message.
        if ("natcom".equals(scheme)) {
            handleSchemaLink(activity, deepLinkUri, null, null);
            return true;
        } else if ("myviettel".equals(scheme)) {
            // The "myviettel" scheme is handed to an external app instead of the internal
            // dispatcher.
            openExternalUri(activity, deepLinkUri);
            return true;
        } else if ("mcinsider".equals(scheme)) {
            handleSchemaLink(activity, deepLinkUri, null, null);
            return true;
        } else {
            if (needToast)
                activity.showToastRes(R.string.e601_error_but_undefined);
            return false;
        }
    }

    /**
     * Inside HomeActivity it switches straight to the contact tab. From any other screen it
     * restarts HomeActivity in a cleared task with the contact-tab flag set.
     */
    private void openHome(BaseSlidingFragmentActivity activity) {
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).showContactTab();
        } else {
            Intent intent = new Intent(activity, HomeActivity.class);
            Bundle b = new Bundle();
            b.putInt("HOME_TAB_CONTACT", 1);
            intent.putExtras(b);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * Maps a path to a home tab, falling back to tab_home for null or unknown paths; "/music"
     * gives tab_music, for example. An unsupported tab ends with a toast. An openable tab opens
     * inside the home screen, anything else in ModuleActivity, and id travels as the wap key.
     */
    private void openHomeTab(final ApplicationController app, final BaseSlidingFragmentActivity activity, String path, String id) {
        HomeTab.TabType tab = HomeTab.TabType.tab_home;
        if ("/message".equals(path)) {
            tab = HomeTab.TabType.tab_chat;
        } else if ("/stranger".equals(path)) {
            tab = HomeTab.TabType.tab_stranger;
        } else if ("/onmedia".equals(path)) {
            tab = HomeTab.TabType.tab_hot;
        } else if ("/more".equals(path)) {
            tab = HomeTab.TabType.tab_more;
        } else if ("/video".equals(path)) {
            tab = HomeTab.TabType.tab_video;
        } else if ("/call".equals(path)) {
            tab = HomeTab.TabType.tab_call;
        } else if ("/movie".equals(path)) {
            tab = HomeTab.TabType.tab_movie;
        } else if ("/music".equals(path)) {
            tab = HomeTab.TabType.tab_music;
        } else if ("/news".equals(path)) {
            tab = HomeTab.TabType.tab_news;
        } else if ("/wap".equals(path)) {
            tab = HomeTab.TabType.tab_wap;
        } else if ("/selfcare".equals(path)) {
            tab = HomeTab.TabType.tab_selfcare;
        } else if ("/myviettel".equals(path)) {
            tab = HomeTab.TabType.tab_my_viettel;
        } else if ("/tiin".equals(path)) {
            tab = HomeTab.TabType.tab_tiins;
        }
        if (!HomeTab.isTabSupported(tab, app)) {
            activity.showToastRes(R.string.e666_not_support_function);
            return;
        }

        if (HomeTab.getInstance(app).isOpenable(tab, id))
            openTab(activity, tab, id);
        else
            openModuleTab(activity, tab, id);
    }

    /**
     * Order matters: a ref link is handled before the video flag and emptiness checks, so it works
     * even with video disabled. A channel URL opens the channel when an id can be extracted and a
     * web view when not; a video URL opens in the player; anything else opens as a web page.
     */
    public void openMediaUrl(final ApplicationController app,
                             final BaseSlidingFragmentActivity activity, String url) {
        if (TextHelper.getInstance().isRefLink(url)) {
            ListUtils.handleRefLink(app, activity, url);
            return;
        }
        if (!app.getServerConfig().isVideoEnabled()) {
            activity.showToastRes(R.string.e666_not_support_function);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            activity.showToastRes(R.string.e601_error_but_undefined);
            return;
        }
        if (TextHelper.getInstance().isChannelUrl(url)) {
            String id = TextHelper.getInstance().extractChannelId(url);
            if (TextUtils.isEmpty(id)) {
                DomainConfig.openWebViewWithFlag(app, activity, url);
            } else {
                // Goes through the shared instance; the extracted id is passed where
                // openVideoChannel expects its channel key.
                DeepLinkHandler.getInstance().openVideoChannel(
                        app, activity, id);
            }
        } else if (TextHelper.getInstance().isVideoUrl(url)) {
            // A bare Video with no channel, whose link and original path are both the URL, is
            // enough for the tab view to open it.
            Video video = new Video();
            video.setChannel(null);
            video.setLink(url);
            video.setOriginalPath(url);
            VideoTabView tabView = app.getAppComponent().settings();
            tabView.openVideo(activity, video);
        } else {
            DomainConfig.openWebViewWithFlag(app, activity, url);
        }

    }

    /**
     * Needs all three of id, name and avatar. It gets or creates the service's SMS thread with
     * those values and opens it.
     */
    private void openServiceLink(final ApplicationController app,
                                 final BaseSlidingFragmentActivity activity, String serviceId, String name, String avatarUrl) {
        if (TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(name) || TextUtils.isEmpty(avatarUrl)) {
            activity.showToastRes(R.string.e601_error_but_undefined);
        } else {
            MessageBusiness mMessageBusiness = app.getMessageBusiness();
            ThreadModel mThreadMessage = mMessageBusiness.getOrCreateSmsThread(serviceId, name, avatarUrl, 0);
            ActivityNavigator.openThread(activity, mThreadMessage);
        }

    }

    /**
     * Reads state from the global ApplicationController instead of a passed-in app. Needs-intro
     * accounts see the saving screen; otherwise saving must be enabled and the account VIP.
     */
    private void handleSaving(BaseSlidingFragmentActivity activity) {
        if (activity == null) return;
        if (ApplicationController.getInstance().getAccountManager().needsIntro()) {
            activity.showSavingScreen();
        } else if (ApplicationController.getInstance().getServerConfig().isSavingEnabled()
                && ApplicationController.getInstance().getAccountManager().isVip()) {
            ActivityNavigator.openSavingType19(activity);
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * With both number and name empty, the generic guest book opens; a name with no number is
     * rejected. For a number, a phone-book contact's name replaces any given name, and with
     * neither the name is derived from the number.
     */
    private void handleLuuBut(final ApplicationController app,
                              BaseSlidingFragmentActivity activity, String number, String name, String avatarUrl) {
        if (app.getServerConfig().isGuestBookEnabled()) {
            if (TextUtils.isEmpty(number) && TextUtils.isEmpty(name)) {
                GuestBookManager.getInstance(app).openGuestBookFragmentOne(activity);
            } else if (TextUtils.isEmpty(number)) {
                activity.showToastRes(R.string.e666_not_support_function);
            } else {
                Contact contact = app.getPhoneBook().getContactByNumber(number);
                if (contact != null) {
                    name = contact.getName();
                } else if (TextUtils.isEmpty(name)) {
                    name = ListUtils.extractName(number);
                }
                GuestBookManager.getInstance(app).openGuestBookFragmentWithInfo(activity, number, name);
            }
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * Shows the post-confide dialog fragment tagged by its class name; StrangerTabCallback carries
     * the handler, activity, app, caller callback and notify flag to the confirm step.
     */
    private void showPostConfide(ApplicationController app, BaseSlidingFragmentActivity activity,
                                 boolean needShowNotify, StrangerPostCallback mCallback) {
        DialogPostConfide dialog = DialogPostConfide.newInstance();
        dialog.setConfirmCallback(new StrangerTabCallback(this, activity, app, mCallback,
                needShowNotify));
        dialog.show(activity.getSupportFragmentManager(),
                DialogPostConfide.class.getName());
    }

    /**
     * Requires video enabled and a registered account. With an empty key it opens the current
     * channel or first loads the channel list; with a key it looks that channel up through
     * getChannelDetail.
     */
    public void openVideoChannel(final ApplicationController application, final BaseSlidingFragmentActivity activity, String url) {
        if (!application.getServerConfig().isVideoEnabled() ||
                !application.getAccountManager().isRegistered()) {
            activity.showToastRes(R.string.e666_not_support_function);
            return;
        }
        final VideoTabView tabView = application.getAppComponent().settings();
        if (tabView == null) {
            return;
        }
        final ChannelApi mChannelApi = application.getAppComponent().analytics();
        if (TextUtils.isEmpty(url)) {
            boolean needLoadChannelApi = false;
            Channel channel = tabView.getCurrentChannel();
            // As in handleUploadVideo, a channel without an id is treated as missing.
            if (channel == null || TextUtils.isEmpty(channel.getId())) {
                needLoadChannelApi = true;
            }
            if (!needLoadChannelApi)
                tabView.openChannel(activity, channel);
            else {
                activity.showLoadingWithRes("", R.string.loading);
                ChannelCallback mCallback = new ChannelCallback() {

                    @Override
                    public void onNoChannels() {
                        activity.dismissLoadingDialog();
                    }

                    @Override
                    public void onError(String error) {
                        activity.dismissLoadingDialog();
                        activity.showToastRes(R.string.e601_error_but_undefined);
                    }

                    @Override
                    public void onChannel(Channel channel) {
                        activity.dismissLoadingDialog();
                        boolean valid = channel != null && !TextUtils.isEmpty(channel.getId());
                        if (valid)
                            tabView.openChannel(activity, channel);
                        else {
                            tabView.showTab(activity);
                        }
                    }
                };
                mChannelApi.loadChannelsOld(mCallback);
            }
        } else {// url -> get id of channel
            activity.showLoadingWithRes("", R.string.loading);
            ChannelCallback mCallback = new ChannelCallback() {

                @Override
                public void onNoChannels() {
                    activity.dismissLoadingDialog();
                }

                @Override
                public void onError(String error) {
                    activity.dismissLoadingDialog();
                    activity.showToastRes(R.string.e601_error_but_undefined);
                }

                // When a key was given, a null channel means the lookup failed, so this shows an
                // error toast instead of the tab.
                @Override
                public void onChannel(Channel channel) {
                    activity.dismissLoadingDialog();
                    if (channel != null) {
                        tabView.openChannel(activity, channel);
                    } else {
                        activity.showToastRes(R.string.e601_error_but_undefined);
                    }

                }
            };
            mChannelApi.getChannelDetail(url, mCallback);
        }
    }

    /**
     * Parses the number with the account's country code and rejects invalid numbers. It then finds
     * or creates a chat thread through the E.164-to-local form, then the contact's primary number,
     * then its alternate number, and opens the first thread found.
     */
    public void openContactByNumber(final ApplicationController app,
                                    final BaseSlidingFragmentActivity activity,
                                    String number) {
        PhoneNumberUtil phoneNumberUtil = app.getPhoneUtil();
        Phonenumber.PhoneNumber phoneNumberProtocol = PhoneNumberHelper.getInstance().parsePhoneNumber(phoneNumberUtil, number, app.getAccountManager().getCountryCode());
        if (!PhoneNumberHelper.getInstance().isValidPhoneNumber(phoneNumberUtil, phoneNumberProtocol)) {
            activity.showToastRes(R.string.e601_error_but_undefined);
            return;
        }
        AccountManager2 mAccountBusiness = app.getAccountManager();
        String myNumber = mAccountBusiness.getPhoneNumber();
        boolean isPartner = mAccountBusiness.isActivated();
        // Formatting as E.164 before converting to local form makes national and international
        // spellings of one number reach the same thread key.
        String numberJid = PhoneNumberHelper.getInstance().toLocalNumber(phoneNumberUtil.format(phoneNumberProtocol, PhoneNumberUtil.PhoneNumberFormat.E164));
        ThreadModel mThreadMessage = app.getMessageBusiness().findThreadByNumber(numberJid);
        String destination = numberJid;
        if (mThreadMessage == null) {
            Contact c = app.getPhoneBook().getContactByNumber(destination);
            // A new thread is created only for a contact who is not the user and is either a
            // friend or, while this account is activated, registered.
            if (c != null && !destination.equals(myNumber) && (c.isFriend() || (c.isRegistered() && isPartner)))
                mThreadMessage = app.getMessageBusiness().createThread(destination);
        }
        // fall back to the primary or alternate number of the contact
        if (mThreadMessage == null) {
            // The alternate number is tried only when no primary number resolves, not after a
            // primary that fails the eligibility rule.
            String primary = ContactNameResolver.getInstance(app).resolveNumber(destination);
            if (primary != null) {
                Contact c = app.getPhoneBook().getContactByNumber(primary);
                if (c != null && !primary.equals(myNumber) && (c.isFriend() || (c.isRegistered() && isPartner)))
                    mThreadMessage = app.getMessageBusiness().createThread(primary);
            } else {
                String second = ContactNameResolver.getInstance(app).resolveAlternate(destination);
                if (second != null) {
                    Contact c = app.getPhoneBook().getContactByNumber(second);
                    if (c != null && !second.equals(myNumber) && (c.isFriend() || (c.isRegistered() && isPartner)))
                        mThreadMessage = app.getMessageBusiness().createThread(second);
                }
            }
        }
        // Reaching here with no thread means no eligible match was found under any of the three
        // numbers.
        if (mThreadMessage != null) {
            openThread(activity, mThreadMessage.getId(), mThreadMessage.getThreadType());
        } else {
            activity.showToastRes(R.string.e601_error_but_undefined);
        }
    }

    /**
     * Needs both the encrypted payload and the user. The user must equal the account's own number
     * or the invalid-user toast is shown; decrypted JSON that gives no valid song shows a note
     * toast.
     */
    private void handlePostStranger(final ApplicationController app,
                                    final BaseSlidingFragmentActivity activity,
                                    String data, String user) {
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(user)) {
            if (user.equals(app.getAccountManager().getPhoneNumber())) {
                try {
                    String json = SecurityHelper.decrypt(data, "DECRYPT_KEY_PLACEHOLDER");
                    final MediaModel song = new Gson().fromJson(json, MediaModel.class);
                    if (song == null || !song.isValid()) {
                        activity.showToastRes(R.string.msg_note_keeng_together_music);
                        return;
                    }
                    // Mode 5 and the stranger label go to the music manager's pre-send check; only
                    // a confirmed dialog goes on to post the song.
                    app.getStrangerMusicManager().checkBeforeSendMusic(activity, 5, null,
                            activity.getResources().getString(R.string.stranger), new DialogCallback() {
                                @Override
                                public void onConfirmed() {
                                    openTogetherMusic(app, activity, song);
                                }

                                @Override
                                public void onCancelled() {
                                }
                            });
                } catch (Exception e) {
                    Logger.error(logTag, "Exception", e);
                }
            } else {
                activity.showToastRes(R.string.e405_user_invalid);
            }
        } else {
            activity.showToastRes(R.string.e601_error_but_undefined);
        }
    }

    /**
     * Index -1 means no sub-tab position is sent.
     */
    public void openModuleTab(BaseSlidingFragmentActivity activity, HomeTab.TabType tab, String wapKey) {
        openModuleTabAt(activity, tab, wapKey, -1);
    }

    /**
     * Maps the tab to a ModuleActivity TYPE; news is 17 and video 12, for example. Tabs with no
     * case here, such as tab_home, start ModuleActivity with no TYPE extra.
     */
    public void openModuleTabAt(BaseSlidingFragmentActivity activity,
                                HomeTab.TabType tab, String wapKey, int index) {
        Intent intent = new Intent(activity, ModuleActivity.class);
        switch (tab) {
            case tab_news: {
                intent.putExtra("TYPE", 17);
                break;
            }
            case tab_tiins: {
                intent.putExtra("TYPE", 24);
                break;
            }
            case tab_music: {
                ApplicationController.getInstance().logViewContent(activity.getString(R.string.c_nhac));
                intent.putExtra("TYPE", 15);
                break;
            }
            case tab_movie: {
                ApplicationController.getInstance().logViewContent(activity.getString(R.string.c_5dmax));
                intent.putExtra("TYPE", 16);
                break;
            }
            case tab_video: {
                ApplicationController.getInstance().logViewContent(activity.getString(R.string.c_video));
                // The position extra is set only for a real sub-tab index, so -1 lets the module
                // choose its default.
                if (index != -1) {
                    intent.putExtra("POSITION", index);
                }
                intent.putExtra("TYPE", 12);
                break;
            }
            case tab_stranger: {
                ApplicationController.getInstance().logViewContent(activity.getString(R.string.c_lamquen));
                intent.putExtra("TYPE", 13);
                // Here wapKey holds the stranger sub-tab position. A null or non-numeric key
                // throws NumberFormatException, which is logged, and the extra is left out.
                try {
                    intent.putExtra("POSITION", Integer.parseInt(wapKey));
                } catch (NumberFormatException e) {
                    Logger.error(logTag, "NumberFormatException: " + e);
                }
                break;
            }
            case tab_hot: {
                intent.putExtra("TYPE", 14);
                break;
            }
            case tab_wap: {
                // Only keys "1" and "2" are logged as views; every key is still forwarded under
                // "id".
                if ("1".equals(wapKey)) {
                    ApplicationController.getInstance().logViewContent(activity.getString(R.string.c_comic));
                } else if ("2".equals(wapKey)) {
                    ApplicationController.getInstance().logViewContent(activity.getString(R.string.c_xemboi));
                }
                intent.putExtra("TYPE", 22);
                intent.putExtra("id", wapKey);
                break;
            }
            case tab_security: {
                intent.putExtra("TYPE", 18);
                break;
            }
            case tab_my_viettel: {
                intent.putExtra("TYPE", 25);
                break;
            }
            case tab_selfcare: {
                intent.putExtra("TYPE", 26);
                break;
            }
            case tab_kore_kliyan: {
                intent.putExtra("TYPE", 31);
                break;
            }
            default:
                break;
        }

        activity.startActivity(intent);
    }

    /**
     * The ref arrives as message and is used as the official page id. With all four values, user
     * must equal the account's number; without user, the page opens anyway. Any missing id, name
     * or avatar leads to settings page 9 instead.
     */
    private void handleStarLink(final ApplicationController app,
                                BaseSlidingFragmentActivity activity, String message,
                                String name, String avatarUrl, String user) {
        if (app.getServerConfig().isStarEnabled()) {
            if (!TextUtils.isEmpty(message)
                    && !TextUtils.isEmpty(name)
                    && !TextUtils.isEmpty(avatarUrl)
                    && !TextUtils.isEmpty(user)) {
                if (user.equals(app.getAccountManager().getPhoneNumber())) {
                    openOfficialPage(app, activity, message, name, avatarUrl);
                } else {
                    activity.showToastRes(R.string.e405_user_invalid);
                }
            } else if (!TextUtils.isEmpty(message)
                    && !TextUtils.isEmpty(name)
                    && !TextUtils.isEmpty(avatarUrl)) {
                openOfficialPage(app, activity, message, name, avatarUrl);
            } else {
                Intent intent = new Intent(activity, SettingActivity.class);
                intent.putExtra("fragment", 9);
                activity.startIntent(intent, true);
            }
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * Finds the category position by id, leaving 0 when id is null or not found; ids ["a","b","c"]
     * with id "c" give index 2. The index then goes to the home tab or the module tab, whichever
     * can open video.
     */
    private void openVideoCategory(final ApplicationController app,
                                   final BaseSlidingFragmentActivity activity,
                                   ArrayList<Category> categories, String id) {
        int index = 0;
        for (int i = 0; i < categories.size(); i++) {
            if (id != null && id.equals(categories.get(i).getId())) {
                index = i;
                break;
            }
        }
        Logger.debug(logTag, "------------openTabVideoFromIdSubTab: " + id + " index: " + index);
        HomeTab.TabType tab = HomeTab.TabType.tab_video;
        if (!HomeTab.isTabSupported(tab, app)) {
            activity.showToastRes(R.string.e666_not_support_function);
            return;
        }
        if (HomeTab.getInstance(app).isOpenable(tab, ""))
            openHomeTabIndex(activity, tab, "", index);
        else
            openModuleTabAt(activity, tab, "", index);
    }

    /**
     * A ref handled by the ref-link helper ends the method. Otherwise, with music enabled,
     * singerid, topicid and tophitid are tried in that order and the first positive id wins.
     * Anything else ends in the toast at the bottom.
     */
    private void handleMusicKeeng(final ApplicationController app,
                                  BaseSlidingFragmentActivity activity,
                                  Uri data) {
        if (data != null) {
            String ref = data.getQueryParameter("ref");
            if (!TextUtils.isEmpty(ref)) {
                boolean supported = ListUtils.handleRefLink(app, activity, ref);
                if (supported)
                    return;
            }
            if (app.getServerConfig().isMusicEnabled()) {
                long id;
                String value = data.getQueryParameter("singerid");
                if (!TextUtils.isEmpty(value)) {
                    // A parse failure leaves id at 0, which skips to the next parameter;
                    // singerid=abc with topicid=12 opens topic 12.
                    id = 0;
                    try {
                        id = Long.parseLong(value);
                    } catch (Exception e) {
                    }
                    if (id > 0) {
                        Topic info = new Topic();
                        info.setSingerId(id);
                        activity.openTopicSongs(info);
                        return;
                    }
                }
                value = data.getQueryParameter("topicid");
                if (!TextUtils.isEmpty(value)) {
                    id = 0;
                    try {
                        id = Long.parseLong(value);
                    } catch (Exception e) {
                    }
                    if (id > 0) {
                        Topic topic = new Topic();
                        topic.setId(id);
                        activity.openTopicTab(topic);
                        return;
                    }
                }
                value = data.getQueryParameter("tophitid");
                if (!TextUtils.isEmpty(value)) {
                    id = 0;
                    try {
                        id = Long.parseLong(value);
                    } catch (Exception e) {
                    }
                    if (id > 0) {
                        Topic topic = new Topic();
                        topic.setId(id);
                        activity.openTopicActivity(topic);
                        return;
                    }
                }
            }
        }
        activity.showToastRes(R.string.e666_not_support_function);
    }

    /**
     * Asks the user to confirm registering or cancelling a package; the title follows isRegister,
     * and ActionCallback runs the command code on OK.
     */
    private void handleRegisterPkg(final ApplicationController app,
                                   final BaseSlidingFragmentActivity activity,
                                   String cmdCode, String content,
                                   boolean isRegister) {
        Resources res = activity.getResources();

        ConfirmDialog dialog = new ConfirmDialog(activity, true);
        dialog.setTitle(isRegister ? R.string.title_confirm_register_pkg_avno
                : R.string.title_confirm_cancel_pkg_avno);

        dialog.setMessage(content);
        dialog.setPositiveText(res.getString(R.string.ok));
        dialog.setNegativeText(res.getString(R.string.cancel));
        dialog.setPositiveListener(new ActionCallback(this, activity, app, cmdCode));
        dialog.show();
    }

    /**
     * Builds a feed item from the link and item fields and opens its options menu. Only action
     * type 135 processes the feed, after which a refreshed feed opens the media screen in mode 8
     * and a loaded feed goes through the ref-link helper with its own link.
     */
    private void openMusicFeed(final BaseSlidingFragmentActivity activity,
                               final ApplicationController app,
                               final String link, String itemId, String itemName,
                               String itemType) {
        Logger.debug(logTag, "url: " + link);

        FeedModelOnMedia feedModelOnMedia = new FeedModelOnMedia();
        FeedContent feedContent = new FeedContent();
        feedContent.setUrl(link);
        feedContent.setItemType(itemType);
        feedContent.setItemId(itemId);
        feedContent.setItemName(itemName);
        feedContent.setCountLike(-1);

        feedModelOnMedia.setFeedContent(feedContent);

        final BaseHelper feedHelper = new BaseHelper(activity);
        final FeedModelListener listener = new FeedModelListener() {
            @Override
            public void onFeedDeleted(FeedModelOnMedia feedModelOnMedia) {

            }

            @Override
            public void onFeedUpdated(FeedModelOnMedia feedModelOnMedia) {

            }

            @Override
            public void onFeedRefreshed(FeedModelOnMedia feedModelOnMedia) {
                // The refreshed feed is stored as the current feed before the screen opens,
                // alongside being passed as an extra.
                app.getFeedManager().setCurrentFeed(feedModelOnMedia);
                Intent intent = new Intent(activity, OnMediaActivityNew.class);
                intent.putExtra("type_fragment", 8);
                intent.putExtra("data", link);
                intent.putExtra("feeds_data", feedModelOnMedia);
                activity.startIntent(intent, true);
            }

            @Override
            public void onFeedLoaded(FeedModelOnMedia feedModelOnMedia) {
                ListUtils.handleRefLink(app, activity, feedModelOnMedia.getFeedContent().getLink());
            }

            @Override
            public void onFeedIdRemoved(String feedId) {

            }

            @Override
            public void onFeedRemoved(FeedModelOnMedia feedModelOnMedia) {

            }

            @Override
            public void onFeedPublished(FeedModelOnMedia feedModelOnMedia) {

            }

        };
        feedHelper.showOptionsMenu(feedModelOnMedia, listener, new OnViewObjectListener() {
            @Override
            public void onViewItemAction(View view, Object object, int type) {
                if (type == 135) {
                    FeedModelOnMedia feed = (FeedModelOnMedia) object;
                    feedHelper.processFeed(feed, listener);
                }
            }
        });
    }

    /**
     * An empty ref falls back to the app's download link; the title comes from serviceType.
     */
    private void shareToFacebook(final BaseSlidingFragmentActivity activity,
                                 String ref, String title) {
        FacebookHelper facebookHelper = new FacebookHelper(activity);
        if (TextUtils.isEmpty(ref)) {
            ref = activity.getResources().getString(R.string.link_download_mocha);
        }
        facebookHelper.shareLinkContent(activity, activity.getCallbackManager(),
                ref, null, null, null, title);
    }

    /**
     * gameId is the link's ref. Needs-intro accounts go to the intro link with ref 93; an empty id
     * opens the game list; "sos" opens the chooser in action 35; "sharefb" shares. Unknown ids and
     * a disabled feature end in the toast.
     */
    private void handleLuckyWheel(final ApplicationController app, BaseSlidingFragmentActivity activity,
                                  String gameId, String linkShare, String serviceCode, String imageShareFb, String eventId) {
        boolean supported = true;
        if (app.getServerConfig().isLuckyWheelEnabled()) {
            if (app.getAccountManager().needsIntro()) {
                handleSchemaLink(activity, Uri.parse("natcom://intro?ref=93"), null, null);
            } else if (TextUtils.isEmpty(gameId)) {
                LuckyWheelManager.getInstance(app).openGameList(activity);
            } else if ("sos".equals(gameId)) {
                Intent i = new Intent(activity, ChooseContactActivity.class);
                i.putExtra("action_type", 35);
                activity.startIntent(i, true);
            } else if ("sharefb".equals(gameId)) {
                // A share with no service code returns silently, without the toast.
                if (TextUtils.isEmpty(serviceCode)) {
                    return;
                }
                // A share link is preferred over an image URL; the event id is parsed to an int,
                // or zero when it cannot be.
                if (!TextUtils.isEmpty(linkShare)) {
                    ShareHelper.shareLinkWithType(activity, linkShare, serviceCode, ListUtils.parseIntOrZero(eventId));
                } else if (!TextUtils.isEmpty(imageShareFb)) {
                    ShareHelper.shareImageFromUrl(activity, imageShareFb, serviceCode, ListUtils.parseIntOrZero(eventId));
                }
            } else {
                supported = false;
            }
        } else {
            supported = false;
        }

        if (!supported) {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * Posts the song to the stranger music feed behind a waiting dialog. On success the stranger
     * list is refreshed in whichever host activity is showing and the stranger tab opens; on
     * failure the error code becomes a long toast.
     */
    private void openTogetherMusic(final ApplicationController app,
                                   final BaseSlidingFragmentActivity activity,
                                   MediaModel song) {
        activity.showLoading(null, activity.getResources().getString(R.string.waiting));
        StrangerPostCallback callback = new StrangerPostCallback() {
            @Override
            public void onPostSucceeded(ArrayList<StrangerInfo> _sList, boolean muted) {
                activity.dismissLoadingDialog();
                //Refresh home tab, stranger tab
                if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).updateStrangerList(_sList, false);

                } else if (activity instanceof ModuleActivity) {
                    ((ModuleActivity) activity).updateStrangerList(_sList, false);
                }
                openTab(activity, HomeTab.TabType.tab_stranger, null);
            }

            @Override
            public void onPostFailed(int errorCode) {
                activity.dismissLoadingDialog();
                String error = app.getStrangerMusicManager().getStrangerErrorMessage(errorCode, null, false);
                activity.showToastWithDuration(error, Toast.LENGTH_LONG);
            }
        };
        app.getStrangerMusicManager().postStrangerMusic(song, callback);
    }

    /**
     * An existing thread that already has media opens at once. Otherwise a lookup runs behind a
     * loading dialog, passing the page's follows-capped value, or 0 when the page is unknown.
     */
    public void openOfficialPage(final ApplicationController app,
                                 final BaseSlidingFragmentActivity activity, String id, String name, String avatarUrl) {
        ThreadModel official = app.getMessageBusiness().findThreadByNumber(id);
        if (official != null && official.hasMedias()) {
            openThread(activity, official.getId(), official.getThreadType());
        } else {
            // find
            ThreadLookupCallback callback = new ThreadLookupCallback() {
                @Override
                public void onSuccess(ThreadModel thread) {
                    activity.dismissLoadingDialog();
                    openThread(activity, thread.getId(), thread.getThreadType());
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    activity.dismissLoadingDialog();
                    activity.showToastRes(R.string.e601_error_but_undefined);
                }
            };
            activity.showLoadingWithRes("", R.string.loading);
            OfficialPage page = app.getGroupManager().getOfficialPage(id);
            int followUpCapped = page != null ? page.getFollowsCapped() : 0;
            OfficialPageHelper.getInstance(app).findOfficial(id, name, avatarUrl, followUpCapped, callback);
        }
    }

    /**
     * Opens the chat screen for the given thread id and type.
     */
    private void openThread(final BaseSlidingFragmentActivity activity, int threadId, int threadType) {
        ActivityNavigator.openChatDetail(activity, threadId, threadType);
    }

    /**
     * A contact opens detail type 1 keyed by its number id. Otherwise type 3 is built from the
     * stranger's name, number and avatar, so stranger must be non-null whenever contact is null.
     */
    private void openContactDetail(BaseSlidingFragmentActivity activity, Contact contact,
                                   ContactInfo2 stranger) {
        Intent i = new Intent(activity, ContactDetailActivity.class);
        Bundle b = new Bundle();
        if (contact != null) {
            b.putInt("CONTACT_DETAIL_TYPE", 1);
            b.putString("number_id", contact.getNumberId());
        } else {
            b.putInt("CONTACT_DETAIL_TYPE", 3);
            b.putString("name", stranger.getName());
            b.putString("STRANGER_PHONE_NUMBER", stranger.getStrangerNumber());
            b.putString("lc_avatar", stranger.getAvatar());

        }
        i.putExtras(b);
        activity.startIntent(i, true);
    }

    /**
     * Logs a content view for tabs that have one, using wapKey "1" or "2" for the wap tab, then
     * opens the tab with no sub-tab index.
     */
    public void openTab(BaseSlidingFragmentActivity activity, HomeTab.TabType tab, String wapKey) {
        //Log tab view
        if (tab == HomeTab.TabType.tab_video) {
            ApplicationController.getInstance().logViewContent(activity.getString(R.string.c_video));
        } else if (tab == HomeTab.TabType.tab_movie) {
            ApplicationController.getInstance().logViewContent(activity.getString(R.string.c_5dmax));
        } else if (tab == HomeTab.TabType.tab_music) {
            ApplicationController.getInstance().logViewContent(activity.getString(R.string.c_nhac));
        } else if (tab == HomeTab.TabType.tab_stranger) {
            ApplicationController.getInstance().logViewContent(activity.getString(R.string.c_lamquen));
        } else if (tab == HomeTab.TabType.tab_wap) {
            if (!TextUtils.isEmpty(wapKey) && wapKey.equals("1")) {
                ApplicationController.getInstance().logViewContent(activity.getString(R.string.c_comic));
            } else if (!TextUtils.isEmpty(wapKey) && wapKey.equals("2")) {
                ApplicationController.getInstance().logViewContent(activity.getString(R.string.c_xemboi));
            }
        }

        openHomeTabIndex(activity, tab, wapKey, -1);
    }

    /**
     * Inside HomeActivity it switches tab directly. From elsewhere it restarts HomeActivity in a
     * cleared task, passing the tab enum name, notify flag, wap key and video sub-tab index.
     */
    public void openHomeTabIndex(BaseSlidingFragmentActivity activity,
                                 HomeTab.TabType tab, String wapKey, int index) {
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).openTab(tab, wapKey, index);
        } else {
            Intent intent = new Intent(activity, HomeActivity.class);
            Bundle b = new Bundle();
            b.putString("HOME_TAB_ENUM", tab.toString());
            b.putBoolean("NEED_SHOW_NOTIFY", true);
            b.putString("ID_TAB_WAP", wapKey);
            b.putInt("INDEX_SUB_TAB_VIDEO", index);
            intent.putExtras(b);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * Rejects an empty ref, no network and a disabled game flag with separate toasts. For the
     * app's own hosts it appends the user's id, username and gender as one encoded JSON value
     * named param before opening the web view.
     */
    private void openWebGame(final ApplicationController app,
                             BaseSlidingFragmentActivity activity,
                             String ref,
                             String orientation,
                             String close,
                             String expand) {
        if (TextUtils.isEmpty(ref)) {
            activity.showToastRes(R.string.e601_error_but_undefined);
            return;
        }
        if (!NetworkUtils.isConnected(app)) {
            activity.showToastRes(R.string.error_internet_disconnect);
            return;
        }
        AccountManager2 account = app.getAccountManager();
        if (app.getServerConfig().isGameEnabled()) {
            // The user's details go only to the app's own sites; any other page opens as it is.
            if (!isAppHost(app, ref)) {
                ListUtils.openWebViewWithParams(app, activity, ref, orientation, close, expand, false);
                return;
            }
            JSONObject params = new JSONObject();
            app.getAvatarLoader().buildThumbnailUrl(account.getUserId(),
                    account.getPhoneNumber(), 400, account.getUserInfo().getAvatar());
            try {
                // The userid value comes from StringHashHelper applied to the phone number, not
                // from the raw account user id.
                params.put("userid", StringHashHelper.getInstance(app).getUserId(app, account.getPhoneNumber()));
                params.put("username", account.getUsername());
                params.put("sex", account.getUserInfo().getGender());
            } catch (Exception e) {
                Logger.error(logTag, "Exception", e);
            }
            StringBuilder newUrl = new StringBuilder();
            String query = null;
            try {
                URL mURL = new URL(ref);
                query = mURL.getQuery();
            } catch (MalformedURLException e) {
                Logger.error(logTag, "MalformedURLException", e);
            }
            // No query, or a ref URL cannot parse, gives "?param=", as in
            // ".../play?param=%7B...%7D"; an existing query such as "?lvl=2" gets "&param="
            // instead.
            if (TextUtils.isEmpty(query)) {
                newUrl.append(ref).append("?param=")
                        .append(Uri.encode(params.toString()));
            } else {
                newUrl.append(ref).append("&param=")
                        .append(Uri.encode(params.toString()));
            }

            ListUtils.openWebViewWithParams(app, activity, newUrl.toString(),
                    orientation, close, expand, false);
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }

    /**
     * Same flow as openWebGame without the game flag. It sends phone number, username, gender and
     * avatar URL, and forwards backConfirm to the web view.
     */
    public void openWebPage(final ApplicationController app,
                            BaseSlidingFragmentActivity activity,
                            String ref,
                            String orientation,
                            String close,
                            String expand,
                            boolean backConfirm) {
        if (TextUtils.isEmpty(ref)) {
            activity.showToastRes(R.string.e601_error_but_undefined);
            return;
        }
        if (!NetworkUtils.isConnected(app)) {
            activity.showToastRes(R.string.error_internet_disconnect);
            return;
        }
        // The user's details go only to the app's own sites; any other page opens as it is.
        if (!isAppHost(app, ref)) {
            ListUtils.openWebViewWithParams(app, activity, ref, orientation, close, expand, backConfirm);
            return;
        }
        AccountManager2 account = app.getAccountManager();
        JSONObject params = new JSONObject();
        String avatarUrl = app.getAvatarLoader().buildThumbnailUrl(account.getUserId(),
                account.getPhoneNumber(), 400, account.getUserInfo().getAvatar());
        try {
            params.put("phonenumber", account.getPhoneNumber());
            params.put("username", account.getUsername());
            params.put("sex", account.getUserInfo().getGender());
            params.put("avatar", avatarUrl);
        } catch (Exception e) {
            Logger.error(logTag, "Exception", e);
        }
        StringBuilder newUrl = new StringBuilder();
        String query = null;
        try {
            URL mURL = new URL(ref);
            query = mURL.getQuery();
        } catch (MalformedURLException e) {
            Logger.error(logTag, "MalformedURLException", e);
        }
        if (TextUtils.isEmpty(query)) {
            newUrl.append(ref).append("?param=")
                    .append(Uri.encode(params.toString()));
        } else {
            newUrl.append(ref).append("&param=")
                    .append(Uri.encode(params.toString()));
        }

        ListUtils.openWebViewWithParams(app, activity, newUrl.toString(),
                orientation, close, expand, backConfirm);
    }

    /** Whether the link's host is the host of one of the app's own service domains. */
    private boolean isAppHost(ApplicationController app, String url) {
        // Both the link and each domain are normalized before parsing, so a bare host without a
        // scheme still yields a host to compare.
        String host = Uri.parse(TextHelper.normalizeUrl(url)).getHost();
        if (TextUtils.isEmpty(host)) return false;
        DomainConfig domains = DomainConfig.getInstance(app);
        // The candidate list is the full set of service domains from DomainConfig; empty entries
        // are skipped below.
        String[] ownDomains = {domains.getFullDomainFileBase(), domains.getFullDomainOnMedia(),
                domains.getFullDomainImage(), domains.getFileV1Domain(), domains.getImageV1Domain(),
                domains.getOnMediaV1Domain(), domains.getMochaVideoDomain(), domains.getKeengMusicDomain(),
                domains.getKeengMusicSearchDomain(), domains.getKeengMoviesDomain(), domains.getNetnewsDomain(),
                domains.getTiinDomain(), domains.getKeengServiceDomain(), domains.getFullDomainMediaKeeng(),
                domains.getKeengImageDomain()};
        for (String domain : ownDomains) {
            // The match is whole-host and case-insensitive: "Img.example.com" matches a domain
            // "img.example.com", but "cdn.img.example.com" does not.
            if (!TextUtils.isEmpty(domain)
                    && host.equalsIgnoreCase(Uri.parse(TextHelper.normalizeUrl(domain)).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * -1 leaves out the data_frag extra so the list opens its default page.
     */
    private void openContactList(BaseSlidingFragmentActivity activity, int dataFrag) {
        Intent intent = new Intent(activity, ContactListActivity.class);
        if (dataFrag != -1) {
            intent.putExtra("data_frag", dataFrag);
        }
        activity.startIntent(intent, true);
    }

    /**
     * Removes the user's own entry from the stranger list and clears the stranger session. Inside
     * HomeActivity it pushes the refreshed confide list, then shows the post dialog.
     */
    public void refreshHomeTab(ApplicationController application,
                               BaseSlidingFragmentActivity activity,
                               boolean callApi, StrangerPostCallback mCallback) {
        String myNumber = application.getAccountManager().getPhoneNumber();
        application.getStrangerMusicManager().removeStrangerItem(myNumber, true);
        application.getStrangerMusicManager().clearStrangerSessionId();
        if (activity instanceof HomeActivity) {
            ArrayList<StrangerInfo> list = application.getStrangerMusicManager().getStrangerConfideList();
            ((HomeActivity) activity).updateStrangerList(list, true);
        }
        showPostConfide(application, activity, callApi, mCallback);
    }

    /**
     * Handles an intent carrying sender, friend number, action and song extras. It sends
     * logged-out users to login and requires a parsable sender, plus a parsable friend number for
     * "chat". Both numbers are normalized to local form.
     */
    public void handleIncomingIntent(final ApplicationController app,
                                     final BaseSlidingFragmentActivity activity, Intent intent) {
        String fromUser = intent.getStringExtra("sender_number");
        String jidNumber = intent.getStringExtra("friend_number");
        String action = intent.getStringExtra("action");
        String songModel = intent.getStringExtra("song_model");
        UserInfo2 userInfo = app.getAccountManager().getUserInfo();
        if (!app.getAccountManager().isLoggedIn()) {
            ActivityNavigator.openLogin(activity, true);
            return;
        }
        Resources res = app.getResources();
        // check contact
        Phonenumber.PhoneNumber to = PhoneNumberHelper.getInstance().parsePhoneNumber(
                app.getPhoneUtil(), jidNumber, userInfo.getRegionCode());
        // check number from user
        Phonenumber.PhoneNumber from = PhoneNumberHelper.getInstance().parsePhoneNumber(
                app.getPhoneUtil(), fromUser, userInfo.getRegionCode());
        if (from == null || ("chat".equals(action) && to == null)) {
            activity.showToastWithDuration(res.getString(R.string.e405_user_invalid),
                    Toast.LENGTH_LONG);
        } else {
            String currentNumber = userInfo.getMsisdn();
            if (to != null)
                jidNumber = PhoneNumberHelper.getInstance().toLocalNumber(
                        app.getPhoneUtil().format(to, PhoneNumberUtil.PhoneNumberFormat.E164));
            fromUser = PhoneNumberHelper.getInstance().toLocalNumber(
                    app.getPhoneUtil().format(from, PhoneNumberUtil.PhoneNumberFormat.E164));
            // Rejects when the action is "chat" with no friend number, or when the sender is not
            // the account's own number, whatever the action.
            if ("chat".equals(action) && TextUtils.isEmpty(jidNumber) || !currentNumber.equals(fromUser)) {
                activity.showToastWithDuration(res.getString(R.string.e405_user_invalid),
                        Toast.LENGTH_LONG);
            } else {
                // A chat to oneself gets its own message instead of opening a thread.
                if ("chat".equals(action) && currentNumber.equals(jidNumber)) {
                    activity.showToastWithDuration(res.getString(R.string.msg_not_send_me),
                            Toast.LENGTH_LONG);
                } else {
                    if ("chat".equals(action)) {
                        MessageBusiness mMessageBusiness = app.getMessageBusiness();
                        ThreadModel mThreadChat = mMessageBusiness
                                .findThreadByNumber(jidNumber);
                        Contact mContact = app.getPhoneBook().getContactByNumber(jidNumber);
                        if (mThreadChat == null) {
                            // Without a thread or contact, stranger info decides the thread type:
                            // other-app strangers get a number thread, the rest a contact-style
                            // thread.
                            if (mContact == null) { // null -> check stranger
                                ContactInfo2 stranger = app.getSchedulerHelper().getContactInfo(jidNumber);
                                if (stranger != null) {
                                    if (stranger.getType() == ContactInfo2.ContactType.other_app_stranger)
                                        mThreadChat = mMessageBusiness.createThreadForNumber(jidNumber, stranger, true);
                                    else
                                        mThreadChat = mMessageBusiness.createThreadFromContact(jidNumber, stranger, true);
                                }
                            } else {// contact != null -> check friend -> thread
                                // Same eligibility rule as openContactByNumber: a friend, or a
                                // registered contact while this account is activated.
                                if (mContact.isFriend() || (app.getAccountManager().isActivated() && mContact.isRegistered()))
                                    mThreadChat = mMessageBusiness
                                            .createThread(jidNumber);
                            }
                        }
                        if (mThreadChat != null) {
                            ActivityNavigator.openThread(activity, mThreadChat);
                        } else if (mContact != null) {
                            InviteFriendHelper.getInstance().openInviteLink(app, activity, mContact.getName(), mContact.getNumber(), false);
                        } else {
                            activity.showToastWithDuration(res.getString(R.string.e405_user_invalid),
                                    Toast.LENGTH_LONG);
                        }
                    } else if ("together_music".equals(action)) {
                        // The song arrives as JSON; a valid song opens the share chooser in mode
                        // 28, and bad JSON is caught and shown as a long toast.
                        Gson gson = new Gson();
                        MediaModel songs = null;
                        try {
                            songs = gson.fromJson(songModel, MediaModel.class);
                            if (songs == null || !songs.isValid()) {
                                activity.showToastWithDuration(res.getString(R.string.msg_note_keeng_together_music), Toast.LENGTH_LONG);
                            } else {
                                Logger.info(logTag, "songModel: " + songs.toString());
                                ActivityNavigator.openChooseContactForShare(activity, 28,
                                        null, songs, null, false, true, -1, true);
                            }
                        } catch (Exception e) {
                            Logger.error(logTag, "Exception", e);
                            activity.showToastWithDuration("Exception gson.fromJson", Toast.LENGTH_LONG);
                        }
                    }
                }
            }
        }
    }

    /**
     * Logged-out users land on the default home tab. Only the two video portal hosts are accepted,
     * and the whole Uri string then goes to openMediaUrl.
     */
    public void handleHomeUri(final HomeActivity activity, final Uri data) {
        Resources res = activity.getResources();
        ApplicationController app = (ApplicationController) activity.getApplicationContext();
        String scheme = data.getScheme();
        String host = data.getHost();
        if (!app.getAccountManager().isLoggedIn()) {
            openHomeTab(app, activity, null, null);
        } else if (!"video.portal.example".equals(host) &&
                !"m.video.portal.example".equals(host)) {
            activity.showToastRes(R.string.e666_not_support_function);
        } else {
            openMediaUrl(app, activity, data.toString());
        }
    }

    /**
     * Needs an activated, registered account. An existing package gives a toast; otherwise a
     * confirm dialog shows the server's package title and message.
     */
    public void handleRegisterPackage(final ApplicationController app,
                                      final BaseSlidingFragmentActivity activity) {
        AccountManager2 account = app.getAccountManager();
        if (account.isActivated() && account.isRegistered()) {
            if (account.isPackageRegistered()) {
                activity.showToastRes(R.string.package_registed);
            } else {
                Resources res = app.getResources();
                String thChangPackage = res.getString(R.string.register);
                String thChangeCancel = res.getString(R.string.cancel);
                String title = app.getServerConfig().getPackageInfo().getTitle();
                String content = app.getServerConfig().getPackageInfo().getMessage();
                DialogHelper
                        .getInstance()
                        .showConfirmDialog(
                                activity,
                                title,
                                content,
                                thChangPackage,
                                thChangeCancel,
                                new OnViewObjectListener() {

                                    @Override
                                    public void onViewItemAction(View view, Object item,
                                                                 int position) {
                                        // 219 is the value passed as the dialog's last argument,
                                        // so this branch runs on confirm and sends the package
                                        // code and id with source "deep_link".
                                        if (position == 219) {
                                            ActionHelper.sendFakemo(app, activity,
                                                    app.getServerConfig().getPackageInfo().getPackageCode(),
                                                    app.getServerConfig().getPackageInfo().getPackageId(),
                                                    "deep_link");
                                        }
                                    }
                                }, null, 219);
            }
        } else {
            activity.showToastRes(R.string.package_for_viettel);
        }
    }

    /**
     * Rejects an empty value, the user's own number and implausible numbers with separate toasts.
     * Otherwise it creates the thread for that number and starts a call on it.
     */
    public void handleCallOut(final ApplicationController app,
                              final BaseSlidingFragmentActivity activity, String value) {
        Logger.debug(logTag, "handleCallOut: " + value);
        if (TextUtils.isEmpty(value)) {
            activity.showToastRes(R.string.e601_error_but_undefined);
        } else {
            if (value.equals(app.getAccountManager().getPhoneNumber())) {
                activity.showToastRes(R.string.msg_not_call_me);
            } else {
                if (PhoneNumberHelper.getInstance().isPlausibleNumber(value)) {
                    MessageBusiness mMessageBusiness = app.getMessageBusiness();
                    ThreadModel mThread = mMessageBusiness.createThread(value);
                    app.getCallManager().startCall(activity, mThread, true);
                } else {
                    activity.showToastRes(R.string.e601_error_but_undefined);
                }
            }
        }
    }

    /**
     * Needs content and a command code. Empty button labels fall back to the register and cancel
     * strings, and on confirm (219) the reMsg value and cmd are sent with source "deeplink".
     */
    private void handleFakemo(final ApplicationController app,
                              final BaseSlidingFragmentActivity activity,
                              String title,
                              String content,
                              final String cmdCode,
                              final String changePackage, String lOk, String lCancel) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(cmdCode)) {
            activity.showToastRes(R.string.e601_error_but_undefined);
            return;
        }
        if (TextUtils.isEmpty(lOk)) lOk = activity.getResources().getString(R.string.register);
        if (TextUtils.isEmpty(lCancel)) lCancel = activity.getResources().getString(R.string.cancel);
        DialogHelper
                .getInstance()
                .showConfirmDialog(
                        activity,
                        title,
                        content,
                        lOk,
                        lCancel,
                        new OnViewObjectListener() {

                            @Override
                            public void onViewItemAction(View view, Object item,
                                                         int position) {
                                if (position == 219) {
                                    ActionHelper.sendFakemo(app, activity, changePackage,
                                            cmdCode, "deeplink");
                                }
                            }
                        }, null, 219, false);
    }

    /**
     * Needs an AVNO user holding a session token; opens the chooser in mode 40.
     */
    private void handleTbDoiSo(final ApplicationController app, BaseSlidingFragmentActivity activity) {
        AccountManager2 accountBusiness = app.getAccountManager();
        if (!accountBusiness.isAvnoUser() || TextUtils.isEmpty(accountBusiness.getSessionToken())) {
            activity.showToastRes(R.string.e666_not_support_function);
            return;
        }
        ActivityNavigator.openChooseContact(activity, 40);
    }

    /**
     * Needs-intro accounts get the intro link with ref 91; logged-in ones launch the quiz screen
     * with the URL; other states do nothing.
     */
    private void handleGameIq(final ApplicationController app,
                              BaseSlidingFragmentActivity activity, String url) {
        if (app.getAccountManager().needsIntro()) {
            handleSchemaLink(activity, Uri.parse("natcom://intro?ref=91"), null, null);
        } else if (app.getAccountManager().isLoggedIn()) {
            ViettelIQActivity.launch(activity, url);
        }
    }

    /**
     * Opens the chooser in action type 45 with the package id and message; unlike
     * openPackageContacts there is no subscriber check.
     */
    public void handleSetCalledLimited(final ApplicationController app,
                                       BaseSlidingFragmentActivity activity, String packageId, String msg) {
        if (TextUtils.isEmpty(packageId)) {
            activity.showToastRes(R.string.e601_error_but_undefined);
            return;
        }
        Intent intent = new Intent(activity, ChooseContactActivity.class);
        Bundle b = new Bundle();
        b.putStringArrayList("list_member", new ArrayList<String>());
        b.putInt("action_type", 45);
        b.putString("package_id", packageId);
        b.putString("msg", msg);
        intent.putExtras(b);
        activity.startActivity(intent);
    }

    /**
     * A null activity is ignored.
     */
    private void openBackup(BaseSlidingFragmentActivity activity) {
        if (activity == null) return;
        activity.startIntent(new Intent(activity, BackupActivity.class), true);
    }

    /**
     * When the server config names the target package and it is not installed, the store page
     * opens. Otherwise the Uri is viewed directly, and a start failure is printed and swallowed.
     */
    private void openExternalUri(BaseSlidingFragmentActivity activity, Uri uri) {
        if (activity != null && uri != null) {
            String packageName = ApplicationController.getInstance().getServerConfig().getConfig("android.myviettel.package.name");
            // the target app must be installed to handle the link, otherwise open its store page
            if (!TextUtils.isEmpty(packageName) && !ListUtils.isAppInstalled(activity, packageName)) {
                ActivityNavigator.openMarketApp(activity, packageName);
            } else {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Dispatches a schema deep link by its host.
     */
    public void handleSchemaLink(BaseSlidingFragmentActivity activity, Uri deepLinkUri, String serviceType, ChatMessage message) {
        // A null activity stops here, since every branch needs it for resources or navigation.
        if (activity == null) return;
        Logger.debug(logTag, "openSchemaLink service type: " + serviceType +
                " uri: " + deepLinkUri);
        Resources res = activity.getResources();
        ApplicationController app = (ApplicationController) activity.getApplicationContext();
        // Parameters are read once for all hosts; the linkShare, serviceCode, imageShareFb and id
        // values are used only by the luckywheel branch.
        String host = deepLinkUri.getHost();
        String path = deepLinkUri.getPath();
        String ref = deepLinkUri.getQueryParameter("ref");
        String idPush = deepLinkUri.getQueryParameter("campidpush");
        String linkShareSos = deepLinkUri.getQueryParameter("linkShare");
        String serviceCodeSos = deepLinkUri.getQueryParameter("serviceCode");
        String invitationTitleSos = deepLinkUri.getQueryParameter("imageShareFb");
        String idEventSos = deepLinkUri.getQueryParameter("id");

        String logUrl = "" + host;
        if (!TextUtils.isEmpty(path)) logUrl += path;
        if (!TextUtils.isEmpty(ref)) logUrl += "?ref=" + ref;

        if (!TextUtils.isEmpty(idPush)) {
            DetailsUtils.getInstance().trackCampaign(idPush);
        } else {
            String campaignDeeplink = deepLinkUri.getQueryParameter("campidpushdeeplink");
            if (!TextUtils.isEmpty(campaignDeeplink)) {
                String url = "";
                try {
                    if (deepLinkUri.toString().contains("?campidpushdeeplink")) {
                        int indexGuide = deepLinkUri.toString().indexOf("?");
                        url = deepLinkUri.toString().substring(0, indexGuide);
                    } else if (deepLinkUri.toString().contains("&campidpushdeeplink")) {
                        int indexGuide = deepLinkUri.toString().indexOf("&");
                        url = deepLinkUri.toString().substring(0, indexGuide);
                    }
                } catch (Exception e) {
                    Logger.error(logTag, "Exception campiddeeplink", e);
                }
                if (!TextUtils.isEmpty(url))
                    ListUtils.saveDeepLinkCampaign(url, campaignDeeplink);
            }
        }
        // Logged for every link, including unsupported hosts and logged-out users.
        activity.logSelectContent(res.getString(R.string.ga_category_deeplink),
                res.getString(R.string.ga_action_interaction), logUrl);

        // Logged-out users go to the default home tab whatever the host.
        if (!app.getAccountManager().isLoggedIn()) {
            openHomeTab(app, activity, null, null);
        } else if ("home".equals(host)) {
            openHomeTab(app, activity, path, ref);
        } else if ("contact".equals(host)) {
            openHome(activity);
        } else if ("setting".equals(host)) {
            handleSettingPath(app, activity, path, ref);
        } else if ("fb".equals(host)) {
            // A service type passed by the caller wins over the link's own serviceType parameter.
            String action = TextUtils.isEmpty(serviceType) ?
                    deepLinkUri.getQueryParameter("serviceType") : serviceType;
            shareToFacebook(activity, ref, action);
        } else if ("link".equals(host)) {
            DomainConfig.openWebViewWithFlag(app, activity, ref);
        } else if ("sticker".equals(host)) {
            String id = deepLinkUri.getQueryParameter("id");
            openStickerCollection(app, activity, id);
        } else if ("star".equals(host)) {
            String name = deepLinkUri.getQueryParameter("name");
            String avatarUrl = deepLinkUri.getQueryParameter("avatar");
            String user = deepLinkUri.getQueryParameter("user");
            handleStarLink(app, activity, ref, name, avatarUrl, user);
        } else if ("share".equals(host)) {
            shareLink(activity, ref);
        } else if ("profile".equals(host)) {
            openProfile(app, activity, ref);
        } else if ("invite".equals(host)) {
            handleInvite(app, activity, ref);
        } else if ("update".equals(host)) {
            // Both "update" and "rate" open the store page for the app's package.
            ActivityNavigator.openMarketApp(activity, "com.natcom.superapp");
        } else if ("rate".equals(host)) {
            ActivityNavigator.openMarketApp(activity, "com.natcom.superapp");
        } else if ("openofficial".equals(host)) {
            String name = deepLinkUri.getQueryParameter("name");
            String avatarUrl = deepLinkUri.getQueryParameter("avatar");
            openServiceLink(app, activity, ref, name, avatarUrl);
        } else if ("poststranger".equals(host)) {
            String user = deepLinkUri.getQueryParameter("user");
            handlePostStranger(app, activity, ref, user);
        } else if ("socialfriends".equals(host)) {
            activity.showToastRes(R.string.e666_not_support_function);
        } else if ("luckywheel".equals(host)) {
            handleLuckyWheel(app, activity, ref, linkShareSos, serviceCodeSos, invitationTitleSos, idEventSos);
        } else if ("forwardmessage".equals(host) && message != null) {
            shareLink(activity, message.getContent());
        } else if ("campaign".equals(host)) {
            openCampaign(activity, ref);
        } else if ("accumulate".equals(host)) {
            openListGames(app, activity);
        } else if ("qr".equals(host)) {
            handleQr(app, activity);
        } else if ("official".equals(host)) {
            // An empty ref opens the contact list on page 3; a ref opens that service's thread
            // like "openofficial".
            if (TextUtils.isEmpty(ref)) {
                openContactList(activity, 3);
            } else {
                String name = deepLinkUri.getQueryParameter("name");
                String avatarUrl = deepLinkUri.getQueryParameter("avatar");
                openServiceLink(app, activity, ref, name, avatarUrl);
            }
        } else if ("onmedia".equals(host)) {
            String row = deepLinkUri.getQueryParameter("rowid");
            // A rowid parameter takes precedence over ref and selects the Base64 row path.
            if (TextUtils.isEmpty(row)) {
                openOnMediaFeed(activity, ref);
            } else {
                openOnMediaRow(activity, row);
            }
        } else if ("luubut".equals(host)) {
            String name = deepLinkUri.getQueryParameter("name");
            String avatarUrl = deepLinkUri.getQueryParameter("avatar");
            handleLuuBut(app, activity, ref, name, avatarUrl);
        } else if ("thiluubut".equals(host)) {
            openRecordPage(app, activity);
        } else if ("webgame".equals(host)) {
            String orientation = deepLinkUri.getQueryParameter("orientation");
            String close = deepLinkUri.getQueryParameter("close");
            String expand = deepLinkUri.getQueryParameter("expand");
            openWebGame(app, activity, ref, orientation, close, expand);
        } else if ("music".equals(host)) {
            String itemId = deepLinkUri.getQueryParameter("itemId");
            String itemName = deepLinkUri.getQueryParameter("itemName");
            String itemType = deepLinkUri.getQueryParameter("itemType");
            // All four of id, name, type and link are required before the feed menu opens.
            if (TextUtils.isEmpty(itemId)
                    || TextUtils.isEmpty(itemName)
                    || TextUtils.isEmpty(itemType)
                    || TextUtils.isEmpty(ref)) {
                activity.showToastRes(R.string.e601_error_but_undefined);
            } else {
                openMusicFeed(activity, app, ref, itemId, itemName, itemType);
            }
        } else if ("sponsorlink".equals(host)) {
            // A missing or bad timeout becomes -1 and amount becomes 0 through TextHelper.parseInt
            // defaults.
            DomainConfig.openSponsorWebView(app, activity, ref, deepLinkUri.getQueryParameter("id"),
                    TextHelper.parseInt(deepLinkUri.getQueryParameter("timeout"), -1),
                    TextHelper.parseInt(deepLinkUri.getQueryParameter("amount"), 0)
            );
        } else if ("browser".equals(host)) {
            openBrowser(activity, ref);
        } else if ("note".equals(host)) {
            openSettings(app, activity);
        } else if ("calldetail".equals(host)) {
            String src = deepLinkUri.getQueryParameter("src");
            handleCallDetail(app, activity, src);
        } else if ("discover".equals(host)) {
            handleDiscover(app, activity);
        } else if ("survey".equals(host)) {
            String stringFinish = deepLinkUri.getQueryParameter("backConfirm");
            // A missing backConfirm means true; a present value is true only when it parses to 1.
            boolean backConfirm = true;
            if (stringFinish != null) {
                backConfirm = Integer.parseInt(stringFinish) == 1;
            }
            String orientation = deepLinkUri.getQueryParameter("orientation");
            String close = deepLinkUri.getQueryParameter("close");
            String expand = deepLinkUri.getQueryParameter("expand");
            openWebPage(app, activity, ref, orientation, close, expand, backConfirm);
        } else if ("callmocha".equals(host)) {
            handleCallMocha(app, activity, ref);
        } else if ("shake".equals(host)) {
            handleShake(app, activity);
        } else if ("chat".equals(host)) {
            openContactByNumber(app, activity, ref);
        } else if ("registerpn".equals(host)) {
            handleRegisterAvno(app, activity, ref);
        } else if ("sontung83".equals(host)) {
            handleSonTung83(app, activity, ref);
        } else if ("avno".equals(host)) {
            handleAvno(app, activity, ref);
        } else if ("mochavideo".equals(host)) {
            openMediaUrl(app, activity, ref);
        } else if ("tbdoiso".equals(host)) {
            handleTbDoiSo(app, activity);
        } else if ("calloutguide".equals(host)) {
            handleCalloutGuide(app, activity);
        } else if ("naptien".equals(host)) {
            handleChargeMoney(app, activity);
        } else if ("uploadvideo".equals(host)) {
            handleUploadVideo(app, activity);
        } else if ("kenhvideo".equals(host)) {
            openVideoChannel(app, activity, ref);
        } else if ("registervip".equals(host)) {
            handleRegisterPackage(app, activity);
        } else if ("callout".equals(host)) {
            handleCallOut(app, activity, ref);
        } else if ("fakemo".equals(host)) {
            String title = deepLinkUri.getQueryParameter("title");
            String content = deepLinkUri.getQueryParameter("msg");
            String cmdCode = deepLinkUri.getQueryParameter("cmd");
            String syntax = deepLinkUri.getQueryParameter("reMsg");
            String lOk = deepLinkUri.getQueryParameter("lOk");
            String lCancel = deepLinkUri.getQueryParameter("lCancel");
            handleFakemo(app, activity, title, content, cmdCode, syntax, lOk, lCancel);
        } else if ("gameiq".equals(host)) {
            handleGameIq(app, activity, ref);
        } else if ("gamelive".equals(host)) {
            handleGameLive(app, activity, ref);
        } else if ("setcalledlimited".equals(host)) {
            String msg = deepLinkUri.getQueryParameter("msg");
            handleSetCalledLimited(app, activity, ref, msg);
        } else if ("intro".equals(host)) {
            handleIntro(app, activity, ref);
        } else if ("setcalloutfree".equals(host)) {
            String content = deepLinkUri.getQueryParameter("msg");
            openPackageContacts(app, activity, ref, content);
        } else if ("register_pkg".equals(host)) {
            String content = deepLinkUri.getQueryParameter("content");
            handleRegisterPkg(app, activity, ref, content, true);
        } else if ("cancel_pkg".equals(host)) {
            String content = deepLinkUri.getQueryParameter("content");
            handleRegisterPkg(app, activity, ref, content, false);
        } else if ("callnow".equals(host)) {
            openCallNow(app, activity);
        } else if ("backup".equals(host)) {
            openBackup(activity);
        } else if ("changenumber".equals(host)) {
            handleChangeNumber(app, activity);
        } else if ("tabsetup".equals(host)) {
            openTabSetup(activity);
        } else if ("musickeeng".equals(host)) {
            handleMusicKeeng(app, activity, deepLinkUri);
        } else if ("netnews".equals(host)) {
            handleUriRef(app, activity, deepLinkUri);
        } else if ("smsnow".equals(host)) {
            ActivityNavigator.openChooseContactForResult(activity, 39, 39);
        } else if ("topmoneyupload".equals(host)) {
            if (app.getServerConfig().isTopMoneyEnabled()) {
                SubscribeChannelActivity.start(activity, 237);
            } else {
                activity.showToastRes(R.string.e666_not_support_function);
            }
        } else if ("login".equals(host)) {
            handleLogin(app, activity);
        } else if ("package".equals(host)) {
            AccountManager2 accountBusiness = app.getAccountManager();
            if (accountBusiness.isRegistered() && accountBusiness.isActivated()) {
                ActivityNavigator.openDataPackages(activity);
            } else {
                activity.showToastRes(R.string.e666_not_support_function);
            }
        } else if ("listgame".equals(host)) {
            handleListGame(app, activity);
        } else if ("selfcare".equals(host)) {
            handleSelfCare(app, activity, path);
        } else if ("webapp".equals(host)) {
            // The web app host does its own empty and network checks, unlike most hosts that
            // delegate them.
            if (TextUtils.isEmpty(ref)) {
                activity.showToastRes(R.string.e601_error_but_undefined);
                return;
            }
            if (!NetworkUtils.isConnected(app)) {
                activity.showToastRes(R.string.error_internet_disconnect);
                return;
            }
            String title = deepLinkUri.getQueryParameter("title");
            String orientationStrWeb = deepLinkUri.getQueryParameter("orientation");
            String fullscreenStr = deepLinkUri.getQueryParameter("fullscreen");
            String onmediaStr = deepLinkUri.getQueryParameter("onmedia");
            String closeStr = deepLinkUri.getQueryParameter("close");
            String expandStr = deepLinkUri.getQueryParameter("expand");
            ListUtils.openWebApp(app, activity, ref, title,
                    orientationStrWeb, fullscreenStr, onmediaStr,
                    closeStr, expandStr);
        } else if ("thuthachdata".equals(host)) {
            TabHomeUtils.showDataChallenge(activity);
        } else if ("subtabvideo".equals(host)) {
            openSubTabVideo(app, activity, ref);
        } else if ("saving".equals(host)) {
            handleSaving(activity);
        } else if ("back".equals(host)) {
            // The "back" host closes the current screen.
            activity.finish();
        } else {
            // Any host not listed above ends here.
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }
}
