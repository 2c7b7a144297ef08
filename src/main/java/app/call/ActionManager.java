/*
 * Keeps, for group threads, a list of selectable actions and trigger keywords per group and talks
 * to the server to load and update them. A new message on a thread of type 2 with no known group
 * triggers fetchDefaultAction, which parses a response cached on the group's OfficialPage or
 * fetches one over HTTP, then builds a ProgressListener entry. Choosing an action, or sending an
 * "@" keyword the group knows, stores a local message and calls requestActionKey, whose response
 * replaces the group's actions. Failed fetches put the group id in a pending set, and registered
 * ActionListener objects are told of every state change.
 */
package app.call;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.OfficialPage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.action.FeatureFlags;
import com.jalrolix.mocha.database.model.action.ProgressListener;
import com.jalrolix.mocha.database.model.message.TextMessage;
import com.jalrolix.mocha.fragment.message.ThreadDetailFragment;
import com.jalrolix.mocha.helper.AppConstants.BookUrlKeys;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.restful.StringRequest;

import c.g.b.menu.Logger;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.x.z;
import org.jivesoftware.smack.z.d_2;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * quản lý các action của các group
 */
public class ActionManager {
    private static final String TAG = ActionManager.class.getSimpleName();
    /**
     * Lazily created by getInstance; the ApplicationController from the first call is the one
     * kept.
     */
    private static ActionManager instance;
    private ApplicationController application;
    /**
     * One entry per group that has loaded its defaults; findActionGroup scans it linearly and
     * returns the first entry whose group id matches.
     */
    private ArrayList<ProgressListener> actionGroups = new ArrayList<>();
    /**
     * Group ids whose default fetch failed or returned an unusable response; parseDefaultResponse
     * removes an id once parsing succeeds, and isKeyPending reads this set.
     */
    private HashSet<String> groupsGetDefaultFaied = new HashSet<>();
    /**
     * A copy-on-write list, so listeners can add or remove themselves while the notify loops below
     * are iterating without causing a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<ActionListener> listeners = new CopyOnWriteArrayList<>();

    public ActionManager(ApplicationController application) {
        this.application = application;
    }

    /**
     * Synchronized so concurrent first calls cannot create two managers; later calls ignore their
     * argument and return the existing instance.
     */
    public static synchronized ActionManager getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new ActionManager(application);
        }
        return instance;
    }

    /**
     * khi nhận messages khi chon groups
     *
     * @param thread threadModel
     */
    public void onNewMessage(ThreadModel thread) {
        // Only threads of type 2 are handled; other threads and null are ignored.
        if (thread != null && thread.getThreadType() == 2) {
            String groupId = thread.getOwnerNumber();
            ProgressListener actionGroup = findActionGroup(groupId);
            if (actionGroup == null) {
                // Defaults are loaded once per group; after an entry exists, further messages on
                // the thread do nothing here.
                fetchDefaultAction(groupId, thread.getId());
            }
        }
    }

    public void onActionPending(String groupId, int threadId) {
        // Records the failure before notifying, so a listener that calls isKeyPending from
        // onPending already sees this group as pending.
        groupsGetDefaultFaied.add(groupId);
        if (listeners != null && !listeners.isEmpty()) {
            for (ActionListener listener : listeners) {
                listener.onPending(threadId);
            }
        }
    }

    /**
     * user select action
     *
     * @param groupId     id group
     * @param actionFlag  action
     * @param currentFrag frament
     */
    public void onActionSelected(String groupId, FeatureFlags actionFlag, Fragment currentFrag) {
        ProgressListener actionGroup = findActionGroup(groupId);
        if (actionGroup != null) {
            // Loading stays true until a response or error in requestActionKey clears it through
            // setLoading(false) or resetAction.
            actionGroup.setLoading(true);
            actionFlag.setSelected(true);
            if (currentFrag != null && currentFrag instanceof ThreadDetailFragment
            ) {
                ((ThreadDetailFragment) currentFrag).scrollToLastUnread();
            }
            // Passing false makes each listener receive onActionChanged, so the UI can show the
            // loading state before the request goes out.
            notifyListenersState(false, -1);
            String content = actionFlag.getContent();
            // The action's content is stored as a local message first, so it appears in the chat
            // even if the key request later fails.
            saveActionMessage(content, groupId);
            //sent content key message
            String key = actionFlag.getKey();
            // False and -1 mean a successful reply is reported through onActionChanged, not
            // onActionUpdated.
            requestActionKey(groupId, key, false, -1);
        } else {
            Logger.error(TAG, "why?");
        }
    }

    private void saveActionMessage(String content, String groupId) {
        // Gets or creates the group's thread, then builds a text message from this account to the
        // group, with message type 3.
        ThreadModel threadChat = application.getMessageBusiness().getOrCreateSmsThread(groupId, "",
                "", 0);
        ChatMessage message = new TextMessage(threadChat, application.getAccountManager().getJidNumber(), groupId, content);
        message.setMessageType(3);
        // Written to the database first, then added to the in-memory copy of the thread.
        application.getMessageBusiness().insertMessage(threadChat, message);
        application.getMessageBusiness().insertNewMessageToMemory(message, threadChat);
    }

    /**
     * clears the loading state of the group and notifies listeners
     *
     * @param groupId groupId
     */
    private void resetAction(String groupId) {
        // Only clears the loading flag; the group's current actions are left as they were.
        ProgressListener actionGroup = findActionGroup(groupId);
        if (actionGroup != null) {
            actionGroup.setLoading(false);
        }
        notifyListenersState(false, -1);
    }

    public ProgressListener findActionGroup(String groupId) {
        // Returns null for an empty or null id, or when no group has loaded yet.
        if (!actionGroups.isEmpty() && !TextUtils.isEmpty(groupId)) {
            for (ProgressListener actionGroup : actionGroups) {
                if (groupId.equals(actionGroup.getGroupId())) {
                    return actionGroup;
                }
            }
        }
        return null;
    }

    /**
     * choi de hien thi message key
     *
     * @param threadChat : thread
     * @param keyContent : noi dung messge
     * @return : tra ve true thi loai bo message do
     */
    public boolean handleContentKey(ThreadModel threadChat, String keyContent) {
        // Returns false so the caller keeps a message with empty content.
        if (TextUtils.isEmpty(keyContent)) {
            return false;
        }
        // Only "@"-prefixed text in a thread of type 2 counts as a key, and only if that group's
        // defaults are already loaded.
        if (threadChat.getThreadType() == 2 && keyContent.startsWith("@")) {
            ProgressListener actionGroup = findActionGroup(threadChat.getOwnerNumber());
            if (actionGroup != null) {
                // Strips the leading "@", so "@menu" is checked as "menu" against the group's
                // keywords.
                String contentKey = keyContent.substring(1);
                Logger.debug(TAG, "contentKey: " + contentKey);
                boolean isMatch = actionGroup.containsKeyword(contentKey);
                if (isMatch) {
                    // Passes true and the thread id, so a successful reply reaches listeners
                    // through onActionUpdated(threadId).
                    requestActionKey(threadChat.getOwnerNumber(), contentKey, true, threadChat.getId());
                    //store message
                    String groupId = threadChat.getOwnerNumber();
                    saveActionMessage(keyContent, groupId);
                    // True tells the caller to drop the typed message, since saveActionMessage has
                    // just stored the full "@" text in its place.
                    return true;
                }
            }
        }
        return false;
    }

    private void fetchDefaultAction(String groupId, int threadId) {
        // The group's OfficialPage name field holds the last default response saved by
        // parseDefaultResponse; if it is present the network is skipped.
        OfficialPage officialAccount = application.getGroupManager().getOfficialPage(groupId);
        if (officialAccount != null && !TextUtils.isEmpty(officialAccount.getName())) {
            String result = officialAccount.getName();
            Logger.debug(TAG, "getActionDefault in DB: " + result);
            // False stops the cached text from being written back to the database again.
            parseDefaultResponse(result, groupId, threadId, false);
        } else {
            // Requests are tagged with the group id, so a second fetch for the same group cancels
            // one still queued.
            VolleyRequestManager.getInstance(application).cancelPendingRequests(groupId);
            AccountManager2 accountManager = application.getAccountManager();
            long time = TimeHelper.getCurrentTime();
            // The signed string joins the account's JID number, the group id, the token and the
            // current time in that order, and is signed with the token as key.
            StringBuilder md5Build = new StringBuilder(accountManager.getJidNumber());
            md5Build.append(groupId);
            md5Build.append(accountManager.getToken());
            md5Build.append(time);
            String md5 = SecurityHelper.sign(application, md5Build.toString(),
                    accountManager.getToken());
            // The URL template receives four values in this order: encoded JID number, encoded
            // group id, time, and encoded signature.
            String url = String.format(DomainConfig.getInstance(application).getFileUrl(
                    BookUrlKeys.FEEDBACK_GET_DEFAULT_V2),
                    SecurityHelper.encode(accountManager.getJidNumber()),
                    SecurityHelper.encode(groupId),
                    String.valueOf(time), SecurityHelper.encode(md5));
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String result) {
                    Logger.debug(TAG, "getActionDefault: " + result);
                    // True makes a successful parse save this response on the group's OfficialPage
                    // for the next time.
                    parseDefaultResponse(result, groupId, threadId, true);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.error(TAG, VolleyError.class.getSimpleName(), error);
                    // A network failure marks the group pending and tells listeners through
                    // onPending(threadId).
                    onActionPending(groupId, threadId);
                }
            });
            VolleyRequestManager.getInstance(application).addToRequestQueue(request, groupId, false);
        }
    }

    /**
     * parse dữ liệu trả về
     *
     * @param response  resutl data
     * @param groupId   groupId
     * @param threadId  threadId
     * @param isUpdatDb có cần update dữ liệu vào db không.
     */
    private void parseDefaultResponse(String response, String groupId, int threadId, boolean isUpdatDb) {
        try {
            // Malformed JSON throws here and is handled by the catch below as a pending failure.
            JSONObject responseJSON = new JSONObject(response);
            // A missing code becomes -1, so only an explicit 200 together with a data object
            // counts as success.
            int code = responseJSON.optInt("code", -1);
            if (code == 200 && responseJSON.has("data")) {
                JSONObject data = responseJSON.getJSONObject("data");
                ArrayList<String> keywords = parseKeywords(data);
                ArrayList<FeatureFlags> actionFeatures = parseActions(data.optJSONArray("actions"));
                JSONArray messagesJSon = data.optJSONArray("messages");
                // Any embedded messages are parsed in the background; this call returns at once
                // and does not wait for them.
                parseMessages(messagesJSon);
                ProgressListener actionGroup = new ProgressListener(groupId, keywords, actionFeatures);
                // Appended without looking for an existing entry for this group id.
                actionGroups.add(actionGroup);
                notifyListenersState(false, -1);
                // Clearing the failure mark lets isKeyPending report false for this group from now
                // on.
                groupsGetDefaultFaied.remove(groupId);
                // update database
                if (isUpdatDb) {
                    // Stores the raw response text in the page's name field; if the group has no
                    // OfficialPage nothing is cached and the next fetch goes to the network again.
                    OfficialPage officialAccount = application.getGroupManager().getOfficialPage(groupId);
                    if (officialAccount != null) {
                        officialAccount.setName(response);
                        application.getGroupManager().updateOfficialPage(officialAccount);
                    }
                }
            } else {
                // Reached on a non-200 code or a missing data object.
                onActionPending(groupId, threadId);
            }
        } catch (Exception e) {
            Logger.error(TAG, Exception.class.getSimpleName(), e);
            // Any exception while parsing, including from parseActions or parseKeywords, leaves no
            // group entry and marks the group pending.
            onActionPending(groupId, threadId);
        }
    }

    /**
     * gửi contentkey và gửi messages kèm theo nô.
     *
     * @param groupId  id nhóm
     * @param contentKey key
     * @param notifyChangedListener :notify
     * @param threadId    threadId
     */
    private void requestActionKey(final String groupId, final String contentKey, final boolean notifyChangedListener, final int threadId) {
        // All key requests share one tag, so a new key request cancels any earlier one still
        // queued, whatever its group.
        VolleyRequestManager.getInstance(application).cancelPendingRequests("request_action");
        AccountManager2 accountManager = application.getAccountManager();
        long time = TimeHelper.getCurrentTime();
        // Same signing scheme as the default fetch, with the content key added between the group
        // id and the token.
        StringBuilder md5Build = new StringBuilder(accountManager.getJidNumber());
        md5Build.append(groupId);
        md5Build.append(contentKey);
        md5Build.append(accountManager.getToken());
        md5Build.append(time);
        String md5 = SecurityHelper.sign(application, md5Build.toString(),
                accountManager.getToken());
        String url = String.format(DomainConfig.getInstance(application).getFileUrl(
                BookUrlKeys.FEEDBACK_SEND_KEY_V2),
                SecurityHelper.encode(accountManager.getJidNumber()),
                SecurityHelper.encode(groupId),
                SecurityHelper.encode(contentKey),
                String.valueOf(time), SecurityHelper.encode(md5));
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                Logger.debug(TAG, "sendActionKey: " + result);
                try {
                    JSONObject responseJSON = new JSONObject(result);
                    int code = responseJSON.optInt("code", -1);
                    // Any other reply, including one without data, ends in resetAction, which
                    // clears loading but keeps the old actions.
                    if (code == 200 && responseJSON.has("data")) {
                        JSONObject jsonData = responseJSON.optJSONObject("data");
                        JSONArray actionJSON = jsonData.optJSONArray("actions");
                        ArrayList<FeatureFlags> features = parseActions(actionJSON);
                        JSONArray messagesJSon = jsonData.optJSONArray("messages");
                        parseMessages(messagesJSon);
                        ProgressListener actionGroup = findActionGroup(groupId);
                        if (actionGroup != null) {
                            if (!features.isEmpty()) {
                                // A FeatureFlags marked empty is added to the end of each
                                // non-empty list before it replaces the group's actions.
                                FeatureFlags emptyAction = new FeatureFlags();
                                emptyAction.setEmpty(true);
                                features.add(emptyAction);
                                actionGroup.setActions(features);
                                actionGroup.setLoading(false);
                                // With notifyChangedListener true, listeners get
                                // onActionUpdated(threadId); otherwise they get onActionChanged.
                                notifyListenersState(notifyChangedListener, threadId);
                            } else {
                                // An empty action list leaves the current actions in place instead
                                // of showing nothing.
                                resetAction(groupId);
                            }
                        } else {
                            Logger.error(TAG, "why??????????");
                            resetAction(groupId);
                        }
                    } else {
                        resetAction(groupId);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, Exception.class.getSimpleName(), e);
                    resetAction(groupId);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, VolleyError.class.getSimpleName(), error);
                resetAction(groupId);
            }
        });
        VolleyRequestManager.getInstance(application).addToRequestQueue(request, "request_action", false);
    }

    /**
     * parse data action group
     *
     * @param actionJSON : json
     * @return :action features
     * @throws Exception eception
     */
    private ArrayList<FeatureFlags> parseActions(JSONArray actionJSON) throws Exception {
        ArrayList<FeatureFlags> actionFeatures;
        // Never returns null; a null or empty array gives an empty list, so callers can call
        // isEmpty or add on the result directly.
        if (actionJSON != null && actionJSON.length() > 0) {
            actionFeatures = new ArrayList<>();
            int numActions = actionJSON.length();
            for (int i = 0; i < numActions; i++) {
                // getJSONObject throws if an element is not an object, and the exception reaches
                // the caller's catch.
                FeatureFlags action = new FeatureFlags(actionJSON.getJSONObject(i));
                actionFeatures.add(action);
            }
        } else {
            actionFeatures = new ArrayList<>();
        }
        return actionFeatures;
    }

    /**
     * pase keyword
     *
     * @param jsonData :json data
     * @return :extract keyword
     * @throws Exception : exception
     */
    private ArrayList<String> parseKeywords(JSONObject jsonData) throws Exception {
        // Reads the "keyword" array; if it is absent or empty the group gets an empty keyword
        // list.
        JSONArray keywordsJSON = jsonData.optJSONArray("keyword");
        ArrayList<String> keywords;
        if (keywordsJSON != null && keywordsJSON.length() > 0) {
            keywords = new ArrayList<>();
            int numKeyword = keywordsJSON.length();
            for (int i = 0; i < numKeyword; i++) {
                // getString throws on a null element, so one bad entry fails the whole default
                // parse.
                String keyword = keywordsJSON.getString(i);
                keywords.add(keyword);
            }
        } else {
            keywords = new ArrayList<>();
        }
        return keywords;
    }

    /**
     * @param messages message
     */
    private void parseMessages(JSONArray messages) {
        // Nothing is started for a null or empty array.
        if (messages != null && messages.length() != 0) {
            ArrayList<String> arrayListMessages = new ArrayList<>();
            for (int i = 0; i < messages.length(); i++) {
                // optString gives an empty string for a null element, so the list stays the same
                // length as the array.
                arrayListMessages.add(messages.optString(i));
            }
            // Runs on the shared thread pool, so batches from several responses may be parsed at
            // the same time.
            new ParseMessagesTask(arrayListMessages).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * parses the message XML in the background and hands it to the message manager
     */
    private class ParseMessagesTask extends AsyncTask<String, Void, Void> {
        /**
         * Raw XML strings, one per message, as taken from the response.
         */
        private ArrayList<String> messages;

        public ParseMessagesTask(ArrayList<String> messages) {
            this.messages = messages;
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                // One parser is reused for the whole batch; setInput resets it for each string.
                XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
                // With namespaces off, tag and attribute names are matched as plain text, so the
                // lookups below use an empty namespace.
                xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

                for (String message : messages) {
                    xpp.setInput(new StringReader(message));
                    int eventType = xpp.getEventType();

                    z messageExtension = null;
                    String subType = "";
                    // Walks the whole document; if it has several message tags, the extension
                    // built from the last one is used.
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            if ("message".equals(xpp.getName())) {
                                // The subtype attribute is read once here and passed to both d_2.c
                                // and z.b_2.a to build the extension.
                                subType = xpp.getAttributeValue("", "subtype");
                                // extension chứa nội dung tin nhắn.
                                messageExtension = (z) d_2.c(xpp, z.b_2.a(subType),
                                        xpp.getAttributeValue("", "external"), subType);
                                messageExtension.b(true);
                            }
                        }
                        eventType = xpp.next();
                    }
                    // if extension null
                    if (messageExtension == null) {
                        // A string without a message tag ends the whole task, so later strings in
                        // the batch are not processed.
                        return null;
                    }

                    // The type returned by d1 decides which processor method gets the extension;
                    // types other than these four are skipped.
                    z.c_2 messageType = messageExtension.d1();
                    // message của chỉ thread cố định, dạng messages, group chat
                    MessageBusiness mMessagesManager = application.getMessageBusiness();
                    if (messageType == z.c_2.chat) {
                        mMessagesManager.getMessageProcessor().processIncomingChatMessage(application, messageExtension);
                    } else if (messageType == z.c_2.groupchat) {
                        mMessagesManager.getMessageProcessor().processIncomingGroupMessage(application, messageExtension);
                    } else if (messageType == z.c_2.offical) {
                        mMessagesManager.getMessageProcessor().processIncomingOfficialMessage(application, messageExtension);
                    } else if (messageType == z.c_2.roomchat) {
                        mMessagesManager.getMessageProcessor().processIncomingRoomMessage(application, messageExtension);
                    }
                }
            } catch (XmlPullParserException e) {
                // A parse error on any string is logged and stops processing of the strings after
                // it.
                Logger.error(TAG, XmlPullParserException.class.getSimpleName(), e);
            } catch (Exception e) {
                Logger.error(TAG, Exception.class.getSimpleName(), e);
            }
            return null;
        }
    }

    public boolean isKeyPending(String key) {
        // True only while the group is in the failed set, that is after a failed default fetch and
        // before a later one succeeds.
        if (TextUtils.isEmpty(key) || groupsGetDefaultFaied.isEmpty()) return false;
        for (String groupId : groupsGetDefaultFaied) {
            if (key.equals(groupId)) {
                return true;
            }
        }
        return false;
    }

    public void addListener(ActionListener listener) {
        // The contains check keeps each listener registered at most once, so it is not notified
        // twice per event.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(ActionListener actionListener) {
        if (listeners.contains(actionListener))
            listeners.remove(actionListener);
    }

    public void notifyListenersState(boolean isNotify, int threadId) {
        if (listeners != null && !listeners.isEmpty()) {
            for (ActionListener listener : listeners) {
                // isNotify picks the callback: true gives onActionUpdated with the thread id,
                // false gives onActionChanged and ignores the id.
                if (isNotify) {
                    listener.onActionUpdated(threadId);
                } else {
                    listener.onActionChanged();
                }
            }
        }
    }

    /**
     * Callbacks run on whatever thread calls the notify or pending methods of this manager.
     */
    public interface ActionListener {
        /** notify state changed, without thread id */
        void onActionChanged();

        /**
         * update data and notify
         */
        void onActionUpdated(int threadId);

        /**
         * notify pending
         */
        void onPending(int threadId);
    }
}
