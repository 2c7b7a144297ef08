// Stand-in for the app's own configuration service, which can't be had: GET_CONFIG of the URL
// table (ServerConfig.fetch: a GET with msisdn, revision, clientType, timestamp and
// security = sign(msisdn + revision + token + timestamp)) answers the configuration the stand-in
// holds: {"code":200, "config":{key:value...}, "tabs":[AppItem...]} (it holds no "more" menu and
// no banners), or {"code":401} for a bad signature. The config values are the app's switches
// ("tab.*", "feature.*") and the IQ game's host "domain.game.iq" (this server's address unless
// given), the tabs the home screen's bar (HomeFragment); DEFAULT_* below is the
// one held at start, and a host or a test gives another with set(values, tabs). The reply's
// "properties" ({right:1...}) describes the signed-in account (AccountManager2.setProperties): the
// rights it holds for that number ("security", "callout", "smsout", "privilege", "umoney",
// "avno_enabled"), none until a host or a test grants some with setRights(number, rights...).
package com.natcom.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class HomeConfigService {
    /** The configuration at start: the switches, and the tabs after home and chat. */
    static final String DEFAULT_VALUES = "{\"tab.hot\":\"1\",\"tab.news\":\"1\",\"tab.selfcare\":\"1\"}";
    static final String DEFAULT_TABS = "[" + tab("tab_hot", "Hot") + "," + tab("tab_news", "News") + ","
            + tab("tab_selfcare", "Self-care") + "]";

    private final ApiServer api;
    private final AccountStore accounts;
    private JsonObject values;
    private JsonArray tabs;
    private final Map<String, JsonObject> rights = new HashMap<>();

    HomeConfigService(ApiServer api, AccountStore accounts) {
        this.api = api;
        this.accounts = accounts;
        set(DEFAULT_VALUES, DEFAULT_TABS);
        api.serve("GET_CONFIG", this::config);
    }

    private static String tab(String type, String name) {
        return "{\"tabType\":\"" + type + "\",\"status\":1,\"id\":\"" + type + "\",\"name\":\"" + name + "\"}";
    }

    /** Holds another configuration: the switches (a JSON object) and the tabs (a JSON array of AppItems). */
    public synchronized void set(String values, String tabs) {
        this.values = JsonParser.parseString(values).getAsJsonObject();
        this.tabs = JsonParser.parseString(tabs).getAsJsonArray();
    }

    /** Holds the rights of the number's account (replacing the ones it held). */
    public synchronized void setRights(String number, String... names) {
        JsonObject held = new JsonObject();
        for (String name : names) held.addProperty(name, 1);
        rights.put(AccountStore.normalize(number), held);
    }

    private String config(ApiServer.Request request) {
        String msisdn = request.msisdn();
        AccountStore.Account account = accounts.get(msisdn);
        String signed = request.get("msisdn") + request.get("revision") + (account == null ? "" : account.token)
                + request.get("timestamp");
        if (account == null || !accounts.checkSignature(msisdn, signed, request.get("security"))) {
            return ApiServer.fail(401, "bad signature").toString();
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        synchronized (this) {
            JsonObject config = values.deepCopy();
            // the game services' host (IqGameManager) is the stand-in's own, unless one is given
            if (!config.has("domain.game.iq")) config.addProperty("domain.game.iq", api.baseUrl());
            reply.add("config", config);
            reply.add("tabs", tabs.deepCopy());
            reply.add("properties", rights.getOrDefault(account.msisdn, new JsonObject()).deepCopy());
        }
        return reply.toString();
    }
}
