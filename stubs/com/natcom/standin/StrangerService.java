// Stand-in for the stranger service ("listen together" music rooms, "talk together" confide
// rooms, people nearby), which can't be had. It serves these keys of the URL table (ApiServer):
// - GET_STRANGER_MUSIC / GET_STRANGER_CONFIDE (the app formats 13 values into the path): the
//   rooms users posted, newest first, after the room id lastId ("-1": from the top); a waiting
//   room is listed as waiting (status 5) to its poster and as open (0) to the others, a joined
//   one as accepted (10) with its acceptor;
// - POST_STRANGER_MUSIC (posterInfo, songInfo) / POST_STRANGER_CONFIDE (posterInfo, status): a
//   user opens a room; a user has one open room of a kind, a new post replaces it;
// - ACCEPT_STRANGER_MUSIC / ACCEPT_STRANGER_CONFIDE (acceptorInfo, sessionId): another user joins
//   the room (code 200 and the session); the room is then taken (205 with the room to the next
//   one), gone (100), or the user's own (0);
// - CANCEL_STRANGER_MUSIC / CANCEL_STRANGER_CONFIDE (poster, sessionId): the poster closes it;
// - REQUEST_INVITE_ROOM (msisdn, roomId, friends): invitations to a room, kept for the room;
// - GET_STRANGER_AROUND (msisdn, filter, gender, ages, hideLocation, lat, lng): the other users who
//   asked, nearest first (those who hide their location are not listed), each with the name
//   (the number when none) and status of the own profile (ProfileService).
// Each request is signed as the app signs it (Base64 HMAC-SHA1 keyed with the account's token,
// the values in the app's order); the room calls answer encrypted with the token
// (ApiServer.encrypt), the others plain JSON; a bad signature answers code 401.
package com.natcom.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StrangerService {
    private static final int OPEN = 0, WAITING = 5, ACCEPTED = 10;

    private static final class Room {
        long roomId;
        String sessionId, poster, content, groupId;
        boolean confide;
        JsonObject posterInfo, songInfo, acceptorInfo;
        String acceptor;
        int status = WAITING;
        long created;
        final List<String> invited = new ArrayList<>();
    }

    private static final class Seen {
        String msisdn;
        Double lat, lng;
        boolean hidden;
        long time;
    }

    private final AccountStore accounts;
    private final ProfileService profiles;
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<String, Seen> around = new LinkedHashMap<>();
    private long nextRoomId = 1;

    public StrangerService(ApiServer api, AccountStore accounts, ProfileService profiles) {
        this.accounts = accounts;
        this.profiles = profiles;
        String list = "?msisdn=%s&countryCode=%s&groupId=%s&version=%s&type=%s&lastId=%s&deviceId=%s"
                + "&networkType=%s&platform=%s&vip=%s&timestamp=%s&security=%s&operator=%s";
        api.serve("GET_STRANGER_MUSIC", ApiServer.KEYED + "GET_STRANGER_MUSIC" + list, r -> list(r, false));
        api.serve("GET_STRANGER_CONFIDE", ApiServer.KEYED + "GET_STRANGER_CONFIDE" + list, r -> list(r, true));
        api.serve("POST_STRANGER_MUSIC", r -> post(r, false));
        api.serve("POST_STRANGER_CONFIDE", r -> post(r, true));
        api.serve("ACCEPT_STRANGER_MUSIC", r -> accept(r, false));
        api.serve("ACCEPT_STRANGER_CONFIDE", r -> accept(r, true));
        api.serve("CANCEL_STRANGER_MUSIC", r -> cancel(r, false));
        api.serve("CANCEL_STRANGER_CONFIDE", r -> cancel(r, true));
        api.serve("REQUEST_INVITE_ROOM", this::invite);
        api.serve("GET_STRANGER_AROUND", this::around);
    }

    private static String value(ApiServer.Request request, String name) {
        String value = request.get(name);
        return value == null ? "" : value;
    }

    /** The account's token when the signature of data holds, else null. */
    private String tokenIfSigned(String msisdn, String data, ApiServer.Request request) {
        AccountStore.Account account = accounts.get(AccountStore.normalize(msisdn));
        if (account == null || account.token == null) return null;
        return AccountStore.sign(data.replace("{token}", account.token), account.token).equals(request.get("security")) ? account.token : null;
    }

    private static String reply(String token, JsonObject reply) {
        return ApiServer.encrypt(reply.toString(), token);
    }

    private static JsonObject code(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        return reply;
    }

    private synchronized String list(ApiServer.Request r, boolean confide) {
        String msisdn = value(r, "msisdn");
        String data = msisdn + value(r, "countryCode") + value(r, "groupId") + value(r, "version") + value(r, "type")
                + value(r, "lastId") + value(r, "deviceId") + value(r, "networkType") + value(r, "platform")
                + value(r, "vip") + value(r, "operator") + "{token}" + value(r, "timestamp");
        String token = tokenIfSigned(msisdn, data, r);
        if (token == null) return ApiServer.fail(401, "bad signature").toString();
        long lastId = -1;
        try {
            lastId = Long.parseLong(value(r, "lastId"));
        } catch (NumberFormatException e) {
            // from the top
        }
        List<Room> newestFirst = new ArrayList<>(rooms.values());
        java.util.Collections.reverse(newestFirst);
        JsonArray list = new JsonArray();
        String viewer = AccountStore.normalize(msisdn);
        for (Room room : newestFirst) {
            if (room.confide != confide || (lastId > 0 && room.roomId >= lastId)) continue;
            if (list.size() >= 20) break;
            JsonObject json = toJson(room);
            // a waiting room is "awaiting pairing" (5) to its poster and an open seat (0) to others
            if (room.status == WAITING && !room.poster.equals(viewer)) json.addProperty("status", OPEN);
            list.add(json);
        }
        JsonObject reply = code(200);
        reply.addProperty("groupId", groupOf(r));
        reply.add("listRoom", list);
        reply.add("listStickyBanner", new JsonArray());
        return reply(token, reply);
    }

    private static int groupOf(ApiServer.Request r) {
        try {
            return Integer.parseInt(value(r, "groupId"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private synchronized String post(ApiServer.Request r, boolean confide) {
        JsonObject poster = parse(value(r, "posterInfo"));
        String msisdn = poster == null || !poster.has("msisdn") ? "" : poster.get("msisdn").getAsString();
        String what = confide ? value(r, "status") : value(r, "songInfo");
        String token = tokenIfSigned(msisdn, msisdn + value(r, "posterInfo") + what + value(r, "countryCode")
                + value(r, "groupId") + "{token}" + value(r, "timestamp"), r);
        if (token == null) return ApiServer.fail(401, "bad signature").toString();
        JsonObject song = confide ? null : parse(what);
        if (confide ? what.trim().isEmpty() : song == null) return reply(token, code(400));
        rooms.values().removeIf(room -> room.confide == confide && room.poster.equals(AccountStore.normalize(msisdn)) && room.status == WAITING);
        Room room = new Room();
        room.roomId = nextRoomId++;
        room.sessionId = "s" + room.roomId + "-" + Long.toHexString(System.nanoTime());
        room.poster = AccountStore.normalize(msisdn);
        room.posterInfo = poster;
        room.confide = confide;
        room.songInfo = song;
        room.content = confide ? what : null;
        room.groupId = value(r, "groupId");
        room.created = System.currentTimeMillis();
        rooms.put(room.sessionId, room);
        JsonObject reply = code(200);
        reply.addProperty("sessionId", room.sessionId);
        reply.addProperty("groupId", groupOf(r));
        reply.addProperty("roomId", room.roomId);
        return reply(token, reply);
    }

    private synchronized String accept(ApiServer.Request r, boolean confide) {
        JsonObject acceptor = parse(value(r, "acceptorInfo"));
        String msisdn = acceptor == null || !acceptor.has("msisdn") ? "" : acceptor.get("msisdn").getAsString();
        String sessionId = value(r, "sessionId");
        String token = tokenIfSigned(msisdn, msisdn + value(r, "acceptorInfo") + sessionId + value(r, "countryCode")
                + value(r, "groupId") + "{token}" + value(r, "timestamp"), r);
        if (token == null) return ApiServer.fail(401, "bad signature").toString();
        Room room = rooms.get(sessionId);
        if (room == null || room.confide != confide) return reply(token, code(100));
        String user = AccountStore.normalize(msisdn);
        if (room.poster.equals(user)) return reply(token, code(0));
        if (room.status == ACCEPTED && !user.equals(room.acceptor)) {
            JsonObject reply = code(205);
            reply.addProperty("sessionId", room.sessionId);
            reply.add("roomInfo", toJson(room));
            return reply(token, reply);
        }
        room.status = ACCEPTED;
        room.acceptor = user;
        room.acceptorInfo = acceptor;
        JsonObject reply = code(200);
        reply.addProperty("sessionId", room.sessionId);
        return reply(token, reply);
    }

    private synchronized String cancel(ApiServer.Request r, boolean confide) {
        String msisdn = value(r, "poster");
        String sessionId = value(r, "sessionId");
        String token = tokenIfSigned(msisdn, msisdn + sessionId + value(r, "countryCode") + value(r, "groupId")
                + "{token}" + value(r, "timestamp"), r);
        if (token == null) return ApiServer.fail(401, "bad signature").toString();
        Room room = rooms.get(sessionId);
        if (room == null || room.confide != confide || !room.poster.equals(AccountStore.normalize(msisdn))) {
            return reply(token, code(100));
        }
        rooms.remove(sessionId);
        return reply(token, code(200));
    }

    private synchronized String invite(ApiServer.Request r) {
        String msisdn = value(r, "msisdn");
        String token = tokenIfSigned(msisdn, msisdn + value(r, "roomId") + value(r, "friends") + "{token}" + value(r, "timestamp"), r);
        if (token == null) return ApiServer.fail(401, "bad signature").toString();
        Room room = null;
        for (Room candidate : rooms.values()) if (String.valueOf(candidate.roomId).equals(value(r, "roomId"))) room = candidate;
        if (room == null) return ApiServer.fail(404, "no such room").toString();
        try {
            for (com.google.gson.JsonElement friend : JsonParser.parseString(value(r, "friends")).getAsJsonArray()) {
                String number = AccountStore.normalize(friend.getAsString());
                if (!room.invited.contains(number)) room.invited.add(number);
            }
        } catch (RuntimeException e) {
            return ApiServer.fail(400, "friends is not a list").toString();
        }
        return code(200).toString();
    }

    private synchronized String around(ApiServer.Request r) {
        String msisdn = value(r, "msisdn");
        String[] names = {"lastId", "filter", "gender", "ageFrom", "ageTo", "hideLocation", "lat", "lng"};
        StringBuilder data = new StringBuilder(msisdn);
        for (String name : names) data.append(value(r, name));
        data.append("{token}").append(value(r, "timestamp"));
        if (tokenIfSigned(msisdn, data.toString(), r) == null) return ApiServer.fail(401, "bad signature").toString();
        Seen me = around.computeIfAbsent(AccountStore.normalize(msisdn), n -> new Seen());
        me.msisdn = AccountStore.normalize(msisdn);
        me.lat = number(value(r, "lat"));
        me.lng = number(value(r, "lng"));
        me.hidden = "1".equals(value(r, "hideLocation"));
        me.time = System.currentTimeMillis();
        List<Seen> others = new ArrayList<>();
        for (Seen other : around.values()) {
            if (other == me || other.hidden) continue;
            others.add(other);
        }
        others.sort(java.util.Comparator.comparingDouble(other -> distance(me, other)));
        JsonArray list = new JsonArray();
        for (Seen other : others) {
            JsonObject stranger = new JsonObject();
            stranger.addProperty("posterNumber", other.msisdn);
            String name = profiles.nameOf(other.msisdn);
            stranger.addProperty("posterName", name == null || name.isEmpty() ? other.msisdn : name);
            stranger.addProperty("posterStatus", profiles.statusOf(other.msisdn));
            stranger.addProperty("createdTime", other.time);
            list.add(stranger);
        }
        JsonObject reply = code(200);
        reply.add("data", list);
        return reply.toString();
    }

    private static Double number(String text) {
        try {
            return text.isEmpty() ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Degrees apart (unknown locations last). */
    private static double distance(Seen a, Seen b) {
        if (a.lat == null || a.lng == null || b.lat == null || b.lng == null) return Double.MAX_VALUE;
        return Math.hypot(a.lat - b.lat, a.lng - b.lng);
    }

    private static JsonObject parse(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    /** A room in the field names StrangerInfo.parseFromJson reads. */
    private static JsonObject toJson(Room room) {
        JsonObject json = new JsonObject();
        json.addProperty("sessionId", room.sessionId);
        json.addProperty("roomId", room.roomId);
        json.addProperty("status", room.status);
        json.addProperty("createdTime", room.created);
        json.addProperty("posterNumber", room.poster);
        json.addProperty("posterName", text(room.posterInfo, "name"));
        json.addProperty("posterLastAvatar", text(room.posterInfo, "lastChangeAvatar"));
        json.addProperty("posterBirthday", text(room.posterInfo, "birthdayStr"));
        json.addProperty("posterGender", room.posterInfo != null && room.posterInfo.has("gender") ? room.posterInfo.get("gender").getAsInt() : 0);
        if (room.acceptor != null) {
            json.addProperty("acceptorNumber", room.acceptor);
            json.addProperty("acceptorName", text(room.acceptorInfo, "name"));
            json.addProperty("acceptorLastAvatar", text(room.acceptorInfo, "lastChangeAvatar"));
            json.addProperty("acceptorBirthday", text(room.acceptorInfo, "birthdayStr"));
            json.addProperty("acceptorGender", room.acceptorInfo != null && room.acceptorInfo.has("gender") ? room.acceptorInfo.get("gender").getAsInt() : 0);
        }
        if (room.confide) {
            json.addProperty("content", room.content);
        } else {
            json.addProperty("songId", text(room.songInfo, "id"));
            json.addProperty("songName", text(room.songInfo, "name"));
            json.addProperty("singer", text(room.songInfo, "singer"));
            json.addProperty("songImage", text(room.songInfo, "image"));
            json.addProperty("mediaUrl", text(room.songInfo, "mediaurl"));
        }
        return json;
    }
}
