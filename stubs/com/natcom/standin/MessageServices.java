// Stand-in for the app's own services of the chat screen, which can't be had. Each request is
// signed by the account (security = the HMAC of the values the app signs, then its token and the
// timestamp, keyed with the token; AccountStore.checkSignature), and answered from what this holds:
// - the polls of a group, on the paths the app writes (PollHelper): create (/ReengBackendBiz/poll/
//   create/v2: a title, the options as a JSON list, how many a member may pick), vote (.../vote/v2:
//   "optionNewIds", the member's choice now, replaces the one before) and get (.../find/byId/v2).
//   The reply is the poll as the asker sees it: each option's votes and voters, and under
//   "selected" the asker's own choice;
// - the sticker store (GET_ALL_STICKER): the collections of COLLECTIONS, the ones the account has
//   not downloaded yet listed as new; a collection's download (DOWNLOAD_STICKER_COLLECTION): a zip
//   of its info.json (the collection and its stickers) and the sticker pictures; the pictures, icon
//   and preview are also served under /sticker/<collection>/<name>.png. Each picture is a plain
//   placeholder, one solid square in the collection's colour, a shade per sticker (Png.solid);
// - the message actions (the keys of their URL-table entries): translate (GG_TRANSLATE, answered
//   as a translation service answers; the stand-in can't translate: the text comes back marked
//   with the target language's code before it), report a room's message (REPORT_ROOM_MESSAGE),
//   confirm a message (CONFIRM_MESSAGE), share a song of a message (SHARE_MEDIA), share a video
//   link (SHARE_SIEU_HAI), each kept in actions(); and the ring-back tone gift (CRBT_SEND_GIFT),
//   which is billing: refused as unpaid (402) unless a test called setPaying for the account.
package com.natcom.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MessageServices {
    static final String POLL = "/ReengBackendBiz/poll/";
    static final String STICKER = "/sticker/";

    /** The sticker store's collections: server id, name, colour, number of stickers, version. */
    private static final Object[][] COLLECTIONS = {
            {1001, "Sunny faces", 0xFFC107, 4, 1},
            {1002, "Sea shapes", 0x2196F3, 4, 1},
            {1003, "Leaf marks", 0x4CAF50, 3, 1}};

    private final AccountStore accounts;
    private final Map<String, Poll> polls = new HashMap<>();
    private final Map<String, Set<Integer>> downloads = new HashMap<>();
    private final List<String> actions = new ArrayList<>();
    private final Set<String> paying = new HashSet<>();
    private int lastPoll;

    private static final class Poll {
        String id;
        String groupId;
        String title;
        String creator;
        int choice;
        int anonymous;
        int enableAddVote;
        int pin;
        long createdAt;
        long expireAt;
        final Map<String, String> options = new LinkedHashMap<>();
        final Map<String, Set<String>> votes = new HashMap<>();
    }

    MessageServices(ApiServer api, AccountStore accounts) {
        this.accounts = accounts;
        api.serve("GET_ALL_STICKER", "/standin/GET_ALL_STICKER?msisdn=%s&timestamp=%s&security=%s&region=%s",
                this::stickerStore);
        api.serveDownload("DOWNLOAD_STICKER_COLLECTION",
                "/standin/DOWNLOAD_STICKER_COLLECTION?msisdn=%s&id=%s&timestamp=%s&security=%s", this::download);
        api.serveFiles(STICKER, MessageServices::picture);
        api.serve("GG_TRANSLATE", this::translate);
        api.serve("REPORT_ROOM_MESSAGE", request -> action(request, "report", "roomId", "packetId", "sender", "type"));
        api.serve("CONFIRM_MESSAGE", request -> action(request, "confirm", "serverId"));
        api.serve("SHARE_MEDIA", request -> action(request, "share", "thread", "sender", "packetId", "songId"));
        api.serve("CRBT_SEND_GIFT", this::crbtGift);
        api.serve("SHARE_SIEU_HAI", this::shareVideoLink);
    }

    /** The paths written in the app that this serves. */
    static boolean serves(String path) {
        return path.equals(POLL + "create/v2") || path.equals(POLL + "vote/v2") || path.equals(POLL + "find/byId/v2");
    }

    String handle(ApiServer.Request request) {
        String path = request.path;
        if (path.endsWith("create/v2")) return createPoll(request);
        if (path.endsWith("vote/v2")) return vote(request);
        return getPoll(request);
    }

    /** The actions done on messages: "report ...", "confirm ...", "share ...", "video ...", "gift ...". */
    public synchronized List<String> actions() {
        return new ArrayList<>(actions);
    }

    /** A test lets the account pay (or not) for the gifts it sends. */
    public synchronized void setPaying(String number, boolean pays) {
        if (pays) paying.add(AccountStore.normalize(number));
        else paying.remove(AccountStore.normalize(number));
    }

    /** True when security signs the named parameters' values, in order, then the token and the timestamp. */
    private boolean signed(ApiServer.Request request, String... names) {
        AccountStore.Account account = accounts.get(request.msisdn());
        if (account == null || account.token == null) return false;
        StringBuilder data = new StringBuilder();
        for (String name : names) data.append(request.get(name) == null ? "" : request.get(name));
        data.append(account.token).append(request.get("timestamp"));
        return accounts.checkSignature(request.msisdn(), data.toString(), request.get("security"));
    }

    // ---- polls ---------------------------------------------------------------------------------

    private synchronized String createPoll(ApiServer.Request request) {
        if (!signed(request, "msisdn", "groupId", "title", "anonymous", "enableAddVote", "expireAt", "choice",
                "options", "clientType", "revision")) {
            return ApiServer.fail(401, "bad signature").toString();
        }
        Poll poll = new Poll();
        poll.id = "p" + (++lastPoll);
        poll.groupId = request.get("groupId");
        poll.title = request.get("title");
        poll.creator = request.msisdn();
        poll.choice = Math.max(1, request.getInt("choice", 1));
        poll.anonymous = request.getInt("anonymous", 0);
        poll.enableAddVote = request.getInt("enableAddVote", 0);
        poll.pin = request.getInt("pin", 0);
        poll.createdAt = System.currentTimeMillis();
        poll.expireAt = request.getInt("expireAt", 0);
        int option = 0;
        for (JsonElement title : JsonParser.parseString(request.get("options")).getAsJsonArray()) {
            poll.options.put(poll.id + "_" + (++option), title.getAsString());
        }
        if (poll.title == null || poll.title.trim().isEmpty() || poll.options.size() < 2) {
            return ApiServer.fail(400, "a poll needs a title and two options").toString();
        }
        polls.put(poll.id, poll);
        return ApiServer.ok(toJson(poll, request.msisdn())).toString();
    }

    private synchronized String vote(ApiServer.Request request) {
        if (!signed(request, "msisdn", "pollId", "optionNewIds", "optionOldIds", "clientType", "revision")) {
            return ApiServer.fail(401, "bad signature").toString();
        }
        Poll poll = polls.get(request.get("pollId"));
        if (poll == null) return ApiServer.fail(404, "no such poll").toString();
        Set<String> picked = new LinkedHashSet<>();
        for (JsonElement id : JsonParser.parseString(request.get("optionNewIds")).getAsJsonArray()) {
            if (!poll.options.containsKey(id.getAsString())) return ApiServer.fail(400, "no such option").toString();
            picked.add(id.getAsString());
        }
        if (picked.size() > poll.choice) return ApiServer.fail(400, "too many options picked").toString();
        poll.votes.put(request.msisdn(), picked);
        return ApiServer.ok(toJson(poll, request.msisdn())).toString();
    }

    private synchronized String getPoll(ApiServer.Request request) {
        if (!signed(request, "msisdn", "pollId", "clientType", "revision")) {
            return ApiServer.fail(401, "bad signature").toString();
        }
        Poll poll = polls.get(request.get("pollId"));
        return poll == null ? ApiServer.fail(404, "no such poll").toString()
                : ApiServer.ok(toJson(poll, request.msisdn())).toString();
    }

    /** The poll as the member sees it: the votes per option (the voters unless anonymous) and their own choice. */
    private static JsonObject toJson(Poll poll, String member) {
        JsonObject json = new JsonObject();
        json.addProperty("id", poll.id);
        json.addProperty("title", poll.title);
        json.addProperty("creator", poll.creator);
        json.addProperty("choice", poll.choice);
        json.addProperty("anonymous", poll.anonymous);
        json.addProperty("enableAddVote", poll.enableAddVote);
        json.addProperty("createdAt", poll.createdAt);
        json.addProperty("expireAt", poll.expireAt);
        json.addProperty("pin", poll.pin);
        json.addProperty("close", 0);
        JsonArray options = new JsonArray();
        for (Map.Entry<String, String> option : poll.options.entrySet()) {
            JsonObject item = new JsonObject();
            JsonArray voters = new JsonArray();
            for (Map.Entry<String, Set<String>> vote : poll.votes.entrySet()) {
                if (vote.getValue().contains(option.getKey())) voters.add(vote.getKey());
            }
            item.addProperty("id", option.getKey());
            item.addProperty("title", option.getValue());
            item.addProperty("result", voters.size());
            item.add("voters", poll.anonymous == 1 ? new JsonArray() : voters);
            options.add(item);
        }
        json.add("options", options);
        JsonArray selected = new JsonArray();
        for (String id : poll.votes.getOrDefault(member, new HashSet<>())) {
            JsonObject item = new JsonObject();
            item.addProperty("optionId", id);
            selected.add(item);
        }
        json.add("selected", selected);
        return json;
    }

    // ---- stickers ------------------------------------------------------------------------------

    private synchronized String stickerStore(ApiServer.Request request) {
        if (!signed(request, "msisdn")) return ApiServer.fail(401, "bad signature").toString();
        Set<Integer> mine = downloads.getOrDefault(request.msisdn(), new HashSet<>());
        JsonArray list = new JsonArray();
        JsonArray fresh = new JsonArray();
        for (int i = 0; i < COLLECTIONS.length; i++) {
            int id = (Integer) COLLECTIONS[i][0];
            JsonObject collection = new JsonObject();
            collection.addProperty("serverId", id);
            collection.addProperty("collectionName", (String) COLLECTIONS[i][1]);
            collection.addProperty("numberSticker", (Integer) COLLECTIONS[i][3]);
            collection.addProperty("collectionIconPath", STICKER + id + "/icon.png");
            collection.addProperty("collectionPreviewPath", STICKER + id + "/preview.png");
            collection.addProperty("order", i);
            collection.addProperty("lastServerUpdate", (Integer) COLLECTIONS[i][4]);
            collection.addProperty("isSticky", 0);
            collection.addProperty("isDefault", 0);
            list.add(collection);
            if (!mine.contains(id)) fresh.add(id);
        }
        JsonObject storeInfo = new JsonObject();
        storeInfo.add("hiddenCollections", new JsonArray());
        storeInfo.add("removedCollections", new JsonArray());
        storeInfo.add("newCollections", fresh);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.add("stickerCollection", list);
        reply.add("storeInfo", storeInfo);
        return reply.toString();
    }

    /** The collection's zip: info.json and its stickers' pictures (null: refused). */
    private byte[] download(ApiServer.Request request) {
        if (!signed(request, "msisdn", "id")) return null;
        Object[] collection = collection(request.getInt("id", -1));
        if (collection == null) return null;
        int id = (Integer) collection[0];
        int count = (Integer) collection[3];
        JsonObject info = new JsonObject();
        info.addProperty("id", id);
        info.addProperty("name", (String) collection[1]);
        info.addProperty("number", count);
        info.addProperty("icon", STICKER + id + "/icon.png");
        info.addProperty("preview", STICKER + id + "/preview.png");
        info.addProperty("lastUpdate", (Integer) collection[4]);
        JsonArray stickers = new JsonArray();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int i = 1; i <= count; i++) {
                JsonObject sticker = new JsonObject();
                sticker.addProperty("id", i);
                sticker.addProperty("image", i + ".png");
                stickers.add(sticker);
                out.putNextEntry(new ZipEntry(i + ".png"));
                out.write(picture(id + "/" + i + ".png"));
                out.closeEntry();
            }
            info.add("stickers", stickers);
            JsonObject file = new JsonObject();
            JsonArray collections = new JsonArray();
            collections.add(info);
            file.add("stickerCollection", collections);
            out.putNextEntry(new ZipEntry("info.json"));
            out.write(file.toString().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        } catch (IOException e) {
            return null;
        }
        synchronized (this) {
            downloads.computeIfAbsent(request.msisdn(), k -> new HashSet<>()).add(id);
        }
        return zip.toByteArray();
    }

    private static Object[] collection(int id) {
        for (Object[] collection : COLLECTIONS) {
            if ((Integer) collection[0] == id) return collection;
        }
        return null;
    }

    /** A collection's picture, "<id>/<n>.png", "<id>/icon.png" or "<id>/preview.png" (null: none). */
    static byte[] picture(String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)/(\\d+|icon|preview)\\.png").matcher(name);
        if (!m.matches()) return null;
        Object[] collection = collection(Integer.parseInt(m.group(1)));
        if (collection == null) return null;
        int rgb = (Integer) collection[2];
        int size = m.group(2).equals("preview") ? 240 : 96;
        if (Character.isDigit(m.group(2).charAt(0))) {
            int n = Integer.parseInt(m.group(2));
            if (n < 1 || n > (Integer) collection[3]) return null;
            // a darker shade for each sticker of the collection
            int shade = 1 + n;
            rgb = (((rgb >> 16) & 0xFF) * 5 / (4 + shade)) << 16 | (((rgb >> 8) & 0xFF) * 5 / (4 + shade)) << 8
                    | ((rgb & 0xFF) * 5 / (4 + shade));
        }
        String dataUrl = Png.solid(size, size, rgb);
        return Base64.getDecoder().decode(dataUrl.substring(dataUrl.indexOf(',') + 1));
    }

    // ---- message actions -----------------------------------------------------------------------

    /** A translation service's answer: the text with the target language's code before it. */
    private String translate(ApiServer.Request request) {
        JsonObject reply = new JsonObject();
        String text = request.get("q");
        String target = request.get("target");
        if (!signed(request, "msisdn", "target", "q") || text == null || target == null || target.isEmpty()) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 400);
            error.addProperty("message", "bad request");
            reply.add("error", error);
            return reply.toString();
        }
        JsonObject translation = new JsonObject();
        translation.addProperty("translatedText", XmlNode.escape(target + ": " + text));
        JsonArray translations = new JsonArray();
        translations.add(translation);
        JsonObject data = new JsonObject();
        data.add("translations", translations);
        reply.add("data", data);
        return reply.toString();
    }

    /** A signed message action (the named parameters are its signed values), kept as done. */
    private String action(ApiServer.Request request, String kind, String... names) {
        String[] signedNames = new String[names.length + 1];
        signedNames[0] = "msisdn";
        System.arraycopy(names, 0, signedNames, 1, names.length);
        if (!signed(request, signedNames)) return ApiServer.fail(401, "bad signature").toString();
        StringBuilder done = new StringBuilder(kind).append(' ').append(request.msisdn());
        for (String name : names) {
            String value = request.get(name);
            if (value == null || value.isEmpty()) return ApiServer.fail(400, "no " + name).toString();
            done.append(' ').append(value);
        }
        synchronized (this) {
            actions.add(done.toString());
        }
        return ApiServer.ok(JsonNull.INSTANCE).toString();
    }

    private String crbtGift(ApiServer.Request request) {
        if (!signed(request, "msisdn", "friend", "songId", "crbtCode")) return ApiServer.fail(401, "bad signature").toString();
        synchronized (this) {
            if (!paying.contains(request.msisdn())) return ApiServer.fail(402, "not enough balance").toString();
        }
        return action(request, "gift", "friend", "songId", "crbtCode");
    }

    /** The video link shared ("code" 0 and the text to show; 1 when there is no link). */
    private String shareVideoLink(ApiServer.Request request) {
        JsonObject reply = new JsonObject();
        String link = request.get("link");
        if (link == null || link.isEmpty() || !accounts.exists(request.msisdn())) {
            reply.addProperty("code", 1);
            reply.addProperty("result", "nothing to share");
            return reply.toString();
        }
        synchronized (this) {
            actions.add("video " + request.msisdn() + " " + link);
        }
        reply.addProperty("code", 0);
        reply.addProperty("result", "shared " + link);
        return reply.toString();
    }
}
