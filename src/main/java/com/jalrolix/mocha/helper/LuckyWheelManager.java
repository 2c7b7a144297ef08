/*
 * Runs a lucky-wheel game against a backend: it spins the wheel, fetches the point balance, asks
 * contacts for help, accepts help and reports a finished mission. A lazily created singleton
 * restores the last mission and balance from preferences. A successful spin stores the returned
 * mission in memory and preferences, and a later doMission with a matching id sends it to the
 * reward endpoint and then clears it. Dialogs show the stored mission and route button presses
 * through handleMissionAction, which chooses sharing, a contact picker or a deep link by mission
 * id.
 */
package com.jalrolix.mocha.helper;

import com.jalrolix.mocha.helper.action.SecurityHelper;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import app.call.AccountManager2;
import app.call.MessageBusiness;
import api.request.BaseApi;
import app.game.http.HttpCallback;
import app.game.http.HttpRequest;
import app.tabvideo.bridge.AppPrefs;
import app.tabvideo.bridge.ShareHelper;
import app.core.base.feature.game.event.TurnEvent;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ListGamesActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.PopupInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.module.keeng.utils.AppPreferences;
import com.jalrolix.mocha.ui.dialog.OptionDialog;
import com.jalrolix.mocha.v5.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request builders (post, get), getAccountManager() and the application field used in the
 * callbacks are not declared here, so they come from BaseApi.
 */
public class LuckyWheelManager extends BaseApi {

    private static final String TAG = LuckyWheelManager.class.getSimpleName();
    /**
     * Fixed table searched by indexOfMissionId; the position of an id in this array is the value
     * that method returns, so reordering the entries changes every index handed out.
     */
    private static final int[] missionIds = {45, 33, 43, 42, 41, 40, 11, 13, 12, 31, 32, 22, 21, 46, 44};
    /**
     * Read once in the constructor, so a later change to the preference has no effect on this
     * singleton.
     */
    private String baseUrl;
    /**
     * Mission awaiting completion, mirrored as JSON under PREF_LUCKEY_WHEEL_LAST_SPIN by
     * saveMission; null means there is no mission, and then doMission and hasDoableMission do
     * nothing.
     */
    private PopupInfo currentMission;
    /**
     * -1 means no spin has produced a mission in this process; spin resets it at the start and
     * sets it only on success. loadLastMission does not restore it, so after a restart
     * spinCurrentMission takes its error branch even when currentMission was reloaded.
     */
    private int pendingMissionId = -1;
    /**
     * Cached point balance, persisted under PREF_LUCKEY_WHEEL_LAST_LOTTPOINT and overwritten only
     * by a non-negative lottpoint from the server.
     */
    private int luckyPoint = 0;
    /**
     * Reassigned from the controller at the start of each request method; the spin and point
     * callbacks later read the decryption token from it.
     */
    private AccountManager2 accountBusiness;
    private Resources resources;
    private static LuckyWheelManager instance;
    private AppPrefs preferences;
    private ApplicationController applicationController;

    /**
     * Linear search over missionIds that returns the first matching position or -1; for example 33
     * gives 1, 44 gives 14 and 99 gives -1.
     */
    public static int indexOfMissionId(int missionId) {
        for (int i = 0; i < missionIds.length; i++) {
            if (missionIds[i] == missionId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reached only through getInstance. resources and preferences must be assigned before
     * loadLastMission runs, because that method reads preferences.
     */
    private LuckyWheelManager(ApplicationController app) {
        super(app);
        this.applicationController = app;
        resources = this.applicationController.getResources();
        preferences = AppPrefs.getInstance();
        // Falls back to the built-in host when the pref_domain_lucky_wheel preference is absent.
        baseUrl = app.getPref().getString("pref_domain_lucky_wheel", "https://api.acme.example");
        loadLastMission();
    }


    /**
     * A missing or empty stored string, or JSON that PopupInfo cannot parse, leaves currentMission
     * null; the balance defaults to 0 when nothing was saved.
     */
    private void loadLastMission() {
        luckyPoint = preferences.get("PREF_LUCKEY_WHEEL_LAST_LOTTPOINT", Integer.class, 0);
        String jsonMission = preferences.get("PREF_LUCKEY_WHEEL_LAST_SPIN", String.class);
        if (TextUtils.isEmpty(jsonMission)) {
            currentMission = null;
        } else {
            try {
                JSONObject obj = new JSONObject(jsonMission);
                currentMission = new PopupInfo(obj);
            } catch (Exception e) {
                currentMission = null;
                Logger.e(TAG, "Exception", e);
            }
        }
    }

    /**
     * Sends the reward-turn request for currentMission, and does nothing when the account is
     * invalid or no mission is stored. The signed string is the JID, "Android", the revision, the
     * mission id, the current language, the token and the timestamp, appended in that order. The
     * same timestamp is sent as a parameter, so the signed text and the parameters agree; changing
     * the append order changes the signed input.
     */
    private void sendDoneMission() {
        accountBusiness = applicationController.getAccountManager();
        if (accountBusiness.isValidAccount()) {
            if (currentMission != null) {
                long timeStamp = TimeHelper.getCurrentTime();
                UserInfo2 currentUser = accountBusiness.getCurrentAccount();
                StringBuilder s = new StringBuilder();
                s.append(currentUser.getJidNumber()).append("Android").append(AppConstants.REVISION).
                        append(currentMission.getId()).append(getAccountManager().getCurrentLanguage()).append(currentUser.getToken()).append(timeStamp);
                String keySecurity = SecurityHelper.sign(applicationController, s.toString(), currentUser.getToken());
                HttpRequest.RequestBuilder builder = post(baseUrl, "/ReengBackendBiz/game/luckywheel/acme/reward-turn");
                builder.addParam("msisdn", currentUser.getJidNumber());
                builder.addParam("clientType", "Android");
                builder.addParam("revision", AppConstants.REVISION);
                builder.addParam("timestamp", String.valueOf(timeStamp));
                builder.addParam("taskId", String.valueOf(currentMission.getId()));
                builder.addParam("security", keySecurity);
                builder.addParam("countryCode", getAccountManager().getRegionCode());
                builder.addParam("languageCode", getAccountManager().getCurrentLanguage());


                // Failures show only a toast. The stored mission is kept, so a later doMission can
                // send it again.
                builder.setCallback(new HttpCallback() {
                    @Override
                    public void onFailure(String message) {
                        super.onFailure(message);
                        ToastHelper.showToast(application, application.getString(R.string.e601_error_but_undefined));
                    }

                    @Override
                    public void onSuccess(String data) throws Exception {
                        try {
                            JSONObject object = new JSONObject(data);
                            String code = object.optString("code");
                            // The value is read and then dropped.
                            object.optString("data");
                            int turn = object.optInt("turn");

                            Logger.e(TAG, "onResponse: logDoneMission" + code);
                            // optString returns an empty string for a missing code, so equals
                            // cannot meet null here; only the exact text "200" counts as success.
                            if (code.equals("200")) {
                                MessageBusiness messageBusiness = applicationController.getMessageBusiness();
                                ThreadModel messageThread = messageBusiness.getOfficialThread();
                                String myNumber = applicationController.getAccountManager().getJidNumber();

                                // Them tin nhắn continue chat
                                if (AppBarStateListener.MissionCategory.isChatMission(currentMission.getId())) {
                                    // The chat text is taken from the mission as it stands when
                                    // the response arrives, not when the request was sent.
                                    String content = currentMission.getContentChat();
                                    // TIME_MISSION is stamped by spin on each successful spin;
                                    // when it is absent, the current time is used, so isToday is
                                    // true.
                                    boolean isToday = TimeHelper.isToday(AppPreferences.getInstance(applicationController)
                                            .getLong("TIME_MISSION", System.currentTimeMillis()));
                                    if (isToday) {
                                        content = currentMission.getContentChat();
                                    }

                                    // Posts a deep-link message into the official thread from its
                                    // owner to this user, with the lucky_wheel_continue label and
                                    // the deep_link_lucky_wheel target.
                                    ChatMessage continueChatMessage = messageBusiness.createDeepLinkMessage(messageThread.getId(), messageThread.getOwnerNumber(), myNumber,
                                            content, resources.getString(R.string.lucky_wheel_continue), resources.getString(R.string.deep_link_lucky_wheel), "", "");
                                    messageBusiness.handleNewMessage(applicationController, messageThread, continueChatMessage, 2);
                                }


                                // Clears both memory and preferences, so hasDoableMission turns
                                // false and further doMission calls are ignored until the next
                                // spin. pendingMissionId stays set, but spinCurrentMission still
                                // takes its error branch because currentMission is now null.
                                saveMission(null, null);
                                // A missing turn reads as 0 through optInt, so no TurnEvent is
                                // posted; a positive value, for example 2, posts TurnEvent(2).
                                if (turn > 0) {
                                    EventBus.getDefault().post(new TurnEvent(turn));
                                }
                            } else {
                                ToastHelper.showToast(application, application.getString(R.string.e601_error_but_undefined));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastHelper.showToast(application, application.getString(R.string.e601_error_but_undefined));
                        }

                    }
                });
                builder.build();
            }
        }
    }

    public int getLuckyPoint() {
        return luckyPoint;
    }

    /**
     * True only when a mission is stored and MissionCategory classifies its id as a chat mission.
     */
    public boolean hasDoableMission() {
        if (currentMission != null) {
            return AppBarStateListener.MissionCategory.isChatMission(currentMission.getId());
        }

        return false;
    }

    /**
     * Returns without showing anything when the activity is null or finishing; the close button's
     * listener has an empty body.
     */
    public void showOutOfTurnDialog(final BaseSlidingFragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        OptionDialog dialog = new OptionDialog(activity);
        dialog.setImageResource(R.drawable.ic_lw_out_of_turn);
        dialog.setMessage(resources.getString(R.string.lucky_wheel_not_spin));
        dialog.setPositiveButton(resources.getString(R.string.lucky_wheel_close), new OptionDialog.ButtonListener() {
            @Override
            public void onClick() {

            }
        });
        dialog.show();
    }

    /**
     * Acts only when type equals the stored mission's id; for example, with mission 11 stored,
     * doMission(12) is ignored without logging anything.
     */
    public void doMission(int type) {
        if (currentMission != null && currentMission.getId() == type) {
            applicationController.writeAppLog("----LUCKYWHEEL----doMission : " + type);
            sendDoneMission();
            applicationController.logSelectContent(R.string.ga_category_lucky_wheel, R.string.ga_action_interaction, R.string.ga_label_lucky_wheel_do_mission);
        }
    }

    /**
     * Synchronized lazy creation; the app argument is used only on the first call, and later calls
     * return the existing instance whatever they pass.
     */
    public static synchronized LuckyWheelManager getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new LuckyWheelManager(app);
        }
        return instance;
    }

    /**
     * Needs both a spin that succeeded in this process and a stored mission; otherwise it shows
     * the request_send_error message.
     */
    public void spinCurrentMission(BaseSlidingFragmentActivity activity) {
        if (pendingMissionId != -1 && currentMission != null) {
            showMissionDialog(activity,
                    currentMission.getIcon(),
                    currentMission.getTitle(),
                    currentMission.getDescription(),
                    currentMission.getBtnGuide(),
                    currentMission.getBtnAction(),
                    currentMission.getGuideDesc(),
                    currentMission.getId());
        } else {
            showMessageDialog(activity, resources.getString(R.string.request_send_error));
        }
    }

    public void openGameList(BaseSlidingFragmentActivity activity) {
        Intent intent = new Intent(activity, ListGamesActivity.class);
        // Always 0; no particular game is preselected in the list.
        int gameId = 0;
        intent.putExtra("id_game", gameId);
        activity.startIntent(intent, true);
    }

    /**
     * Expects a stored mission: the message, the button label and the logged id all come from
     * currentMission.
     */
    public void showExistingMissionPopup(final BaseSlidingFragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        final OptionDialog dialog = new OptionDialog(activity);
        dialog.setImageUrl(null);
        dialog.setTitleText(resources.getString(R.string.lucky_wheel_title_mission));
        dialog.setMessage(currentMission.getContentAlert());
        dialog.setPositiveButton(currentMission.getBtnAction(), new OptionDialog.ButtonListener() {
            @Override
            public void onClick() {
                // Reads currentMission when the button is pressed, not when the dialog was built,
                // so a mission replaced in between is the one that is acted on.
                handleMissionAction(activity, currentMission.getId());
            }
        });

        dialog.show();
        applicationController.writeAppLog("----LUCKYWHEEL---- showPopupExistMission: " + currentMission.getId());
    }

    /**
     * Passing null for both arguments clears the mission; jsonMission is the text loadLastMission
     * parses back after a restart.
     */
    private void saveMission(PopupInfo item, String jsonMission) {
        applicationController.writeAppLog("----LUCKYWHEEL---- insertMission: " + jsonMission);
        currentMission = item;
        preferences.put("PREF_LUCKEY_WHEEL_LAST_SPIN", jsonMission);
    }

    /**
     * The texts are passed in as values, but the close listener reads currentMission at the moment
     * the dialog closes.
     */
    private void showMissionDialog(final BaseSlidingFragmentActivity activity,
                                   final String icon,
                                   final String title,
                                   final String description,
                                   final String btnGuide,
                                   final String btnAction,
                                   final String guideDesc, final int missionId) {

        if (activity == null || activity.isFinishing()) {
            return;
        }

        OptionDialog dialog = new OptionDialog(activity);
        dialog.setImageUrl(icon);
        dialog.setTitleText(title);
        dialog.setMessage(description);

        // The guide button is added only for chat missions, and it opens a second dialog that
        // carries the guide text.
        if (AppBarStateListener.MissionCategory.isChatMission(missionId)) {
            dialog.setNeutralButton(btnGuide, new OptionDialog.NeutralListener() {
                @Override
                public void onClick() {
                    showMissionConfirm(activity, guideDesc, btnAction, missionId, icon, title);
                }
            });
        }

        dialog.setPositiveButton(btnAction, new OptionDialog.ButtonListener() {
            @Override
            public void onClick() {
                Logger.d(TAG, "onPositive  - missionId: " + missionId);
                // Pressing the action button does something only for ids that MissionCategory
                // marks as clickable; for other ids the press only logs.
                if (AppBarStateListener.MissionCategory.isClickableMission(missionId)) {
                    handleMissionAction(activity, missionId);
                }
            }
        });

        // For these missions, closing the dialog posts a deep-link message to the official thread
        // built from the mission's close-popup texts.
        if (AppBarStateListener.MissionCategory.isCloseMessageMission(missionId)) {
            dialog.setCloseListener(new OptionDialog.CloseListener() {
                @Override
                public void onClose() {
                    MessageBusiness messageBusiness = applicationController.getMessageBusiness();
                    ThreadModel messageThread = messageBusiness.getOfficialThread();
                    String myNumber = applicationController.getAccountManager().getJidNumber();
                    ChatMessage continueChatMessage = messageBusiness.createDeepLinkMessage(messageThread.getId(), messageThread.getOwnerNumber(), myNumber,
                            currentMission.getDescriptionClosePopup(), currentMission.getBtnActionClosePopup(), currentMission.getDeepLink(), "", "");
                    messageBusiness.handleNewMessage(applicationController, messageThread, continueChatMessage, 2);
                }
            });
        }

        dialog.show();
    }

    /**
     * Second-step dialog opened from the guide button; unlike showMissionDialog, its button runs
     * handleMissionAction without checking isClickableMission.
     */
    public void showMissionConfirm(final BaseSlidingFragmentActivity activity, String guideDesc,
                                   final String btnAction, final int missionId, String icon, String title) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        OptionDialog dialog = new OptionDialog(activity);
        dialog.setMessage(guideDesc);
        dialog.setImageUrl(icon);
        dialog.setTitleText(title);
        dialog.setPositiveButton(btnAction, new OptionDialog.ButtonListener() {
            @Override
            public void onClick() {
                Logger.d(TAG, "missionId: " + missionId);
                handleMissionAction(activity, missionId);
            }
        });
        dialog.show();
    }

    /**
     * Generic single-button dialog; the button's listener has an empty body, and nothing is shown
     * for a null or finishing activity.
     */
    public void showMessageDialog(final BaseSlidingFragmentActivity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        OptionDialog dialog = new OptionDialog(activity);
        dialog.setMessage(message);
        dialog.setPositiveButton(resources.getString(R.string.lucky_wheel_close), new OptionDialog.ButtonListener() {
            @Override
            public void onClick() {

            }
        });
        dialog.show();
    }

    /**
     * Maps a mission id to one UI action and reads its share data from currentMission. Every id in
     * missionIds has a case here; any other id does nothing.
     */
    private void handleMissionAction(final BaseSlidingFragmentActivity activity, int missionId) {
        switch (missionId) {
            case 33:
            case 32:
            case 31:
            case 42:
            case 40:
            case 41:
            case 43:
            case 44:
            case 45:
            case 46:
                // Sharing a link takes precedence over sharing an image; when both fields are
                // empty, nothing happens.
                String gaCategory = currentMission.getServiceCode();
                if (!TextUtils.isEmpty(currentMission.getLinkShareFb())) {
                    ShareHelper.shareLinkWithType(activity, currentMission.getLinkShareFb(), gaCategory, missionId);
                } else if (!TextUtils.isEmpty(currentMission.getImageShareFb())) {
                    ShareHelper.shareImageFromUrl(activity, currentMission.getImageShareFb(), gaCategory, missionId);
                }
                break;
            // Ids 13 and 12 open the same contact deep link.
            case 13:
                DeepLinkHandler.getInstance().handleDeepLink(activity, "acme://contact");
                break;
            case 21:
                // gaCategory is declared in the first case group, so later cases in the same
                // switch reuse the variable but must assign it before use.
                gaCategory = currentMission.getServiceCode();
                // Mission 21 shares only an image; a link on this mission is ignored.
                if (!TextUtils.isEmpty(currentMission.getImageShareFb())) {
                    ShareHelper.shareImageFromUrl(activity, currentMission.getImageShareFb(), gaCategory, missionId);
                }
                break;
            case 22:
                gaCategory = currentMission.getServiceCode();
                if (!TextUtils.isEmpty(currentMission.getLinkShareFb())) {
                    ShareHelper.shareLinkWithType(activity, currentMission.getLinkShareFb(), gaCategory, missionId);
                } else if (!TextUtils.isEmpty(currentMission.getImageShareFb())) {
                    ShareHelper.shareImageFromUrl(activity, currentMission.getImageShareFb(), gaCategory, missionId);
                }
                break;
            case 11:
                // Opens the contact chooser with the request value 25.
                ActivityNavigator.openChooseContact(activity, 25);
                break;
            case 12:
                DeepLinkHandler.getInstance().handleDeepLink(activity, "acme://contact");
                break;
            default:
                break;
        }
    }

    /**
     * Sends a spin request and reports the result through callback. pendingMissionId is reset
     * first, so a failed or rejected spin leaves it at -1. The invalid-account path and onFailure
     * call the callback without a null check, while onCompleted checks for null.
     */
    public void spin(final SpinCallback callback) {
        pendingMissionId = -1;
        accountBusiness = applicationController.getAccountManager();
        if (!accountBusiness.isValidAccount()) {
            callback.onError(-1, null);
            return;
        }

        long timeStamp = TimeHelper.getCurrentTime();
        UserInfo2 currentUser = accountBusiness.getCurrentAccount();
        // Spin uses the device language, both in the signature and in the languageCode parameter,
        // while the other requests send the current app language.
        String languageCode = accountBusiness.getDeviceLanguage();
        String msisdn = currentUser.getJidNumber();
        String revision = AppConstants.REVISION;
        String linhTinh = currentUser.getName();
        final String token = currentUser.getToken();

        StringBuilder securityData = new StringBuilder();
        // Signed order: msisdn, "Android", revision, device language, linhTinh (the user's name),
        // token, timestamp; the name is also sent separately as the name parameter.
        securityData.append(msisdn).append("Android")
                .append(revision).append(languageCode).append(linhTinh)
                .append(token).append(timeStamp);

        String security = SecurityHelper.sign(applicationController, securityData.toString(), currentUser.getToken());

        HttpRequest.RequestBuilder builder = post(baseUrl, "/ReengBackendBiz/game/luckywheel/acme/spin");
        builder.addParam("msisdn", currentUser.getJidNumber());
        builder.addParam("clientType", "Android");
        builder.addParam("revision", AppConstants.REVISION);
        builder.addParam("languageCode", languageCode);
        builder.addParam("countryCode", getAccountManager().getRegionCode());
        builder.addParam("name", currentUser.getName());
        builder.addParam("timestamp", String.valueOf(timeStamp));
        builder.addParam("security", security);

        builder.setCallback(new HttpCallback() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                callback.onError(-1, null);
            }

            @Override
            public void onSuccess(String data) throws Exception {
                Logger.d(TAG, "response: " + data);
                // The body is decrypted with the account token before parsing; if the result is
                // not JSON, the exception is caught below and reported as onError(-1, null).
                String responseDecrypt = SecurityHelper.decrypt(data, accountBusiness.getToken());
                Logger.d(TAG, "responseDecrypt: " + responseDecrypt);
                try {
                    JSONObject object = new JSONObject(responseDecrypt);
                    int code = object.optInt("code", -1);

                    // A 200 with a data object succeeds, and a 200 without one is onError(-1,
                    // null). A 201 means no turns left, and a 410 passes the server's desc. For
                    // example, {"code":410,"desc":"x"} yields onError(410, "x"); any other code
                    // yields onError(code, null).
                    if (code == 200) {
                        int newPoint = object.optInt("lottpoint", -1);
                        int newTurn = object.optInt("turn", 0);
                        JSONObject dataObject = object.optJSONObject("data");
                        if (dataObject != null) {
                            PopupInfo item = new PopupInfo(dataObject);
                            pendingMissionId = item.getId();
                            application.writeAppLog("----LUCKYWHEEL---- request wheel spin: " + pendingMissionId);
                            // This stamp is what sendDoneMission later checks with isToday.
                            AppPreferences.getInstance(applicationController).setLong("TIME_MISSION", System.currentTimeMillis());
                            // The new mission replaces any earlier unfinished one, both in memory
                            // and in preferences.
                            saveMission(item, dataObject.toString());
                            // A missing or negative lottpoint keeps the old balance, and
                            // onSpinResult still receives the cached luckyPoint.
                            if (newPoint >= 0) {
                                luckyPoint = newPoint;
                                preferences.put("PREF_LUCKEY_WHEEL_LAST_LOTTPOINT", luckyPoint);
                            }
                            callback.onSpinResult(item, luckyPoint, newTurn);
                        } else {
                            callback.onError(-1, null);
                        }
                    } else if (code == 201) {
                        callback.onNoTurn();
                    } else if (code == 410) {
                        callback.onError(code, object.optString("desc"));
                    } else {
                        callback.onError(code, null);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Exception", e);
                    callback.onError(-1, null);
                }
            }
        });
        builder.build();
        // Logged for every call that passes the account check, before any response arrives.
        applicationController.logSelectContent(R.string.ga_category_lucky_wheel, R.string.ga_action_interaction, R.string.ga_label_lucky_wheel_spin);
    }

    public void requestLuckyPoint(final PointsCallback callback) {
        // Cancels requests carrying the ValueBudget tag, the same tag this method sets below, so
        // repeated calls drop the earlier pending lookup.
        HttpRequest.cancelByTag("ValueBudget");
        accountBusiness = applicationController.getAccountManager();
        if (!accountBusiness.isValidAccount()) {
            if (callback != null) {
                callback.onError(-1, null);
            }
            return;
        }
        long timeStamp = TimeHelper.getCurrentTime();
        String msisdn = applicationController.getAccountManager().getJidNumber();
        String revision = AppConstants.REVISION;
        final String token = applicationController.getAccountManager().getToken();

        StringBuilder securityData = new StringBuilder();
        // Unlike the other signed strings, this one has no language or mission part: msisdn,
        // "Android", revision, token, timestamp.
        securityData.append(msisdn).append("Android").append(revision).append(token).append(timeStamp);
        String security = SecurityHelper.sign(applicationController, securityData.toString(), applicationController.getAccountManager().getToken());

        HttpRequest.RequestBuilder builder = get(baseUrl, "/ReengBackendBiz/game/luckywheel/acme/getMochalott");
        builder.addParam("msisdn", applicationController.getAccountManager().getJidNumber());
        builder.addParam("clientType", "Android");
        builder.addParam("revision", AppConstants.REVISION);
        builder.addParam("timestamp", String.valueOf(timeStamp));
        builder.addParam("security", security);
        builder.addParam("countryCode", getAccountManager().getRegionCode());
        builder.addParam("languageCode", getAccountManager().getCurrentLanguage());

        builder.setTag("ValueBudget");
        builder.setCallback(new HttpCallback() {
            @Override
            public void onFailure(String message) {
                Logger.e(TAG, "VolleyError " + message);
                if (callback != null) {
                    callback.onError(-1, null);
                }
            }

            @Override
            public void onSuccess(String data) throws Exception {
                Logger.d(TAG, "response: " + data);
                // The body is decrypted with the token as in spin, but no code field is checked;
                // only the lottpoint value decides success.
                String responseDecrypt = SecurityHelper.decrypt(data, accountBusiness.getToken());
                Logger.d(TAG, "responseDecrypt: " + responseDecrypt);
                try {
                    JSONObject object = new JSONObject(responseDecrypt);
                    int newPoint = object.optInt("lottpoint", -1);
                    int newTurn = object.optInt("turn", 0);
                    // With a null callback, the response is parsed but neither the cached balance
                    // nor the preference is updated.
                    if (callback != null) {
                        if (newPoint >= 0) {
                            luckyPoint = newPoint;
                            preferences.put("PREF_LUCKEY_WHEEL_LAST_LOTTPOINT", luckyPoint);
                            callback.onPointsReceived(luckyPoint, newTurn);
                        } else {
                            // A missing or negative lottpoint is reported with error code 0 and
                            // the server's desc, which keeps it apart from the -1 used for
                            // transport and parse failures.
                            callback.onError(0, object.optString("desc"));
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Exception", e);
                    if (callback != null) {
                        callback.onError(-1, null);
                    }
                }
            }
        });
        builder.build();
    }

    /**
     * Asks the given numbers for help; callback must not be null, since every path calls it
     * directly.
     */
    public void askHelp(ArrayList<String> listNumbers, final HelpCallback callback)
    {
        accountBusiness = applicationController.getAccountManager();
        if (!accountBusiness.isValidAccount()) {
            callback.onHelpError(-1);
            return;
        }

        long timeStamp = TimeHelper.getCurrentTime();
        UserInfo2 currentUser = accountBusiness.getCurrentAccount();

        // Duplicates are dropped, and the JSON array follows HashSet iteration order, not list
        // order; for example, ["a","b","a"] yields a two-element array.
        HashSet<String> hashSetNumbers = new HashSet<>(listNumbers);
        JSONArray jsonArray = new JSONArray();

        for (String number : hashSetNumbers)
            jsonArray.put(number);
        // The same JSON string is both signed and sent as otherMsisdns, so the two stay identical.
        final String otherNumbers = jsonArray.toString();

        String msisdn = currentUser.getJidNumber();
        String revision = AppConstants.REVISION;
        final String token = currentUser.getToken();

        StringBuilder securityData = new StringBuilder();
        securityData.append(msisdn).append("Android")
                .append(revision).append(otherNumbers)
                .append(token).append(timeStamp);

        String security = SecurityHelper.sign(applicationController, securityData.toString(), currentUser.getToken());

        HttpRequest.RequestBuilder builder = post(baseUrl, "/ReengBackendBiz/game/luckywheel/turn/askingHelp/v4");
        builder.addParam("msisdn", currentUser.getJidNumber());
        builder.addParam("clientType", "Android");
        builder.addParam("revision", AppConstants.REVISION);
        builder.addParam("otherMsisdns", otherNumbers);
        builder.addParam("timestamp", String.valueOf(timeStamp));
        builder.addParam("security", security);
        builder.addParam("countryCode", getAccountManager().getRegionCode());
        builder.addParam("languageCode", getAccountManager().getCurrentLanguage());


        builder.setCallback(new HttpCallback() {
            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                callback.onHelpError(-1);
            }

            @Override
            public void onSuccess(String data) throws Exception {
                Logger.d(TAG, "response: " + data);
                // This response is parsed as plain JSON and is not decrypted.
                try {
                    JSONObject object = new JSONObject(data);
                    int code = object.optInt("code", -1);
                    // Only code 200 reaches onSuccess, with the server's desc, which is an empty
                    // string when the field is absent.
                    if (code == 200) {
                        String desc = object.optString("desc");
                        callback.onSuccess(desc);
                    } else {
                        callback.onHelpError(code);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Exception", e);
                    callback.onHelpError(-1);
                }
            }
        });
        builder.build();
    }

    /**
     * Reports errors only as toasts on the activity; callback.onSuccess runs only on code 200, and
     * on every other path the callback is not called.
     */
    public void acceptHelp(final BaseSlidingFragmentActivity activity, String otherNumber, final AcceptCallback callback) {
        accountBusiness = applicationController.getAccountManager();
        if (!accountBusiness.isValidAccount()) {
            activity.showToastRes(R.string.e601_error_but_undefined);
            return;
        }

        long timeStamp = TimeHelper.getCurrentTime();
        UserInfo2 currentUser = accountBusiness.getCurrentAccount();
        String msisdn = currentUser.getJidNumber();
        String revision = AppConstants.REVISION;
        final String token = currentUser.getToken();

        StringBuilder securityData = new StringBuilder();
        // Signed order: msisdn, "Android", revision, the helper's number, token, timestamp.
        securityData.append(msisdn).append("Android").append(revision).append(otherNumber).append(token).append(timeStamp);

        String security = SecurityHelper.sign(applicationController, securityData.toString(), currentUser.getToken());

        // The loading dialog is shown only after the account check and is dismissed in both
        // onFailure and onSuccess, before the response is parsed.
        activity.showLoadingWithRes(null, R.string.waiting);

        HttpRequest.RequestBuilder builder = post(baseUrl, "/ReengBackendBiz/game/luckywheel/turn/acceptHelp/v4");
        builder.addParam("msisdn", currentUser.getJidNumber());
        builder.addParam("clientType", "Android");
        builder.addParam("revision", AppConstants.REVISION);
        builder.addParam("otherMsisdn", otherNumber);
        builder.addParam("timestamp", String.valueOf(timeStamp));
        builder.addParam("security", security);
        builder.addParam("countryCode", getAccountManager().getRegionCode());
        builder.addParam("languageCode", getAccountManager().getCurrentLanguage());

        builder.setCallback(new HttpCallback() {
            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                activity.dismissLoadingDialog();
                activity.showToastRes(R.string.e601_error_but_undefined);
            }

            @Override
            public void onSuccess(String data) throws Exception {
                Logger.d(TAG, "response: " + data);
                activity.dismissLoadingDialog();
                try {
                    JSONObject object = new JSONObject(data);
                    int code = object.optInt("code", -1);

                    if (code == 200) {
                        activity.showToastRes(R.string.request_success);
                        callback.onSuccess();
                    } else {
                        activity.showToastRes(R.string.e601_error_but_undefined);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Exception", e);
                    activity.showToastRes(R.string.e601_error_but_undefined);
                }
            }
        });
        builder.build();
        // Logged on each call that passes the account check, whatever the server later answers.
        applicationController.logSelectContent(R.string.ga_category_lucky_wheel, R.string.ga_action_interaction, R.string.ga_label_lucky_wheel_help);
    }

    /**
     * errorCode is -1 for an invalid account, a transport failure or a parse failure, and 0 when
     * the server sent no usable lottpoint.
     */
    public interface PointsCallback {
        void onPointsReceived(int points, int turn);

        void onError(int errorCode, String message);
    }

    /**
     * remainingPoints is the cached balance after any update, and errorCode is either -1 or the
     * server's own code.
     */
    public interface SpinCallback {
        public void onSpinResult(PopupInfo item, int remainingPoints, int remainingTurns);

        public void onError(int errorCode, String message);

        void onNoTurn();

        void onComplete();
    }

    /**
     * onHelpError receives -1 for an invalid account, a transport failure or a parse failure, and
     * otherwise the server's non-200 code.
     */
    public interface HelpCallback {
        public void onSuccess(String message);

        public void onHelpError(int errorCode);
    }

    /**
     * Has only a success hook; acceptHelp reports its failures through toasts instead.
     */
    public interface AcceptCallback {
        public void onSuccess();
    }
}
