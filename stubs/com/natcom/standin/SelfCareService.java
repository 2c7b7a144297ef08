// Stand-in for the operator's self-care service that SelfCareApi calls on the file v1 domain
// (/ReengBackendBiz/selfcare/accounts/ws*), which can't be had: each account's subscription (name,
// prepaid, main and promotion balances, data package and its remaining volume), the banners (none
// are published here), the data volume levels of a package and buying one, which takes the price
// from the main balance and adds the volume. Requests send the account's token as "msisdn" and are
// signed with it (security = HMAC-SHA1 of the number, the call's values, the token and the
// timestamp, as SelfCareApi builds it). Replies are {"status":200,"errorCode":"0","wsResponse":...};
// a refused one carries another errorCode (401 for an unknown token or bad signature) and "userMsg".
//   SelfCareService.of(servers.accounts).credit("509...", 500)   // the operator loads credit
package com.natcom.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SelfCareService {
    static final String PATH = "/ReengBackendBiz/selfcare/accounts/";
    /** The data package every new subscription starts on. */
    static final String DEFAULT_PACKAGE = "NATDATA";
    /** The volume levels (MB) on sale for a data package, with their prices. */
    static final Map<Long, Long> VOLUME_PRICES = new LinkedHashMap<>();

    static {
        VOLUME_PRICES.put(100L, 10L);
        VOLUME_PRICES.put(500L, 40L);
        VOLUME_PRICES.put(1024L, 75L);
    }

    /** One account's subscription. */
    static final class Subscription {
        int subType = 1;
        double mainAcc;
        double proAcc;
        String dataPkgName = DEFAULT_PACKAGE;
        long dataVolume;
    }

    private final AccountStore accounts;
    private final Map<String, Subscription> subscriptions = new HashMap<>();

    private static final Map<AccountStore, SelfCareService> SERVICES = new java.util.IdentityHashMap<>();

    private SelfCareService(AccountStore accounts) {
        this.accounts = accounts;
    }

    /** The self-care service of these accounts (one per account store). */
    public static synchronized SelfCareService of(AccountStore accounts) {
        return SERVICES.computeIfAbsent(accounts, SelfCareService::new);
    }

    public static boolean serves(String path) {
        return path.startsWith(PATH);
    }

    /** Adds credit to the account's main balance (as the operator does on a top-up). */
    public synchronized void credit(String number, double amount) {
        subscription(AccountStore.normalize(number)).mainAcc += amount;
    }

    private Subscription subscription(String msisdn) {
        return subscriptions.computeIfAbsent(msisdn, key -> new Subscription());
    }

    /** The reply to a self-care call, or null for a call this stand-in does not serve. */
    public synchronized String handle(ApiServer.Request request) {
        String call = request.path.substring(PATH.length());
        AccountStore.Account account = accounts.byToken(request.get("msisdn"));
        if (account == null) return refuse(401, "unknown session").toString();
        Subscription sub = subscription(account.msisdn);
        String signed;
        switch (call) {
            case "wsGetSubMainInfo":
            case "wsGetSubAccountInfo":
                signed = request.get("subType");
                break;
            case "wsGetBanner":
                signed = "100";
                break;
            case "wsGetDataVolumeLevelToBuy":
                signed = request.get("packageCode");
                break;
            case "wsDoBuyData":
                signed = request.get("packageCode") + request.get("price") + request.get("volume");
                break;
            default:
                return null;
        }
        String data = account.msisdn + signed + account.token + request.get("timestamp");
        if (!accounts.checkSignature(account.msisdn, data, request.get("security"))) {
            return refuse(401, "bad signature").toString();
        }
        switch (call) {
            case "wsGetSubMainInfo": {
                JsonObject info = new JsonObject();
                info.addProperty("name", account.msisdn);
                info.addProperty("subType", sub.subType);
                info.addProperty("language", request.get("language"));
                return ok(info).toString();
            }
            case "wsGetSubAccountInfo": {
                JsonObject info = new JsonObject();
                info.addProperty("name", account.msisdn);
                info.addProperty("mainAcc", sub.mainAcc);
                info.addProperty("proAcc", String.valueOf((long) sub.proAcc));
                info.addProperty("dataPkgName", sub.dataPkgName);
                info.addProperty("dataVolume", String.valueOf(sub.dataVolume));
                return ok(info).toString();
            }
            case "wsGetBanner":
                return ok(new JsonArray()).toString();
            case "wsGetDataVolumeLevelToBuy": {
                if (!sub.dataPkgName.equals(request.get("packageCode"))) return refuse(2, "not your data package").toString();
                JsonArray levels = new JsonArray();
                for (Map.Entry<Long, Long> level : VOLUME_PRICES.entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("volume", level.getKey());
                    item.addProperty("price", level.getValue());
                    levels.add(item);
                }
                return ok(levels).toString();
            }
            default: {
                long volume = Long.parseLong(request.get("volume").trim());
                long price = Long.parseLong(request.get("price").trim());
                Long listed = VOLUME_PRICES.get(volume);
                if (!sub.dataPkgName.equals(request.get("packageCode")) || listed == null || listed != price) {
                    return refuse(2, "no such offer").toString();
                }
                if (sub.mainAcc < price) return refuse(3, "not enough credit").toString();
                sub.mainAcc -= price;
                sub.dataVolume += volume;
                return ok(null).toString();
            }
        }
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("errorCode", "0");
        reply.addProperty("userMsg", "");
        if (data != null) reply.add("wsResponse", data);
        return reply;
    }

    private static JsonObject refuse(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", code);
        reply.addProperty("errorCode", String.valueOf(code));
        reply.addProperty("userMsg", message);
        return reply;
    }
}
