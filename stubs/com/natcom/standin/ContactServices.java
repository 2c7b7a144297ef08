// Stand-in for the app's own services of contacts and calls, which can't be had. Keys of the URL
// table served through ApiServer.serve, each a signed request (security = the HMAC of the values
// the app signs, keyed with the account's token), answered from what this holds:
// - the block list (GET_BLOCKLIST_V5: the blocked numbers, encrypted with the token, under
//   "blockChat"; SET_BLOCKLIST_V5: "blocklist", the app's list of {"msisdn","status"} entries,
//   status 1 blocks and 0 unblocks);
// - the official accounts (OFFICIAL_GET_LIST, OFFICIAL_SEARCH by "keyword" in the name,
//   OFFICIAL_GET_INFO, OFFICIAL_FOLLOW / OFFICIAL_UNFOLLOW by "serviceId"): the pages of PAGES;
// - the user search (SEARCH_USER_MOCHA): the accounts whose profile name (ProfileService) or
//   number holds "content", 10 a page, encrypted, under "listStrangerSearch";
// - the QR scan (SCAN_QR_CODE, encrypted): a user link whose query names an account's number
//   gives that user (type 3); any other code is refused (type 1, its reason in "desc");
// - the virtual numbers (AVNO_GET_NUMBERS, AVNO_SEARCH_NUMBERS by "key": the numbers of NUMBERS
//   not yet taken, 10 a page from page 1) and their packages (AVNO_GET_PACKAGES: PACKAGES). A
//   number or a package is bought with a code the stand-in issues (AVNO_REQUEST_OTP,
//   AVNO_PACKAGE_OTP; "sent by SMS": printed and kept, codes()), confirmed by AVNO_REGISTER_NUMBER /
//   AVNO_PACKAGE_CONFIRM. Buying is billing: an account pays only once a test called
//   setPaying(number, true); otherwise a right code is answered 402 (not enough balance).
//   AVNO_REGISTER_PACKAGE (a package for a friend) is billed the same way, and
//   AVNO_REGISTER_FREE_NUMBER needs a package the account bought;
// - the call-out subscription (CALLOUT_GET_INFO: the free minutes left, 0 unless a test gave
//   some with setCalloutMinutes, and the friend chosen; CALLOUT_CHOOSE_FRIEND sets the friend);
// - the invitations by SMS, on the paths the app writes (/ReengBackendBiz/invitation/sendInviteSms/
//   v2_Invite: "receivers", a JSON list of numbers, each kept as an invitation in progress (stage 0)
//   unless it already has an account, which is named in "invalidUser"; .../v2_test: the sender's
//   invitations, newest first, by "stage" (3 all), "createDate" (a label holding the month and the
//   year, empty for all), "offset" and "limit").
package com.natcom.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactServices {
    static final String INVITE = "/ReengBackendBiz/invitation/sendInviteSms/v2_Invite";
    static final String INVITE_HISTORY = "/ReengBackendBiz/invitation/sendInviteSms/v2_test";
    private static final int PAGE = 10;

    /** Official pages: serviceId, name, description, official type. */
    private static final String[][] PAGES = {
            {"oa_news", "Island News", "The day's news in short", "0"},
            {"oa_weather", "Weather Desk", "Forecasts for the week", "0"},
            {"oa_care", "Customer Care", "Questions about your line", "1"}};
    /** Virtual numbers on sale. */
    private static final String[] NUMBERS = {
            "+84901234501", "+84901234502", "+84901234568", "+84902345678", "+84903456789",
            "+84905555123", "+84906666234", "+84907777345", "+84908888456", "+84909999567",
            "+84911234678", "+84912345789"};
    /** Packages: id, name, description, price, confirm message. */
    private static final String[][] PACKAGES = {
            {"P1", "Second line", "One virtual number for a month", "50", "Buy the second line for 50?"},
            {"P2", "Call abroad", "60 minutes to call abroad", "120", "Buy 60 minutes abroad for 120?"}};

    private final AccountStore accounts;
    private final ProfileService profiles;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Set<String>> blocked = new HashMap<>();
    private final Map<String, Set<String>> follows = new HashMap<>();
    private final Set<String> taken = new HashSet<>();
    private final Map<String, String> numberOwners = new HashMap<>();
    private final Map<String, Set<String>> packagesBought = new HashMap<>();
    /** Codes issued: owner -> (what the code confirms -> the code). */
    private final Map<String, Map<String, String>> codes = new HashMap<>();
    private final Set<String> paying = new HashSet<>();
    private final Map<String, Integer> calloutMinutes = new HashMap<>();
    private final Map<String, String> calloutFriend = new HashMap<>();
    private final Map<String, List<JsonObject>> invitations = new HashMap<>();

    ContactServices(ApiServer api, AccountStore accounts, ProfileService profiles) {
        this.accounts = accounts;
        this.profiles = profiles;
        api.serve("GET_BLOCKLIST_V5", this::getBlockList);
        api.serve("SET_BLOCKLIST_V5", this::setBlockList);
        api.serve("OFFICIAL_GET_LIST", request -> official(request, "list"));
        api.serve("OFFICIAL_SEARCH", request -> official(request, "search"));
        api.serve("OFFICIAL_GET_INFO", request -> official(request, "info"));
        api.serve("OFFICIAL_FOLLOW", request -> official(request, "follow"));
        api.serve("OFFICIAL_UNFOLLOW", request -> official(request, "unfollow"));
        api.serve("SEARCH_USER_MOCHA", this::searchUsers);
        api.serve("SCAN_QR_CODE", this::scanQrCode);
        api.serve("AVNO_GET_NUMBERS", request -> avnoNumbers(request, null));
        api.serve("AVNO_SEARCH_NUMBERS", request -> avnoNumbers(request, request.get("key")));
        api.serve("AVNO_GET_PACKAGES", this::avnoPackages);
        api.serve("AVNO_REQUEST_OTP", request -> issueCode(request, "number:" + onSaleForm(request.get("number"))));
        api.serve("AVNO_PACKAGE_OTP", request -> issueCode(request, "package:" + request.get("cmd")));
        api.serve("AVNO_REGISTER_NUMBER", this::registerNumber);
        api.serve("AVNO_PACKAGE_CONFIRM", this::confirmPackage);
        api.serve("AVNO_REGISTER_PACKAGE", this::registerPackage);
        api.serve("AVNO_REGISTER_FREE_NUMBER", this::registerFreeNumber);
        api.serve("CALLOUT_GET_INFO", this::calloutInfo);
        api.serve("CALLOUT_CHOOSE_FRIEND", this::chooseCalloutFriend);
    }

    /** The paths written in the app that this serves. */
    static boolean serves(String path) {
        return INVITE.equals(path) || INVITE_HISTORY.equals(path);
    }

    String handle(ApiServer.Request request) {
        return INVITE.equals(request.path) ? invite(request) : inviteHistory(request);
    }

    /** A test lets the account pay (or not) for what it buys. */
    public synchronized void setPaying(String number, boolean pays) {
        if (pays) paying.add(AccountStore.normalize(number));
        else paying.remove(AccountStore.normalize(number));
    }

    /** A test gives the account free call-out minutes. */
    public synchronized void setCalloutMinutes(String number, int minutes) {
        calloutMinutes.put(AccountStore.normalize(number), minutes);
    }

    /** The codes "sent by SMS" to the account, by what they confirm ("number:..", "package:.."). */
    public synchronized Map<String, String> codes(String number) {
        Map<String, String> issued = codes.get(AccountStore.normalize(number));
        return issued == null ? new HashMap<>() : new HashMap<>(issued);
    }

    /** A test blocks the number for the account (as from another of its devices). */
    public synchronized void block(String owner, String number) {
        blocked.computeIfAbsent(AccountStore.normalize(owner), k -> new LinkedHashSet<>()).add(number);
    }

    /** The numbers the account invited, newest first. */
    public synchronized List<String> invitedBy(String number) {
        List<String> numbers = new ArrayList<>();
        for (JsonObject invitation : invitations.getOrDefault(AccountStore.normalize(number), new ArrayList<>())) {
            numbers.add(invitation.get("to").getAsString());
        }
        return numbers;
    }

    /** The numbers the account blocked. */
    public synchronized Set<String> blockedBy(String number) {
        Set<String> numbers = blocked.get(AccountStore.normalize(number));
        return numbers == null ? new HashSet<>() : new LinkedHashSet<>(numbers);
    }

    // ---------------------------------------------------------------- signatures

    /** The account of a request signed over msisdn + the named values + token + timestamp, or null. */
    private AccountStore.Account signed(ApiServer.Request request, String... names) {
        StringBuilder values = new StringBuilder();
        for (String name : names) values.append(request.get(name) == null ? "" : request.get(name));
        return signedOver(request, request.get("msisdn") + values, request.get("timestamp"));
    }

    private AccountStore.Account signedOver(ApiServer.Request request, String head, String timestamp) {
        AccountStore.Account account = accounts.get(request.msisdn());
        if (account == null || account.token == null) return null;
        String data = head + account.token + timestamp;
        return accounts.checkSignature(account.msisdn, data, request.get("security")) ? account : null;
    }

    private static String unsigned() {
        return ApiServer.fail(401, "bad signature").toString();
    }

    // ---------------------------------------------------------------- block list

    private synchronized String getBlockList(ApiServer.Request request) {
        AccountStore.Account account = signedOver(request, request.get("msisdn") + "Android", request.get("timestamp"));
        if (account == null) return unsigned();
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        JsonArray list = new JsonArray();
        for (String number : blockedBy(account.msisdn)) list.add(number);
        reply.add("blockChat", list);
        return ApiServer.encrypt(reply.toString(), account.token);
    }

    private synchronized String setBlockList(ApiServer.Request request) {
        String head = request.get("msisdn") + "Android" + request.get("blocklist") + request.get("revision")
                + request.get("languageCode") + request.get("countryCode") + request.get("desktop");
        AccountStore.Account account = signedOver(request, head, request.get("timestamp"));
        if (account == null) return unsigned();
        Set<String> numbers = blocked.computeIfAbsent(account.msisdn, k -> new LinkedHashSet<>());
        for (JsonElement element : JsonParser.parseString(request.get("blocklist")).getAsJsonArray()) {
            JsonObject entry = element.getAsJsonObject();
            String number = entry.get("msisdn").getAsString();
            if (entry.get("status").getAsInt() == 1) numbers.add(number);
            else numbers.remove(number);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("desc", numbers.size() + " numbers blocked");
        return reply.toString();
    }

    // ---------------------------------------------------------------- official accounts

    private synchronized String official(ApiServer.Request request, String action) {
        String[] names = action.equals("list") ? new String[0]
                : action.equals("search") ? new String[]{"keyword"} : new String[]{"serviceId"};
        AccountStore.Account account = signed(request, names);
        if (account == null) return unsigned();
        Set<String> followed = follows.computeIfAbsent(account.msisdn, k -> new HashSet<>());
        if (action.equals("list") || action.equals("search")) {
            String keyword = action.equals("search") ? request.get("keyword").toLowerCase(Locale.ROOT) : "";
            JsonArray pages = new JsonArray();
            for (String[] page : PAGES) {
                if (page[1].toLowerCase(Locale.ROOT).contains(keyword)) pages.add(page(page));
            }
            return ApiServer.ok(pages).toString();
        }
        String[] page = null;
        for (String[] candidate : PAGES) {
            if (candidate[0].equals(request.get("serviceId"))) page = candidate;
        }
        if (page == null) return ApiServer.fail(404, "no such page").toString();
        if (action.equals("follow")) followed.add(page[0]);
        if (action.equals("unfollow")) followed.remove(page[0]);
        return ApiServer.ok(page(page)).toString();
    }

    private JsonObject page(String[] page) {
        JsonObject json = new JsonObject();
        json.addProperty("serviceId", page[0]);
        json.addProperty("alias", page[1]);
        json.addProperty("avatar", "");
        json.addProperty("description", page[2]);
        json.addProperty("offical_type", Integer.parseInt(page[3]));
        int followers = 0;
        for (Set<String> followed : follows.values()) {
            if (followed.contains(page[0])) followers++;
        }
        json.addProperty("follows", followers);
        return json;
    }

    // ---------------------------------------------------------------- user search and QR codes

    private String searchUsers(ApiServer.Request request) {
        AccountStore.Account account = signed(request, "content", "page");
        if (account == null) return unsigned();
        String content = request.get("content").trim().toLowerCase(Locale.ROOT);
        String digits = AccountStore.normalize(content);
        int page = Math.max(request.getInt("page", 1), 1);
        JsonArray list = new JsonArray();
        if (!content.isEmpty()) {
            List<String> found = new ArrayList<>();
            for (String number : accounts.numbers()) {
                String name = profiles.nameOf(number);
                boolean named = name != null && name.toLowerCase(Locale.ROOT).contains(content);
                if ((named || !digits.isEmpty() && number.contains(digits)) && !number.equals(account.msisdn)) found.add(number);
            }
            java.util.Collections.sort(found);
            for (int i = (page - 1) * PAGE; i < Math.min(found.size(), page * PAGE); i++) {
                JsonObject user = new JsonObject();
                String name = profiles.nameOf(found.get(i));
                user.addProperty("msisdn", found.get(i));
                user.addProperty("name", name == null || name.isEmpty() ? found.get(i) : name);
                user.addProperty("state", 1);
                list.add(user);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("timestamps", System.currentTimeMillis());
        reply.add("listStrangerSearch", list);
        return ApiServer.encrypt(reply.toString(), account.token);
    }

    private String scanQrCode(ApiServer.Request request) {
        AccountStore.Account account = signed(request, "qrCode", "language", "country");
        if (account == null) return unsigned();
        String code = request.get("qrCode");
        String user = null;
        int query = code.indexOf('?');
        if (code.contains("/user") && query >= 0) {
            for (String pair : code.substring(query + 1).split("&")) {
                String value = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8);
                if (accounts.exists(value)) user = AccountStore.normalize(value);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        if (user == null) {
            reply.addProperty("type", 1);
            reply.addProperty("desc", "This code names nobody who uses the app");
        } else {
            reply.addProperty("type", 3);
            reply.addProperty("desc", "");
            JsonObject info = new JsonObject();
            info.addProperty("msisdn", user);
            info.addProperty("name", user);
            reply.add("userInfo", info);
        }
        return ApiServer.encrypt(reply.toString(), account.token);
    }

    // ---------------------------------------------------------------- virtual numbers

    private synchronized String avnoNumbers(ApiServer.Request request, String key) {
        AccountStore.Account account = key == null ? signed(request, "page") : signed(request, "key", "page");
        if (account == null) return unsigned();
        String digits = key == null ? "" : AccountStore.normalize(key);
        if (key != null && digits.isEmpty()) return ApiServer.fail(400, "no key").toString();
        List<String> found = new ArrayList<>();
        for (String number : NUMBERS) {
            if (!taken.contains(number) && AccountStore.normalize(number).contains(digits)) found.add(number);
        }
        int page = Math.max(request.getInt("page", 1), 1);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(found.size(), page * PAGE); i++) {
            JsonObject number = new JsonObject();
            number.addProperty("number", found.get(i));
            list.add(number);
        }
        return ApiServer.ok(list).toString();
    }

    private String avnoPackages(ApiServer.Request request) {
        if (signed(request) == null) return unsigned();
        JsonArray list = new JsonArray();
        for (String[] item : PACKAGES) {
            JsonObject json = new JsonObject();
            json.addProperty("id", item[0]);
            json.addProperty("name", item[1]);
            json.addProperty("description", item[2]);
            json.addProperty("price", item[3]);
            json.addProperty("confirmMessage", item[4]);
            list.add(json);
        }
        return ApiServer.ok(list).toString();
    }

    /** Issues a code for what the request asks to buy; the reply carries its request id. */
    private synchronized String issueCode(ApiServer.Request request, String what) {
        boolean number = what.startsWith("number:");
        AccountStore.Account account = signed(request, number ? "number" : "cmd");
        if (account == null) return unsigned();
        if (number && !onSale(request.get("number"))) return ApiServer.fail(404, "the number is not on sale").toString();
        if (!number && findPackage(request.get("cmd")) == null) return ApiServer.fail(404, "no such package").toString();
        String code = String.format("%06d", random.nextInt(1000000));
        codes.computeIfAbsent(account.msisdn, k -> new HashMap<>()).put(what, code);
        System.out.println("[stand-in SMS] code for " + account.msisdn + " (" + what + "): " + code);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("desc", "a code was sent to " + account.msisdn);
        reply.addProperty("requestId", what);
        reply.addProperty("url", what);
        reply.addProperty("message", "Enter the code sent to " + account.msisdn);
        return reply.toString();
    }

    /** Checks (and on a right answer uses up) the code; null when right, else the reply. */
    private String checkCode(AccountStore.Account account, String what, String otp) {
        Map<String, String> issued = codes.get(account.msisdn);
        String code = issued == null ? null : issued.get(what);
        // a wrong code is code 0, which the app's code dialog takes as "try again"
        if (code == null || otp == null || !code.equals(otp.trim())) return ApiServer.fail(0, "wrong code").toString();
        issued.remove(what);
        if (!paying.contains(account.msisdn)) return ApiServer.fail(402, "not enough balance").toString();
        return null;
    }

    private synchronized String registerNumber(ApiServer.Request request) {
        AccountStore.Account account = signed(request, "number", "otp", "requestId");
        if (account == null) return unsigned();
        String number = request.get("number");
        if (!onSale(number)) return ApiServer.fail(404, "the number is not on sale").toString();
        String refused = checkCode(account, "number:" + onSaleForm(number), request.get("otp"));
        if (refused != null) return refused;
        taken.add(onSaleForm(number));
        numberOwners.put(onSaleForm(number), account.msisdn);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("desc", number);
        return reply.toString();
    }

    private synchronized String confirmPackage(ApiServer.Request request) {
        AccountStore.Account account = signed(request, "cmd", "otp", "url");
        if (account == null) return unsigned();
        String[] item = findPackage(request.get("cmd"));
        if (item == null) return ApiServer.fail(404, "no such package").toString();
        String refused = checkCode(account, "package:" + item[0], request.get("otp"));
        if (refused != null) return refused;
        packagesBought.computeIfAbsent(account.msisdn, k -> new HashSet<>()).add(item[0]);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("desc", item[1] + " is yours");
        reply.addProperty("message", item[1] + " is yours");
        return reply.toString();
    }

    private synchronized String registerPackage(ApiServer.Request request) {
        AccountStore.Account account = signed(request, "packageId", "friend");
        if (account == null) return unsigned();
        String[] item = findPackage(request.get("packageId"));
        if (item == null) return ApiServer.fail(404, "no such package").toString();
        if (!paying.contains(account.msisdn)) return ApiServer.fail(402, "not enough balance").toString();
        packagesBought.computeIfAbsent(AccountStore.normalize(request.get("friend")), k -> new HashSet<>()).add(item[0]);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("desc", item[1] + " was given to " + request.get("friend"));
        return reply.toString();
    }

    private synchronized String registerFreeNumber(ApiServer.Request request) {
        AccountStore.Account account = signed(request, "packageId", "friend", "rawNumber");
        if (account == null) return unsigned();
        Set<String> bought = packagesBought.get(account.msisdn);
        if (bought == null || !bought.contains(request.get("packageId"))) {
            return ApiServer.fail(403, "the package is not yours").toString();
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("desc", "the free number goes to " + request.get("friend"));
        return reply.toString();
    }

    private boolean onSale(String number) {
        String form = onSaleForm(number);
        return form != null && !taken.contains(form);
    }

    /** The number as the sale lists it (the app may send +84 as 0), or null. */
    private static String onSaleForm(String number) {
        String digits = AccountStore.normalize(number);
        if (digits.startsWith("0")) digits = "84" + digits.substring(1);
        for (String candidate : NUMBERS) {
            if (AccountStore.normalize(candidate).equals(digits)) return candidate;
        }
        return null;
    }

    private static String[] findPackage(String id) {
        for (String[] item : PACKAGES) {
            if (item[0].equals(id)) return item;
        }
        return null;
    }

    // ---------------------------------------------------------------- call out

    private synchronized String calloutInfo(ApiServer.Request request) {
        AccountStore.Account account = signed(request);
        if (account == null) return unsigned();
        JsonObject data = new JsonObject();
        JsonArray numbers = new JsonArray();
        if (calloutFriend.containsKey(account.msisdn)) numbers.add(calloutFriend.get(account.msisdn));
        data.add("numbers", numbers);
        int minutes = calloutMinutes.getOrDefault(account.msisdn, 0);
        data.addProperty("remain", String.valueOf(minutes));
        data.addProperty("description", minutes + " free minutes to call out");
        data.addProperty("changeUserMessage", "The free minutes go to the friend you choose");
        return ApiServer.ok(data).toString();
    }

    private synchronized String chooseCalloutFriend(ApiServer.Request request) {
        AccountStore.Account account = signed(request, "friend");
        if (account == null) return unsigned();
        String friend = AccountStore.normalize(request.get("friend"));
        if (friend.isEmpty()) return ApiServer.fail(400, "no friend").toString();
        calloutFriend.put(account.msisdn, friend);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("desc", "The free minutes go to " + friend);
        return reply.toString();
    }

    // ---------------------------------------------------------------- invitations

    private AccountStore.Account inviteSender(ApiServer.Request request) {
        return signedOver(request, request.get("msisdn") + "Android" + request.get("revision"), request.get("timestamp"));
    }

    private synchronized String invite(ApiServer.Request request) {
        AccountStore.Account account = inviteSender(request);
        if (account == null) return unsigned();
        JsonArray invalid = new JsonArray();
        int sent = 0;
        List<JsonObject> sentList = invitations.computeIfAbsent(account.msisdn, k -> new ArrayList<>());
        for (JsonElement element : JsonParser.parseString(request.get("receivers")).getAsJsonArray()) {
            String receiver = element.getAsString();
            if (accounts.exists(receiver)) {
                invalid.add(receiver);
                continue;
            }
            JsonObject invitation = new JsonObject();
            invitation.addProperty("to", receiver);
            invitation.addProperty("stage", 0);
            invitation.addProperty("timestamp", System.currentTimeMillis());
            sentList.add(0, invitation);
            sent++;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("desc", sent + " invitations sent");
        if (invalid.size() > 0) {
            reply.add("invalidUser", invalid);
            reply.addProperty("invalidUserDesc", "%s already use the app");
        }
        return reply.toString();
    }

    private synchronized String inviteHistory(ApiServer.Request request) {
        AccountStore.Account account = inviteSender(request);
        if (account == null) return unsigned();
        int stage = request.getInt("stage", 3);
        int offset = Math.max(request.getInt("offset", 0), 0);
        int limit = Math.max(request.getInt("limit", 20), 0);
        // the label of a month: its first two numbers are the month and the year
        Matcher numbers = Pattern.compile("\\d+").matcher(request.get("createDate") == null ? "" : request.get("createDate"));
        int month = numbers.find() ? Integer.parseInt(numbers.group()) : -1;
        int year = numbers.find() ? Integer.parseInt(numbers.group()) : -1;
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject invitation : invitations.getOrDefault(account.msisdn, new ArrayList<>())) {
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(invitation.get("timestamp").getAsLong());
            boolean inMonth = month < 0 || year < 0
                    || time.get(Calendar.MONTH) + 1 == month && time.get(Calendar.YEAR) == year;
            if (inMonth && (stage == 3 || invitation.get("stage").getAsInt() == stage)) matching.add(invitation);
        }
        JsonArray data = new JsonArray();
        for (int i = offset; i < Math.min(matching.size(), offset + limit); i++) data.add(matching.get(i));
        return ApiServer.ok(data).toString();
    }
}
