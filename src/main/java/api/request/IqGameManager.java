/*
 * Sends the signed requests of a quiz game to a game server and hands the decrypted replies to the
 * screen that asked for them. Each method reads the account's msisdn and token and takes a
 * millisecond timestamp. It builds a signature over its own values in a fixed order, sends those
 * values as params through HttpRequest, and fires the call at once with build(). Replies are
 * decrypted with the token and passed to a handler on the given activity or fragment, but only
 * when that object is of the expected class. The waiting-room poll posts player counts on EventBus
 * instead, and the shared instance re-reads the server domain each time it is fetched.
 */
package api.request;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.game.http.HttpCallback;
import app.game.http.HttpRequest;
import app.game.http.HttpRequest.RequestBuilder;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ViettelIQActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.fragment.viettelIQ.QuestionViettelIQFragment;
import com.jalrolix.mocha.fragment.viettelIQ.WinViettelIQFragment;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.helper.GameEventManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class IqGameManager extends BaseApi {

    /**
     * Created lazily by getInstance(); the public constructor can still make separate instances,
     * each reading its own domain.
     */
    private static IqGameManager instance;

    /**
     * Base URL of the game server, read from the server config key domain.game.iq; every request
     * in this class is built against it.
     */
    private String domain;

    public IqGameManager() {
        super(ApplicationController.getInstance());
        domain = ApplicationController.getInstance().getServerConfig().getConfig("domain.game.iq");
    }

    /**
     * Creates the instance on first use and refreshes domain on every call, so a changed server
     * config reaches the next request made through this method.
     */
    public static IqGameManager getInstance() {
        if (instance == null) instance = new IqGameManager();
        instance.domain = ApplicationController.getInstance().getServerConfig().getConfig("domain.game.iq");
        return instance;
    }


    /**
     * Joins a game and passes the decrypted game info to the game activity. firstTime comes from
     * the account manager for this game id and enters the signed string as text, so game "7" on a
     * first visit gives "...7trueAndroid..." there.
     */
    public void subscribeGame(Activity activity, String gameId) {
        ApplicationController.getInstance().writeAppLog("Sub game: " + gameId);
        // One millisecond value serves as the timestamp param, as the last item of the signed
        // string, and as the start of the elapsed time logged by the callback.
        final long startTime = System.currentTimeMillis();
        String timestamp = String.valueOf(startTime);
        boolean firstTime = ApplicationController.getInstance().getAccountManager().isFirstTime(gameId);
        // The signed string joins msisdn, gameId, firstTime, client type, revision, token and
        // timestamp in this order, and the token is also passed as the signing argument; a param
        // changed below without changing this string makes the two disagree.
        String sign = SecurityHelper.sign(application, getAccountManager().getMsisdn() + gameId + firstTime + "Android" + AppConstants.REVISION + getAccountManager().getToken() + timestamp, getAccountManager().getToken());

        // post() and get() are inherited and take the domain and path separately; the params added
        // next become form fields for POST.
        RequestBuilder builder = post(domain, "/ReengBackendBiz/game/vtiq/sub/v1");
        builder.addParam("msisdn", getAccountManager().getMsisdn());
        builder.addParam("clientType", "Android");
        builder.addParam("gameId", gameId);
        builder.addParam("firstTime", String.valueOf(firstTime));
        builder.addParam("revision", AppConstants.REVISION);
        builder.addParam("timestamp", timestamp);
        builder.addParam("security", sign);
        builder.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String data) throws Exception {
                ApplicationController.getInstance().writeAppLog("Sub game onSuccess: " + (System.currentTimeMillis() - startTime));
                String decrypt = SecurityHelper.decrypt(data, getAccountManager().getToken());
                // Any other activity type is ignored, so the reply is dropped without notice.
                if (activity instanceof ViettelIQActivity) {
                    ((ViettelIQActivity) activity).handleGameInfo(decrypt);
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                // Error toast and finish() run only for the game activity, which is closed so the
                // player does not wait on a game that was never joined.
                if (activity instanceof ViettelIQActivity) {
                    ((ViettelIQActivity) activity).showToastRes(R.string.e601_error_but_undefined);
                    activity.finish();
                }
            }
        });
        builder.build();
    }

    /**
     * Polls the waiting room of a game for its player and viewer counts and publishes them as a
     * GameEvent; no onFailure override exists, so errors fall to the empty default.
     */
    public void getSubWaiting(final String gameId) {
        // Disposes any earlier poll still tracked under this tag, so a stale reply cannot post
        // counts after a newer poll starts; setTag below registers this call under the same key.
        HttpRequest.cancelByTag("/ReengBackendBiz/game/vtiq/getSub");
        ApplicationController.getInstance().writeAppLog("getSubWaiting: " + gameId);
        final long startTime = System.currentTimeMillis();
        String timestamp = String.valueOf(startTime);
        // The literal "getSub" is both signed here and sent as the apidef param.
        String sign = SecurityHelper.sign(application, getAccountManager().getMsisdn() + gameId + "getSub" + "Android" + AppConstants.REVISION + getAccountManager().getToken() + timestamp, getAccountManager().getToken());
        RequestBuilder builder = get(domain, "/ReengBackendBiz/game/vtiq/getSub");
        builder.addParam("msisdn", getAccountManager().getMsisdn());
        builder.addParam("clientType", "Android");
        builder.addParam("revision", AppConstants.REVISION);
        builder.addParam("gameId", gameId);
        builder.addParam("apidef", "getSub");
        builder.addParam("timestamp", timestamp);
        builder.addParam("security", sign);

        builder.setTag("/ReengBackendBiz/game/vtiq/getSub");
        builder.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String data) throws Exception {
                ApplicationController.getInstance().writeAppLog("getSubWaiting onSuccess: " + (System.currentTimeMillis() - startTime));
                String decrypt = SecurityHelper.decrypt(data, getAccountManager().getToken());
                // An empty reply is skipped rather than parsed, since new JSONObject("") would
                // throw; any parse error thrown in onSuccess is routed to onFailure by
                // HttpRequest.
                if (!TextUtils.isEmpty(decrypt)) {
                    JSONObject jsonObject = new JSONObject(decrypt);
                    // Only code 200 posts an event; a missing numPlayer or numViewer reads as 0
                    // through optLong.
                    if (jsonObject.optInt("code") == 200) {
                        long numberPlayerLong = jsonObject.optLong("numPlayer");
                        long numberViewerLong = jsonObject.optLong("numViewer");
                        // Carries gameId with both counts, so subscribers can tell games apart.
                        GameEventManager.GameEvent gameEvent = new GameEventManager.GameEvent(gameId, numberPlayerLong, numberViewerLong);
                        EventBus.getDefault().post(gameEvent);
                    }
                }
            }
        });
        builder.build();
    }

    /**
     * Fetches answer statistics for one question and hands the decrypted text to the question
     * fragment; questInx is signed as decimal text right after questId, so questId "q1" with index
     * 3 gives "...q13Android...". Errors are not handled here.
     */
    public void getStat(String gameId, String matchId, String questId, int questInx, final Fragment fragment) {
        ApplicationController.getInstance().writeAppLog("getStat: " + gameId + " questId: " + questId);
        final long startTime = System.currentTimeMillis();
        String timestamp = String.valueOf(startTime);
        String sign = SecurityHelper.sign(application, getAccountManager().getMsisdn() + gameId + matchId + questId + questInx + "Android" + AppConstants.REVISION + getAccountManager().getToken() + timestamp, getAccountManager().getToken());
        RequestBuilder builder = post(domain, "/ReengBackendBiz/game/vtiq/getStat/v1");
        builder.addParam("msisdn", getAccountManager().getMsisdn());
        builder.addParam("clientType", "Android");
        builder.addParam("revision", AppConstants.REVISION);
        builder.addParam("gameId", gameId);
        builder.addParam("matchId", matchId);
        builder.addParam("questId", questId);
        builder.addParam("questInx", String.valueOf(questInx));
        builder.addParam("timestamp", timestamp);
        builder.addParam("security", sign);
        builder.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String data) throws Exception {
                ApplicationController.getInstance().writeAppLog("getStat onSuccess: " + (System.currentTimeMillis() - startTime));
                String decrypt = SecurityHelper.decrypt(data, getAccountManager().getToken());
                if (fragment instanceof QuestionViettelIQFragment) {
                    ((QuestionViettelIQFragment) fragment).handleStat(decrypt);
                }
            }
        });
        builder.build();
    }

    /**
     * Fetches the end-of-match report for the win fragment, which is called on success with the
     * decrypted text and on failure with an empty string.
     */
    public void getReport(String gameId, String matchId, final Fragment fragment) {
        ApplicationController.getInstance().writeAppLog("getReport: " + gameId);
        final long startTime = System.currentTimeMillis();
        String timestamp = String.valueOf(startTime);
        String sign = SecurityHelper.sign(application, getAccountManager().getMsisdn() + gameId + matchId + "Android" + AppConstants.REVISION + getAccountManager().getToken() + timestamp, getAccountManager().getToken());
        RequestBuilder builder = post(domain, "/ReengBackendBiz/game/vtiq/getReport");
        builder.addParam("msisdn", getAccountManager().getMsisdn());
        builder.addParam("clientType", "Android");
        builder.addParam("revision", AppConstants.REVISION);
        builder.addParam("gameId", gameId);
        builder.addParam("matchId", matchId);
        builder.addParam("timestamp", timestamp);
        builder.addParam("security", sign);
        builder.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String data) throws Exception {
                ApplicationController.getInstance().writeAppLog("getReport onSuccess: " + (System.currentTimeMillis() - startTime));
                String decrypt = SecurityHelper.decrypt(data, getAccountManager().getToken());

                if (fragment instanceof WinViettelIQFragment) {
                    ((WinViettelIQFragment) fragment).handleReport(decrypt);
                }
                String message = "onSuccess: " + data;
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                if (fragment instanceof WinViettelIQFragment) {
                    ((WinViettelIQFragment) fragment).handleReport("");
                }
            }
        });
        builder.build();
    }

    /**
     * Submits the chosen answer and passes the decrypted result to the question fragment.
     * preSelected and selected are signed after questInx, while questContent and selectedContent
     * are sent but left out of the signed string.
     */
    public void answer(String gameId, String matchId, String questId, int questInx, String questContent, String selectedContent, String preSelected, String selected, final Fragment fragment) {
        ApplicationController.getInstance().writeAppLog("answer: " + gameId + " questId: " + questId);
        final long startTime = System.currentTimeMillis();
        String timestamp = String.valueOf(startTime);
        String sign = SecurityHelper.sign(application, getAccountManager().getMsisdn() + gameId + matchId + questId + questInx + preSelected + selected + "Android" + AppConstants.REVISION + getAccountManager().getToken() + timestamp, getAccountManager().getToken());
        RequestBuilder builder = post(domain, "/ReengBackendBiz/game/vtiq/answer/v1");
        builder.addParam("msisdn", getAccountManager().getMsisdn());
        builder.addParam("clientType", "Android");
        builder.addParam("revision", AppConstants.REVISION);
        builder.addParam("gameId", gameId);
        builder.addParam("matchId", matchId);
        builder.addParam("questId", questId);
        builder.addParam("questInx", String.valueOf(questInx));
        builder.addParam("questContent", questContent);
        builder.addParam("preSelected", preSelected);
        builder.addParam("selected", selected);
        builder.addParam("selectedContent", selectedContent);
        builder.addParam("timestamp", timestamp);
        builder.addParam("security", sign);
        builder.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String data) throws Exception {
                ApplicationController.getInstance().writeAppLog("answer onSuccess: " + (System.currentTimeMillis() - startTime));
                String decrypt = SecurityHelper.decrypt(data, getAccountManager().getToken());
                if (fragment instanceof QuestionViettelIQFragment) {
                    ((QuestionViettelIQFragment) fragment).handleAnswer(decrypt);
                }
            }
        });
        builder.build();
    }

    /**
     * Spends hearts on a question and passes the decrypted reply to the question fragment; hearts
     * is signed as decimal text after questInx, so 2 hearts on index 3 give "...32Android...".
     */
    public void useHeart(String gameId, String matchId, String questId, int questInx, final int hearts, final Fragment
            fragment) {
        ApplicationController.getInstance().writeAppLog("useHeart: " + gameId + " questId: " + questId);
        final long startTime = System.currentTimeMillis();
        String timestamp = String.valueOf(startTime);
        // The api name is used three times: as the last path segment, in the signed string right
        // after matchId, and as the api param, so changing this one value keeps all three in step.
        final String api = "breakHeart";
        String sign = SecurityHelper.sign(application, getAccountManager().getMsisdn() + gameId + matchId + api + questId + questInx + hearts + "Android" + AppConstants.REVISION + getAccountManager().getToken() + timestamp, getAccountManager().getToken());
        RequestBuilder builder = post(domain, "/ReengBackendBiz/game/vtiq/" + api);
        builder.addParam("msisdn", getAccountManager().getMsisdn());
        builder.addParam("clientType", "Android");
        builder.addParam("revision", AppConstants.REVISION);
        builder.addParam("gameId", gameId);
        builder.addParam("matchId", matchId);
        builder.addParam("questId", questId);
        builder.addParam("questInx", String.valueOf(questInx));
        builder.addParam("api", api);
        builder.addParam("hearts", String.valueOf(hearts));
        builder.addParam("timestamp", timestamp);
        builder.addParam("security", sign);
        builder.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String data) throws Exception {
                ApplicationController.getInstance().writeAppLog("useHeart onSuccess: " + (System.currentTimeMillis() - startTime));
                String decrypt = SecurityHelper.decrypt(data, getAccountManager().getToken());
                if (fragment instanceof QuestionViettelIQFragment) {
                    ((QuestionViettelIQFragment) fragment).handleBreakHeart(decrypt);
                }
            }
        });
        builder.build();
    }
}
