package com.natcom.standin;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The OnMedia social service: a post reaches a friend's feed, the friend's comment counts and notifies the poster. */
public class OnMediaSocialTest {
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StandInServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** A request signed as WSOnMedia signs it: msisdn + values in order + token + timestamp. */
    private JsonObject call(String method, String op, String msisdn, String... namesAndValues) throws Exception {
        String token = servers.accounts.get(msisdn).token;
        String timestamp = String.valueOf(System.currentTimeMillis());
        StringBuilder raw = new StringBuilder(msisdn);
        StringBuilder form = new StringBuilder("msisdn=" + msisdn);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            raw.append(namesAndValues[i + 1]);
            form.append('&').append(namesAndValues[i]).append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        raw.append(token).append(timestamp);
        form.append("&timestamp=").append(timestamp).append("&security=")
                .append(URLEncoder.encode(AccountStore.sign(raw.toString(), token), "UTF-8"));
        String url = servers.api.baseUrl() + "/onMediaBackendBiz/onmedia/" + op;
        HttpURLConnection http = (HttpURLConnection) new URL(method.equals("GET") ? url + "?" + form : url).openConnection();
        http.setRequestMethod(method);
        if (method.equals("POST")) {
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = http.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    public void postReachesFriendFeedAndCommentNotifiesPoster() throws Exception {
        servers.accounts.createAccount("84900000001");
        servers.accounts.createAccount("84900000002");
        servers.accounts.setContacts("84900000002", java.util.Collections.singletonMap("84900000001", "Anh"));
        String content = "{\"itemType\":\"social\",\"itemSubType\":\"social_status\",\"contentStatus\":\"hello\",\"url\":\"s1\"}";
        JsonObject posted = call("POST", "log/action", "84900000001", "url", "s1", "rowIdCmt", "", "action", "POST",
                "status", "", "rowId", "", "tags", "", "content", content, "from", "");
        assertEquals(200, posted.get("code").getAsInt());

        JsonObject feed = call("GET", "feed/list", "84900000002", "rowId", "", "type", "0")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(posted.get("base64RowID").getAsString(), feed.get("base64RowId").getAsString());
        assertEquals("Anh", feed.getAsJsonObject("userInfo").get("name").getAsString());

        JsonObject commented = call("POST", "log/action", "84900000002", "url", "s1", "rowIdCmt", "", "action", "COMMENT",
                "status", "nice", "rowId", feed.get("base64RowId").getAsString(), "tags", "",
                "content", "{\"url\":\"s1\",\"idCmtLocal\":\"L1\"}", "from", "onmedia");
        assertEquals("L1", commented.get("id_cmt_local").getAsString());
        assertEquals(1, call("GET", "feed/detail", "84900000001", "rowId", feed.get("base64RowId").getAsString())
                .getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonObject("feedContent").get("countComment").getAsInt());
        assertEquals(1, call("GET", "notify/count", "84900000001").get("number").getAsInt());
        // a value signed that the op does not sign breaks the signature
        assertEquals(401, call("GET", "notify/count", "84900000001", "extra", "x").get("code").getAsInt());
    }
}
