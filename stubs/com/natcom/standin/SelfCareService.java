// Stand-in for the operator's self-care service that SelfCareApi calls on the file v1 domain
// (/ReengBackendBiz/selfcare/accounts/ws*), and for its card top-up with a captcha that
// TopUpService calls (/ReengBackendBiz/topup/*), which can't be had: each account's subscription
// (name, prepaid, main and promotion balances, data package and its remaining volume, the
// services it registered), the banners it publishes, the data volume levels of a package and
// buying one, which takes the price from the main balance and adds the volume, the data packages
// on sale (registering one takes its price), the provinces, districts and stores, and the
// scratch cards that the operator issued (a test's call): a top-up with one credits its value to
// the number and uses it up; any other card is refused. Self-care requests send the account's
// token as "msisdn" and are signed with it (security = HMAC-SHA1 of the number, the call's values,
// the token and the timestamp, as SelfCareApi builds it). Replies are
// {"status":200,"errorCode":"0","wsResponse":...}; a refused one carries another errorCode (401 for
// an unknown token or bad signature) and "userMsg"; wsTopUp's success carries errorCode 200, as
// SCRechargeFragment reads it. Top-up requests send the number and are answered
// {"code":200,"desc":...,"data":...} (another code when refused); a captcha is made per request
// and its answer is good for one top-up.
//   SelfCareService.of(servers.accounts).credit("509...", 500)   // the operator loads credit
//   String card = SelfCareService.of(servers.accounts).issueCard(100)   // a scratch card worth 100
package com.natcom.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SelfCareService {
    static final String PATH = "/ReengBackendBiz/selfcare/accounts/";
    static final String TOP_UP = "/ReengBackendBiz/topup/";
    /** The data package every new subscription starts on. */
    static final String DEFAULT_PACKAGE = "NATDATA";
    /** The volume levels (MB) on sale for a data package, with their prices. */
    static final Map<Long, Long> VOLUME_PRICES = new LinkedHashMap<>();

    /** The data packages on sale: code -> {name, description, price}. */
    static final Map<String, String[]> DATA_PACKAGES = new LinkedHashMap<>();
    /** The banners: {image colour, deep link}. */
    static final String[][] BANNERS = {{"1565C0", "natcom://selfcare/packages"}, {"2E7D32", "natcom://selfcare/findstores"}};
    /** The provinces: id -> name, and their districts: id -> {province id, name}. */
    static final Map<String, String> PROVINCES = new LinkedHashMap<>();
    static final Map<String, String[]> DISTRICTS = new LinkedHashMap<>();
    /** The stores: {district id, name, address, opening hours, phone, latitude, longitude}. */
    static final String[][] STORES = {
            {"11", "Delmas Store", "45 Route de Delmas", "8:00-17:00", "50928000001", "18.5480", "-72.3030"},
            {"12", "Petion-Ville Store", "12 Rue Grégoire", "8:00-18:00", "50928000002", "18.5125", "-72.2853"},
            {"21", "Cap-Haitien Store", "3 Rue 24", "8:30-16:30", "50928000003", "19.7590", "-72.2010"}};

    static {
        VOLUME_PRICES.put(100L, 10L);
        VOLUME_PRICES.put(500L, 40L);
        VOLUME_PRICES.put(1024L, 75L);
        DATA_PACKAGES.put("NATDATA", new String[]{"Nat Data", "1 GB for 30 days", "75"});
        DATA_PACKAGES.put("DAY500", new String[]{"Day 500", "500 MB for one day", "25"});
        DATA_PACKAGES.put("WEEK2G", new String[]{"Week 2 GB", "2 GB for 7 days", "120"});
        PROVINCES.put("1", "Ouest");
        PROVINCES.put("2", "Nord");
        DISTRICTS.put("11", new String[]{"1", "Delmas"});
        DISTRICTS.put("12", new String[]{"1", "Petion-Ville"});
        DISTRICTS.put("21", new String[]{"2", "Cap-Haitien"});
    }

    /** One account's subscription. */
    static final class Subscription {
        int subType = 1;
        double mainAcc;
        double proAcc;
        String dataPkgName = DEFAULT_PACKAGE;
        long dataVolume;
        /** The packages registered through wsDoActionService, in order. */
        final java.util.Set<String> services = new java.util.LinkedHashSet<>();
    }

    private final AccountStore accounts;
    private final Map<String, Subscription> subscriptions = new HashMap<>();
    /** The scratch cards not yet used: number -> value. */
    private final Map<String, Long> cards = new HashMap<>();
    /** The captchas handed out and not yet used: id -> answer. */
    private final Map<String, String> captchas = new HashMap<>();
    private final java.security.SecureRandom random = new java.security.SecureRandom();

    private static final Map<AccountStore, SelfCareService> SERVICES = new java.util.IdentityHashMap<>();

    private SelfCareService(AccountStore accounts) {
        this.accounts = accounts;
    }

    /** The self-care service of these accounts (one per account store). */
    public static synchronized SelfCareService of(AccountStore accounts) {
        return SERVICES.computeIfAbsent(accounts, SelfCareService::new);
    }

    public static boolean serves(String path) {
        return path.startsWith(PATH) || path.startsWith(TOP_UP);
    }

    /** Adds credit to the account's main balance (as the operator does on a top-up). */
    public synchronized void credit(String number, double amount) {
        subscription(AccountStore.normalize(number)).mainAcc += amount;
    }

    /** Issues a scratch card worth {@code value} (as the operator prints one) and returns its number. */
    public synchronized String issueCard(long value) {
        String number;
        do {
            number = String.format("%06d%06d", random.nextInt(1000000), random.nextInt(1000000));
        } while (cards.containsKey(number));
        cards.put(number, value);
        return number;
    }

    /** The answer of a captcha handed out and not yet used (what its image shows), or null. */
    public synchronized String captchaAnswer(String captchaId) {
        return captchas.get(captchaId);
    }

    /** The account's main balance. */
    public synchronized double balance(String number) {
        return subscription(AccountStore.normalize(number)).mainAcc;
    }

    /** The packages the account registered. */
    public synchronized java.util.List<String> services(String number) {
        return new java.util.ArrayList<>(subscription(AccountStore.normalize(number)).services);
    }

    /** Uses up the card and credits its value to the number; false for a card not held. */
    private boolean useCard(String card, String number) {
        Long value = card == null ? null : cards.remove(card.trim());
        if (value == null) return false;
        subscription(AccountStore.normalize(number)).mainAcc += value;
        return true;
    }

    private Subscription subscription(String msisdn) {
        return subscriptions.computeIfAbsent(msisdn, key -> new Subscription());
    }

    /** The reply to a self-care call, or null for a call this stand-in does not serve. */
    public synchronized String handle(ApiServer.Request request) {
        if (request.path.startsWith(TOP_UP)) return topUp(request, request.path.substring(TOP_UP.length()));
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
            case "wsGetAccountsDetail":
            case "wsGetCurrentUsedServices":
            case "wsGetAllDataPackages":
            case "wsGetProvinces":
                signed = "";
                break;
            case "wsDoActionService":
                signed = request.get("serviceCode") + request.get("actionType");
                break;
            case "wsGetDistricts":
                signed = request.get("provinceId");
                break;
            case "wsFindStoreByAddr":
                signed = request.get("longitude") + request.get("latitude") + request.get("districtId") + request.get("provinceId");
                break;
            case "wsTopUp":
                signed = request.get("desIsdn") + request.get("serial");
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
            case "wsGetBanner": {
                JsonArray banners = new JsonArray();
                for (String[] banner : BANNERS) {
                    JsonObject item = new JsonObject();
                    item.addProperty("imgUrl", Png.solid(320, 120, Integer.parseInt(banner[0], 16)));
                    item.addProperty("deepLink", banner[1]);
                    item.addProperty("href", "");
                    banners.add(item);
                }
                return ok(banners).toString();
            }
            case "wsGetAccountsDetail":
                return ok(accountsDetail(sub)).toString();
            case "wsGetCurrentUsedServices": {
                JsonArray packages = new JsonArray();
                for (String code : sub.services) packages.add(dataPackage(code));
                return ok(packages).toString();
            }
            case "wsGetAllDataPackages": {
                JsonArray packages = new JsonArray();
                for (String code : DATA_PACKAGES.keySet()) packages.add(dataPackage(code));
                return ok(packages).toString();
            }
            case "wsDoActionService":
                return doActionService(sub, request.get("serviceCode"), request.getInt("actionType", -1)).toString();
            case "wsGetProvinces": {
                JsonArray provinces = new JsonArray();
                for (Map.Entry<String, String> province : PROVINCES.entrySet()) provinces.add(place(province.getKey(), province.getValue()));
                return ok(provinces).toString();
            }
            case "wsGetDistricts": {
                JsonArray districts = new JsonArray();
                for (Map.Entry<String, String[]> district : DISTRICTS.entrySet()) {
                    if (district.getValue()[0].equals(request.get("provinceId"))) districts.add(place(district.getKey(), district.getValue()[1]));
                }
                return ok(districts).toString();
            }
            case "wsFindStoreByAddr":
                return ok(stores(request)).toString();
            case "wsTopUp": {
                if (!useCard(request.get("serial"), request.get("desIsdn"))) return refuse(4, "the card is not valid").toString();
                JsonObject reply = refuse(200, "");
                reply.addProperty("message", "the card was loaded");
                return reply.toString();
            }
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

    /** The balance and data groups of the account screen. */
    private static JsonArray accountsDetail(Subscription sub) {
        JsonArray groups = new JsonArray();
        groups.add(group("Balances", new String[][]{{"Main account", String.valueOf(sub.mainAcc)},
                {"Promotion account", String.valueOf((long) sub.proAcc)}}));
        groups.add(group("Data", new String[][]{{sub.dataPkgName, sub.dataVolume + " MB"}}));
        return groups;
    }

    private static JsonObject group(String title, String[][] values) {
        JsonObject group = new JsonObject();
        group.addProperty("title", title);
        JsonArray list = new JsonArray();
        for (String[] value : values) {
            JsonObject item = new JsonObject();
            item.addProperty("title", value[0]);
            item.addProperty("value", value[1]);
            item.addProperty("exp", "");
            list.add(item);
        }
        group.add("values", list);
        return group;
    }

    private static JsonObject dataPackage(String code) {
        String[] info = DATA_PACKAGES.get(code);
        JsonObject item = new JsonObject();
        item.addProperty("code", code);
        item.addProperty("name", info == null ? code : info[0]);
        item.addProperty("shortDes", info == null ? "" : info[1] + ", " + info[2]);
        item.addProperty("fullDes", info == null ? "" : info[1] + ", price " + info[2]);
        item.addProperty("iconUrl", "");
        item.addProperty("imgDesUrl", "");
        return item;
    }

    /** actionType 0 registers a package (its price is taken from the main balance), 1 cancels it. */
    private static JsonObject doActionService(Subscription sub, String code, int actionType) {
        String[] info = DATA_PACKAGES.get(code);
        if (info == null) return refuse(2, "no such package");
        if (actionType == 1) {
            if (!sub.services.remove(code)) return refuse(2, "the package is not registered");
            return ok(null);
        }
        if (actionType != 0) return refuse(2, "unknown action");
        if (sub.services.contains(code)) return refuse(2, "the package is already registered");
        long price = Long.parseLong(info[2]);
        if (sub.mainAcc < price) return refuse(3, "not enough credit");
        sub.mainAcc -= price;
        sub.services.add(code);
        return ok(null);
    }

    private static JsonObject place(String id, String name) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("name", name);
        return item;
    }

    /** The stores of the district (or province; "0" or none for all), nearest first when a place is given. */
    private static JsonArray stores(ApiServer.Request request) {
        String province = request.get("provinceId");
        String district = request.get("districtId");
        Double latitude = parseDouble(request.get("latitude"));
        Double longitude = parseDouble(request.get("longitude"));
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (String[] store : STORES) {
            String storeProvince = DISTRICTS.get(store[0])[0];
            if (province != null && !province.isEmpty() && !"0".equals(province) && !province.equals(storeProvince)) continue;
            if (district != null && !district.isEmpty() && !"0".equals(district) && !district.equals(store[0])) continue;
            JsonObject item = new JsonObject();
            item.addProperty("name", store[1]);
            item.addProperty("addr", store[2] + ", " + DISTRICTS.get(store[0])[1]);
            item.addProperty("openTime", store[3]);
            item.addProperty("isdn", store[4]);
            double lat = Double.parseDouble(store[5]);
            double lng = Double.parseDouble(store[6]);
            item.addProperty("latitude", lat);
            item.addProperty("longitude", lng);
            if (latitude != null && longitude != null) item.addProperty("distance", distanceKm(latitude, longitude, lat, lng));
            found.add(item);
        }
        found.sort(java.util.Comparator.comparingDouble(item -> item.has("distance") ? item.get("distance").getAsDouble() : 0));
        JsonArray list = new JsonArray();
        for (JsonObject item : found) list.add(item);
        return list;
    }

    private static Double parseDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 10) / 10.0;
    }

    /** The card top-up with a captcha (TopUpService): getCaptcha, then topUp with its answer. */
    private String topUp(ApiServer.Request request, String call) {
        String msisdn = request.msisdn();
        AccountStore.Account account = accounts.get(msisdn);
        String signed;
        if (call.equals("getCaptcha")) {
            signed = "";
        } else if (call.equals("topUp")) {
            signed = request.get("receiver") + request.get("cardCode") + request.get("captchaId") + request.get("captcha");
        } else {
            return null;
        }
        if (account == null || !accounts.checkSignature(msisdn, request.get("msisdn") + signed + account.token + request.get("timestamp"), request.get("security"))) {
            return ApiServer.fail(401, "bad signature").toString();
        }
        if (call.equals("getCaptcha")) {
            String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            String answer = String.format("%04d", random.nextInt(10000));
            captchas.put(id, answer);
            JsonObject captcha = new JsonObject();
            captcha.addProperty("captchaId", id);
            captcha.addProperty("imageUrl", Png.digits(answer));
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 200);
            reply.addProperty("desc", "");
            reply.add("data", captcha);
            return reply.toString();
        }
        String answer = captchas.remove(String.valueOf(request.get("captchaId")));
        if (answer == null || !answer.equals(String.valueOf(request.get("captcha")).trim())) {
            return ApiServer.fail(402, "the captcha is wrong").toString();
        }
        if (!useCard(request.get("cardCode"), request.get("receiver"))) {
            return ApiServer.fail(403, "the card is not valid").toString();
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("desc", "the card was loaded to " + AccountStore.normalize(request.get("receiver")));
        return reply.toString();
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
