// Stand-in for the news service (its categories, articles, events and search), which can't be
// had; the app reaches it on two domains (news and Tiin, app.news.NewsApi), which both point here,
// so both show the one catalogue below. ApiServer hands it:
// - /Tinngan.svc/<call>/<segments> (the values in the path, in NewsApi's order): getCategory,
//   getNewsHomeV5 (a section per category with its newest articles), getCateList/<cid>/<page>/
//   <num>/<ts> (getMostView/0/... the most read), getListNewsOfSource/<pid>/<page>/<num>,
//   getHomeEvent/<page>/<num> and getEventView/<event>/<page>/<num> (the events and their
//   articles), getContent/<pid>/<cid>/<id> (an article with its body), getListCateRelate/<pid>/
//   <id>/<n>/<ts> (the article's category, less the article) and getListRelateReadNews/<pid>/<id>/
//   <n>/<ts> (the most read of the other categories); search?q=&page=&limit=; each {"data": ...}
//   ({"code": 200, "data": [...]} for the search) in the field names of module.news.model.* (an
//   unknown category, source, event or article answers HTTP 404);
// - /api/news/read-content?url= (url: the article's address in Base64, '/' as '_', '+' as '-'):
//   the article with its body;
// - the hot news of OnMediaSocial (news/hot, news/detail, news/related), from the same articles.
// Pages count from 1. Pictures are PlaceholderArt shapes; an article's address is
// /news/<id> on this server (not served: the app shows the body it is given).
package com.natcom.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class NewsService {
    static final String PREFIX = "/Tinngan.svc/";
    static final String READ_CONTENT = "/api/news/read-content";

    /** Categories: id, name. */
    private static final Object[][] CATEGORIES = {{101, "World"}, {102, "Sport"}, {103, "Culture"}, {104, "Science"}};
    /** Sources: id, name. */
    private static final Object[][] SOURCES = {{1, "Harbour Daily"}, {2, "Coast Weekly"}};
    /** Events: id, name, colour, article ids. */
    private static final Object[][] EVENTS = {
            {201, "The harbour festival", "00897b", new int[]{1003, 1007, 1010}},
            {202, "The island games", "e53935", new int[]{1004, 1005}}};
    /** Articles: id, source, category, hours ago, reads, colour, title, description. */
    private static final Object[][] ARTICLES = {
            {1001, 1, 101, 2, 820, "1e88e5", "Ferries resume after the storm", "Crossings to the islands run again on the winter timetable."},
            {1002, 2, 101, 9, 410, "3949ab", "New bridge opens to walkers", "The footbridge over the river opens a month early."},
            {1003, 1, 103, 4, 1260, "00897b", "Harbour festival draws record crowds", "Three days of music on the quay end with lanterns on the water."},
            {1004, 2, 102, 1, 1540, "e53935", "Island games: sailors take gold", "The home crew wins the final race by a boat length."},
            {1005, 1, 102, 6, 690, "fb8c00", "Runners brave the coastal half marathon", "Wind and rain did not stop two thousand runners."},
            {1006, 2, 104, 12, 350, "5e35b1", "Students map the reef by drone", "A school project charts the reef in more detail than before."},
            {1007, 1, 103, 20, 980, "6d4c41", "Lantern makers keep an old craft alive", "Paper, bamboo and patience: a week in the workshop."},
            {1008, 2, 104, 30, 270, "43a047", "Seagrass meadows are growing back", "Divers count twice as many shoots as five years ago."},
            {1009, 1, 101, 40, 520, "546e7a", "Night market moves to the old station", "Stalls find a dry home under the station roof."},
            {1010, 2, 103, 50, 760, "d81b60", "A choir of fishermen releases its first record", "Work songs from the boats, recorded in the net loft."}};

    private final ApiServer api;
    private final long started = System.currentTimeMillis();

    public NewsService(ApiServer api) {
        this.api = api;
    }

    static boolean serves(String path) {
        return path.startsWith(PREFIX) || path.equals(READ_CONTENT);
    }

    String handle(ApiServer.Request request) {
        if (request.path.equals(READ_CONTENT)) {
            Object[] article = byUrl(request.get("url"));
            return article == null ? missing() : data(toJson(article, true));
        }
        String[] parts = request.path.substring(PREFIX.length()).split("/");
        String call = parts[0];
        switch (call) {
            case "getCategory": {
                JsonArray categories = new JsonArray();
                for (Object[] category : CATEGORIES) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", (Integer) category[0]);
                    item.addProperty("name", (String) category[1]);
                    categories.add(item);
                }
                return data(categories);
            }
            case "getNewsHomeV5": {
                JsonArray sections = new JsonArray();
                for (Object[] category : CATEGORIES) {
                    JsonObject section = new JsonObject();
                    section.addProperty("id", String.valueOf(category[0]));
                    section.addProperty("title", (String) category[1]);
                    section.addProperty("type", 1);
                    section.add("data", articles(a -> a[2].equals(category[0]), false, 1, 4));
                    sections.add(section);
                }
                return data(sections);
            }
            case "getCateList": {
                int cid = number(parts, 1);
                if (category(cid) == null) return missing();
                return data(articles(a -> (Integer) a[2] == cid, false, number(parts, 2), number(parts, 3)));
            }
            case "getMostView":
                return data(articles(a -> true, true, number(parts, 2), number(parts, 3)));
            case "getListNewsOfSource": {
                int pid = number(parts, 1);
                if (source(pid) == null) return missing();
                return data(articles(a -> (Integer) a[1] == pid, false, number(parts, 2), number(parts, 3)));
            }
            case "getHomeEvent": {
                JsonArray events = new JsonArray();
                for (Object[] event : page(java.util.Arrays.asList(EVENTS), number(parts, 1), number(parts, 2))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", (Integer) event[0]);
                    item.addProperty("name", (String) event[1]);
                    item.addProperty("image", PlaceholderArt.url(api.baseUrl(), "wide", (String) event[2]));
                    item.add("data", articles(inEvent(event), false, 1, 3));
                    events.add(item);
                }
                return data(events);
            }
            case "getEventView": {
                Object[] event = event(number(parts, 1));
                if (event == null) return missing();
                return data(articles(inEvent(event), false, number(parts, 2), number(parts, 3)));
            }
            case "getContent": {
                Object[] article = article(number(parts, 3));
                return article == null ? missing() : data(toJson(article, true));
            }
            case "getListCateRelate": {
                Object[] article = article(number(parts, 2));
                if (article == null) return missing();
                return data(articles(a -> a[2].equals(article[2]) && a != article, false, 1, number(parts, 3)));
            }
            case "getListRelateReadNews": {
                Object[] article = article(number(parts, 2));
                if (article == null) return missing();
                return data(articles(a -> !a[2].equals(article[2]), true, 1, number(parts, 3)));
            }
            case "search": {
                String q = request.get("q") == null ? "" : request.get("q").toLowerCase(Locale.ROOT).trim();
                return ApiServer.ok(articles(a -> !q.isEmpty() && (a[6] + " " + a[7]).toLowerCase(Locale.ROOT).contains(q), false,
                        request.getInt("page", 1), request.getInt("limit", 20))).toString();
            }
            default:
                return null;
        }
    }

    // ---- OnMediaSocial's hot news (database.model.onmedia.NewsHotModel)

    /** A page (from 1) of the most read articles, without their bodies. */
    JsonArray hot(int page) {
        JsonArray list = new JsonArray();
        for (JsonElement article : articles(a -> true, true, page, OnMediaSocial.PAGE_SIZE)) {
            list.add(toHot(article(article.getAsJsonObject().get("id").getAsInt()), false));
        }
        return list;
    }

    /** An article with its body, or null. */
    JsonObject hotDetail(int id) {
        Object[] article = article(id);
        return article == null ? null : toHot(article, true);
    }

    /** The other articles of the article's category, or null for an unknown article. */
    JsonArray hotRelated(int id) {
        Object[] article = article(id);
        if (article == null) return null;
        JsonArray list = new JsonArray();
        for (Object[] other : ARTICLES) {
            if (other != article && other[2].equals(article[2])) list.add(toHot(other, false));
        }
        return list;
    }

    private JsonObject toHot(Object[] article, boolean withBody) {
        JsonObject hot = new JsonObject();
        hot.addProperty("pid", (Integer) article[1]);
        hot.addProperty("cid", (Integer) article[2]);
        hot.addProperty("ID", (Integer) article[0]);
        hot.addProperty("title", (String) article[6]);
        hot.addProperty("image", PlaceholderArt.url(api.baseUrl(), "wide", (String) article[5]));
        hot.add("body", withBody ? body(article) : new JsonArray());
        return hot;
    }

    // ---- the catalogue

    private static Predicate<Object[]> inEvent(Object[] event) {
        return a -> {
            for (int id : (int[]) event[3]) if ((Integer) a[0] == id) return true;
            return false;
        };
    }

    private static int number(String[] parts, int index) {
        try {
            return Integer.parseInt(parts[index].trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Object[] find(Object[][] table, int id) {
        for (Object[] row : table) if ((Integer) row[0] == id) return row;
        return null;
    }

    private static Object[] category(int id) {
        return find(CATEGORIES, id);
    }

    private static Object[] source(int id) {
        return find(SOURCES, id);
    }

    private static Object[] event(int id) {
        return find(EVENTS, id);
    }

    private static Object[] article(int id) {
        return find(ARTICLES, id);
    }

    private String url(Object[] article) {
        return api.baseUrl() + "/news/" + article[0];
    }

    /** The article whose address was sent as read-content's url, or null. */
    private Object[] byUrl(String encoded) {
        if (encoded == null) return null;
        try {
            String url = new String(Base64.getDecoder().decode(encoded.replace('_', '/').replace('-', '+')), StandardCharsets.UTF_8);
            for (Object[] article : ARTICLES) if (url(article).equals(url)) return article;
        } catch (IllegalArgumentException e) {
            // not Base64
        }
        return null;
    }

    private static <T> List<T> page(List<T> all, int page, int num) {
        int from = Math.min(all.size(), Math.max(0, (Math.max(page, 1) - 1) * Math.max(num, 0)));
        int to = num <= 0 ? all.size() : Math.min(all.size(), from + num);
        return all.subList(from, to);
    }

    /** The matching articles, newest (or most read) first, a page of them. */
    private JsonArray articles(Predicate<Object[]> filter, boolean byReads, int page, int num) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] article : ARTICLES) if (filter.test(article)) found.add(article);
        found.sort(byReads ? Comparator.comparingInt((Object[] a) -> -(Integer) a[4]) : Comparator.comparingInt((Object[] a) -> (Integer) a[3]));
        JsonArray list = new JsonArray();
        for (Object[] article : page(found, page, num)) list.add(toJson(article, false));
        return list;
    }

    private JsonObject toJson(Object[] article, boolean withBody) {
        JsonObject item = new JsonObject();
        long published = started - (Integer) article[3] * 3600_000L;
        item.addProperty("id", (Integer) article[0]);
        item.addProperty("pid", (Integer) article[1]);
        item.addProperty("cid", (Integer) article[2]);
        item.addProperty("type", 1);
        item.addProperty("title", (String) article[6]);
        item.addProperty("description", (String) article[7]);
        item.addProperty("image", PlaceholderArt.url(api.baseUrl(), "wide", (String) article[5]));
        item.addProperty("url", url(article));
        item.addProperty("category", String.valueOf(article[2]));
        item.addProperty("categoryName", (String) category((Integer) article[2])[1]);
        item.addProperty("timeStamp", published);
        item.addProperty("publishTime", published);
        item.addProperty("source", (Integer) article[1]);
        int related = 0;
        for (Object[] other : ARTICLES) if (other != article && other[2].equals(article[2])) related++;
        item.addProperty("relatedCount", related);
        // a list gives the lead as the body (the Tiin tab shows an article with what its list
        // gave); the article itself (getContent, read-content) gives the whole body
        if (withBody) {
            item.add("body", body(article));
        } else {
            JsonArray lead = new JsonArray();
            lead.add(block(1, (String) article[7]));
            item.add("body", lead);
        }
        return item;
    }

    /** An article's body: its lead, its picture and a paragraph naming its source. */
    private JsonArray body(Object[] article) {
        JsonArray body = new JsonArray();
        body.add(block(1, (String) article[7]));
        body.add(block(2, PlaceholderArt.url(api.baseUrl(), "wide", (String) article[5])));
        body.add(block(1, "Reported by " + source((Integer) article[1])[1] + "."));
        return body;
    }

    private static JsonObject block(int type, String content) {
        JsonObject block = new JsonObject();
        block.addProperty("type", type);
        block.addProperty("content", content);
        if (type == 2) block.addProperty("imagePath", content);
        return block;
    }

    private static String data(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply.toString();
    }

    /** An unknown category, source, event or article: no reply (ApiServer answers HTTP 404). */
    private static String missing() {
        return null;
    }
}
