// Stand-in for the operator's SMS security service that SecurityApi calls on the file v1 domain
// (/ReengBackendBiz/security/*), which can't be had: each account's firewall mode, its spam white
// and black lists and firewall white list (setSpamWhiteList, setSpamBlackList and
// setFirewallWhiteList send the whole list, which replaces the one held; getConfig gives them
// back), and the SMS the service caught for it (getData: "spamSms" and "firewallSms", as LogModel
// reads them). SMS reach it only through a test's call, as the operator's network would hand them
// over: one from a number on the receiver's spam white list is let through, one from a number on
// its black list is caught as spam, any other is caught as spam when the test says so. getNews
// gives the security news of the centre (NewsModel: title, shortContent, image as Base64): a
// warning about each of the three numbers whose SMS it caught most, over all accounts. Requests
// are signed (security = HMAC-SHA1 of msisdn, the call's values, the token and the timestamp, keyed
// with the token); replies are {"code":200,...}, another code with "desc" when refused.
//   SecurityService.of(servers.accounts).receiveSms("509...", "from", "text", true)
package com.natcom.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class SecurityService {
    static final String PATH = "/ReengBackendBiz/security/";
    /** LogModel's types: an SMS caught as spam, and one held by the firewall. */
    static final int SPAM = 1;
    static final int FIREWALL = 2;

    /** One account's settings and caught SMS. */
    static final class Settings {
        String firewallMode = "0";
        List<String> spamWhiteList = new ArrayList<>();
        List<String> spamBlackList = new ArrayList<>();
        List<String> firewallWhiteList = new ArrayList<>();
        final List<JsonObject> spamSms = new ArrayList<>();
        final List<JsonObject> firewallSms = new ArrayList<>();
    }

    private static final Map<AccountStore, SecurityService> SERVICES = new IdentityHashMap<>();
    private final AccountStore accounts;
    private final Map<String, Settings> settings = new HashMap<>();

    private SecurityService(AccountStore accounts) {
        this.accounts = accounts;
    }

    /** The security service of these accounts (one per account store). */
    public static synchronized SecurityService of(AccountStore accounts) {
        return SERVICES.computeIfAbsent(accounts, SecurityService::new);
    }

    public static boolean serves(String path) {
        return path.startsWith(PATH);
    }

    private Settings settings(String number) {
        return settings.computeIfAbsent(AccountStore.normalize(number), key -> new Settings());
    }

    /** The account's spam black list as the service holds it. */
    public synchronized List<String> spamBlackList(String number) {
        return new ArrayList<>(settings(number).spamBlackList);
    }

    /** The account's spam white list as the service holds it. */
    public synchronized List<String> spamWhiteList(String number) {
        return new ArrayList<>(settings(number).spamWhiteList);
    }

    /** The account's firewall white list as the service holds it. */
    public synchronized List<String> firewallWhiteList(String number) {
        return new ArrayList<>(settings(number).firewallWhiteList);
    }

    /**
     * An SMS from {@code from} reaches {@code to}: caught as spam when {@code from} is on the
     * receiver's black list, or when {@code spam} and it is not on its white list. Returns whether
     * it was caught.
     */
    public synchronized boolean receiveSms(String to, String from, String text, boolean spam) {
        Settings receiver = settings(to);
        String sender = AccountStore.normalize(from);
        if (listed(receiver.spamWhiteList, sender, to)) return false;
        if (!spam && !listed(receiver.spamBlackList, sender, to)) return false;
        receiver.spamSms.add(log(SPAM, sender, AccountStore.normalize(to), text));
        return true;
    }

    /**
     * An SMS the account sends to {@code to} while its firewall mode is on ("1"): held unless
     * {@code to} is on its firewall white list. Returns whether it was held.
     */
    public synchronized boolean sendSms(String from, String to, String text) {
        Settings sender = settings(from);
        String receiver = AccountStore.normalize(to);
        if (!"1".equals(sender.firewallMode) || listed(sender.firewallWhiteList, receiver, from)) return false;
        sender.firewallSms.add(log(FIREWALL, AccountStore.normalize(from), receiver, text));
        return true;
    }

    /**
     * Whether the owner's list holds the number, in whatever form the app wrote it (a local number
     * takes the country of the owner's number).
     */
    private static boolean listed(List<String> list, String number, String owner) {
        String international = AccountStore.international(number, owner);
        for (String item : list) if (AccountStore.international(item, owner).equals(international)) return true;
        return false;
    }

    private static JsonObject log(int type, String src, String dest, String text) {
        JsonObject log = new JsonObject();
        log.addProperty("type", type);
        log.addProperty("src", src);
        log.addProperty("dest", dest);
        log.addProperty("content", text);
        log.addProperty("timeInt", System.currentTimeMillis());
        log.addProperty("readed", false);
        return log;
    }

    /** The reply to a security call, or null for a call this stand-in does not serve. */
    public synchronized String handle(ApiServer.Request request) {
        String call = request.path.substring(PATH.length());
        boolean setList = call.equals("setSpamWhiteList") || call.equals("setSpamBlackList") || call.equals("setFirewallWhiteList");
        if (!setList && !call.equals("getConfig") && !call.equals("getData") && !call.equals("getNews")) return null;
        String msisdn = request.msisdn();
        AccountStore.Account account = accounts.get(msisdn);
        String signed = setList ? request.get("mode") + request.get("list") : "";
        if (account == null || !accounts.checkSignature(msisdn, request.get("msisdn") + signed + account.token + request.get("timestamp"), request.get("security"))) {
            return ApiServer.fail(401, "bad signature").toString();
        }
        Settings own = settings(msisdn);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("desc", "");
        if (setList) {
            List<String> list = new ArrayList<>();
            String text = request.get("list");
            if (text != null && !text.isEmpty()) list.addAll(Arrays.asList(text.split(",")));
            if (request.get("mode") != null && !request.get("mode").isEmpty()) own.firewallMode = request.get("mode");
            if (call.equals("setSpamWhiteList")) own.spamWhiteList = list;
            else if (call.equals("setSpamBlackList")) own.spamBlackList = list;
            else own.firewallWhiteList = list;
        } else if (call.equals("getConfig")) {
            reply.addProperty("firewallMode", own.firewallMode);
            reply.add("spamWhiteList", array(own.spamWhiteList));
            reply.add("spamBlackList", array(own.spamBlackList));
            reply.add("firewallWhiteList", array(own.firewallWhiteList));
        } else if (call.equals("getNews")) {
            reply.add("news", news());
        } else {
            JsonArray spam = new JsonArray();
            for (JsonObject log : own.spamSms) spam.add(log);
            JsonArray firewall = new JsonArray();
            for (JsonObject log : own.firewallSms) firewall.add(log);
            reply.add("spamSms", spam);
            reply.add("firewallSms", firewall);
        }
        return reply.toString();
    }

    /** A warning about each of the three senders with the most SMS caught as spam, the most first. */
    private JsonArray news() {
        Map<String, List<JsonObject>> bySender = new HashMap<>();
        for (Settings account : settings.values()) {
            for (JsonObject log : account.spamSms) {
                bySender.computeIfAbsent(log.get("src").getAsString(), key -> new ArrayList<>()).add(log);
            }
        }
        List<Map.Entry<String, List<JsonObject>>> senders = new ArrayList<>(bySender.entrySet());
        senders.sort((a, b) -> b.getValue().size() - a.getValue().size());
        JsonArray news = new JsonArray();
        String picture = Png.solid(40, 40, 0xC62828);
        for (Map.Entry<String, List<JsonObject>> sender : senders.subList(0, Math.min(3, senders.size()))) {
            List<JsonObject> logs = sender.getValue();
            JsonObject item = new JsonObject();
            item.addProperty("title", "Spam from " + sender.getKey());
            item.addProperty("shortContent", logs.size() + " SMS caught as spam, the latest: "
                    + logs.get(logs.size() - 1).get("content").getAsString());
            item.addProperty("image", picture.substring(picture.indexOf(',') + 1));
            news.add(item);
        }
        return news;
    }

    private static JsonArray array(List<String> list) {
        JsonArray array = new JsonArray();
        for (String item : list) array.add(item);
        return array;
    }
}
