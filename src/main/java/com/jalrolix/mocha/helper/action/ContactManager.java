/*
 * Sends the app's contact, block-list, user-search, fortune and friend-relationship requests to
 * the server through one shared instance. Each public call checks the account session and builds a
 * signature by joining request fields, the user's token and a timestamp into one string, which
 * SecurityHelper.sign turns into a signed value. It then queues a Volley StringRequest through
 * VolleyRequestManager. Most replies are decrypted with the token and parsed as JSON, where a
 * "code" of 200 means success; the result goes to a caller-supplied callback or, for the block
 * list, into application state. Other codes reach onError, and transport or parse failures report
 * -1.
 */
package com.jalrolix.mocha.helper.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.call.AccountManager2;
import app.call.PhoneBook;

import c.g.b.menu.Logger;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.BlockedUser;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.onmedia.OfficalAccountOnMedia;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.AppConstants.BookUrlKeys;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.LuckyWheelManager;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.restful.ResfulString;
import com.jalrolix.mocha.restful.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the application, phone book, session and preferences for every request method. Only
 * session changes after construction, when requestSocialFriend reassigns it.
 */
public class ContactManager {
    private static final String TAG = "ContactManager";
    /**
     * Created lazily by getInstance. The ApplicationController passed on the first call is the one
     * kept, and arguments to later calls are ignored.
     */
    private static ContactManager mInstance;
    private ApplicationController mApplication;
    private PhoneBook phoneBook;
    /**
     * Account session used for validity checks, msisdn and token. requestSocialFriend reassigns
     * it, which also affects every later call on this shared instance.
     */
    private AccountManager2 session;
    private SharedPreferences preferences;

    /**
     * Private, so instances come only from getInstance. The phone book and account manager are
     * read from the application once, here.
     */
    private ContactManager(ApplicationController application) {
        this.mApplication = application;
        phoneBook = mApplication.getPhoneBook();
        session = mApplication.getAccountManager();
        // This file holds the "pref_get_list_block" flag written
        // by getBlockList.
        preferences = application.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
    }

    /**
     * Builds the JSON string sent as "userInfo" by requestSocialFriend, holding client type,
     * revision, language and user name. If any put throws, it logs and returns an empty string, so
     * the parameter is then sent empty.
     */
    private String buildUserInfoJson() {
        try {
            JSONObject jsonObjectResult1 = new JSONObject();
            jsonObjectResult1.put("client_type", "Android");
            jsonObjectResult1.put("revision", AppConstants.REVISION);
            jsonObjectResult1.put("language", mApplication.getAccountManager().getLanguage());
            jsonObjectResult1.put("name", mApplication.getAccountManager().getUserName());
            return jsonObjectResult1.toString();
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
        return "";
    }

    /**
     * Synchronized so that two threads making the first call cannot each build an instance.
     */
    public static synchronized ContactManager getInstance(ApplicationController application) {
        if (mInstance == null)
            mInstance = new ContactManager(application);
        return mInstance;
    }

    /**
     * *************
     * CALL API ****
     */
    private ArrayList<Contact> parseStrangerList(JSONObject jsonObject) throws JSONException {
        // Turns the "listStrangerSearch" array of a search reply into Contacts. The reply-level
        // "timestamps" value is converted once and shared by every entry; it stays 0 when the key
        // is absent.
        long timestamps = 0;
        if (jsonObject.has("timestamps")) {
            timestamps = TimeHelper.convertTimestamp(jsonObject.getLong("timestamps"));
        }
        //list stranger
        JSONArray jsonStrangerArray = jsonObject.optJSONArray("listStrangerSearch");
        // Returns an empty list rather than null, so searchUsers hands its callback a list even
        // when nothing matched.
        if (jsonStrangerArray == null || jsonStrangerArray.length() <= 0) {
            return new ArrayList<>();
        }
        ArrayList<Contact> strangerList = new ArrayList<>();
        int length = jsonStrangerArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonContact = jsonStrangerArray.getJSONObject(i);
            Contact contact = new Contact();
            contact.parseStrangerJson(jsonContact, timestamps);
            // Every entry gets type 1, the same value parseContactList sets.
            contact.setType(1);
            strangerList.add(contact);
        }
        return strangerList;
    }

    /**
     * Turns the "contacts" array into Contacts, sharing one converted timestamp across them. It
     * returns null when the array is missing or empty, so the onSuccess callbacks of
     * getContactsInfo, setAllPhoneNumbers and addContacts can receive null.
     */
    private ArrayList<Contact> parseContactList(JSONObject jsonObject) throws JSONException {
        long timestamps = 0;
        if (jsonObject.has("timestamps")) {
            timestamps = TimeHelper.convertTimestamp(jsonObject.getLong("timestamps"));
        }
        //contact
        JSONArray jsonDataArray = jsonObject.optJSONArray("contacts");
        if (jsonDataArray == null || jsonDataArray.length() <= 0) {
            return null;
        }
        ArrayList<Contact> contactList = new ArrayList<>();
        int length = jsonDataArray.length();
        for (int i = 0; i < length; i++) {
            // getJSONObject throws when an element is not an object. That aborts the whole parse,
            // and the caller's catch reports -1.
            JSONObject jsonContact = jsonDataArray.getJSONObject(i);
            Contact contact = new Contact();
            contact.parseJson(jsonContact, timestamps);
            contact.setType(1);
            contactList.add(contact);
        }
        return contactList;
    }

    /**
     * Posts a deduplicated list of numbers to the REMOVE_CONTACT endpoint. A 200 reply calls
     * onSuccess(null) because no contact list is read from it.
     */
    public void removeContacts(final ArrayList<String> listNumber, final AddContactsCallback callback) {
        // Built before the session check. It is null for a null or empty list.
        final JSONArray jsonArrayPhoneNumber = buildContactsJsonArray(listNumber);
        // In these cases the method returns without calling the callback at all.
        if (!session.isValid() || listNumber == null || jsonArrayPhoneNumber == null) {
            return;
        }
        String currentUrl = DomainConfig.getInstance(mApplication).getFileUrl(BookUrlKeys.REMOVE_CONTACT);
        Logger.i(TAG, "url: " + currentUrl);

        StringRequest request = new StringRequest(Request.Method.POST,
                currentUrl,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Decrypted with the current user's token. If the result is not valid
                        // JSON, the constructor below throws and the catch reports -1.
                        String decrypt = SecurityHelper.decrypt(response, session.getCurrentUser().getToken());
                        Logger.d(TAG, "onResponse: decrypt: " + decrypt);
                        try {
                            JSONObject jsonObject = new JSONObject(decrypt);
                            // A reply without "code" becomes -1 and goes to onError.
                            int code = jsonObject.optInt("code", -1);
                            if (code == 200) {
                                callback.onSuccess(null);
                            } else {
                                callback.onError(code);
                            }
                        } catch (Exception ex) {
                            Logger.e(TAG, "Exception", ex);
                            callback.onError(-1);
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e(TAG, "Error:", error);
                        callback.onError(-1);
                    }
                }
        ) {
            // Volley calls getParams when it builds the POST body, so the timestamp and signature
            // reflect send time, not the moment the request was queued.
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long timestamp = TimeHelper.getCurrentTime();
                String contactList = jsonArrayPhoneNumber.toString();
                UserInfo2 userInfo = session.getCurrentUser();
                String msisdn = userInfo.getMsisdn();
                String revision = AppConstants.REVISION;
                int isDesktop = mApplication.getAccountManager().getDesktop();
                String token = userInfo.getToken();

                // Signed pieces in order: msisdn, contacts JSON, "Android", revision, desktop
                // flag, token, timestamp. For example, msisdn 84901, contacts [{"cmsisdn":"1"}],
                // revision R, desktop 0, token t and timestamp 1000 give
                // 84901[{"cmsisdn":"1"}]AndroidR0t1000.
                String rawSecurity = msisdn + contactList + "Android" + revision + isDesktop + token + timestamp;
                String security = SecurityHelper.sign(mApplication, rawSecurity, userInfo.getToken());
                Map<String, String> params = new HashMap<String, String>();
                params.put("msisdn", userInfo.getMsisdn());
                params.put("contacts", contactList);
                params.put("timestamp", String.valueOf(timestamp));
                params.put("security", security);

                // clientType, revision and desktop are sent as well as being folded into the
                // signed string, and they must carry the same values used there.
                params.put("clientType", "Android");
                params.put("revision", AppConstants.REVISION);
                params.put("desktop", String.valueOf(mApplication.getAccountManager().getDesktop()));
                return params;
            }
        };
        // The TAG label lets these requests be cancelled as a group through VolleyRequestManager.
        VolleyRequestManager.getInstance(mApplication).addToRequestQueue(request, TAG, false);
    }

    /**
     * Wraps each number as {"cmsisdn": number}. Numbers pass through a HashSet first, so
     * duplicates are dropped and output order follows hash order; for example, ["1","2","1"]
     * yields two objects. It returns null for a null or empty list, or when a put fails.
     */
    private JSONArray buildContactsJsonArray(ArrayList<String> listNumber) {
        if(listNumber == null || listNumber.isEmpty()) return null;
        JSONArray jsonArrayPhoneNumber = new JSONArray();
        HashSet<String> listData = new HashSet<>(listNumber);
        try {
            for (String phoneNumber : listData) {
                JSONObject obj = new JSONObject();
                obj.put("cmsisdn", phoneNumber);
                jsonArrayPhoneNumber.put(obj);
            }
        }catch (Exception ex) {
            Logger.e(TAG, "Exception", ex);
            return null;
        }
        return jsonArrayPhoneNumber;
    }

    public interface FortuneCallback {
        void onSuccess(String percent, String content);

        void onError(int errorCode);
    }

    /**
     * list blocked user
     */
    private String buildBlockListString(ArrayList<BlockedUser> blockedUsers) {
        // Formats the list the way Java collections print, with each BlockedUser's toString joined
        // by ", " inside brackets. Null gives "null" and an empty list "[]"; two users printing as
        // x and y give "[x, y]". setBlockList both sends and signs this string.
        if (blockedUsers == null) {
            return "null";
        }
        int iMax = blockedUsers.size() - 1;
        if (iMax == -1) {
            return "[]";
        }
        StringBuilder b = new StringBuilder();
        b.append('[');
        // The loop has no exit condition. It ends through the return at index iMax, which the
        // earlier -1 check makes reachable.
        for (int i = 0; ; i++) {
            BlockedUser data = blockedUsers.get(i);
            b.append(data.toString());
            if (i == iMax) {
                return b.append(']').toString();
            }
            b.append(", ");
        }
    }

    /**
     * Serialises contacts with Contact.toJson(filterType) after deduplicating through a HashSet,
     * which relies on Contact's equals and hashCode. A null or empty list yields an empty array,
     * not null, unlike buildContactsJsonArray.
     */
    private JSONArray buildPhoneNumbersJsonArray(ArrayList<Contact> listNumber, boolean filterType) {
        JSONArray jsonArrayPhoneNumber = new JSONArray();
        if(listNumber == null || listNumber.isEmpty()) return jsonArrayPhoneNumber;

        HashSet<Contact> listData = new HashSet<>(listNumber);
        Logger.i(TAG, "request getJsonArrayFromListPhoneNumber size : " + listData.size());
        for (Contact contact : listData) {
            jsonArrayPhoneNumber.put(contact.toJson(filterType));
        }
        return jsonArrayPhoneNumber;
    }

    /**
     * Fetches one profile with a GET request. The URL comes from formatting the GET_PROFILE_URL
     * template with four values in positional order.
     */
    public void getContactInfoFromNumber(final String number, final ContactCallback callback) {
        UserInfo2 userInfo = session.getCurrentUser();
        if (TextUtils.isEmpty(number) || !session.isValid()) {
            callback.onError(-1);
            return;
        }
        long timeStamp = TimeHelper.getCurrentTime();
        // Signed pieces: own msisdn, requested number, token, timestamp.
        String security2 = SecurityHelper.sign(mApplication, userInfo.getMsisdn() + number + userInfo.getToken() + timeStamp, userInfo.getToken());
        // msisdn, signature and number are encoded for the URL. The timestamp goes in as plain
        // digits, and the template must take the arguments in this order.
        String url = String.format(
                DomainConfig.getInstance(mApplication).getFileUrl(BookUrlKeys.GET_PROFILE_URL),
                SecurityHelper.encode(userInfo.getMsisdn()),
                SecurityHelper.encode(security2),
                String.valueOf(timeStamp),
                SecurityHelper.encode(number)
        );

        Logger.i(TAG, "getInfoContactFromNumber url:" + url);
        StringRequest request = new StringRequest(Method.GET, url, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d(TAG, "onResponse: " + response);
                try {
                    // An empty decryption result is reported as -1 before any JSON parsing.
                    String decrypt = SecurityHelper.decrypt(response, mApplication.getAccountManager().getToken());
                    if (TextUtils.isEmpty(decrypt)) {
                        callback.onError(-1);
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(decrypt);
                    int code = jsonObject.optInt("code", -1);
                    if (code == 200) {
                        JSONArray dataArray = jsonObject.optJSONArray("contacts");
                        Contact contact = null;
                        // Only the first entry of "contacts" is used. It is stored through
                        // phoneBook before the callback runs. Timestamp 0 is passed because this
                        // reply carries none.
                        if (dataArray != null && dataArray.length() > 0) {
                            JSONObject contactObj = dataArray.getJSONObject(0);
                            contact = new Contact();
                            contact.parseJson(contactObj, 0);
                            phoneBook.saveContact(contact);
                        }
                        // contact stays null when "contacts" is missing or empty, so a 200 reply
                        // with no entries still ends in onError(-1).
                        if (contact != null) {
                            callback.onSuccess(contact);
                        } else {
                            callback.onError(-1);
                        }
                    } else {
                        callback.onError(code);
                    }
                } catch (Exception e) {
                    // Any exception here, including one from saveContact, reports -1.
                    Logger.d(TAG, "Exception:", e);
                    callback.onError(-1);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d(TAG, "Error:", error);
                callback.onError(-1);
            }
        });
        VolleyRequestManager.getInstance(mApplication).addToRequestQueue(request, TAG, false);
    }

    /**
     * Looks up server data for a list of numbers with a GET request. Each call cancels earlier
     * lookups, so only the latest one can reach its callback.
     */
    public void getContactsInfo(ArrayList<String> listNumber, final GetContactsCallback callback) {
        UserInfo2 userInfo = session.getCurrentUser();
        final JSONArray jsArrayPhone = buildContactsJsonArray(listNumber);
        // A restricted session is rejected here too, which removeContacts does not check.
        if (jsArrayPhone == null || !session.isValid() || session.isRestricted()) {
            callback.onError(-1);
            return;
        }
        // Cancels earlier lookups queued under the same tag used at enqueue below. Volley does not
        // deliver a response to a cancelled request, so an earlier caller's callback may not fire.
        VolleyRequestManager.getInstance(mApplication).cancelPendingRequests("TAG_GET_INFO_NUMBER");
        long timeStamp = TimeHelper.getCurrentTime();
        String contactListBase64 = jsArrayPhone.toString();
        // Unlike the POST calls, the desktop flag is not signed. The order is msisdn, contacts,
        // "Android", revision, token, timestamp, computed once here at queue time.
        String rawSecurity = userInfo.getMsisdn() + contactListBase64 + "Android" + AppConstants.REVISION + userInfo.getToken() + timeStamp;
        String security = SecurityHelper.sign(mApplication, rawSecurity, userInfo.getToken());
        String url = DomainConfig.getInstance(mApplication).getFileUrl(BookUrlKeys.GET_CONTACT);
        ResfulString resfulString = new ResfulString(url);
        resfulString.addParam("msisdn", userInfo.getMsisdn());
        resfulString.addParam("contacts", contactListBase64);
        resfulString.addParam("clientType", "Android");
        resfulString.addParam("revision", AppConstants.REVISION);
        resfulString.addParam("timestamp", timeStamp);
        resfulString.addParam("security", security);
        Logger.i(TAG, "url:" + resfulString.toString());
        StringRequest request = new StringRequest(Method.GET, resfulString.toString(), new Listener<String>() {
            @Override
            public void onResponse(String response) {
                String decrypt = SecurityHelper.decrypt(response, session.getCurrentUser().getToken());
                Logger.d(TAG, "onResponse: decrypt: " + decrypt);
                try {
                    JSONObject jsonObject = new JSONObject(decrypt);
                    int code = jsonObject.optInt("code", -1);
                    if (code == 200) {
                        // This may be null when the reply has no contacts.
                        ArrayList<Contact> listContacts = parseContactList(jsonObject);
                        callback.onSuccess(listContacts);
                    } else {
                        callback.onError(code);
                    }
                } catch (Exception ex) {
                    Logger.e(TAG, "Exception", ex);
                    callback.onError(-1);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "Error:", error);
                callback.onError(-1);
            }
        });
        VolleyRequestManager.getInstance(mApplication).addToRequestQueue(request, "TAG_GET_INFO_NUMBER", false);
    }

    /**
     * Uploads every contact in the local phone book to SET_CONTACT. The callback may be null, and
     * each use of it is null-checked.
     */
    public void setAllPhoneNumbers(final SetContactsCallback callback) {
        ArrayList<Contact> listPhoneNumber = phoneBook.getAllContacts();
        // An invalid or restricted session, or an empty phone book, reports -1 and sends nothing.
        if (!session.isValid() || listPhoneNumber == null || listPhoneNumber.isEmpty() || session.isRestricted()) {
            if (callback != null) callback.onError(-1);
            return;
        }
        // The stored contacts are sent with filterType true. Because duplicates collapse through
        // Contact equality, the server may receive fewer entries than phoneBook holds.
        final JSONArray jsArrayPhone = buildPhoneNumbersJsonArray(listPhoneNumber, true);
        String currentUrl = DomainConfig.getInstance(mApplication).getFileUrl(BookUrlKeys.SET_CONTACT);
        Logger.i(TAG, "setInfoAllPhoneNumber url: " + currentUrl);

        StringRequest request = new StringRequest(Method.POST, currentUrl,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String decrypt = SecurityHelper.decrypt(response, session.getCurrentUser().getToken());
                        Logger.d(TAG, "onResponse: decrypt: " + decrypt);
                        try {
                            JSONObject jsonObject = new JSONObject(decrypt);
                            int code = jsonObject.optInt("code", -1);
                            if (code == 200) {
                                ArrayList<Contact> listContact = parseContactList(jsonObject);
                                if (callback != null) {
                                    callback.onSuccess(listContact);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(code);
                                }
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, "Exception", e);
                            if (callback != null) {
                                callback.onError(-1);
                            }
                        }
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d(TAG, "Error:", error);
                if (callback != null) {
                    callback.onError(-1);
                }
            }
        }
        ) {
            // Uses the same signing order and parameter set as removeContacts, rebuilt at send
            // time.
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long timestamp = TimeHelper.getCurrentTime();
                String contactList = jsArrayPhone.toString();
                UserInfo2 userInfo = session.getCurrentUser();
                String msisdn = userInfo.getMsisdn();
                String revision = AppConstants.REVISION;
                int isDesktop = mApplication.getAccountManager().getDesktop();
                String token = userInfo.getToken();

                String rawSecurity = msisdn + contactList + "Android" + revision + isDesktop + token + timestamp;
                String security = SecurityHelper.sign(mApplication, rawSecurity, userInfo.getToken());
                Map<String, String> params = new HashMap<String, String>();
                params.put("msisdn", userInfo.getMsisdn());
                params.put("contacts", contactList);
                params.put("timestamp", String.valueOf(timestamp));
                params.put("security", security);

                params.put("clientType", "Android");
                params.put("revision", AppConstants.REVISION);
                params.put("desktop", String.valueOf(mApplication.getAccountManager().getDesktop()));
                return params;
            }
        };
        VolleyRequestManager.getInstance(mApplication).addToRequestQueue(request, TAG, false);
    }

    /**
     * Posts the given contacts to ADD_CONTACT. An empty but non-null list passes the check below
     * and sends "[]".
     */
    public void addContacts(ArrayList<Contact> listNumber, final AddContactsCallback callback) {
        final JSONArray jsArrayPhone = buildPhoneNumbersJsonArray(listNumber, true);
        // The array was already built, as an empty array for null input. This check is what stops
        // a null list from being sent.
        if (!session.isValid() || listNumber == null) {
            callback.onError(-1);
            return;
        }
        String currentUrl = DomainConfig.getInstance(mApplication).getFileUrl(BookUrlKeys.ADD_CONTACT);
        Logger.i(TAG, "url: " + currentUrl);

        StringRequest request = new StringRequest(Method.POST,
                currentUrl,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Decrypted with session.getToken(). An empty result short-circuits to -1
                        // before parsing.
                        String decrypt = SecurityHelper.decrypt(response, session.getToken());
                        Logger.d(TAG, "onResponse: decrypt: " + decrypt);
                        if (TextUtils.isEmpty(decrypt)) {
                            callback.onError(-1);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(decrypt);
                            int code = jsonObject.optInt("code", -1);
                            if (code == 200) {
                                ArrayList<Contact> listContact = parseContactList(jsonObject);
                                callback.onSuccess(listContact);
                            } else {
                                callback.onError(code);
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, "Exception", e);
                            callback.onError(-1);
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e(TAG, "Error:", error);
                        callback.onError(-1);
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Same signing order as the other contact POSTs: msisdn, contacts, "Android",
                // revision, desktop, token, timestamp.
                long timeStamp = TimeHelper.getCurrentTime();
                String contactListBase64 = jsArrayPhone.toString();
                UserInfo2 info = session.getCurrentUser();
                String msisdn = info.getMsisdn();
                String revision = AppConstants.REVISION;
                int isDesktop = mApplication.getAccountManager().getDesktop();
                String token = info.getToken();
                String rawSecurity = msisdn + contactListBase64 + "Android" + revision + isDesktop + token + timeStamp;
                String security = SecurityHelper.sign(mApplication, rawSecurity, info.getToken());
                Map<String, String> params = new HashMap<String, String>();
                params.put("msisdn", info.getMsisdn());
                params.put("contacts", contactListBase64);
                params.put("timestamp", String.valueOf(timeStamp));
                params.put("security", security);

                params.put("clientType", "Android");
                params.put("revision", AppConstants.REVISION);
                params.put("desktop", String.valueOf(mApplication.getAccountManager().getDesktop()));
                return params;
            }
        };
        VolleyRequestManager.getInstance(mApplication).addToRequestQueue(request, TAG, false);
    }

    /**
     * Fetches the server's block list with no callback. On a 200 reply it sets a preference flag
     * and merges the numbers into the application's blocked-number list; failures are only logged.
     */
    public void getBlockList() {
        if (!session.isValid() || session.isRestricted()) {
            return;
        }
        long timestamp = TimeHelper.getCurrentTime();

        String msisdn = session.getMsisdn();
        String token = session.getToken();
        // Signed pieces: msisdn, "Android", token, timestamp. Revision is neither signed nor sent.
        String securityString = msisdn + "Android" + token + timestamp;
        String security = SecurityHelper.sign(mApplication, securityString, session.getToken());
        String callApi = DomainConfig.getInstance(mApplication).getFileUrl(BookUrlKeys.GET_BLOCKLIST_V5);
        ResfulString resfulString = new ResfulString(callApi);
        resfulString.addParam("msisdn", session.getMsisdn());
        resfulString.addParam("clientType", "Android");
        resfulString.addParam("timestamp", String.valueOf(timestamp));
        resfulString.addParam("security", security);

        StringRequest request = new StringRequest(
                Method.GET,
                resfulString.toString(),
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.i(TAG, "getBlockListV5 onResponse : " + response);
                        String decryptData = SecurityHelper.decrypt(response, session.getToken());
                        Logger.d(TAG, "onresponse decrypt: " + decryptData);
                        try {
                            JSONObject jsonObject = new JSONObject(decryptData);
                            // There is no default given, so a missing "code" reads as 0 and is
                            // treated as a failure.
                            int code = jsonObject.optInt("code");
                            if (code == 200) {
                                //luu vao preference
                                preferences.edit().putBoolean("pref_get_list_block", true).apply();
                                // getJSONArray throws when "blockChat" is missing. The flag above
                                // has already been written by then, and the exception is only
                                // logged.
                                JSONArray dataArray = jsonObject.getJSONArray("blockChat");
                                if (dataArray != null && dataArray.length() != 0) {
                                    ArrayList<String> listBlock = new ArrayList<>();
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        // The cast throws if an element is not a string. The catch
                                        // then discards every number collected so far.
                                        String phone = (String) dataArray.get(i);
                                        listBlock.add(phone);
                                    }
                                    // Duplicates are removed before the numbers are added to the
                                    // application's list.
                                    HashSet<String> listData = new HashSet<>(listBlock);
                                    mApplication.getBlockedNumberList().addItems(new ArrayList<String>(listData), true);
                                }
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, "Exception getListBlockUser", e);
                        }
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d(TAG, "Error:", error);
            }
        });
        VolleyRequestManager.getInstance(mApplication).addToRequestQueue(request, TAG, false);
    }

    /**
     * Posts the full blocked-user list and passes the raw, undecrypted reply to
     * callback.onResponse, leaving its interpretation to the caller. Bad input or an invalid
     * session gives -1, no network gives -2, and a Volley error gives -1.
     */
    public void setBlockList(final ArrayList<BlockedUser> blockedUsers, final RawResponseCallback callback) {
        if (blockedUsers == null || blockedUsers.isEmpty() || !session.isValid()) {
            callback.onError(-1);
            return;
        }

        //check network
        if (!NetworkUtils.isConnected(mApplication)) {
            callback.onError(-2);
            return;
        }

        String callApi = DomainConfig.getInstance(mApplication).getFileUrl(BookUrlKeys.SET_BLOCKLIST_V5);

        // Earlier pending block-list updates are cancelled, so only the latest request can deliver
        // to its callback.
        VolleyRequestManager.getInstance(mApplication).cancelPendingRequests("TAG_SET_BLOCK");
        StringRequest request = new StringRequest(
                Method.POST,
                callApi,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d(TAG, "onresponse " + response);
                        callback.onResponse(response);
                    }

                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.d(TAG, "Error:", error);
                        callback.onError(-1);
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {

                long timestamp = TimeHelper.getCurrentTime();

                String msisdn = session.getMsisdn();
                String token = session.getToken();
                // The check at the top guarantees a non-empty list here, so this is a bracketed,
                // non-empty string.
                String blockString = buildBlockListString(blockedUsers);

                // Signed order here is msisdn, "Android", blocklist, revision, language code,
                // country code, desktop, token, timestamp. "Android" comes before the list, the
                // reverse of the contact calls.
                String securityTokenHas = msisdn
                        + "Android"
                        + blockString
                        + AppConstants.REVISION
                        + mApplication.getAccountManager().getLanguageCode()
                        + mApplication.getAccountManager().getCountryCode()
                        + mApplication.getAccountManager().getDesktop()
                        + token + timestamp;

                String security = SecurityHelper.sign(mApplication, securityTokenHas, token);
                Map<String, String> params = new HashMap<String, String>();

                params.put("msisdn", msisdn);
                params.put("blocklist", blockString);
                params.put("timestamp", String.valueOf(timestamp));
                params.put("clientType", "Android");
                params.put("security", security);
                params.put("languageCode", mApplication.getAccountManager().getLanguageCode());
                params.put("countryCode", mApplication.getAccountManager().getCountryCode());
                params.put("revision", AppConstants.REVISION);
                params.put("desktop", String.valueOf(mApplication.getAccountManager().getDesktop()));
                Logger.d(TAG, "params: " + params.toString());
                return params;
            }
        };
        VolleyRequestManager.getInstance(mApplication).addToRequestQueue(request, "TAG_SET_BLOCK", false);
    }

    /**
     * Requests a percent and content text for the user and a friend, based on both birthdays. The
     * reply is parsed as plain JSON without decryption.
     */
    public void getFortune(String msisdnFriend, String birthdayFriend, final FortuneCallback callback) {
        if (TextUtils.isEmpty(msisdnFriend) || !session.isValid()) {
            callback.onError(-1);
            return;
        }
        // A null birthday is replaced by "" so that the signed string and the parameter do not
        // contain the text "null".
        if (birthdayFriend == null) {
            birthdayFriend = "";
        }

        long timestamp = TimeHelper.getCurrentTime();
        String birthdayMe = session.getCurrentUser().getBirthday();
        String phoneNumber = session.getMsisdn();
        String token = session.getToken();
        // Signed pieces: own msisdn, friend's msisdn, own birthday, friend's birthday, token,
        // timestamp. The same values are sent as parameters below.
        String security = phoneNumber + msisdnFriend + birthdayMe + birthdayFriend + token + timestamp;
        security = SecurityHelper.sign(mApplication, security, session.getToken());

        String callApi = DomainConfig.getInstance(mApplication).getFileUrl(BookUrlKeys.GET_FORTUNE);
        ResfulString resfulString = new ResfulString(callApi);
        resfulString.addParam("msisdn", session.getMsisdn());
        resfulString.addParam("msisdnFriend", msisdnFriend);
        resfulString.addParam("birthday_msisdn", birthdayMe);
        resfulString.addParam("birthday_friend", birthdayFriend);
        resfulString.addParam("timestamp", String.valueOf(timestamp));
        resfulString.addParam("security", security);

        Logger.i(TAG, "getDivineDetail url:" + resfulString.toString());

        StringRequest request = new StringRequest(Method.GET, resfulString.toString(), new Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d(TAG, "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code", -1);
                    if (code == 200) {
                        String percent = jsonObject.optString("percent");
                        String content = jsonObject.optString("content");
                        // optString returns "" for a missing key. A 200 reply with a percent but
                        // no content therefore ends in onError(-1).
                        if (!TextUtils.isEmpty(percent) && !TextUtils.isEmpty(content)) {
                            callback.onSuccess(percent, content);
                        } else {
                            callback.onError(-1);
                        }
                    } else {
                        callback.onError(code);
                    }
                } catch (Exception e) {
                    Logger.d(TAG, "Exception:", e);
                    callback.onError(-1);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d(TAG, "Error:", error);
                callback.onError(-1);
            }
        });
        VolleyRequestManager.getInstance(mApplication).addToRequestQueue(request, TAG, false);
    }

    /**
     * Used by addContacts, by searchUsers, and by removeContacts, which passes null to onSuccess.
     */
    public interface AddContactsCallback {
        void onSuccess(ArrayList<Contact> list);

        void onError(int errorCode);
    }

    /**
     * Receives the reply string exactly as the server sent it. setBlockList does not decrypt it.
     */
    public interface RawResponseCallback {
        void onResponse(String response);

        void onError(int errorCode);
    }

    public interface CompleteCallback {
        void onResponse();
    }

    /**
     * onSuccess may receive null, as parseContactList returns for an empty reply.
     */
    public interface GetContactsCallback {
        void onSuccess(ArrayList<Contact> list);

        void onError(int errorCode);
    }

    /**
     * onSuccess may receive null, as parseContactList returns for an empty reply.
     */
    public interface SetContactsCallback {
        void onSuccess(ArrayList<Contact> list);

        void onError(int errorCode);
    }

    /**
     * Called with the single contact that getContactInfoFromNumber has already saved to the phone
     * book.
     */
    public interface ContactCallback {
        void onSuccess(Contact contacts);

        void onError(int errorCode);
    }

    /**
     * Searches users by free text and page number with a GET request. Results are parsed by
     * parseStrangerList, so success passes an empty list rather than null when nothing matches.
     */
    public void searchUsers(String key, int page, AddContactsCallback callback) {
        if (TextUtils.isEmpty(key) || !session.isValid()) {
            callback.onError(-1);
            return;
        }
        String url = DomainConfig.getInstance(mApplication).getFileUrl(BookUrlKeys.SEARCH_USER_MOCHA);
        long timestamp = TimeHelper.getCurrentTime();
        String msisdn = session.getMsisdn();
        String token = session.getToken();
        // Signed pieces: msisdn, key, page, token, timestamp. For example, key "an" on page 2
        // signs msisdn + "an" + "2" + token + timestamp.
        String security = msisdn + key + page + token + timestamp;
        security = SecurityHelper.sign(mApplication, security, session.getToken());

        ResfulString resfulString = new ResfulString(url);
        resfulString.addParam("msisdn", session.getMsisdn());
        resfulString.addParam("content", key);
        resfulString.addParam("page", page);
        resfulString.addParam("timestamp", timestamp);
        resfulString.addParam("security", security);

        Logger.d(TAG, "url: " + resfulString.toString());
        StringRequest request = new StringRequest(Method.GET, resfulString.toString(), new Listener<String>() {
            @Override
            public void onResponse(String response) {
                String decrypt = SecurityHelper.decrypt(response, session.getToken());
                Logger.d(TAG, "response: " + decrypt);
                try {
                    JSONObject jsonObject = new JSONObject(decrypt);
                    int code = jsonObject.optInt("code", -1);
                    if (code == 200) {
                        ArrayList<Contact> listContact = parseStrangerList(jsonObject);
                        callback.onSuccess(listContact);
                    } else {
                        callback.onError(code);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Exception", e);
                    callback.onError(-1);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "error: " + error.toString());
                callback.onError(-1);
            }
        });
        VolleyRequestManager.getInstance(mApplication).addToRequestQueue(request, TAG, false);
    }

    /********
     * SOCIAL
     */
    public interface OfficialAccountCallback {
        void onSuccess(OfficalAccountOnMedia accountOnMedia);

        void onError(int codeError);
    }

    /**
     * friendState comes from "friendStatus" and roomId from "rowIdRequest" in the reply's data
     * object.
     */
    public interface FriendStatusCallback {
        void onSuccess(int friendState, String roomId);

        void onError(int codeError);
    }

    /**
     * Queries the friend relationship with another number on the on-media domain. The signature is
     * signed, then URL-encoded once, before being formatted into the query string with the encoded
     * numbers and the plain timestamp.
     */
    public void getRelationshipStatus(String friendNumber, FriendStatusCallback callback) {
        if (!session.isValid()) {
            callback.onError(-1);
            return;
        }
        long timeStamp = TimeHelper.getCurrentTime();
        // Signed pieces: own msisdn, friend number, token, timestamp.
        String rawSecurity = session.getMsisdn() + friendNumber + session.getToken() + timeStamp;
        String security = SecurityHelper.sign(mApplication, rawSecurity, session.getToken());
        security = SecurityHelper.encode(security);
        String url = String.format(
                DomainConfig.getInstance(mApplication).getOnMediaV1Domain() + "/onMediaBackendBiz/onmedia/relationship/status?msisdn=%1$s&otherMsisdn=%2$s&timestamp=%3$s&security=%4$s",
                SecurityHelper.encode(session.getMsisdn()), SecurityHelper.encode(friendNumber), timeStamp, security);

        StringRequest request = new StringRequest(Method.GET, url, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.i(TAG, "getSocialDetail onResponse : " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code", -1);
                    if (code == 200) {
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        if (jsonData != null) {
                            // A missing "friendStatus" reads as -2 and a missing "rowIdRequest" as
                            // null. A missing data object instead gives onError(-1), whereas
                            // requestSocialFriend reports success with -2.
                            int bindStatus = jsonData.optInt("friendStatus", -2);
                            String roomId = jsonData.optString("rowIdRequest", null);
                            callback.onSuccess(bindStatus, roomId);
                        } else {
                            callback.onError(-1);
                        }
                    } else {
                        callback.onError(code);
                    }
                } catch (Exception e) {
                    Logger.d(TAG, "Exception:", e);
                    callback.onError(-1);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "VolleyError", error);
                callback.onError(-1);
            }
        });

        VolleyRequestManager.getInstance(mApplication).addToRequestQueue(request, TAG, false);
    }

    /**
     * Posts a relationship action for friendNumber to the endpoint chosen by getRelationshipUrl.
     * An action with no mapped URL reports -1 and sends nothing.
     */
    public void requestSocialFriend(final String friendNumber, final String friendName, final int source, final int action, final String roomId, final FriendStatusCallback callback) {
        // Re-reads the account manager before the validity check. This reassigns the shared field
        // for every method.
        session = mApplication.getAccountManager();
        if (!session.isValid()) {
            callback.onError(-1);
            return;
        }
        String url = getRelationshipUrl(action);
        if (TextUtils.isEmpty(url)) {
            callback.onError(-1);
            return;
        }

        Logger.i(TAG, "url: " + url);
        StringRequest request = new StringRequest(Method.POST, url, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.i(TAG, "requestSocialFriend : " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code", -1);
                    if (code == 200) {
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        int bindStatus;
                        String roomId = null;
                        if (jsonData != null) {
                            bindStatus = jsonData.optInt("friendStatus", -2);
                            roomId = jsonData.optString("rowIdRequest", null);
                        } else {
                            // A 200 reply without data still calls onSuccess, with -2 and a null
                            // roomId.
                            bindStatus = -2;
                        }
                        callback.onSuccess(bindStatus, roomId);
                        // For action 0 only, this runs after the callback and calls
                        // LuckyWheelManager.doMission(13).
                        if (action == 0) {
                            LuckyWheelManager.getInstance(mApplication).doMission(13);
                        }
                    } else {
                        callback.onError(code);
                    }
                } catch (Exception e) {
                    Logger.d(TAG, "Exception:", e);
                    callback.onError(-1);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "VolleyError", error);
                callback.onError(-1);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long timeStamp = TimeHelper.getCurrentTime();

                // For action 0, the signed string also includes own user name, friend name and
                // source between friendNumber and token. Otherwise it is msisdn, friendNumber,
                // token, timestamp. rowIdRequest and userInfo are not signed.
                StringBuilder rawSecurityBuilder = new StringBuilder();
                rawSecurityBuilder.append(session.getMsisdn()).append(friendNumber);
                if (action == 0) {
                    rawSecurityBuilder.append(session.getUserName()).append(friendName).append(source);
                }
                rawSecurityBuilder.append(session.getToken()).append(timeStamp);
                String security = SecurityHelper.sign(mApplication, rawSecurityBuilder.toString(), session.getToken());

                Map<String, String> params = new HashMap<String, String>();
                params.put("msisdn", session.getMsisdn());
                params.put("otherMsisdn", friendNumber);
                if (action == 0) {
                    params.put("requestorName", session.getUserName());
                    params.put("requestedName", friendName);
                    params.put("source", String.valueOf(source));
                }
                params.put("timestamp", String.valueOf(timeStamp));
                params.put("security", security);
                // roomId is sent only when it is non-empty and not "_".
                if (!TextUtils.isEmpty(roomId) && !"_".equals(roomId)) {
                    params.put("rowIdRequest", roomId);
                }
                // Only actions 0 and 2 attach the userInfo JSON built by buildUserInfoJson.
                if (action == 0 || action == 2) {//send userInfo
                    params.put("userInfo", buildUserInfoJson());
                }
                Logger.i(TAG, "requestSocialFriend params: " + params.toString());

                return params;
            }
        };

        VolleyRequestManager.getInstance(mApplication).addToRequestQueue(request, TAG, false);
    }

    /**
     * Maps action codes 0 to 3 to paths on the on-media domain. Any other value returns an empty
     * string, which requestSocialFriend treats as an error.
     */
    private String getRelationshipUrl(int action) {
        if (action == 0) {// gui request
            return DomainConfig.getInstance(mApplication).getOnMediaV1Domain() + "/onMediaBackendBiz/onmedia/relationship/sender/requestFriend";
        } else if (action == 1) {// huy request
            return DomainConfig.getInstance(mApplication).getOnMediaV1Domain() + "/onMediaBackendBiz/onmedia/relationship/sender/cancelRequest";
        } else if (action == 2) {// accept
            return DomainConfig.getInstance(mApplication).getOnMediaV1Domain() + "/onMediaBackendBiz/onmedia/relationship/receiver/acceptRequest";
        } else if (action == 3) {// unbind
            return DomainConfig.getInstance(mApplication).getOnMediaV1Domain() + "/onMediaBackendBiz/onmedia/relationship/cancelFriend";
        }
        return "";
    }
}
