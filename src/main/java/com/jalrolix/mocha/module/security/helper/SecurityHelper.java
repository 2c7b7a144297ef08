/*
 * Keeps the local data behind the security screens and runs the device checks. Spam-SMS and
 * firewall-SMS logs are stored as JSON arrays of LogModel in AppPreferences. Each method that
 * changes a log reads the whole array, matches entries by sender (getSrc) for spam or by
 * destination (getDest) for firewall, and writes the whole array back. Several of these methods
 * then post a SecurityUpdateEvent on EventBus so that listening screens reload. List updates read
 * a stored number list and the firewall mode (a blank mode is treated as "0"), edit the list, show
 * a loading dialog and send the full list to SecurityApi, whose listener dismisses the dialog and
 * shows a toast. The vulnerability path runs SecurityChecker in a background task, turns each
 * result code into a VulnerabilityModel with string and icon resources, and
 * openSettingForVulnerability maps the same codes to system settings screens.
 */
package com.jalrolix.mocha.module.security.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import api.request.DataListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.module.keeng.utils.AppPreferences;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;
import com.jalrolix.mocha.module.security.event.SecurityUpdateEvent;
import com.jalrolix.mocha.module.security.listener.VulnerabilityListener;
import com.jalrolix.mocha.module.security.model.LogModel;
import com.jalrolix.mocha.module.security.model.PhoneNumberModel;
import com.jalrolix.mocha.module.security.model.VulnerabilityModel;
import com.securityscan.sdk.checker.SecurityChecker;
import com.securityscan.sdk.checker.result.SecurityCheckResult;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.function.Predicate;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * Holds only static helpers and no fields, so callers share state only through the AppPreferences
 * keys these methods read and rewrite and through the SecurityApi requests they send.
 */
public class SecurityHelper {


    // return: isOpen?
    private static boolean openSecuritySettings(Context context) {
        // Starts the system security settings on API levels above 15 and developer options on 15
        // and below. It returns true once startActivity returns and false when it throws, for
        // example when no activity handles the intent.
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                Intent intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
                // NEW_TASK lets the intent start from a Context that is not an Activity, such as
                // the application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } else { //ICE_CREAM_SANDWICH_MR1
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // return: isOpen?
    private static boolean openDevelopmentSettings(Context context) {
        // Opens developer options through the public settings action above API 15, and on older
        // releases through an explicit settings component. True means startActivity returned
        // without throwing.
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } else { //ICE_CREAM_SANDWICH_MR1
                Intent intent = new Intent();
                // On the older branch the screen is addressed by the settings app's package and
                // class name instead of an action.
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // return: isOpen?
    private static boolean openHiddenAppSettings(Context context) {
        // Starts nothing and returns false, so openSettingForVulnerability reports false for
        // HIDDEN_APP.
        return false;
    }

    // return: isOpen?
    private static boolean openWifiSettings(Context context) {
        // Tries to open the Wi-Fi settings and prints any exception from startActivity. The method
        // returns false on every path, so the UNSAFE_WIFI case of openSettingForVulnerability
        // always reports false.
        try {
            context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // return: isOpen?
    private static boolean openRootSettings(Context context) {
        // Starts nothing and returns false, which is what openSettingForVulnerability returns for
        // ROOTED.
        return false;
    }

    /**
     * Builds one row per spam sender: it decodes the stored spam log, groups entries by getSrc()
     * and keeps, for each sender, the entry with the largest getTimeInt(). Example: entries (A,
     * 5), (B, 3), (A, 9) give A at 9 and B at 3. The output follows HashMap iteration order, not
     * time, so a caller that needs order must sort. A missing, blank or unparsable log gives an
     * empty list.
     */
    public static ArrayList<LogModel> getLatestSpamSms(BaseSlidingFragmentActivity activity) {
        ArrayList<LogModel> dataArrayList = null;
        try {
            // The whole spam log is a single JSON string under this key, and every spam method
            // below reads and rewrites the same key.
            String spamSmsJson = AppPreferences.getInstance(activity).getString("PREF_SECURITY_SPAM_SMS_LIST", "");
            if (!TextUtils.isEmpty(spamSmsJson)) {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<LogModel>>() {
                }.getType();
                // A parse failure is swallowed by the empty catch and leaves dataArrayList null,
                // which falls through to the empty result below.
                dataArrayList = gson.fromJson(spamSmsJson, type);
            }
        } catch (Exception e) {
        }
        ArrayList<LogModel> shortList;
        if (dataArrayList != null && !dataArrayList.isEmpty()) {
            HashMap<String, LogModel> latestMap = new HashMap<>();
            for (int i = 0; i < dataArrayList.size(); i++) {
                LogModel data = dataArrayList.get(i);
                if (data != null) {
                    LogModel dataTmp = null;
                    if (latestMap.containsKey(data.getSrc())) {
                        dataTmp = latestMap.get(data.getSrc());
                        // The strict less-than keeps the first-seen entry when two entries from
                        // the same sender share a time. A null src is a valid HashMap key, so all
                        // such entries collapse into one row.
                        if (dataTmp.getTimeInt() < data.getTimeInt()) {
                            latestMap.put(data.getSrc(), data);
                        }
                    } else {
                        latestMap.put(data.getSrc(), data);
                    }
                }
            }
            // The map's values are copied into a new ArrayList, so the caller can sort or change
            // the result without touching the map.
            Collection<LogModel> datas = latestMap.values();
            shortList = new ArrayList<>(datas);
        } else {
            shortList = new ArrayList<>();
        }
        return shortList;
    }

    /**
     * Returns every stored entry from src, in stored order, and marks each one read. The whole
     * list is written back and an event is posted only when an entry was unread before, so the
     * screens that reload on the event (this one's caller among them) read it once. A null
     * activity or empty src gives an empty list with no side effects.
     */
    public static ArrayList<LogModel> getSpamSmsBySource(BaseSlidingFragmentActivity activity, String src) {
        ArrayList<LogModel> returnList = new ArrayList<>();
        if (activity != null && !TextUtils.isEmpty(src)) {
            ArrayList<LogModel> dataArrayList = null;
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<LogModel>>() {
            }.getType();
            try {
                String spamSmsJson = AppPreferences.getInstance(activity).getString("PREF_SECURITY_SPAM_SMS_LIST", "");
                if (!TextUtils.isEmpty(spamSmsJson)) {
                    dataArrayList = gson.fromJson(spamSmsJson, type);
                }
            } catch (Exception e) {
            }
            boolean marked = false;
            if (dataArrayList != null) {
                for (int i = 0; i < dataArrayList.size(); i++) {
                    if (dataArrayList.get(i) != null && src.equals(dataArrayList.get(i).getSrc())) {
                        // marked turns true if any matching entry was unread before this call.
                        // Entries that were already read leave it unchanged, so reopening a fully
                        // read thread rewrites nothing.
                        marked |= !dataArrayList.get(i).isReaded();
                        dataArrayList.get(i).setReaded(true);
                        // The returned entries are the same objects that are serialized below, so
                        // they already carry readed=true.
                        returnList.add(dataArrayList.get(i));
                    }
                }
            }
            if (marked) {
                AppPreferences.getInstance(activity).setString("PREF_SECURITY_SPAM_SMS_LIST", gson.toJson(dataArrayList));
                SecurityUpdateEvent event = new SecurityUpdateEvent();
                event.setRefresh(true);
                event.setType(224);
                EventBus.getDefault().post(event);
            }
        }
        return returnList;
    }

    /**
     * Removes the given entries from the stored spam log. With isIgnore it instead removes every
     * entry from the same senders and sends those senders through saveSpamBlackList. It does
     * nothing when activity is null, dataList is null or empty, or no spam log is stored. The log
     * is rewritten and a type 224 refresh event is posted at once, without waiting for the server
     * call.
     */
    public static void blockSpamSms(final BaseSlidingFragmentActivity activity, ArrayList<LogModel> dataList, boolean isIgnore) {
        if (activity != null && dataList != null && !dataList.isEmpty()) {
            ArrayList<LogModel> dataArrayList = null;
            try {
                String spamSmsJson = AppPreferences.getInstance(activity).getString("PREF_SECURITY_SPAM_SMS_LIST", "");
                if (!TextUtils.isEmpty(spamSmsJson)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<LogModel>>() {
                    }.getType();
                    dataArrayList = gson.fromJson(spamSmsJson, type);
                }
            } catch (Exception e) {
            }
            if (dataArrayList != null) {
                ArrayList<String> spamList = new ArrayList<>();
                Gson gson = new Gson();
                for (LogModel data : dataList) {
                    // An entry with an empty src is skipped in both modes, so it is never removed
                    // here.
                    String src = data.getSrc();
                    if (!TextUtils.isEmpty(src)) {
                        // spamList collects each sender once, in first-seen order, even when
                        // dataList holds several entries from that sender.
                        if (isIgnore && !spamList.contains(src)) {
                            spamList.add(src);
                        }
                        if (isIgnore) {
                            // The loop walks backwards so that removing index i does not shift the
                            // entries still to be visited.
                            for (int i = dataArrayList.size() - 1; i >= 0; i--) {
                                if (dataArrayList.get(i) != null && src.equals(dataArrayList.get(i).getSrc())) {
                                    dataArrayList.remove(i);
                                }
                            }
                        } else {
                            // ArrayList.remove(Object) drops only the first stored entry equal to
                            // data under LogModel's equals, and leaves other entries from the same
                            // sender.
                            dataArrayList.remove(data);
                        }
                    }
                }

                if (isIgnore) {
                    // The dialog shown here is dismissed by onComplete below. onData shows the
                    // toast and onError shows the server's text.
                    activity.showLoadingWithRes("", R.string.processing);
                    // With add=false, saveSpamBlackList removes these senders from the stored
                    // black list and sends the list that remains.
                    saveSpamBlackList(activity, spamList, false, new DataListener() {
                        @Override
                        public void onData(String s, Object o) throws JSONException {
                            activity.showToastRes(R.string.security_toast_delete_phone_number_block);
                        }

                        @Override
                        public void onComplete() {
                            activity.dismissLoadingDialog();
                        }

                        @Override
                        public void onError(String s) {
                            activity.showToast(s);
                        }
                    });
                }
                // The log is saved whether or not an entry was removed and regardless of the
                // server result, so it shows the removal immediately.
                AppPreferences.getInstance(activity).setString("PREF_SECURITY_SPAM_SMS_LIST", gson.toJson(dataArrayList));
                SecurityUpdateEvent event = new SecurityUpdateEvent();
                event.setRefresh(true);
                event.setType(224);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Marks as read every stored spam entry whose src matches the src of any entry in dataList,
     * then rewrites the whole log. Unlike getSpamSmsBySource it posts no event. If a log is stored
     * and dataList is null, the for-each loop throws NullPointerException.
     */
    public static void markSpamSmsRead(BaseSlidingFragmentActivity activity, ArrayList<LogModel> dataList) {
        ArrayList<LogModel> dataArrayList = null;
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<LogModel>>() {
        }.getType();
        try {
            String spamSmsJson = AppPreferences.getInstance(activity).getString("PREF_SECURITY_SPAM_SMS_LIST", "");
            if (!TextUtils.isEmpty(spamSmsJson)) {
                dataArrayList = gson.fromJson(spamSmsJson, type);
            }
        } catch (Exception e) {
        }
        if (dataArrayList != null) {
            for (LogModel data : dataList) {
                String src = data.getSrc();
                if (!TextUtils.isEmpty(src)) {
                    for (int i = dataArrayList.size() - 1; i >= 0; i--) {
                        if (dataArrayList.get(i) != null && src.equals(dataArrayList.get(i).getSrc())) {
                            dataArrayList.get(i).setReaded(true);
                        }
                    }
                }
            }
            // The log is saved even when nothing matched, so each call reserializes the stored
            // JSON.
            AppPreferences.getInstance(activity).setString("PREF_SECURITY_SPAM_SMS_LIST", gson.toJson(dataArrayList));
        }
    }

    /**
     * Removes every stored spam entry whose sender matches an entry in dataList, read or unread,
     * and rewrites the log without posting an event. Example: stored [A1, B1, A2] with a dataList
     * holding one entry from A leaves [B1].
     */
    public static void deleteSpamSms(BaseSlidingFragmentActivity activity, ArrayList<LogModel> dataList) {
        ArrayList<LogModel> dataArrayList = null;
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<LogModel>>() {
        }.getType();
        try {
            String spamSmsJson = AppPreferences.getInstance(activity).getString("PREF_SECURITY_SPAM_SMS_LIST", "");
            if (!TextUtils.isEmpty(spamSmsJson)) {
                dataArrayList = gson.fromJson(spamSmsJson, type);
            }
        } catch (Exception e) {
        }
        if (dataArrayList != null) {
            for (LogModel data : dataList) {
                String src = data.getSrc();
                if (!TextUtils.isEmpty(src)) {
                    // Iterating backwards keeps each removal from skipping the entry that slides
                    // into position i.
                    for (int i = dataArrayList.size() - 1; i >= 0; i--) {
                        if (dataArrayList.get(i) != null && src.equals(dataArrayList.get(i).getSrc())) {
                            dataArrayList.remove(i);
                        }
                    }
                }
            }
            AppPreferences.getInstance(activity).setString("PREF_SECURITY_SPAM_SMS_LIST", gson.toJson(dataArrayList));
        }
    }

    /**
     * Applies the same grouping as getLatestSpamSms to the firewall log, keyed by getDest(), and
     * keeps the newest entry per destination. The order is HashMap order, and bad or missing JSON
     * gives an empty list.
     */
    public static ArrayList<LogModel> getLatestFirewallSms(BaseSlidingFragmentActivity activity) {
        ArrayList<LogModel> dataArrayList = null;
        try {
            // The firewall log lives under its own key, which only the firewall methods below read
            // and write.
            String spamSmsJson = AppPreferences.getInstance(activity).getString("PREF_SECURITY_FIREWALL_SMS_LIST", "");
            if (!TextUtils.isEmpty(spamSmsJson)) {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<LogModel>>() {
                }.getType();
                dataArrayList = gson.fromJson(spamSmsJson, type);
            }
        } catch (Exception e) {
        }
        ArrayList<LogModel> shortList;
        if (dataArrayList != null && !dataArrayList.isEmpty()) {
            HashMap<String, LogModel> latestMap = new HashMap<>();
            for (int i = 0; i < dataArrayList.size(); i++) {
                LogModel data = dataArrayList.get(i);
                if (data != null) {
                    LogModel dataTmp = null;
                    if (latestMap.containsKey(data.getDest())) {
                        dataTmp = latestMap.get(data.getDest());
                        // When two entries share a time, the entry seen first is kept.
                        if (dataTmp.getTimeInt() < data.getTimeInt()) {
                            latestMap.put(data.getDest(), data);
                        }
                    } else {
                        latestMap.put(data.getDest(), data);
                    }
                }
            }
            Collection<LogModel> datas = latestMap.values();
            shortList = new ArrayList<>(datas);
        } else {
            shortList = new ArrayList<>();
        }
        return shortList;
    }

    /**
     * Works like blockSpamSms on the firewall log: entries are matched by dest, the collected
     * destinations go to saveFirewallWhiteList with add=true, and the refresh event has type 223.
     * No loading dialog is shown before that call, because saveFirewallWhiteList shows it and the
     * listener's onComplete dismisses it.
     */
    public static void blockFirewallSms(final BaseSlidingFragmentActivity activity, ArrayList<LogModel> dataList, boolean isIgnore) {
        if (activity != null && dataList != null && !dataList.isEmpty()) {
            ArrayList<LogModel> dataArrayList = null;
            try {
                String spamSmsJson = AppPreferences.getInstance(activity).getString("PREF_SECURITY_FIREWALL_SMS_LIST", "");
                if (!TextUtils.isEmpty(spamSmsJson)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<LogModel>>() {
                    }.getType();
                    dataArrayList = gson.fromJson(spamSmsJson, type);
                }
            } catch (Exception e) {
            }
            if (dataArrayList != null) {
                ArrayList<String> blockList = new ArrayList<>();
                Gson gson = new Gson();
                for (LogModel data : dataList) {
                    String dest = data.getDest();
                    if (!TextUtils.isEmpty(dest)) {
                        // Each destination is collected once for the white-list request.
                        if (isIgnore && !blockList.contains(dest)) {
                            blockList.add(dest);
                        }
                        if (isIgnore) {
                            for (int i = dataArrayList.size() - 1; i >= 0; i--) {
                                if (dataArrayList.get(i) != null && dest.equals(dataArrayList.get(i).getDest())) {
                                    dataArrayList.remove(i);
                                }
                            }
                        } else {
                            // Without isIgnore, only the first entry equal to data is removed, and
                            // other messages to the same destination stay.
                            dataArrayList.remove(data);
                        }

                    }
                }
                if (isIgnore) {
                    // add=true moves these destinations to the front of the stored firewall white
                    // list before the list is sent.
                    saveFirewallWhiteList(activity, blockList, true, new DataListener<String>() {
                        @Override
                        public void onComplete() {
                            activity.dismissLoadingDialog();
                        }

                        @Override
                        public void onError(String errorStatus) {
                            activity.showToast(errorStatus);

                        }

                        @Override
                        public void onData(String data, String src) throws JSONException {
                            activity.showToastRes(R.string.security_toast_add_exists_number_firewall);
                        }
                    });
                }
                // The log is rewritten and the event is posted immediately, independent of the
                // server reply.
                AppPreferences.getInstance(activity).setString("PREF_SECURITY_FIREWALL_SMS_LIST", gson.toJson(dataArrayList));
                SecurityUpdateEvent event = new SecurityUpdateEvent();
                event.setRefresh(true);
                event.setType(223);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Returns all stored firewall entries for dest in stored order and marks them read. Unlike the
     * spam version, it writes the log back whenever at least one entry matched, even if all were
     * already read. It posts the event only when some entry changed from unread. A null activity
     * or empty dest returns an empty list and changes nothing.
     */
    public static ArrayList<LogModel> getFirewallSmsByDest(BaseSlidingFragmentActivity activity, String dest) {
        ArrayList<LogModel> returnList = new ArrayList<>();
        if (activity != null && !TextUtils.isEmpty(dest)) {
            ArrayList<LogModel> dataArrayList = null;
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<LogModel>>() {
            }.getType();
            try {
                String spamSmsJson = AppPreferences.getInstance(activity).getString("PREF_SECURITY_FIREWALL_SMS_LIST", "");
                if (!TextUtils.isEmpty(spamSmsJson)) {
                    dataArrayList = gson.fromJson(spamSmsJson, type);
                }
            } catch (Exception e) {
            }
            boolean marked = false;
            if (dataArrayList != null) {
                for (int i = 0; i < dataArrayList.size(); i++) {
                    if (dataArrayList.get(i) != null && dest.equals(dataArrayList.get(i).getDest())) {
                        marked |= !dataArrayList.get(i).isReaded();
                        dataArrayList.get(i).setReaded(true);
                        returnList.add(dataArrayList.get(i));
                    }
                }
            }
            if (!returnList.isEmpty()) {
                AppPreferences.getInstance(activity).setString("PREF_SECURITY_FIREWALL_SMS_LIST", gson.toJson(dataArrayList));
                SecurityUpdateEvent event = new SecurityUpdateEvent();
                event.setRefresh(true);
                event.setType(223);
                // The event is built whenever something matched, but listeners hear of it only
                // after an unread-to-read change.
                if (marked) {
                    EventBus.getDefault().post(event);
                }
            }
        }
        return returnList;
    }

    /**
     * Marks as read every firewall entry whose dest matches any entry in dataList and rewrites the
     * log. No event is posted, so open screens do not reload from this call.
     */
    public static void markFirewallSmsRead(BaseSlidingFragmentActivity activity, ArrayList<LogModel> dataList) {

        ArrayList<LogModel> dataArrayList = null;
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<LogModel>>() {
        }.getType();
        try {
            String spamSmsJson = AppPreferences.getInstance(activity).getString("PREF_SECURITY_FIREWALL_SMS_LIST", "");
            if (!TextUtils.isEmpty(spamSmsJson)) {
                dataArrayList = gson.fromJson(spamSmsJson, type);
            }
        } catch (Exception e) {
        }
        if (dataArrayList != null) {
            for (LogModel data : dataList) {
                String dest = data.getDest();
                if (!TextUtils.isEmpty(dest)) {
                    for (int i = dataArrayList.size() - 1; i >= 0; i--) {
                        if (dataArrayList.get(i) != null && dest.equals(dataArrayList.get(i).getDest())) {
                            dataArrayList.get(i).setReaded(true);
                        }
                    }
                }
            }
            AppPreferences.getInstance(activity).setString("PREF_SECURITY_FIREWALL_SMS_LIST", gson.toJson(dataArrayList));
        }
    }

    /**
     * Deletes every firewall entry that shares a dest with any entry in dataList and rewrites the
     * log without an event. Example: stored dests [X, Y, X] with dataList [X] leave [Y].
     */
    public static void deleteFirewallSms(BaseSlidingFragmentActivity activity, ArrayList<LogModel> dataList) {
        ArrayList<LogModel> dataArrayList = null;
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<LogModel>>() {
        }.getType();
        try {
            String spamSmsJson = AppPreferences.getInstance(activity).getString("PREF_SECURITY_FIREWALL_SMS_LIST", "");
            if (!TextUtils.isEmpty(spamSmsJson)) {
                dataArrayList = gson.fromJson(spamSmsJson, type);
            }
        } catch (Exception e) {
        }
        if (dataArrayList != null) {
            for (LogModel data : dataList) {
                String dest = data.getDest();
                if (!TextUtils.isEmpty(dest)) {
                    for (int i = dataArrayList.size() - 1; i >= 0; i--) {
                        if (dataArrayList.get(i) != null && dest.equals(dataArrayList.get(i).getDest())) {
                            dataArrayList.remove(i);
                        }
                    }
                }
            }
            AppPreferences.getInstance(activity).setString("PREF_SECURITY_FIREWALL_SMS_LIST", gson.toJson(dataArrayList));
        }
    }

    /**
     * Turns the string list stored under key into display models. Each model keeps the raw number,
     * and its name is the number followed by the phone-book name in parentheses when
     * getContactName finds one, or else the bare number. Example: "0912345678" saved under the
     * contact "Office" gives "0912345678 (Office)". Empty strings are skipped.
     */
    public static ArrayList<PhoneNumberModel> getPhoneNumberModels(BaseSlidingFragmentActivity activity, String key) {
        ArrayList<PhoneNumberModel> phoneArray = new ArrayList<>();
        ArrayList<String> phoneList = AppPreferences.getInstance(activity).getListString(key);
        if (phoneList != null && !phoneList.isEmpty()) {
            for (int i = 0; i < phoneList.size(); i++) {
                String phoneNumber = phoneList.get(i);
                if (!TextUtils.isEmpty(phoneNumber)) {
                    PhoneNumberModel phoneNumberModel = new PhoneNumberModel();
                    phoneNumberModel.setPhoneNumber(phoneNumber);
                    // The false flag makes getContactName return "" when no contact matches, which
                    // keeps the label as the bare number.
                    String name = getContactName(phoneNumber, false);
                    if (!TextUtils.isEmpty(name)) {
                        phoneNumber = phoneNumber + " (" + name + ")";
                    }
                    phoneNumberModel.setName(phoneNumber);
                    phoneArray.add(phoneNumberModel);
                }
            }
        }
        return phoneArray;
    }

    /**
     * Adds phoneNumber to, or removes it from, the spam white list and sends the whole list with
     * the current firewall mode to SecurityApi. The number first goes through
     * normalizePhoneNumber, so entries are compared in that form. A null activity or empty number
     * returns before any request.
     */
    public static void updateSpamWhiteList(BaseSlidingFragmentActivity activity, String phoneNumber, final boolean isAdd) {
        if (activity == null || TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        final String value = normalizePhoneNumber(phoneNumber);
        KeengLogger.debug("SecurityHelper", "updateSpamWhiteList phoneNumber: " + value);
        ArrayList<String> data = AppPreferences.getInstance(activity).getListString("PREF_SECURITY_SPAM_WHITE_LIST");
        // A blank stored mode is sent as "0".
        String firewallMode = AppPreferences.getInstance(activity).getString("PREF_SECURITY_FIREWALL_MODE", "");
        if (TextUtils.isEmpty(firewallMode)) {
            firewallMode = "0";
        }
        if (isAdd) {
            if (data.contains(value)) { // xoa bo sung lai
                data.remove(value);
            }
            // Adding moves the number to index 0. Example: [A, B, C] with B added becomes [B, A,
            // C].
            data.add(0, value); // them moi o dau
        } else {
            // Only the first equal entry is removed. A number not in the list leaves it unchanged,
            // but the list is still sent.
            data.remove(value);
        }
        // The dialog appears after the list is edited and is dismissed in the listener's
        // onComplete.
        activity.showLoadingWithRes("", R.string.processing);
        SecurityApi.getInstance().setSpamWhiteList(firewallMode, data, new DataListener<String>() {
            @Override
            public void onComplete() {
                activity.dismissLoadingDialog();
            }

            @Override
            public void onData(String data, String orgiData) throws JSONException {
                if (isAdd) {
                    activity.showToastRes(R.string.security_toast_add_phone_number_ignore);
                } else {
                    activity.showToastRes(R.string.security_toast_delete_phone_number_ignore);
                }
            }

            @Override
            public void onError(String errorStatus) {
                activity.showToast(errorStatus);
            }
        });
    }

    /**
     * Bulk version of updateSpamWhiteList. It drops empty entries from the stored list, then
     * either moves every item of list to the front in list's order or removes all of them, and
     * sends the result. Example: stored [A, "", B, C] with list [C, D] and add=true sends [C, D,
     * A, B]. Numbers in list are sent as given, not normalized. It returns early on a null
     * activity or an empty list.
     */
    public static void saveSpamWhiteList(BaseSlidingFragmentActivity activity, ArrayList<String> list,
                                         boolean add, DataListener dataListener) {
        if (activity == null || list == null || list.isEmpty()) {
            return;
        }
        // The dialog is shown only when a listener is given, because dismissing it is left to that
        // listener.
        if (dataListener != null) {
            activity.showLoadingWithRes("", R.string.processing);
        }

        // This reads the current stored list. The edited list is sent to SecurityApi and is not
        // saved to preferences here.
        ArrayList<String> data = AppPreferences.getInstance(activity).getListString("PREF_SECURITY_SPAM_WHITE_LIST");
        final String firewallMode = AppPreferences.getInstance(activity).getString("PREF_SECURITY_FIREWALL_MODE", "");
        String mode = TextUtils.isEmpty(firewallMode) ? "0" : firewallMode;

        // removeIf needs API 24, so older releases use the equivalent backward index loop.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // >= API 24
            data.removeIf(new Predicate<String>() {
                @Override
                public boolean test(String s) {
                    return TextUtils.isEmpty(s);
                }
            });
        } else {
            for (int i = (data.size() - 1); i >= 0; i--) {
                if (TextUtils.isEmpty(data.get(i))) {
                    data.remove(i);
                }
            }
        }

        if (add) {
            // removeAll runs first so that items already present are not duplicated when they are
            // added again at the front.
            data.removeAll(list);
            data.addAll(0, list); // them moi o dau
        } else {
            data.removeAll(list);
        }
        SecurityApi.getInstance().setSpamWhiteList(mode, data, dataListener);
    }

    /**
     * Applies the same steps as saveSpamWhiteList to the spam black list and setSpamBlackList. The
     * difference is that the loading dialog is shown even when dataListener is null.
     */
    public static void saveSpamBlackList(BaseSlidingFragmentActivity activity, ArrayList<String> list,
                                         boolean add, DataListener dataListener) {
        if (activity == null || list == null || list.isEmpty()) {
            return;
        }
        activity.showLoadingWithRes("", R.string.processing);
        ArrayList<String> data = AppPreferences.getInstance(activity).getListString("PREF_SECURITY_SPAM_BLACK_LIST");
        final String firewallMode = AppPreferences.getInstance(activity).getString("PREF_SECURITY_FIREWALL_MODE", "");
        String mode = TextUtils.isEmpty(firewallMode) ? "0" : firewallMode;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // >= API 24
            data.removeIf(new Predicate<String>() {
                @Override
                public boolean test(String s) {
                    return TextUtils.isEmpty(s);
                }
            });
        } else {
            for (int i = (data.size() - 1); i >= 0; i--) {
                if (TextUtils.isEmpty(data.get(i))) {
                    data.remove(i);
                }
            }
        }

        if (add) {
            data.removeAll(list);
            data.addAll(0, list); // them moi o dau
        } else {
            data.removeAll(list);
        }
        SecurityApi.getInstance().setSpamBlackList(mode, data, dataListener);
    }

    /**
     * Parses phoneNumber against the account's region code through PhoneNumberHelper and validates
     * the result with libphonenumber. Any exception during the lookup, parse or check yields false
     * instead of propagating.
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        try {
            ApplicationController mApp = ApplicationController.getInstance();
            String countryCode = mApp.getAccountManager().getRegionCode();
            PhoneNumberUtil phoneNumberUtil = mApp.getPhoneUtil();
            Phonenumber.PhoneNumber phNumberProto = PhoneNumberHelper.getInstance().parsePhoneNumber(
                    phoneNumberUtil, phoneNumber, countryCode);
            return PhoneNumberHelper.getInstance().isValidPhoneNumber(phoneNumberUtil, phNumberProto);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Black-list counterpart of updateSpamWhiteList. It normalizes the number, drops empty stored
     * entries, moves the number to the front or removes it, then sends the list and toasts the
     * block or unblock message.
     */
    public static void updateSpamBlackList(BaseSlidingFragmentActivity activity, String phoneNumber,
                                           final boolean isAdd) {
        if (activity == null || TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        // The dialog is shown before any other work, and the listener's onComplete dismisses it.
        activity.showLoadingWithRes("", R.string.processing);
        final String value = normalizePhoneNumber(phoneNumber);
        KeengLogger.debug("SecurityHelper", "updateSpamBlackList phoneNumber: " + value);
        ArrayList<String> data = AppPreferences.getInstance(activity).getListString("PREF_SECURITY_SPAM_BLACK_LIST");
        final String firewallMode = AppPreferences.getInstance(activity).getString("PREF_SECURITY_FIREWALL_MODE", "");
        String mode = TextUtils.isEmpty(firewallMode) ? "0" : firewallMode;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // >= API 24
            data.removeIf(new Predicate<String>() {
                @Override
                public boolean test(String s) {
                    return TextUtils.isEmpty(s);
                }
            });
        } else {
            for (int i = (data.size() - 1); i >= 0; i--) {
                if (TextUtils.isEmpty(data.get(i))) {
                    data.remove(i);
                }
            }
        }

        if (isAdd) {
            if (data.contains(value)) { // xoa bo sung lai
                data.remove(value);
            }
            data.add(0, value); // them moi o dau
        } else {
            data.remove(value);
        }
        SecurityApi.getInstance().setSpamBlackList(mode, data, new DataListener<String>() {
            @Override
            public void onComplete() {
                activity.dismissLoadingDialog();
            }

            @Override
            public void onData(String data, String orgiData) throws JSONException {
                if (isAdd) {
                    activity.showToastRes(R.string.security_toast_add_phone_number_block);
                } else {
                    activity.showToastRes(R.string.security_toast_delete_phone_number_block);
                }
            }

            @Override
            public void onError(String errorStatus) {
                activity.showToast(errorStatus);
            }
        });
    }

    /**
     * Firewall white-list counterpart of updateSpamBlackList. The number is used exactly as given,
     * without normalizePhoneNumber, so a removal matches only an entry stored in the same text
     * form.
     */
    public static void updateFirewallWhiteList(BaseSlidingFragmentActivity activity, String phoneNumber,
                                               final boolean isAdd) {
        if (activity == null || TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        activity.showLoadingWithRes("", R.string.processing);
        final String value = phoneNumber;
        ArrayList<String> data = AppPreferences.getInstance(activity).getListString("PREF_SECURITY_FIREWALL_WHITE_LIST");
        final String firewallMode = AppPreferences.getInstance(activity).getString("PREF_SECURITY_FIREWALL_MODE", "");
        String mode = TextUtils.isEmpty(firewallMode) ? "0" : firewallMode;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // >= API 24
            data.removeIf(new Predicate<String>() {
                @Override
                public boolean test(String s) {
                    return TextUtils.isEmpty(s);
                }
            });
        } else {
            for (int i = (data.size() - 1); i >= 0; i--) {
                if (TextUtils.isEmpty(data.get(i))) {
                    data.remove(i);
                }
            }
        }

        if (isAdd) {
            if (data.contains(value)) { // xoa bo sung lai
                data.remove(value);
            }
            data.add(0, value); // them moi o dau
        } else {
            data.remove(value);
        }
        SecurityApi.getInstance().setFirewallWhiteList(mode, data, new DataListener<String>() {
            @Override
            public void onComplete() {
                activity.dismissLoadingDialog();
            }

            @Override
            public void onData(String data, String orgiData) throws JSONException {
                if (isAdd) {
                    activity.showToastRes(R.string.security_toast_add_phone_number_ignore);
                } else {
                    activity.showToastRes(R.string.security_toast_delete_phone_number_ignore);
                }
            }

            @Override
            public void onError(String errorStatus) {
                activity.showToast(errorStatus);
            }
        });
    }


    /**
     * Bulk edit of the firewall white list, with the same empty-entry cleanup and front-insert
     * rules as saveSpamWhiteList. It always shows the loading dialog and relies on dataListener to
     * dismiss it.
     */
    public static void saveFirewallWhiteList(BaseSlidingFragmentActivity activity, ArrayList<String> list,
                                             boolean add, DataListener dataListener) {
        if (activity == null || list == null || list.isEmpty()) {
            return;
        }
        activity.showLoadingWithRes("", R.string.processing);
        ArrayList<String> data = AppPreferences.getInstance(activity).getListString("PREF_SECURITY_FIREWALL_WHITE_LIST");
        final String firewallMode = AppPreferences.getInstance(activity).getString("PREF_SECURITY_FIREWALL_MODE", "");
        String mode = TextUtils.isEmpty(firewallMode) ? "0" : firewallMode;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // >= API 24
            data.removeIf(new Predicate<String>() {
                @Override
                public boolean test(String s) {
                    return TextUtils.isEmpty(s);
                }
            });
        } else {
            for (int i = (data.size() - 1); i >= 0; i--) {
                if (TextUtils.isEmpty(data.get(i))) {
                    data.remove(i);
                }
            }
        }

        if (add) {
            data.removeAll(list);
            data.addAll(0, list); // them moi o dau
        } else {
            data.removeAll(list);
        }
        SecurityApi.getInstance().setFirewallWhiteList(mode, data, dataListener);
    }


    /**
     * Runs the device vulnerability scan on a background thread and passes the converted models to
     * the listener on the main thread. Call setContext and setListener before execute, because
     * without a context the result is an empty list. As with any AsyncTask, each instance can run
     * only once.
     */
    public static class LoadVulnerabilitiesTask extends AsyncTask<Void, Void, ArrayList<VulnerabilityModel>> {

        /**
         * A weak reference, so a running scan does not keep an Activity alive. If the context is
         * cleared before doInBackground checks it, the scan is skipped.
         */
        private WeakReference<Context> contextRef;
        /**
         * The listener is held strongly and called on the main thread, and a null listener means
         * the results are dropped.
         */
        private VulnerabilityListener listener;

        public void setContext(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        public void setListener(VulnerabilityListener listener) {
            this.listener = listener;
        }

        @Override
        protected ArrayList<VulnerabilityModel> doInBackground(Void... voids) {
            ArrayList<VulnerabilityModel> vulnerabilityModelArrayList = new ArrayList<VulnerabilityModel>();
            if (contextRef != null && contextRef.get() != null) {
                SecurityChecker mSecurityManager = new SecurityChecker(contextRef.get());
                ArrayList<SecurityCheckResult> securityCheckResultArrayList = mSecurityManager.checkVulnerabilities();
                for (int i = 0; i < securityCheckResultArrayList.size(); i++) {
                    // A result whose code has no case in toVulnerabilityModel comes back null and
                    // is left out.
                    VulnerabilityModel mdl = toVulnerabilityModel(securityCheckResultArrayList.get(i));
                    if (mdl != null) {
                        vulnerabilityModelArrayList.add(mdl);
                    }
                }
            }
            return vulnerabilityModelArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<VulnerabilityModel> vulnerabilityModels) {
            super.onPostExecute(vulnerabilityModels);
            if (listener != null) {
                listener.onVulnerabilitiesLoaded(vulnerabilityModels);
            }
        }
    }

    /**
     * Looks up the phone-book name for number after formatting it with PhoneNumberHelper and
     * forcing a leading "0". Example: a formatted "912345678" is looked up as "0912345678". It
     * returns "" when nothing matches, or number itself when flagRetuniTheSame is true. An empty
     * number gives "" or that same empty number.
     */
    public static String getContactName(String number, boolean flagRetuniTheSame) {
        String name = "";
        if (!TextUtils.isEmpty(number)) {
            String numberNormalized = PhoneNumberHelper.getInstance().formatPhoneNumber(ApplicationController.getInstance(), number);
            // The check skips an empty result, so "" never becomes a lookup for "0".
            if (!TextUtils.isEmpty(numberNormalized) && !numberNormalized.startsWith("0")) {
                numberNormalized = "0" + numberNormalized;
            }
            Contact contact = ApplicationController.getInstance().getPhoneBook().getContactFromPhoneNumber(numberNormalized);
            if (contact != null) {
                name = contact.getName();
            }
        }
        if (TextUtils.isEmpty(name) && flagRetuniTheSame) {
            name = number;
        }
        return name;
    }


    /**
     * Maps a vulnerability key to the settings screen that addresses it and reports whether a
     * screen was started. Only ADB_ENABLE and INSTALL_NON_MARKET can return true. ROOTED,
     * HIDDEN_APP and UNSAFE_WIFI always return false, as does any other key, a null key or a null
     * argument.
     */
    public static boolean openSettingForVulnerability(Context context, VulnerabilityModel v) {
        if (context == null || v == null) {
            return false;
        }
        String key = v.getKey();
        if ("ROOTED".equals(key)) {
            return openRootSettings(context);
        } else if ("ADB_ENABLE".equals(key)) {
            return openDevelopmentSettings(context);
        } else if ("HIDDEN_APP".equals(key)) {
            return openHiddenAppSettings(context);
        } else if ("INSTALL_NON_MARKET".equals(key)) {
            return openSecuritySettings(context);
        } else if ("UNSAFE_WIFI".equals(key)) {
            return openWifiSettings(context);
        }
        return false;
    }

    /**
     * Builds the display model for a result code, with name, hint, description, suggestion, icon
     * and button-label resources. HIDDEN_APP alone gets the view-apps button, and the other four
     * codes get the open-settings button. An unknown or null code returns null.
     */
    public static VulnerabilityModel createVulnerabilityModel(String code) {
        VulnerabilityModel mdl = null;
        if ("UNSAFE_WIFI".equals(code)) {
            mdl = new VulnerabilityModel(code);
            mdl.setResName(R.string.security_unsecured_wifi);
            mdl.setResHint(R.string.security_unsecured_wifi_hint);
            mdl.setResDescription(R.string.security_unsecured_wifi_description);
            mdl.setResSuggestion(R.string.security_unsecured_wifi_suggestion);
            mdl.setResIcon(R.drawable.ic_security_wifi_unsafe);
            mdl.setResButtonName(R.string.security_open_setting);
        } else if ("ROOTED".equals(code)) {
            mdl = new VulnerabilityModel(code);
            mdl.setResName(R.string.security_rooted_device);
            mdl.setResHint(R.string.security_rooted_device_hint);
            mdl.setResDescription(R.string.security_rooted_device_description);
            mdl.setResSuggestion(R.string.security_rooted_device_suggestion);
            mdl.setResIcon(R.drawable.ic_security_rooted);
            mdl.setResButtonName(R.string.security_open_setting);
        } else if ("ADB_ENABLE".equals(code)) {
            mdl = new VulnerabilityModel(code);
            mdl.setResName(R.string.security_usb_debug);
            mdl.setResHint(R.string.security_usb_debug_hint);
            mdl.setResDescription(R.string.security_usb_debug_description);
            mdl.setResSuggestion(R.string.security_usb_debug_suggestion);
            mdl.setResIcon(R.drawable.ic_security_usb_debug_enable);
            mdl.setResButtonName(R.string.security_open_setting);
        } else if ("INSTALL_NON_MARKET".equals(code)) {
            mdl = new VulnerabilityModel(code);
            mdl.setResName(R.string.security_unknown_app);
            mdl.setResHint(R.string.security_unknown_app_hint);
            mdl.setResDescription(R.string.security_unknown_app_description);
            mdl.setResSuggestion(R.string.security_unknown_app_suggestion);
            mdl.setResIcon(R.drawable.ic_security_unknown_app);
            mdl.setResButtonName(R.string.security_open_setting);
        } else if ("HIDDEN_APP".equals(code)) {
            mdl = new VulnerabilityModel(code);
            mdl.setResName(R.string.security_hidden_app);
            mdl.setResHint(R.string.security_hidden_app_hint);
            mdl.setResDescription(R.string.security_hidden_app_description);
            mdl.setResSuggestion(R.string.security_hidden_app_suggestion);
            mdl.setResIcon(R.drawable.ic_security_hidden_app);
            mdl.setResButtonName(R.string.security_view_apps);
        }
        return mdl;
    }

    /**
     * Applies the same table as createVulnerabilityModel to the scanner's result code. A null
     * result or unknown code gives null, which LoadVulnerabilitiesTask filters out. A change to
     * one table has to be copied to the other to keep the two in step.
     */
    public static VulnerabilityModel toVulnerabilityModel(SecurityCheckResult vulnerability) {
        VulnerabilityModel mdl = null;
        if (vulnerability != null) {
            String code = vulnerability.getCode();
            if ("UNSAFE_WIFI".equals(code)) {
                mdl = new VulnerabilityModel(code);
                mdl.setResName(R.string.security_unsecured_wifi);
                mdl.setResHint(R.string.security_unsecured_wifi_hint);
                mdl.setResDescription(R.string.security_unsecured_wifi_description);
                mdl.setResSuggestion(R.string.security_unsecured_wifi_suggestion);
                mdl.setResIcon(R.drawable.ic_security_wifi_unsafe);
                mdl.setResButtonName(R.string.security_open_setting);
            } else if ("ROOTED".equals(code)) {
                mdl = new VulnerabilityModel(code);
                mdl.setResName(R.string.security_rooted_device);
                mdl.setResHint(R.string.security_rooted_device_hint);
                mdl.setResDescription(R.string.security_rooted_device_description);
                mdl.setResSuggestion(R.string.security_rooted_device_suggestion);
                mdl.setResIcon(R.drawable.ic_security_rooted);
                mdl.setResButtonName(R.string.security_open_setting);
            } else if ("ADB_ENABLE".equals(code)) {
                mdl = new VulnerabilityModel(code);
                mdl.setResName(R.string.security_usb_debug);
                mdl.setResHint(R.string.security_usb_debug_hint);
                mdl.setResDescription(R.string.security_usb_debug_description);
                mdl.setResSuggestion(R.string.security_usb_debug_suggestion);
                mdl.setResIcon(R.drawable.ic_security_usb_debug_enable);
                mdl.setResButtonName(R.string.security_open_setting);
            } else if ("INSTALL_NON_MARKET".equals(code)) {
                mdl = new VulnerabilityModel(code);
                mdl.setResName(R.string.security_unknown_app);
                mdl.setResHint(R.string.security_unknown_app_hint);
                mdl.setResDescription(R.string.security_unknown_app_description);
                mdl.setResSuggestion(R.string.security_unknown_app_suggestion);
                mdl.setResIcon(R.drawable.ic_security_unknown_app);
                mdl.setResButtonName(R.string.security_open_setting);
            } else if ("HIDDEN_APP".equals(code)) {
                mdl = new VulnerabilityModel(code);
                mdl.setResName(R.string.security_hidden_app);
                mdl.setResHint(R.string.security_hidden_app_hint);
                mdl.setResDescription(R.string.security_hidden_app_description);
                mdl.setResSuggestion(R.string.security_hidden_app_suggestion);
                mdl.setResIcon(R.drawable.ic_security_hidden_app);
                mdl.setResButtonName(R.string.security_view_apps);
            }
        }
        return mdl;
    }

    /**
     * Prefixes phoneNumber with the calling code of the account's region. Example with calling
     * code 33: "0612345678" loses its leading 0 and becomes "33612345678", "612345678" becomes
     * "33612345678", and "33612345678" stays the same. A region libphonenumber does not know gives
     * code 0 and leaves the number unchanged. Any exception, such as from a null number, is
     * printed and the input is returned.
     */
    public static String normalizePhoneNumber(String phoneNumber) {
        try {
            ApplicationController mApp = ApplicationController.getInstance();
            String countryCode = mApp.getAccountManager().getRegionCode();
            PhoneNumberUtil phoneNumberUtil = mApp.getPhoneUtil();
            int cc = phoneNumberUtil.getCountryCodeForRegion(countryCode);
            String ccStr = String.valueOf(cc);
            // The check compares text, so a local number whose digits happen to begin with the
            // calling code is left without a prefix.
            if (cc > 0 && !phoneNumber.startsWith(ccStr)) {
                if (phoneNumber.startsWith("0")) {
                    phoneNumber = phoneNumber.substring(1, phoneNumber.length());
                    phoneNumber = ccStr + phoneNumber;
                } else {
                    phoneNumber = ccStr + phoneNumber;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneNumber;
    }

}
