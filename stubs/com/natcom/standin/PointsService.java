// Stand-in for the operator's points services, which can't be had:
// - loyalty ("Kore Kliyan"), that LoyaltyApi calls under /backend/loyalty/ on the host of the
//   app's pref_domain_loyalty setting: the member's home (its points, the gift categories and
//   gifts of the catalogue below), gifts by category, points, rank, personal data, the history of
//   redeems, the about texts, a lucky code, and redeeming a gift, which takes its points (refused
//   when the member has too few). The account is the one whose token the request sends as
//   "msisdn". Replies are {"code":200,"message":...,"data":...} (redeemPoint and luckyCode are not
//   wrapped);
// - u-point (/ReengBackendBiz/upoint/*): the balance (getUPointInfo, the token as "msisdn", a
//   self-care reply {"status","errorCode":"0","data":{...}}) and a transfer in two steps:
//   transferUPoint (signed msisdn + toMsisdn + upoint) is refused (403) unless the sender holds the
//   points, else it "sends an SMS" with a code and answers the session id; validateTransfer
//   (signed msisdn + ssid + otp) with that code moves the points ({"code":200,"currentUpoint",
//   "transDate"}); after 5 wrong codes the session is dropped (404);
// - s-point, the URL table's GET_SPOINT and CONVERT_SPOINT (SignedRequest: signed msisdn + amount,
//   the reply encrypted with the token): the balance, and converting some of it.
// Points of each kind are given only by a test's call:
//   PointsService points = PointsService.of(servers.accounts);
//   points.giveLoyalty("509...", 500); points.giveUpoint("509...", 100); points.giveSpoint("509...", 30);
//   points.lastSms("509...")   // the transfer code "sent by SMS"
package com.natcom.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PointsService {
    static final String LOYALTY = "/backend/loyalty/";
    static final String UPOINT = "/ReengBackendBiz/upoint/";
    /** Tries of a transfer code before its session is dropped. */
    static final int CODE_TRIES = 5;
    /** The gift categories: id -> name. */
    static final Map<Long, String> CATEGORIES = new java.util.LinkedHashMap<>();
    /** The gifts: {category id, name, points, type, amount, content}. */
    static final String[][] GIFTS = {
            {"1", "Data 1GB", "150", "DATA", "1", "1GB"},
            {"1", "Data 5GB", "600", "DATA", "5", "5GB"},
            {"2", "Airtime 50", "300", "AIRTIME", "50", "50 HTG"},
            {"2", "Airtime 100", "550", "AIRTIME", "100", "100 HTG"}};
    /** The ranks by the points a member has reached: {points, name}. */
    static final String[][] RANKS = {{"0", "Silver"}, {"1000", "Gold"}, {"5000", "Diamond"}};

    static {
        CATEGORIES.put(1L, "Data");
        CATEGORIES.put(2L, "Airtime");
    }

    /** One member's points and history. */
    static final class Member {
        long loyalty;
        long upoint;
        long spoint;
        final List<String[]> history = new ArrayList<>();
        String luckyCode;
    }

    /** A transfer waiting for its code. */
    static final class Transfer {
        final String from;
        final String to;
        final long amount;
        final String code;
        int tries;

        Transfer(String from, String to, long amount, String code) {
            this.from = from;
            this.to = to;
            this.amount = amount;
            this.code = code;
        }
    }

    private static final Map<AccountStore, PointsService> SERVICES = new IdentityHashMap<>();
    private final AccountStore accounts;
    private final Map<String, Member> members = new HashMap<>();
    private final Map<String, Transfer> transfers = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private final java.security.SecureRandom random = new java.security.SecureRandom();

    private PointsService(AccountStore accounts) {
        this.accounts = accounts;
    }

    /** The points service of these accounts (one per account store). */
    public static synchronized PointsService of(AccountStore accounts) {
        return SERVICES.computeIfAbsent(accounts, PointsService::new);
    }

    public static boolean serves(String path) {
        return path.startsWith(LOYALTY) || path.startsWith(UPOINT);
    }

    /** Registers the URL table's keys of s-point. */
    void serveKeys(ApiServer api) {
        api.serve("GET_SPOINT", request -> spoint(request, false));
        api.serve("CONVERT_SPOINT", request -> spoint(request, true));
    }

    public synchronized void giveLoyalty(String number, long points) {
        member(number).loyalty += points;
    }

    public synchronized void giveUpoint(String number, long points) {
        member(number).upoint += points;
    }

    public synchronized void giveSpoint(String number, long points) {
        member(number).spoint += points;
    }

    public synchronized long loyalty(String number) {
        return member(number).loyalty;
    }

    public synchronized long upoint(String number) {
        return member(number).upoint;
    }

    public synchronized long spoint(String number) {
        return member(number).spoint;
    }

    /** The last transfer code "sent by SMS" to the number, or null. */
    public synchronized String lastSms(String number) {
        return outbox.get(AccountStore.normalize(number));
    }

    private Member member(String number) {
        return members.computeIfAbsent(AccountStore.normalize(number), key -> new Member());
    }

    /** The reply to a loyalty or u-point call, or null for a call this stand-in does not serve. */
    public synchronized String handle(ApiServer.Request request) {
        if (request.path.startsWith(LOYALTY)) return loyalty(request, request.path.substring(LOYALTY.length()));
        return upoint(request, request.path.substring(UPOINT.length()));
    }

    private String loyalty(ApiServer.Request request, String call) {
        AccountStore.Account account = accounts.byToken(request.get("msisdn"));
        if (account == null) return wrapped(401, "unknown session", null);
        Member member = member(account.msisdn);
        switch (call) {
            case "getHome": {
                JsonObject home = new JsonObject();
                JsonObject customer = new JsonObject();
                customer.add("customerInfo", customerInfo(account.msisdn, member));
                JsonArray customers = new JsonArray();
                customers.add(customer);
                home.add("customer", customers);
                JsonArray categories = new JsonArray();
                JsonArray groups = new JsonArray();
                for (Map.Entry<Long, String> category : CATEGORIES.entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", category.getKey());
                    item.addProperty("name", category.getValue());
                    item.addProperty("avatar", "");
                    categories.add(item);
                    JsonObject group = new JsonObject();
                    group.addProperty("label", category.getValue());
                    group.add("content", gifts(category.getKey()));
                    groups.add(group);
                }
                home.add("gifts", categories);
                home.add("listGifts", groups);
                return wrapped(200, "", home);
            }
            case "getDetailGiftInfo": {
                long category;
                try {
                    category = Long.parseLong(request.get("giftId").trim());
                } catch (RuntimeException e) {
                    return wrapped(400, "no such category", null);
                }
                return wrapped(200, "", gifts(category));
            }
            case "getAccountPointInfo": {
                JsonObject points = new JsonObject();
                JsonArray list = new JsonArray();
                JsonObject item = new JsonObject();
                item.addProperty("pointValue", (double) member.loyalty);
                item.addProperty("pointExpireDate", "31/12/" + java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
                list.add(item);
                points.add("listAccountPoint", list);
                return wrapped(200, "", points);
            }
            case "getAccountRankInfo": {
                JsonObject rank = new JsonObject();
                rank.addProperty("urlAvatar", "");
                rank.addProperty("pointValue", member.loyalty);
                rank.addProperty("rankName", rank(member.loyalty)[1]);
                rank.addProperty("remainPoint", (int) Math.max(0, nextRank(member.loyalty) - member.loyalty));
                return wrapped(200, "", rank);
            }
            case "getPersonalInfomation": {
                JsonObject info = new JsonObject();
                info.addProperty("accountName", account.msisdn);
                info.addProperty("pointValue", member.loyalty);
                info.addProperty("countryCode", "HT");
                info.addProperty("phoneNumber", account.msisdn);
                String[] rank = rank(member.loyalty);
                info.addProperty("rankId", java.util.Arrays.asList(RANKS).indexOf(rank) + 1);
                info.addProperty("rankName", rank[1]);
                return wrapped(200, "", info);
            }
            case "getPointTransferHistoryV2": {
                int offset = Math.max(0, request.getInt("offset", 0));
                int limit = Math.max(1, request.getInt("limit", 20));
                JsonArray list = new JsonArray();
                for (int i = offset; i < Math.min(member.history.size(), offset + limit); i++) {
                    String[] entry = member.history.get(member.history.size() - 1 - i);
                    JsonObject item = new JsonObject();
                    item.addProperty("transferTypeName", entry[0]);
                    item.addProperty("amount", Double.parseDouble(entry[1]));
                    item.addProperty("amountStr", entry[1]);
                    item.addProperty("createDate", entry[2]);
                    list.add(item);
                }
                return wrapped(200, "", list);
            }
            case "getAbout": {
                JsonObject about = new JsonObject();
                about.addProperty("about", "Collect points with every recharge and exchange them for gifts.");
                StringBuilder ranking = new StringBuilder();
                for (String[] rank : RANKS) ranking.append(rank[1]).append(": from ").append(rank[0]).append(" points\n");
                about.addProperty("ranking", ranking.toString().trim());
                about.addProperty("policy", "A redeemed gift can't be returned.");
                return wrapped(200, "", about);
            }
            case "luckyCode": {
                if (member.luckyCode == null) member.luckyCode = String.format("%08d", random.nextInt(100000000));
                JsonObject reply = new JsonObject();
                reply.addProperty("code", 200);
                reply.addProperty("message", "");
                reply.addProperty("lotteryCode", member.luckyCode);
                return reply.toString();
            }
            case "redeemPoint":
                return redeem(member, request).toString();
            default:
                return null;
        }
    }

    private static JsonObject customerInfo(String msisdn, Member member) {
        JsonObject info = new JsonObject();
        info.addProperty("accountName", msisdn);
        info.addProperty("avatar", "");
        info.addProperty("pointValue", member.loyalty);
        return info;
    }

    private static JsonArray gifts(long category) {
        JsonArray list = new JsonArray();
        for (String[] gift : GIFTS) {
            if (Long.parseLong(gift[0]) != category) continue;
            JsonObject item = new JsonObject();
            item.addProperty("name", gift[1]);
            item.addProperty("avatar", "");
            item.addProperty("point", Integer.parseInt(gift[2]));
            item.addProperty("type", gift[3]);
            item.addProperty("amountGift", Integer.parseInt(gift[4]));
            item.addProperty("contentCategory", CATEGORIES.get(category));
            item.addProperty("contentTranfer", gift[5]);
            list.add(item);
        }
        return list;
    }

    private static String[] rank(long points) {
        String[] found = RANKS[0];
        for (String[] rank : RANKS) if (points >= Long.parseLong(rank[0])) found = rank;
        return found;
    }

    private static long nextRank(long points) {
        for (String[] rank : RANKS) if (Long.parseLong(rank[0]) > points) return Long.parseLong(rank[0]);
        return points;
    }

    /** Redeems the gift of the catalogue with this type, amount and price, taking its points. */
    private JsonObject redeem(Member member, ApiServer.Request request) {
        String[] gift = null;
        for (String[] candidate : GIFTS) {
            if (candidate[3].equals(request.get("datatype")) && candidate[4].equals(request.get("amountGift"))
                    && candidate[2].equals(request.get("pointAmount"))) {
                gift = candidate;
            }
        }
        JsonObject reply = new JsonObject();
        if (gift == null) {
            reply.addProperty("code", 404);
            reply.addProperty("message", "no such gift");
        } else if (member.loyalty < Long.parseLong(gift[2])) {
            reply.addProperty("code", 402);
            reply.addProperty("message", "not enough points");
        } else {
            member.loyalty -= Long.parseLong(gift[2]);
            member.history.add(new String[]{"Redeem " + gift[1], "-" + gift[2], now()});
            reply.addProperty("code", 200);
            reply.addProperty("message", gift[1] + " redeemed");
        }
        return reply;
    }

    private String upoint(ApiServer.Request request, String call) {
        if (call.equals("getUPointInfo")) {
            AccountStore.Account account = accounts.byToken(request.get("msisdn"));
            JsonObject reply = new JsonObject();
            if (account == null) {
                reply.addProperty("status", 401);
                reply.addProperty("errorCode", "401");
                reply.addProperty("userMsg", "unknown session");
                return reply.toString();
            }
            JsonObject info = new JsonObject();
            info.addProperty("name", account.msisdn);
            info.addProperty("msisdn", account.msisdn);
            info.addProperty("upoint", String.valueOf(member(account.msisdn).upoint));
            info.addProperty("expDate", "31/12/" + java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
            info.addProperty("lavatar", "");
            reply.addProperty("status", 200);
            reply.addProperty("errorCode", "0");
            reply.addProperty("userMsg", "");
            reply.addProperty("desc", "");
            reply.add("data", info);
            return reply.toString();
        }
        String msisdn = request.msisdn();
        AccountStore.Account account = accounts.get(msisdn);
        String signed;
        if (call.equals("transferUPoint")) {
            signed = request.get("toMsisdn") + request.get("upoint");
        } else if (call.equals("validateTransfer")) {
            signed = request.get("ssid") + request.get("otp");
        } else {
            return null;
        }
        if (account == null || !accounts.checkSignature(msisdn, request.get("msisdn") + signed + account.token + request.get("timestamp"), request.get("security"))) {
            return ApiServer.fail(401, "bad signature").toString();
        }
        if (call.equals("transferUPoint")) {
            long amount;
            try {
                amount = Long.parseLong(request.get("upoint").trim());
            } catch (RuntimeException e) {
                return ApiServer.fail(400, "no amount").toString();
            }
            String to = AccountStore.normalize(request.get("toMsisdn"));
            if (amount <= 0 || to.isEmpty() || to.equals(msisdn)) return ApiServer.fail(400, "no such transfer").toString();
            if (member(msisdn).upoint < amount) return ApiServer.fail(403, "not enough points").toString();
            String ssId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            String code = String.format("%06d", random.nextInt(1000000));
            transfers.put(ssId, new Transfer(msisdn, to, amount, code));
            outbox.put(msisdn, code);
            System.out.println("[stand-in SMS] u-point transfer code for " + msisdn + ": " + code);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 200);
            reply.addProperty("ssId", ssId);
            return reply.toString();
        }
        Transfer transfer = transfers.get(String.valueOf(request.get("ssid")));
        if (transfer == null || !transfer.from.equals(msisdn)) return ApiServer.fail(404, "no such transfer").toString();
        if (!transfer.code.equals(String.valueOf(request.get("otp")).trim())) {
            if (++transfer.tries >= CODE_TRIES) {
                transfers.remove(request.get("ssid"));
                return ApiServer.fail(404, "too many wrong codes").toString();
            }
            return ApiServer.fail(402, "wrong code").toString();
        }
        transfers.remove(request.get("ssid"));
        Member sender = member(transfer.from);
        if (sender.upoint < transfer.amount) return ApiServer.fail(403, "not enough points").toString();
        sender.upoint -= transfer.amount;
        member(transfer.to).upoint += transfer.amount;
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("currentUpoint", String.valueOf(sender.upoint));
        reply.addProperty("transDate", now());
        return reply.toString();
    }

    /** GET_SPOINT (the balance) and CONVERT_SPOINT (takes "amount" points), as SignedRequest sends them. */
    private String spoint(ApiServer.Request request, boolean convert) {
        String msisdn = request.msisdn();
        AccountStore.Account account = accounts.get(msisdn);
        String data = convert ? String.valueOf(request.get("amount")) : "";
        if (account == null || !accounts.checkSignature(msisdn, request.get("msisdn") + data + account.token + request.get("timestamp"), request.get("security"))) {
            return ApiServer.fail(401, "bad signature").toString();
        }
        JsonObject reply;
        synchronized (this) {
            Member member = member(msisdn);
            if (!convert) {
                reply = new JsonObject();
                reply.addProperty("code", 200);
                reply.addProperty("desc", "");
            } else {
                long amount;
                try {
                    amount = Long.parseLong(request.get("amount").trim());
                } catch (RuntimeException e) {
                    amount = 0;
                }
                if (amount <= 0) {
                    reply = ApiServer.fail(400, "enter the points to convert");
                } else if (member.spoint < amount) {
                    reply = ApiServer.fail(402, "not enough points");
                } else {
                    member.spoint -= amount;
                    reply = new JsonObject();
                    reply.addProperty("code", 200);
                    reply.addProperty("desc", amount + " points converted");
                }
            }
            reply.addProperty("spoint", member.spoint);
        }
        return ApiServer.encrypt(reply.toString(), account.token);
    }

    private static String wrapped(int code, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        if (data != null) reply.add("data", data);
        return reply.toString();
    }

    private static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date());
    }
}
