// Stand-in for the app's own OnMedia social service (the feed, comments, likes and shares,
// notifications), which can't be had. ApiServer hands it the requests of
// restful/WSOnMedia on the OnMedia v1 domain (/onMediaBackendBiz/onmedia/<op>). Each request is
// signed: security = Base64(HMAC-SHA1(msisdn + the op's values in the order WSOnMedia sends them
// + token + timestamp, token)); a bad signature or an unknown account answers code 401. Replies
// are JSON with "code" (200, else "desc"), in the field names of database.model.onmedia.* (Gson).
// What it keeps:
// - items by URL (a post's generated social id, a song, a video, a web page, a profile picture):
//   the content as the app sent it, its owner (who posted it), likes, shares and comments; the
//   counts in each content are worked out from them;
// - feed rows: each POST, SHARE, LIKE and COMMENT of a user on an item. A user's feed holds the
//   rows of the user and of the app's users in the user's phone book (AccountStore), newest
//   first, less the users the user stopped following; a timeline holds one user's rows;
// - comments (newest first) and their replies (oldest first, listed by the comment's
//   urlSubComment), each with its own likes;
// - notifications to an item's owner when another user likes, shares or comments on it, and to a
//   comment's author when another user replies; notify/reset marks them seen.
// Numbers are kept as digits; a user shows under the number as the user's own requests send it.
// It keeps no friend requests (number_req_friend is 0) and no operator blacklist (isBlackList 0);
// the hot news (news/hot, news/detail, news/related) are NewsService's articles. It fetches no
// web page: a link's preview (feed/metaData) is built from the link itself, or from the video when
// the link is one of VideoCatalog's uploads.
package com.natcom.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

public class OnMediaSocial {
    static final int PAGE_SIZE = 20;

    /** The values each op signs, in the order WSOnMedia sends them (between msisdn and token). */
    private static final Map<String, String[]> SIGNED = new HashMap<>();

    static {
        String[][] ops = {
                {"feed/list", "rowId", "type"}, {"feed/timeline", "otherMsisdn", "rowId"}, {"feed/detail", "rowId"},
                {"feed/detailUrl", "url"}, {"feed/metaData", "url"}, {"feed/likeInfo", "url"},
                {"feed/likes", "rowId", "page"}, {"feed/imageDetail", "imageId", "otherMsisdn", "itemType"},
                {"comment/list", "url", "rowId"}, {"user/suggest", "type"}, {"notify/list", "rowId"},
                {"notify/count"}, {"notify/reset", "rowId", "type"},
                {"log/action", "url", "rowIdCmt", "action", "status", "rowId", "tags", "content", "from"},
                {"log/clickLink", "url", "source", "currentSource"}, {"log/tabWap", "tabId"},
                {"log/sieuHai", "itemId", "url", "type"}, {"feed/report", "rowId", "url"},
                {"feed/unfollowOfficial", "otherMsisdn", "rowId"}, {"user/unfollow", "otherMsisdn"},
                {"feed/album", "type", "images"}, {"news/hot", "page"}, {"news/related", "pid", "cid", "id"},
                {"news/detail", "pid", "cid", "id"}};
        for (String[] op : ops) {
            String[] names = new String[op.length - 1];
            System.arraycopy(op, 1, names, 0, names.length);
            SIGNED.put(op[0], names);
        }
    }

    private static final class Item {
        final String url;
        JsonObject content;
        String owner;
        final long created = System.currentTimeMillis();
        final LinkedHashSet<String> likes = new LinkedHashSet<>();
        final Set<String> sharers = new HashSet<>();
        final List<Comment> comments = new ArrayList<>();
        boolean deleted;

        Item(String url) {
            this.url = url;
        }
    }

    private static final class Comment {
        String rowId, author, text, subUrl;
        JsonArray tags;
        long time;
        Item item;
        Comment parent;
        boolean deleted;
        final LinkedHashSet<String> likes = new LinkedHashSet<>();
        final List<Comment> replies = new ArrayList<>();
    }

    private static final class Row {
        String rowId, actor, action, url, status;
        JsonArray tags;
        long time;
        boolean deleted;
    }

    private static final class Notice {
        String rowId, to, from, action, url, feedId, body, subUrl;
        JsonArray tags;
        boolean reply, seen;
        long time;
    }

    private final AccountStore accounts;
    private final VideoCatalog catalog;
    /** The source of the hot news. */
    NewsService news;
    private final Map<String, Item> items = new HashMap<>();
    private final Map<String, Comment> comments = new HashMap<>();
    private final Map<String, Comment> commentsBySubUrl = new HashMap<>();
    private final List<Row> rows = new ArrayList<>();
    private final Map<String, Row> rowsById = new HashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<String, Set<String>> unfollowed = new HashMap<>();
    private final Map<String, Set<String>> hiddenRows = new HashMap<>();
    private final Map<String, String> shownNumbers = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    private long nextId = 1;

    public OnMediaSocial(AccountStore accounts, VideoCatalog catalog) {
        this.accounts = accounts;
        this.catalog = catalog;
    }

    /** Whether an op (the path after /onMediaBackendBiz/onmedia/) is this service's. */
    static boolean serves(String op) {
        return SIGNED.containsKey(op);
    }

    /** The reply to a request of the op, or null for an op that is not this service's. */
    synchronized JsonObject handle(String op, ApiServer.Request request) {
        String[] names = SIGNED.get(op);
        if (names == null) return null;
        String sentMsisdn = request.get("msisdn");
        String user = AccountStore.normalize(sentMsisdn);
        AccountStore.Account account = accounts.get(user);
        if (account == null || account.token == null) return ApiServer.fail(401, "unknown account");
        StringBuilder data = new StringBuilder(sentMsisdn == null ? "" : sentMsisdn);
        for (String name : names) data.append(value(request, name));
        data.append(account.token).append(value(request, "timestamp"));
        if (!accounts.checkSignature(user, data.toString(), request.get("security"))) {
            return ApiServer.fail(401, "bad signature");
        }
        shownNumbers.put(user, sentMsisdn.trim());
        switch (op) {
            case "feed/list":
                return feeds(user, request.get("rowId"), r -> r.actor.equals(user) || follows(user, r.actor));
            case "feed/timeline": {
                String other = AccountStore.normalize(request.get("otherMsisdn"));
                return feeds(user, request.get("rowId"), r -> r.actor.equals(other));
            }
            case "feed/detail": {
                Row row = rowsById.get(value(request, "rowId"));
                if (!visible(row)) return ApiServer.fail(404, "no such feed");
                return feedPage(list(feedJson(row, user)));
            }
            case "feed/detailUrl":
                return detailUrl(user, value(request, "url"));
            case "feed/metaData": {
                String url = value(request, "url").trim();
                if (url.isEmpty()) return ApiServer.fail(400, "no url");
                JsonObject reply = code200();
                reply.addProperty("content", metaContent(url).toString());
                return reply;
            }
            case "feed/likeInfo": {
                Item item = items.get(value(request, "url"));
                return likes(user, item, 1);
            }
            case "feed/likes": {
                Row row = rowsById.get(value(request, "rowId"));
                if (!visible(row)) return ApiServer.fail(404, "no such feed");
                return likes(user, items.get(row.url), request.getInt("page", 1));
            }
            case "feed/imageDetail":
                return imageDetail(user, value(request, "imageId"), request.get("otherMsisdn"), value(request, "itemType"));
            case "comment/list":
                return commentList(user, value(request, "url"), value(request, "rowId"));
            case "user/suggest":
                return suggest(user);
            case "notify/list":
                return noticeList(user, value(request, "rowId"));
            case "notify/count": {
                int unseen = 0;
                for (Notice notice : notices) if (notice.to.equals(user) && !notice.seen) unseen++;
                JsonObject reply = code200();
                reply.addProperty("number", unseen);
                // friend requests are not kept by this stand-in
                reply.addProperty("number_req_friend", 0);
                return reply;
            }
            case "notify/reset": {
                String rowId = value(request, "rowId");
                if ("onmedia".equals(request.get("type"))) {
                    for (Notice notice : notices) {
                        if (notice.to.equals(user) && (rowId.isEmpty() || rowId.equals(notice.rowId) || rowId.equals(notice.feedId))) {
                            notice.seen = true;
                        }
                    }
                }
                return code200();
            }
            case "log/action":
                return action(user, request);
            case "log/clickLink":
            case "log/tabWap":
            case "log/sieuHai": {
                Map<String, String> logged = new TreeMap<>(request.params);
                logged.remove("security");
                catalog.log(op + " " + logged);
                return code200();
            }
            case "feed/report": {
                Row row = rowsById.get(value(request, "rowId"));
                if (row == null && !items.containsKey(value(request, "url"))) return ApiServer.fail(404, "no such feed");
                reports.add(user + "|" + value(request, "rowId") + "|" + value(request, "url"));
                return code200();
            }
            case "feed/unfollowOfficial":
                unfollowed(user).add(AccountStore.normalize(request.get("otherMsisdn")));
                hidden(user).add(value(request, "rowId"));
                return code200();
            case "user/unfollow": {
                String other = AccountStore.normalize(request.get("otherMsisdn"));
                if (other.isEmpty()) return ApiServer.fail(400, "no number");
                unfollowed(user).add(other);
                return code200();
            }
            case "feed/album":
                return album(user, value(request, "type"), value(request, "images"));
            case "news/hot": {
                JsonObject reply = code200();
                reply.add("data", news.hot(Math.max(1, request.getInt("page", 1))));
                return reply;
            }
            case "news/related": {
                JsonArray related = news.hotRelated(request.getInt("id", 0));
                if (related == null) return ApiServer.fail(404, "no such news");
                JsonObject reply = code200();
                reply.add("data", related);
                return reply;
            }
            case "news/detail": {
                JsonObject detail = news.hotDetail(request.getInt("id", 0));
                if (detail == null) return ApiServer.fail(404, "no such news");
                JsonObject reply = code200();
                reply.add("data", detail);
                return reply;
            }
            default:
                return null;
        }
    }

    // ---- the feed

    private JsonObject feeds(String viewer, String afterRowId, Predicate<Row> filter) {
        List<Row> found = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            Row row = rows.get(i);
            if (visible(row) && !hidden(viewer).contains(row.rowId) && filter.test(row)) found.add(row);
        }
        JsonArray data = new JsonArray();
        for (Row row : page(found, afterRowId, r -> r.rowId)) data.add(feedJson(row, viewer));
        return feedPage(data);
    }

    /** Whether the user follows the other's posts: an app user in the phone book, not unfollowed. */
    private boolean follows(String user, String other) {
        return accounts.contactsOf(user).containsKey(other) && !unfollowed(user).contains(other);
    }

    private boolean visible(Row row) {
        if (row == null || row.deleted) return false;
        Item item = items.get(row.url);
        return item != null && !item.deleted;
    }

    private JsonObject feedJson(Row row, String viewer) {
        Item item = items.get(row.url);
        JsonObject feed = new JsonObject();
        feed.addProperty("base64RowId", row.rowId);
        feed.addProperty("actionType", row.action);
        feed.add("userInfo", userJson(row.actor, viewer));
        if (row.status != null) feed.addProperty("userStatus", row.status);
        if (row.tags != null) feed.add("listTag", row.tags);
        feed.addProperty("timeStamp", row.time);
        feed.addProperty("timeServer", System.currentTimeMillis());
        feed.addProperty("isLike", item.likes.contains(viewer) ? 1 : 0);
        feed.addProperty("isShare", item.sharers.contains(viewer) ? 1 : 0);
        feed.add("feedContent", contentJson(item, viewer));
        return feed;
    }

    private JsonObject contentJson(Item item, String viewer) {
        JsonObject content = item.content == null ? new JsonObject() : item.content.deepCopy();
        content.addProperty("url", item.url);
        content.addProperty("countLike", item.likes.size());
        content.addProperty("countShare", item.sharers.size());
        content.addProperty("stamp", item.created);
        int count = 0;
        for (Comment comment : item.comments) {
            if (comment.deleted) continue;
            count++;
            for (Comment reply : comment.replies) if (!reply.deleted) count++;
        }
        content.addProperty("countComment", count);
        if (item.owner != null) content.add("userInfo", userJson(item.owner, viewer));
        return content;
    }

    /** A user as UserInfo: the number as the user sends it, and the viewer's name for it. */
    private JsonObject userJson(String msisdn, String viewer) {
        JsonObject user = new JsonObject();
        user.addProperty("msisdn", shownNumbers.getOrDefault(msisdn, msisdn));
        String name = accounts.contactsOf(viewer).get(msisdn);
        if (name != null && !name.isEmpty()) user.addProperty("name", name);
        user.addProperty("stateMocha", accounts.exists(msisdn) ? 1 : 0);
        return user;
    }

    private JsonObject detailUrl(String viewer, String url) {
        if (url.isEmpty()) return ApiServer.fail(400, "no url");
        Item item = items.get(url);
        if (item != null && item.deleted) return ApiServer.fail(404, "no such feed");
        if (item != null) {
            for (Row row : rows) {
                if (row.url.equals(url) && row.action.equals("POST") && visible(row)) {
                    return feedPage(list(feedJson(row, viewer)));
                }
            }
        }
        // an item nobody posted: its content with the counts, as one feed without a row
        Item shown = item != null ? item : new Item(url);
        if (shown.content == null) shown.content = metaContent(url);
        JsonObject feed = new JsonObject();
        feed.addProperty("base64RowId", "");
        feed.addProperty("timeStamp", shown.created);
        feed.addProperty("timeServer", System.currentTimeMillis());
        feed.addProperty("isLike", shown.likes.contains(viewer) ? 1 : 0);
        feed.addProperty("isShare", shown.sharers.contains(viewer) ? 1 : 0);
        feed.add("feedContent", contentJson(shown, viewer));
        return feedPage(list(feed));
    }

    /** A link's preview from the link itself (no page is fetched), or the stand-in's own video. */
    private JsonObject metaContent(String url) {
        JsonObject content = new JsonObject();
        content.addProperty("url", url);
        content.addProperty("link", url);
        String filesPrefix = "/files/";
        int at = url.indexOf(filesPrefix);
        VideoCatalog.VideoItem video = at < 0 ? null : catalog.video(url.substring(at + filesPrefix.length()));
        if (video != null && url.equals(video.link) && !video.isPrivate) {
            content.addProperty("itemType", "video");
            content.addProperty("itemId", video.id);
            content.addProperty("itemName", video.title);
            content.addProperty("description", video.description);
            content.addProperty("mediaUrl", video.link);
            return content;
        }
        content.addProperty("itemType", "social");
        content.addProperty("itemSubType", "social_link");
        String host = "";
        try {
            host = URI.create(url).getHost();
        } catch (IllegalArgumentException ignored) {
            // not a URI: no site
        }
        if (host != null && !host.isEmpty()) content.addProperty("site", host);
        content.addProperty("itemName", url);
        return content;
    }

    // ---- likes, pictures and comments

    private JsonObject likes(String viewer, Item item, int page) {
        JsonObject reply = code200();
        List<String> likers = item == null ? new ArrayList<>() : newestFirst(item.likes);
        reply.addProperty("isLike", likers.contains(viewer) ? 1 : 0);
        reply.addProperty("totalLike", likers.size());
        // no operator blacklist is kept by this stand-in
        reply.addProperty("isBlackList", 0);
        JsonArray users = new JsonArray();
        int from = Math.max(0, page - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(likers.size(), from + PAGE_SIZE); i++) users.add(userJson(likers.get(i), viewer));
        reply.add("userLikes", users);
        return reply;
    }

    private static List<String> newestFirst(Set<String> users) {
        List<String> list = new ArrayList<>(users);
        java.util.Collections.reverse(list);
        return list;
    }

    /** A profile or post picture is an item of its own, url "image_<id>", owned by otherMsisdn. */
    private JsonObject imageDetail(String viewer, String imageId, String ownerMsisdn, String itemType) {
        if (imageId.isEmpty()) return ApiServer.fail(400, "no image");
        Item item = items.get("image_" + imageId);
        if (item == null) {
            item = new Item("image_" + imageId);
            item.owner = AccountStore.normalize(ownerMsisdn);
            item.content = new JsonObject();
            item.content.addProperty("itemType", itemType);
            item.content.addProperty("itemId", imageId);
            JsonArray images = new JsonArray();
            JsonObject image = new JsonObject();
            image.addProperty("idImage", imageId);
            images.add(image);
            item.content.add("listImage", images);
            items.put(item.url, item);
        }
        if (item.deleted) return ApiServer.fail(404, "no such image");
        JsonObject reply = code200();
        reply.add("feedContent", contentJson(item, viewer));
        reply.addProperty("isLike", item.likes.contains(viewer) ? 1 : 0);
        reply.addProperty("isShare", item.sharers.contains(viewer) ? 1 : 0);
        JsonArray users = new JsonArray();
        for (String liker : newestFirst(item.likes)) users.add(userJson(liker, viewer));
        reply.add("userLikes", users);
        return reply;
    }

    /** An item's comments (newest first), or a comment's replies (oldest first) by its urlSubComment. */
    private JsonObject commentList(String viewer, String url, String afterRowId) {
        Comment parent = commentsBySubUrl.get(url);
        Item item = parent != null ? parent.item : items.get(url);
        List<Comment> found = new ArrayList<>();
        Set<String> likers = new LinkedHashSet<>();
        if (parent != null && !parent.deleted) {
            for (Comment reply : parent.replies) if (!reply.deleted) found.add(reply);
            likers = parent.likes;
        } else if (parent == null && item != null && !item.deleted) {
            for (int i = item.comments.size() - 1; i >= 0; i--) {
                if (!item.comments.get(i).deleted) found.add(item.comments.get(i));
            }
            likers = item.likes;
        }
        JsonArray data = new JsonArray();
        long now = System.currentTimeMillis();
        for (Comment comment : page(found, afterRowId, c -> c.rowId)) {
            JsonObject action = new JsonObject();
            action.addProperty("base64RowId", comment.rowId);
            action.addProperty("comment", comment.text);
            action.add("userInfo", userJson(comment.author, viewer));
            action.addProperty("timeStamp", comment.time);
            action.addProperty("timeServer", now);
            if (comment.tags != null) action.add("listTag", comment.tags);
            action.addProperty("isLike", comment.likes.contains(viewer) ? 1 : 0);
            action.addProperty("numberLike", comment.likes.size());
            int replies = 0;
            for (Comment reply : comment.replies) if (!reply.deleted) replies++;
            action.addProperty("numberCmt", replies);
            action.addProperty("urlSubComment", comment.subUrl);
            action.addProperty("replyCmt", comment.parent != null);
            data.add(action);
        }
        JsonObject reply = code200();
        reply.add("data", data);
        JsonArray users = new JsonArray();
        for (String liker : newestFirst(likers)) {
            if (users.size() == PAGE_SIZE) break;
            users.add(userJson(liker, viewer));
        }
        reply.add("userLikes", users);
        reply.addProperty("currentTimeServer", now);
        return reply;
    }

    /** App users who have the user in their phone book and whom the user does not follow yet. */
    private JsonObject suggest(String user) {
        JsonArray data = new JsonArray();
        for (String other : accounts.ownersOfContact(user)) {
            if (other.equals(user) || follows(user, other) || unfollowed(user).contains(other)) continue;
            if (data.size() == PAGE_SIZE) break;
            data.add(userJson(other, user));
        }
        JsonObject reply = code200();
        reply.addProperty("title", "People who have your number");
        reply.add("data", data);
        return reply;
    }

    // ---- notifications

    private JsonObject noticeList(String user, String afterRowId) {
        List<Notice> found = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            Notice notice = notices.get(i);
            Item item = items.get(notice.url);
            if (notice.to.equals(user) && item != null && !item.deleted) found.add(notice);
        }
        JsonArray data = new JsonArray();
        for (Notice notice : page(found, afterRowId, n -> n.rowId)) {
            JsonObject json = new JsonObject();
            json.addProperty("base64RowId", notice.rowId);
            json.addProperty("actionType", notice.action);
            json.addProperty("active", notice.seen ? 1 : 0);
            json.addProperty("body", notice.body == null ? "" : notice.body);
            json.add("content", contentJson(items.get(notice.url), user));
            json.addProperty("feedId", notice.feedId == null ? "" : notice.feedId);
            json.addProperty("msisdn", shownNumbers.getOrDefault(notice.from, notice.from));
            json.addProperty("reply", notice.reply);
            json.addProperty("time", notice.time);
            json.addProperty("type", 0);
            if (notice.subUrl != null) json.addProperty("urlSubComment", notice.subUrl);
            if (notice.tags != null) json.add("listTag", notice.tags);
            json.add("userInfo", userJson(notice.from, user));
            data.add(json);
        }
        JsonObject reply = code200();
        reply.addProperty("currentTimeServer", System.currentTimeMillis());
        reply.add("data", data);
        return reply;
    }

    private void notify(String to, String from, String action, Item item, String body, JsonArray tags,
                        Comment parent) {
        if (to == null || to.equals(from)) return;
        Notice notice = new Notice();
        notice.rowId = newRowId("n");
        notice.to = to;
        notice.from = from;
        notice.action = action;
        notice.url = item.url;
        notice.feedId = postRowId(item);
        notice.body = body;
        notice.tags = tags;
        notice.reply = parent != null;
        notice.subUrl = parent == null ? null : parent.subUrl;
        notice.time = System.currentTimeMillis();
        notices.add(notice);
    }

    private String postRowId(Item item) {
        for (Row row : rows) {
            if (row.url.equals(item.url) && row.action.equals("POST") && !row.deleted) return row.rowId;
        }
        return null;
    }

    // ---- actions

    private JsonObject action(String user, ApiServer.Request request) {
        String url = value(request, "url");
        String commentRowId = value(request, "rowIdCmt");
        String rowId = value(request, "rowId");
        String text = value(request, "status");
        JsonArray tags = tags(value(request, "tags"));
        JsonObject content = parseObject(value(request, "content"));
        String action = value(request, "action");
        Row row = rowsById.get(rowId);
        switch (action) {
            case "POST": {
                if (url.isEmpty() || content == null) return ApiServer.fail(400, "no content");
                Item item = items.get(url);
                if (item != null && (item.deleted || item.owner != null)) return ApiServer.fail(409, "already posted");
                item = item(url, content);
                item.owner = user;
                item.content = content;
                return withRowId(addRow(user, "POST", item, text, tags).rowId);
            }
            case "EDIT": {
                if (row == null || row.deleted || !row.actor.equals(user) || !row.action.equals("POST")) {
                    return ApiServer.fail(403, "not the poster");
                }
                if (content == null) return ApiServer.fail(400, "no content");
                items.get(row.url).content = content;
                return withRowId(row.rowId);
            }
            case "DELETE": {
                if (!commentRowId.isEmpty()) {
                    Comment comment = comments.get(commentRowId);
                    if (comment == null || comment.deleted) return ApiServer.fail(404, "no such comment");
                    if (!comment.author.equals(user) && !user.equals(comment.item.owner)) return ApiServer.fail(403, "not yours");
                    comment.deleted = true;
                    return code200();
                }
                if (row == null || row.deleted || !row.actor.equals(user)) return ApiServer.fail(403, "not yours");
                row.deleted = true;
                Item item = items.get(row.url);
                if (row.action.equals("POST") && user.equals(item.owner)) item.deleted = true;
                if (row.action.equals("SHARE")) item.sharers.remove(user);
                return code200();
            }
            case "LIKE":
            case "UNLIKE": {
                boolean like = action.equals("LIKE");
                if (!commentRowId.isEmpty()) {
                    Comment comment = comments.get(commentRowId);
                    if (comment == null || comment.deleted) return ApiServer.fail(404, "no such comment");
                    if (like) comment.likes.add(user);
                    else comment.likes.remove(user);
                    return code200();
                }
                if (url.isEmpty()) return ApiServer.fail(400, "no url");
                Item item = item(url, content);
                if (item.deleted) return ApiServer.fail(404, "deleted");
                for (Row earlier : rows) {
                    if (earlier.url.equals(url) && earlier.actor.equals(user) && earlier.action.equals("LIKE")) earlier.deleted = true;
                }
                if (!like) {
                    item.likes.remove(user);
                    return code200();
                }
                item.likes.remove(user);
                item.likes.add(user);
                notify(item.owner, user, "LIKE", item, "", null, null);
                return withRowId(addRow(user, "LIKE", item, null, null).rowId);
            }
            case "SHARE": {
                if (url.isEmpty()) return ApiServer.fail(400, "no url");
                Item item = item(url, content);
                if (item.deleted) return ApiServer.fail(404, "deleted");
                item.sharers.add(user);
                notify(item.owner, user, "SHARE", item, text, tags, null);
                return withRowId(addRow(user, "SHARE", item, text, tags).rowId);
            }
            case "COMMENT": {
                if (text.trim().isEmpty()) return ApiServer.fail(400, "no comment");
                Comment parent = commentRowId.isEmpty() ? null : comments.get(commentRowId);
                if (!commentRowId.isEmpty() && (parent == null || parent.deleted)) return ApiServer.fail(404, "no such comment");
                if (parent == null && url.isEmpty()) return ApiServer.fail(400, "no url");
                Item item = parent != null ? parent.item : item(url, content);
                if (item.deleted) return ApiServer.fail(404, "deleted");
                Comment comment = new Comment();
                comment.rowId = newRowId("c");
                comment.author = user;
                comment.text = text;
                comment.tags = tags;
                comment.time = System.currentTimeMillis();
                comment.item = item;
                comment.parent = parent;
                comment.subUrl = item.url + "#comment=" + comment.rowId;
                comments.put(comment.rowId, comment);
                commentsBySubUrl.put(comment.subUrl, comment);
                if (parent != null) {
                    parent.replies.add(comment);
                    notify(parent.author, user, "COMMENT", item, text, tags, parent);
                } else {
                    item.comments.add(comment);
                    addRow(user, "COMMENT", item, text, tags);
                }
                if (parent == null || !parent.author.equals(item.owner)) notify(item.owner, user, "COMMENT", item, text, tags, null);
                JsonObject reply = withRowId(comment.rowId);
                JsonElement local = content == null ? null : content.get("idCmtLocal");
                reply.addProperty("id_cmt_local", local == null || local.isJsonNull() ? "" : local.getAsString());
                return reply;
            }
            default:
                return ApiServer.fail(400, "unknown action: " + action);
        }
    }

    /** The item of a URL, made from the content sent the first time it is seen. */
    private Item item(String url, JsonObject content) {
        Item item = items.get(url);
        if (item == null) {
            item = new Item(url);
            item.content = content;
            items.put(url, item);
        } else if (item.content == null) {
            item.content = content;
        }
        return item;
    }

    private Row addRow(String actor, String action, Item item, String status, JsonArray tags) {
        Row row = new Row();
        row.rowId = newRowId("f");
        row.actor = actor;
        row.action = action;
        row.url = item.url;
        row.status = status == null || status.isEmpty() ? null : status;
        row.tags = tags;
        row.time = System.currentTimeMillis();
        rows.add(row);
        rowsById.put(row.rowId, row);
        return row;
    }

    /** A set of profile pictures (ids from the file server) posted as one feed of the given type. */
    private JsonObject album(String user, String type, String imagesJson) {
        JsonArray ids;
        try {
            ids = JsonParser.parseString(imagesJson).getAsJsonArray();
        } catch (RuntimeException e) {
            return ApiServer.fail(400, "no images");
        }
        if (ids.size() == 0 || type.isEmpty()) return ApiServer.fail(400, "no images");
        Item item = new Item("album_" + user + "_" + nextId++);
        item.owner = user;
        item.content = new JsonObject();
        item.content.addProperty("itemType", type);
        JsonArray images = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject image = new JsonObject();
            image.addProperty("idImage", id.isJsonPrimitive() ? id.getAsString() : id.toString());
            images.add(image);
        }
        item.content.add("listImage", images);
        items.put(item.url, item);
        return withRowId(addRow(user, "POST", item, null, null).rowId);
    }

    // ---- helpers

    private String newRowId(String kind) {
        return Base64.getEncoder().encodeToString((kind + (nextId++)).getBytes(StandardCharsets.UTF_8));
    }

    /** A page: PAGE_SIZE entries after the one with the given row id (from the start when empty). */
    private static <T> List<T> page(List<T> all, String afterRowId, java.util.function.Function<T, String> id) {
        int from = 0;
        if (afterRowId != null && !afterRowId.isEmpty()) {
            from = all.size();
            for (int i = 0; i < all.size(); i++) {
                if (afterRowId.equals(id.apply(all.get(i)))) {
                    from = i + 1;
                    break;
                }
            }
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private Set<String> unfollowed(String user) {
        return unfollowed.computeIfAbsent(user, u -> new HashSet<>());
    }

    private Set<String> hidden(String user) {
        return hiddenRows.computeIfAbsent(user, u -> new HashSet<>());
    }

    private static String value(ApiServer.Request request, String name) {
        String value = request.get(name);
        return value == null ? "" : value;
    }

    /** The tags of {"tags":[TagMocha]} (FeedManager.tagsToJson), or null. */
    private static JsonArray tags(String json) {
        JsonObject object = parseObject(json);
        JsonElement tags = object == null ? null : object.get("tags");
        return tags != null && tags.isJsonArray() && tags.getAsJsonArray().size() > 0 ? tags.getAsJsonArray() : null;
    }

    private static JsonObject parseObject(String json) {
        if (json == null || json.trim().isEmpty()) return null;
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonArray list(JsonObject one) {
        JsonArray array = new JsonArray();
        array.add(one);
        return array;
    }

    private static JsonObject code200() {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        return reply;
    }

    private static JsonObject withRowId(String rowId) {
        JsonObject reply = code200();
        reply.addProperty("base64RowID", rowId);
        return reply;
    }

    private static JsonObject feedPage(JsonArray data) {
        JsonObject reply = code200();
        reply.addProperty("currentTimeServer", System.currentTimeMillis());
        reply.add("data", data);
        return reply;
    }
}
