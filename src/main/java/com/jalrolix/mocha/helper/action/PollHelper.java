/*
 * Converts polls between server JSON and Poll objects, builds localized chat lines for votes and
 * for pin, unpin, push-to-top and close actions, and sends signed HTTP requests that create,
 * change, extend, fetch and vote on polls. Successful responses are parsed by parsePoll, then
 * stored on a background thread by saveLocalPoll or saveVotedPoll. Storage has two levels: the
 * synchronized map pollCache and the PollDao database. After a successful save, the message
 * business is told through notifyPollChanged(status). getLocalPoll answers from the cache;
 * otherwise it starts GetPollLocalTask, which reads the database and falls back to loadPoll over
 * the network. The single shared instance comes from getInstance.
 */
package com.jalrolix.mocha.helper.action;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.call.AccountManager2;
import app.database.dao.PollDao;
import api.request.BaseApi;
import api.request.DataListener;
import app.game.http.HttpCallback;
import app.game.http.HttpRequest;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ExpirableMedia;
import com.jalrolix.mocha.database.model.Poll;
import com.jalrolix.mocha.database.model.PollItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.message.NotificationData;
import com.jalrolix.mocha.helper.AppConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollHelper extends BaseApi {

    private static final String TAG = "PollHelper";
    /**
     * Created lazily by getInstance and shared by every caller afterwards.
     */
    private static PollHelper instance;
    /**
     * Keyed by poll id and wrapped with synchronizedMap because background tasks write to it while
     * callers on the main thread read it. A value can be null, because cachePoll and saveLocalPoll
     * store the result of parsePollFromString as it comes.
     */
    private Map<String, Poll> pollCache;
    /**
     * Holds the most recent database lookup started by getLocalPoll. Each new lookup cancels the
     * previous one, and a cancelled AsyncTask never reaches onPostExecute, so only the latest
     * pending lookup fills the cache and notifies.
     */
    private GetPollLocalTask loadTask;
    private ApplicationController applicationController;
    private AccountManager2 accountManager;
    private Resources resources;

    /**
     * Private so that instances come only from getInstance. The account manager and resources are
     * read once here and reused by the message builders.
     */
    private PollHelper(ApplicationController app) {
        super(app);
        this.applicationController = app;
        this.accountManager = applicationController.getAccountManager();
        this.resources = applicationController.getResources();
        this.pollCache = Collections.synchronizedMap(new HashMap<String, Poll>());
    }

    /**
     * Synchronized so that two concurrent first calls still create one instance. Once it exists,
     * the app argument of later calls is ignored.
     */
    public static synchronized PollHelper getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new PollHelper(app);
        }
        return instance;
    }

    /**
     * Reads a poll object field by field, with defaults for missing keys: choice 1, anonymous 0,
     * enableAddVote 0, expireAt 0, pin -1, close -1, and createdAt equal to the current time. A
     * non-object entry in options or selected throws JSONException to the caller.
     */
    private Poll parsePoll(JSONObject jsonObject) throws JSONException {
        Poll poll = new Poll();
        poll.setPollId(jsonObject.optString("id", ""));
        poll.setTitle(jsonObject.optString("title", ""));
        // The server key and the Poll setter are paired exactly as written: creator goes to
        // description, anonymous to maxChoices, enableAddVote to limit and close to status. toJson
        // writes them back under the same keys, so a round trip keeps each value.
        poll.setDescription(jsonObject.optString("creator", ""));
        poll.setChoiceCount(jsonObject.optInt("choice", 1));
        poll.setMaxChoices(jsonObject.optInt("anonymous", 0));
        poll.setLimit(jsonObject.optInt("enableAddVote", 0));
        // Because the default is the time of parsing, a poll JSON without createdAt gets a new
        // create time each time it is parsed.
        poll.setCreateTime(jsonObject.optLong("createdAt", System.currentTimeMillis()));
        poll.setEndTime(jsonObject.optLong("expireAt", 0));
        poll.setSelected(parseSelectedOptions(jsonObject));
        poll.setPinStatus(jsonObject.optInt("pin", -1));
        poll.setStatus(jsonObject.optInt("close", -1));
        JSONArray jsonArray = jsonObject.optJSONArray("options");
        // A missing or empty options array leaves the item list exactly as the new Poll created
        // it.
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                JSONObject valueObj = jsonArray.getJSONObject(i);
                PollItem pollItem = new PollItem();
                pollItem.fromJson(valueObj);
                poll.addItem(pollItem);
            }
        }
        return poll;
    }

    /**
     * Collects the optionId of each entry in selected. An entry without optionId adds an empty
     * string, because optString falls back to "". A missing array yields an empty list, never
     * null.
     */
    private ArrayList<String> parseSelectedOptions(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = jsonObject.optJSONArray("selected");
        ArrayList<String> selectedOptions = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                JSONObject valueObj = jsonArray.getJSONObject(i);
                String optionId = valueObj.optString("optionId");
                selectedOptions.add(optionId);
            }
        }
        return selectedOptions;
    }

    /**
     * Inverse of parsePoll with the same keys, so the text it returns can be read back by
     * parsePollFromString. The options and selected arrays are left out when empty, and parsePoll
     * reads a missing array as empty. getItems and getSelected must be non-null, since size() is
     * called on both. saveVotedPoll uses this to store a merged poll.
     */
    public String toJson(Poll poll) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", poll.getPollId());
        jsonObject.put("title", poll.getTitle());
        jsonObject.put("creator", poll.getDescription());
        jsonObject.put("choice", poll.getChoiceCount());
        jsonObject.put("anonymous", poll.getMaxChoices());
        jsonObject.put("createdAt", poll.getCreateTime());
        jsonObject.put("expireAt", poll.getEndTime());
        jsonObject.put("enableAddVote", poll.getLimit());
        jsonObject.put("pin", poll.getPinStatus());
        jsonObject.put("close", poll.getStatus());
        ArrayList<PollItem> options = poll.getItems();
        if (options.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < options.size(); i++) {
                PollItem option = options.get(i);
                jsonArray.put(option.toJson());
            }
            jsonObject.put("options", jsonArray);
        }
        ArrayList<String> selected = poll.getSelected();
        if (selected.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < selected.size(); i++) {
                JSONObject value = new JSONObject();
                value.put("optionId", selected.get(i));
                jsonArray.put(value);
            }
            jsonObject.put("selected", jsonArray);
        }
        return jsonObject.toString();
    }

    /**
     * Returns null whenever the text is not valid JSON or an entry inside it is malformed; the
     * exception is only logged, so callers must check for null.
     */
    public Poll parsePollFromString(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            return parsePoll(jsonObject);
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        }
        return null;
    }

    /**
     * Resolves a display name in this order: our own number gives the "you" string, lowercased
     * when isCapitalize is false so it can sit mid-sentence; then the phone-book contact name;
     * then a non-empty ExpirableMedia subtitle; finally the raw id. senderId must be non-null
     * because equals is called on it.
     */
    private String getSenderName(String senderId, boolean isCapitalize) {
        if (senderId.equals(accountManager.getMyNumber())) {
            if (isCapitalize) {
                return resources.getString(R.string.you);
            } else {
                return resources.getString(R.string.you).toLowerCase();
            }
        } else {
            Contact contact = applicationController.getPhoneBook().getContact(senderId);
            if (contact != null) return contact.getName();

            ExpirableMedia expirableMedia = applicationController.getPhoneBook().getExpirableMedia(senderId);
            if (expirableMedia != null && !TextUtils.isEmpty(expirableMedia.getSubtitle())) {
                return expirableMedia.getSubtitle();
            }
        }
        return senderId;
    }

    /**
     * Builds the one-line chat text for a poll event. With no items it gives the un-vote text.
     * With isJoinPoll it lists every item title. Otherwise it describes either the first item, for
     * a single-choice poll, or all options. Whenever getMaxChoices() is non-zero, the
     * poll_anonymous string replaces the voter name, except in the isSender cases that always say
     * "you".
     */
    public String getPollMessage(Poll poll, String senderId, boolean isSender, boolean isJoinPoll) {
        Logger.info(TAG, "getContentMessageActionPoll: " + poll.toString());
        String senderName = "";
        if (isSender) {
            // With isSender set, senderId is never looked up.
            senderName = resources.getString(R.string.you);
        } else {
            senderName = getSenderName(senderId, true);
        }
        String resultMsg = "";
        // The un-vote text does not depend on isSender: when getMaxChoices() is 0 it uses
        // senderName, which is the "you" string for the sender, and otherwise it uses the
        // anonymous label.
        if (poll.getItems() == null || poll.getItems().isEmpty()) {
            if (poll.getMaxChoices() == 0) {
                resultMsg = String.format(resources.getString(R.string.poll_msg_un_vote), senderName);
            } else {
                resultMsg = String.format(resources.getString(R.string.poll_msg_un_vote), resources.getString(R.string.poll_anonymous));
            }
        } else if (isJoinPoll) {
            ArrayList<PollItem> pollItems = poll.getItems();
            StringBuilder sb = new StringBuilder();
            boolean isMultiChoice = false;
            // Joins item titles with ", ". isMultiChoice turns true only when a separator is
            // written, that is with two or more items. Example: items A and B give "A, B" and the
            // multi template, while the single item A gives "A" and the single template.
            for (int i = 0; i < pollItems.size(); i++) {
                PollItem pollItem = pollItems.get(i);
                sb.append(pollItem.getTitle());
                // The separator goes after every title except the last, so the text never ends
                // with a comma.
                if (pollItems.size() > 1 && i < pollItems.size() - 1) {
                    sb.append(", ");
                    isMultiChoice = true;
                }
            }
            if (isSender) {
                if (!isMultiChoice) {
                    resultMsg = String.format(resources.getString(R.string.poll_msg_add_item_vote), resources.getString(R.string.you), sb.toString());
                } else {
                    resultMsg = String.format(resources.getString(R.string.poll_msg_add_multi_item_vote), resources.getString(R.string.you), sb.toString());
                }
            } else if (poll.getMaxChoices() == 0) {
                if (!isMultiChoice) {
                    resultMsg = String.format(resources.getString(R.string.poll_msg_add_item_vote), senderName, sb.toString());
                } else {
                    resultMsg = String.format(resources.getString(R.string.poll_msg_add_multi_item_vote), senderName, sb.toString());
                }
            } else {
                if (!isMultiChoice) {
                    resultMsg = String.format(resources.getString(R.string.poll_msg_add_item_vote), resources.getString(R.string.poll_anonymous), sb.toString());
                } else {
                    resultMsg = String.format(resources.getString(R.string.poll_msg_add_multi_item_vote), resources.getString(R.string.poll_anonymous), sb.toString());
                }
            }
        } else {
            // Only the first item is read here, even if the list holds more. For others on a
            // non-anonymous poll, the name part comes from buildVoterNames using that item's
            // voters and vote count, and it is empty when the count is 0 or there are no voters.
            if (poll.getChoiceCount() == 1) {
                PollItem pollItem = poll.getItems().get(0);
                if (isSender) {
                    resultMsg = String.format(resources.getString(R.string.poll_msg_content), resources.getString(R.string.you), pollItem.getTitle());
                } else {
                    ArrayList<String> voters = pollItem.getVoters();
                    int votes = pollItem.getVotes();
                    if (poll.getMaxChoices() == 0) {
                        resultMsg = String.format(resources.getString(R.string.poll_msg_content), buildVoterNames(voters, votes), pollItem.getTitle());
                    } else {
                        resultMsg = String.format(resources.getString(R.string.poll_msg_content), resources.getString(R.string.poll_anonymous), pollItem.getTitle());
                    }
                }
            } else {
                // For polls where getChoiceCount() is not 1, every option title is joined by
                // joinOptionNames. For example, A, B and C become "A, B, C" after senderName or
                // the anonymous label.
                if (poll.getMaxChoices() == 0) {
                    String options = joinOptionNames(poll.getItems());
                    resultMsg = String.format(resources.getString(R.string.poll_multi_msg_content), senderName, options);
                } else {
                    String options = joinOptionNames(poll.getItems());
                    resultMsg = String.format(resources.getString(R.string.poll_multi_msg_content), resources.getString(R.string.poll_anonymous), options);
                }
            }
        }
        return resultMsg;
    }

    /**
     * Turns a pin-related status into chat text: 1 uses poll_pinned_survey, 0
     * poll_unpinned_survey, 2 poll_pushed_to_top_msg and 3 poll_closed_survey. Any other value
     * returns an empty string. The four branches differ only in their template. The poll argument
     * is not read.
     */
    public String getPollActionMessage(int status, String msaidnActive, String nameSenderActive, Poll poll) {
        if (status == 1) {
            if (applicationController.getAccountManager().getMyNumber().equals(msaidnActive)) {
                return String.format(applicationController.getResources().getString(R.string.poll_pinned_survey), applicationController.getResources().getString(R.string.you));
            } else {
                // Unlike getSenderName, this starts from the caller's nameSenderActive and keeps
                // it only when the number is neither a contact nor an ExpirableMedia entry. A
                // media entry replaces it with its subtitle even when that subtitle is empty.
                String senderName = nameSenderActive;
                Contact sender = applicationController.getPhoneBook().getContact(msaidnActive);
                if (sender != null) {
                    senderName = sender.getName();
                } else {
                    ExpirableMedia expirableMedia = applicationController.getPhoneBook().getExpirableMedia(msaidnActive);
                    if (expirableMedia != null) {
                        senderName = expirableMedia.getSubtitle();
                    }
                }
                // Example: no contact, but a media entry with an empty subtitle. senderName
                // becomes "" and this check then falls back to the raw number, not to
                // nameSenderActive.
                if (TextUtils.isEmpty(senderName)) {
                    senderName = msaidnActive;
                }
                return String.format(applicationController.getResources().getString(R.string.poll_pinned_survey), senderName);
            }
        } else if (status == 0) {
            if (applicationController.getAccountManager().getMyNumber().equals(msaidnActive)) {
                return String.format(applicationController.getResources().getString(R.string.poll_unpinned_survey), applicationController.getResources().getString(R.string.you));
            } else {
                String senderName = nameSenderActive;
                Contact sender = applicationController.getPhoneBook().getContact(msaidnActive);
                if (sender != null) {
                    senderName = sender.getName();
                } else {
                    ExpirableMedia expirableMedia = applicationController.getPhoneBook().getExpirableMedia(msaidnActive);
                    if (expirableMedia != null) {
                        senderName = expirableMedia.getSubtitle();
                    }
                }
                if (TextUtils.isEmpty(senderName)) {
                    senderName = msaidnActive;
                }
                return String.format(applicationController.getResources().getString(R.string.poll_unpinned_survey), senderName);
            }
        } else if (status == 2) {
            if (applicationController.getAccountManager().getMyNumber().equals(msaidnActive)) {
                return String.format(applicationController.getResources().getString(R.string.poll_pushed_to_top_msg), applicationController.getResources().getString(R.string.you));
            } else {
                String senderName = nameSenderActive;
                Contact sender = applicationController.getPhoneBook().getContact(msaidnActive);
                if (sender != null) {
                    senderName = sender.getName();
                } else {
                    ExpirableMedia expirableMedia = applicationController.getPhoneBook().getExpirableMedia(msaidnActive);
                    if (expirableMedia != null) {
                        senderName = expirableMedia.getSubtitle();
                    }
                }
                if (TextUtils.isEmpty(senderName)) {
                    senderName = msaidnActive;
                }
                return String.format(applicationController.getResources().getString(R.string.poll_pushed_to_top_msg), senderName);
            }
        } else if (status == 3) {
            if (applicationController.getAccountManager().getMyNumber().equals(msaidnActive)) {
                return String.format(applicationController.getResources().getString(R.string.poll_closed_survey), applicationController.getResources().getString(R.string.you));
            } else {
                String senderName = nameSenderActive;
                Contact sender = applicationController.getPhoneBook().getContact(msaidnActive);
                if (sender != null) {
                    senderName = sender.getName();
                } else {
                    ExpirableMedia expirableMedia = applicationController.getPhoneBook().getExpirableMedia(msaidnActive);
                    if (expirableMedia != null) {
                        senderName = expirableMedia.getSubtitle();
                    }
                }
                if (TextUtils.isEmpty(senderName)) {
                    senderName = msaidnActive;
                }
                return String.format(applicationController.getResources().getString(R.string.poll_closed_survey), senderName);
            }
        }
        return "";
    }

    /**
     * Joins titles with ", " and no trailing separator. A null or empty list gives "", so callers
     * can pass getItems() directly.
     */
    private String joinOptionNames(ArrayList<PollItem> options) {
        if (options == null || options.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        sb.append(options.get(0).getTitle());
        int size = options.size();
        if (size > 1) {
            for (int i = 1; i < size; i++) {
                sb.append(", ");
                sb.append(options.get(i).getTitle());
            }
        }
        return sb.toString();
    }

    /**
     * mentionState is the total vote count and members are voter ids. Count 1 gives the first
     * name. Count 2 with two ids gives "first and second". Count 3 or more with two ids gives
     * "first, second and N others", with N = count - 2; for example, count 5 with ids x and y
     * gives "X, y and 3 others". A count of 2 or more with only one id gives "first and count-1
     * other(s)".
     */
    private String buildVoterNames(ArrayList<String> members, int mentionState) {
        if (mentionState <= 0 || members.size() <= 0) return "";
        StringBuilder replaceMsg = new StringBuilder();
        replaceMsg.append(getSenderName(members.get(0), true));
        if (mentionState >= 2) {
            if (members.size() > 1) {
                // The second name is fetched uncapitalized, so our own number shows as a lowercase
                // "you" in the middle of the sentence.
                String second = getSenderName(members.get(1), false);
                if (mentionState == 2) {
                    replaceMsg.append(" ").append(resources.getString(R.string.text_and)).append(" ").append(second);
                } else {
                    replaceMsg.append(", ")
                            .append(second)
                            .append(" ")
                            .append(resources.getString(R.string.text_and))
                            .append(" ");
                    int other = mentionState - 2;
                    replaceMsg.append(other).append(" ");
                    // The singular onmedia_other string is used only when exactly one extra voter
                    // remains; zero or more than one use onmedia_others.
                    if (other == 1) {
                        replaceMsg.append(resources.getString(R.string.onmedia_other));
                    } else {
                        replaceMsg.append(resources.getString(R.string.onmedia_others));
                    }
                }
            } else {
                int other = mentionState - 1;
                replaceMsg.append(" ").append(resources.getString(R.string.text_and)).append(" ").append(other).append(" ");
                if (other == 1) {
                    replaceMsg.append(resources.getString(R.string.onmedia_other));
                } else {
                    replaceMsg.append(resources.getString(R.string.onmedia_others));
                }
            }
        }
        return replaceMsg.toString();
    }

    /**
     * Creates a poll in the thread's group, using getOwnerNumber() as the group id. On success it
     * saves the returned poll locally and keeps the thread's draft detail in line with isPin.
     * Every outcome reaches the listener through onData, onError or onComplete.
     */
    public void createPoll(ThreadModel threadModel, String title, ArrayList<String> options,
                           String maxChoice, String anonymous, String enableAddVote,
                           String expireAt, int isPin, DataListener<Poll> listener) {
        String groupId = threadModel.getOwnerNumber();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String domain = getDomainFile();
        UserInfo2 userInfo = getReengAccount();
        // The options list is serialized once with Gson, so the string that is signed is the same
        // string that is sent.
        String optionsString = application.getGson().toJson(options);
        // The signed text joins msisdn, groupId, title, anonymous, enableAddVote, expireAt,
        // maxChoice, the options JSON, the client type, the revision, the token and the timestamp,
        // in that order. The timestamp is read once, so the signed and sent values match.
        String security = SecurityHelper.sign(application, userInfo.getMsisdn()
                + groupId + title + anonymous + enableAddVote + expireAt
                + maxChoice + optionsString + "Android"
                + AppConstants.REVISION + userInfo.getToken() + timeStamp, userInfo.getToken());
        final String url = domain + "/ReengBackendBiz/poll/create/v2";
        HttpRequest.RequestBuilder requestBuilder = post(url);
        requestBuilder.addParam("msisdn", userInfo.getMsisdn());
        requestBuilder.addParam("groupId", groupId);
        requestBuilder.addParam("title", title);
        requestBuilder.addParam("anonymous", anonymous);
        requestBuilder.addParam("enableAddVote", enableAddVote);
        requestBuilder.addParam("expireAt", expireAt);
        requestBuilder.addParam("choice", maxChoice);
        requestBuilder.addParam("options", optionsString);
        requestBuilder.addParam("pin", String.valueOf(isPin));
        requestBuilder.addParam("clientType", "Android");
        requestBuilder.addParam("revision", AppConstants.REVISION);
        requestBuilder.addParam("timestamp", timeStamp);
        requestBuilder.addParam("security", security);
        requestBuilder.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                Logger.info(TAG, "onResponse: createPoll: " + response);
                JSONObject object = new JSONObject(response);
                int code = object.optInt("code");
                JSONObject data = object.optJSONObject("data");
                // Success needs both code 200 and a data object. Code 200 with no data falls to
                // the next branch and is reported as the error "200".
                if (code == 200 && data != null) {
                    Poll poll = parsePoll(data);
                    // Saved with status -1, so the notifyPollChanged call that follows the save
                    // carries -1.
                    saveLocalPoll(poll.getPollId(), data.toString(), -1);
                    // Pinning replaces the thread's draft detail with a vote notification. It
                    // targets the poll id, with the poll title as content and the description (the
                    // creator field) as title, and the thread is then persisted.
                    if(isPin == 1){
                        NotificationData notificationData = new NotificationData();
                        notificationData.setContent(poll.getTitle());
                        notificationData.setTitle(poll.getDescription());
                        notificationData.setTarget(poll.getPollId());
                        notificationData.setType(NotificationData.NotificationKind.TYPE_VOTE.VALUE);
                        threadModel.replaceDraftDetail(notificationData);
                        applicationController.getMessageBusiness().updateThread(threadModel);
                    }else if (isPin == 0 && threadModel.getDraftDetail() != null) {
                        if (poll.getPollId().equals(threadModel.getDraftDetail().getTarget())) {
                            threadModel.createDraftDetail("");
                            applicationController.getMessageBusiness().updateThread(threadModel);
                        }
                    }
                    // Unlike the error paths, this call does not check for null, so the listener
                    // must not be null when the request succeeds.
                    listener.onData("", poll);
                } else if (code != 0) {
                    if (listener != null) listener.onError(String.valueOf(code));
                } else {
                    if (listener != null) listener.onError("");
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                if (listener != null) listener.onComplete();
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                if (listener != null) listener.onError(message);
            }
        });
        requestBuilder.build();
    }

    /**
     * Sends a new status for a poll as statusType, signed over msisdn, pollId, status, client
     * type, revision, token and timestamp. The response is handled as in createPoll, with status
     * doing the job of isPin.
     */
    public void setPollStatus(ThreadModel threadModel, String pollId, int status, DataListener<Poll> listener) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String domain = getDomainFile();
        UserInfo2 userInfo = getReengAccount();
        String security = SecurityHelper.sign(application, userInfo.getMsisdn()
                + pollId + status + "Android"
                + AppConstants.REVISION + userInfo.getToken() + timeStamp, userInfo.getToken());
        final String url = domain + "/ReengBackendBiz/poll/setStatusPoll/v1";
        HttpRequest.RequestBuilder requestBuilder = post(url);
        requestBuilder.addParam("msisdn", userInfo.getMsisdn());
        requestBuilder.addParam("pollId", pollId);
        requestBuilder.addParam("statusType", String.valueOf(status));
        requestBuilder.addParam("clientType", "Android");
        requestBuilder.addParam("revision", AppConstants.REVISION);
        requestBuilder.addParam("timestamp", timeStamp);
        requestBuilder.addParam("security", security);
        requestBuilder.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                Logger.info(TAG, "onResponse: createPoll: " + response);
                JSONObject object = new JSONObject(response);
                int code = object.optInt("code");
                JSONObject data = object.optJSONObject("data");
                if (code == 200 && data != null) {
                    Poll poll = parsePoll(data);
                    saveLocalPoll(poll.getPollId(), data.toString(), -1);
                    // Only status 1 and status 0 touch the thread draft; other values, such as 2
                    // or 3, only save the poll.
                    if(status == 1){
                        NotificationData notificationData = new NotificationData();
                        notificationData.setContent(poll.getTitle());
                        notificationData.setTitle(poll.getDescription());
                        notificationData.setTarget(poll.getPollId());
                        notificationData.setType(NotificationData.NotificationKind.TYPE_VOTE.VALUE);
                        threadModel.replaceDraftDetail(notificationData);
                        applicationController.getMessageBusiness().updateThread(threadModel);
                    }else if (status == 0  && threadModel.getDraftDetail() != null) {
                        if (poll.getPollId().equals(threadModel.getDraftDetail().getTarget())) {
                            threadModel.createDraftDetail("");
                            applicationController.getMessageBusiness().updateThread(threadModel);
                        }
                    }
                    listener.onData("", poll);
                } else if (code != 0) {
                    if (listener != null) listener.onError(String.valueOf(code));
                } else {
                    if (listener != null) listener.onError("");
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                if (listener != null) listener.onComplete();
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                if (listener != null) listener.onError(message);
            }
        });
        requestBuilder.build();
    }

    /**
     * Adds options to an existing poll, sending the current list and the new list as two Gson
     * arrays. A successful response goes through saveVotedPoll in add-only mode, so the returned
     * items are appended to the stored poll and do not replace its list.
     */
    public void addPollOptions(String groupId, String polllId, ArrayList<String> options,
                               ArrayList<String> newOptions, DataListener<Poll> listener) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String domain = getDomainFile();
        UserInfo2 userInfo = getReengAccount();
        String options1String = application.getGson().toJson(options);
        String options2String = application.getGson().toJson(newOptions);
        String security = SecurityHelper.sign(application, userInfo.getMsisdn()
                + polllId + groupId + options1String + options2String
                + "Android"
                + AppConstants.REVISION + userInfo.getToken() + timeStamp, userInfo.getToken());
        final String url = domain + "/ReengBackendBiz/poll/addMore/V2";
        HttpRequest.RequestBuilder requestBuilder = post(url);
        requestBuilder.addParam("msisdn", userInfo.getMsisdn());
        requestBuilder.addParam("pollId", polllId);
        requestBuilder.addParam("groupId", groupId);
        requestBuilder.addParam("options", options1String);
        requestBuilder.addParam("newOptions", options2String);
        requestBuilder.addParam("clientType", "Android");
        requestBuilder.addParam("revision", AppConstants.REVISION);
        requestBuilder.addParam("timestamp", timeStamp);
        requestBuilder.addParam("security", security);
        requestBuilder.setCallback(new HttpCallback() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                if (listener != null) listener.onComplete();
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                if (listener != null) listener.onError(message);
            }

            @Override
            public void onSuccess(String response) throws JSONException {
                JSONObject object = new JSONObject(response);
                int code = object.optInt("code");
                JSONObject data = object.optJSONObject("data");
                if (code == 200 && data != null) {
                    Poll poll = parsePoll(data);
                    // Our own number is passed as the voter, but mergePoll reads it only outside
                    // add-only mode, so it has no effect here.
                    saveVotedPoll(poll.getPollId(), data.toString(), -1, applicationController.getAccountManager().getMyNumber(), true);
                    listener.onData("", poll);
                } else if (code != 0) {
                    if (listener != null) listener.onError(String.valueOf(code));
                } else {
                    if (listener != null) listener.onError("");
                }
            }
        });
        requestBuilder.build();
    }

    /**
     * Fetches a poll by id with a signed GET and stores it through saveLocalPoll, passing the
     * caller's status so that the later notification carries it. Every non-success response
     * reports an empty error string. The listener may be null, as in the fallbacks from
     * GetPollLocalTask and saveVotedPoll.
     */
    public void loadPoll(String pollId, DataListener<Poll> listener, int status) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String domain = getDomainFile();
        UserInfo2 userInfo = getReengAccount();
        String security = SecurityHelper.sign(application, userInfo.getMsisdn()
                + pollId + "Android"
                + AppConstants.REVISION + userInfo.getToken() + timeStamp, userInfo.getToken());
        final String url = domain + "/ReengBackendBiz/poll/find/byId/v2";
        HttpRequest.RequestBuilder requestBuilder = get(url);
        requestBuilder.addParam("msisdn", userInfo.getMsisdn());
        requestBuilder.addParam("pollId", pollId);
        requestBuilder.addParam("clientType", "Android");
        requestBuilder.addParam("revision", AppConstants.REVISION);
        requestBuilder.addParam("timestamp", timeStamp);
        requestBuilder.addParam("security", security);
        requestBuilder.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                JSONObject object = new JSONObject(response);
                int code = object.optInt("code");
                JSONObject data = object.optJSONObject("data");
                if (code == 200 && data != null) {
                    Poll poll = parsePoll(data);
                    saveLocalPoll(poll.getPollId(), data.toString(), status);
                    if (listener != null) listener.onData("", poll);
                } else {
                    if (listener != null) listener.onError("");
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                if (listener != null) listener.onComplete();
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                if (listener != null) listener.onError(message);
            }
        });
        requestBuilder.build();
    }

    /**
     * Sends a vote. options goes out as optionNewIds and newOptions as optionOldIds, and the
     * signed text joins them in that same order. A successful response is merged into the stored
     * poll by item id through saveVotedPoll, not in add-only mode.
     */
    public void votePoll(String pollId, ArrayList<String> options,
                         ArrayList<String> newOptions, DataListener<Poll> listener, int status) {
        final String timestamp = String.valueOf(System.currentTimeMillis());
        final String domain = getDomainFile();
        final UserInfo2 user = getReengAccount();
        String options1String = ApplicationController.getInstance().getGson().toJson(options); // option id
        String options2String = ApplicationController.getInstance().getGson().toJson(newOptions); // option id
        final String security = SecurityHelper.sign(application, user.getMsisdn()
                + pollId + options1String + options2String + "Android"
                + AppConstants.REVISION + user.getToken() + timestamp, user.getToken());
        final String url = domain + "/ReengBackendBiz/poll/vote/v2";
        HttpRequest.RequestBuilder requestBuilder = post(url);
        requestBuilder.addParam("msisdn", user.getMsisdn());
        requestBuilder.addParam("pollId", pollId);
        requestBuilder.addParam("optionNewIds", options1String);
        requestBuilder.addParam("optionOldIds", options2String);
        requestBuilder.addParam("clientType", "Android");
        requestBuilder.addParam("revision", AppConstants.REVISION);
        requestBuilder.addParam("timestamp", timestamp);
        requestBuilder.addParam("security", security);
        requestBuilder.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                JSONObject object = new JSONObject(response);
                int code = object.optInt("code");
                JSONObject data = object.optJSONObject("data");
                if (code == 200 && data != null) {
                    Poll poll = parsePoll(data);
                    saveVotedPoll(poll.getPollId(), data.toString(), status, applicationController.getAccountManager().getMyNumber(), false);
                    listener.onData("", poll);
                } else if (code != 0) {
                    if (listener != null) listener.onError(String.valueOf(code));
                } else {
                    if (listener != null) listener.onError("");
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                if (listener != null) listener.onComplete();
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                if (listener != null) listener.onError(message);
            }
        });
        requestBuilder.build();
    }

    /**
     * Returns a cached poll at once. Otherwise it returns null and starts a background database
     * lookup, whose result arrives later through notifyPollChanged(status), so callers have to ask
     * again after that. An empty id returns null without any lookup.
     */
    public Poll getLocalPoll(String pollId, int status) {
        if (TextUtils.isEmpty(pollId)) return null;
        if (!pollCache.isEmpty() && pollCache.containsKey(pollId)) {
            return pollCache.get(pollId);
        }
        if (loadTask != null) {
            // Cancelling the earlier task drops its pending result, even when it was for a
            // different poll id.
            loadTask.cancel(true);
        }
        loadTask = new GetPollLocalTask(status);
        loadTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, pollId);
        return null;
    }

    /**
     * Upserts the poll JSON on a background thread. A cache hit or an existing database row leads
     * to updatePoll; otherwise insertPoll runs. The cache is refreshed with a fresh parse only
     * when the database write succeeds.
     */
    @SuppressLint("StaticFieldLeak")
    public void saveLocalPoll(final String pollId, final String json, final int status) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                String pollId = strings[0];
                String json = strings[1];
                if (TextUtils.isEmpty(pollId)) {
                    return false;
                } else {
                    // A cache hit counts as proof that the row exists, so the update path runs
                    // without a hasPoll query.
                    if (!pollCache.isEmpty() && pollCache.containsKey(pollId)) {
                        // da co trong cache
                        boolean success = PollDao.getInstance(applicationController).updatePoll(pollId, json);
                        if (success) {
                            pollCache.put(pollId, parsePollFromString(json));
                        }
                        return success;
                    }
                    if (PollDao.getInstance(applicationController).hasPoll(pollId)) {
                        // da co trong db
                        boolean success = PollDao.getInstance(applicationController).updatePoll(pollId, json);
                        if (success) {
                            pollCache.put(pollId, parsePollFromString(json));
                        }
                        return success;
                    } else {
                        // chua co trong ca trong db lan cache
                        boolean success = PollDao.getInstance(applicationController).insertPoll(pollId, json);
                        if (success) {
                            pollCache.put(pollId, parsePollFromString(json));
                        }
                        return success;
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // onPostExecute runs on the main thread, and listeners are told only when the
                // write succeeded; a failed write is silent.
                if (success) {
                    applicationController.getMessageBusiness().notifyPollChanged(status);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pollId, json);
    }


    /**
     * Merges a server poll into the stored copy, taken from the cache or else the database, writes
     * the merged result as JSON and refreshes the cache. An empty id, an unparsable response, no
     * stored copy, a toJson error or a failed update all end in a full network reload instead.
     */
    @SuppressLint("StaticFieldLeak")
    public void saveVotedPoll(final String pollId, final String json,
                              final int status, final String voterNumber, final boolean isOnlyAdd) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                boolean success = false;
                String pollId = strings[0];
                String json = strings[1];
                Poll pollOld = null;
                Poll pollSave = null;
                Poll pollNew = parsePollFromString(json);

                if (TextUtils.isEmpty(pollId) || pollNew == null) {
                    return false;
                } else {
                    // A cache entry whose value is null leaves pollSave null, so the task fails
                    // without checking the database.
                    if (!pollCache.isEmpty() && pollCache.containsKey(pollId)) {
                        pollOld = pollCache.get(pollId);
                        if (pollOld != null) {
                            pollSave = mergePoll(voterNumber, pollNew, pollOld, isOnlyAdd);
                        }
                    } else {
                        pollOld = PollDao.getInstance(applicationController).getPoll(pollId);
                        if (pollOld != null) {
                            pollSave = mergePoll(voterNumber, pollNew, pollOld, isOnlyAdd);
                        }
                    }
                    if (pollSave != null) {
                        try {
                            // An exception from toJson or the update leaves success false, which
                            // leads to the reload below.
                            success = PollDao.getInstance(applicationController).updatePoll(pollSave.getPollId(), toJson(pollSave));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (success) {
                            pollCache.put(pollId, pollSave);
                        }
                        return success;
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (success) {
                    applicationController.getMessageBusiness().notifyPollChanged(status);
                } else {
                    // The fallback fetch has no listener; if it succeeds, saveLocalPoll stores the
                    // full server copy and sends the notification.
                    loadPoll(pollId, null, status);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pollId, json);
    }

    /**
     * Changes pollOld in place and returns it. In add-only mode all new items are appended.
     * Otherwise the stored order is kept, each stored item is swapped for the response item with
     * the same id, and stored items missing from the response are kept with the voter removed. Pin
     * status and status always come from the response.
     */
    public Poll mergePoll(String votedNumber, Poll pollNew, Poll pollOld, boolean isOnlyAdd) {
        if (isOnlyAdd) {
            if (pollNew.getItems() != null) {
                pollOld.addItems(pollNew.getItems());
            }
        } else {
            CopyOnWriteArrayList<PollItem> items = new CopyOnWriteArrayList<>();
            ArrayList<PollItem> newOptions = pollNew.getItems();
            // Example: stored a, b, c and response a2, c2 with matching ids a and c, for voter V.
            // The result is a2, b without V, c2. A response item with no stored match is not
            // added.
            for (PollItem oldItem : pollOld.getItems()) {
                boolean hasNew = true;
                for (PollItem newItem : newOptions) {
                    // getItemId() of every response item must be non-null, because equals is
                    // called on it.
                    if (newItem.getItemId().equals(oldItem.getItemId())) {
                        hasNew = false;
                        items.add(newItem);
                        break;
                    }
                }
                if (hasNew) {
                    // Only the voter list changes here; the item's vote count stays as stored.
                    oldItem.getVoters().remove(votedNumber);
                    items.add(oldItem);
                }
            }
            pollOld.setItems(new ArrayList<>(items));
        }
        pollOld.setPinStatus(pollNew.getPinStatus());
        pollOld.setStatus(pollNew.getStatus());
        return pollOld;
    }

    /**
     * Runs on the caller's thread. It caches the parse result, which is null if the JSON is
     * invalid, and inserts into the database without checking whether a row exists. No
     * notification is sent.
     */
    public void cachePoll(String pollId, String json) {
        Poll poll = parsePollFromString(json);
        pollCache.put(pollId, poll);
        PollDao.getInstance(applicationController).insertPoll(pollId, json);
    }

    /**
     * Background database read for getLocalPoll. When a poll is found, it is cached under its own
     * id and listeners are notified with the status given to the task. When nothing is found,
     * loadPoll fetches the poll from the network with no listener.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetPollLocalTask extends AsyncTask<String, Void, Poll> {
        String pollId;
        int status;

        public GetPollLocalTask(int status) {
            this.status = status;
        }

        @Override
        protected Poll doInBackground(String... strings) {
            // Kept in a field because onPostExecute needs the id for the network fallback when the
            // database returns nothing.
            pollId = strings[0];
            return PollDao.getInstance(applicationController).getPoll(pollId);
        }

        @Override
        protected void onPostExecute(Poll poll) {
            super.onPostExecute(poll);
            if (poll != null) {
                Logger.debug(TAG, "GetPollObjectLocalAsynctask success");
                pollCache.put(poll.getPollId(), poll);
                applicationController.getMessageBusiness().notifyPollChanged(status);
            } else {
                Logger.debug(TAG, "GetPollObjectLocalAsynctask from network");
                loadPoll(pollId, null, status);
            }
        }
    }
}
