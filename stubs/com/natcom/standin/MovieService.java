// Stand-in for the movie service (its categories of films, the films of a category, the search,
// the users' watch-later lists, and the episodes of a series), which can't be had. ApiServer hands
// it the requests of app.movie.api.MovieApi and the search on the movie domain,
// /serviceapi/keeng/api/<call>; each answers {"code": 200, "result": [...]} (the search
// {"code": 200, "data": [...]}) in the field names of app.movie.model.* (Movie, Category2):
// - getCategoryV3: the root categories (categoryid 0): "New" and "Hot" (type 2, ids -1 and -2),
//   the genres (type 1), and the user's watch-later list (type 0, id -6);
// - getNew, getHot, getListFilmOfCategory (categoryid): the first episode of each film, newest
//   or most watched first, from offset, at most limit;
// - getListWatchLater, insertWatchLater (id_film), deleteWatchLater (id_film "0": all): by msisdn;
// - searchFilm (q, offset, limit): films whose name or description holds q.
// The video service (ApiServer) asks it for the episodes of a series (filmGroup) and for a film
// as a video (detail). A film plays from /movies/<id> (not served: the player is a stand-in);
// its pictures are PlaceholderArt shapes. The catalogue is the table below.
package com.natcom.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MovieService {
    static final String PREFIX = "/serviceapi/keeng/api/";

    /** Genres: id, name. */
    private static final String[][] GENRES = {{"1", "Drama"}, {"2", "Comedy"}, {"3", "Cartoon"}};
    /** Films: group id, name, genre id, episodes, minutes, views, colour, description. */
    private static final Object[][] FILMS = {
            {"11", "The Long Harbour", "1", 3, 45, 9100, "3949ab", "A fishing town waits for a ship that is three days late."},
            {"12", "Market Day", "2", 1, 92, 5400, "fb8c00", "Two rival stall owners share one umbrella."},
            {"13", "Paper Kites", "3", 2, 22, 7700, "43a047", "A kite that will not come down takes a girl across the city."},
            {"14", "Night Train", "1", 1, 104, 3300, "546e7a", "Strangers in one carriage, one stop from home."},
            {"15", "Bright Side", "2", 1, 88, 6100, "d81b60", "A weather reporter who is never right, until she is."}};

    private final ApiServer api;
    /** Watch-later lists by number: film ids, oldest first. */
    private final Map<String, Set<String>> watchLater = new HashMap<>();

    public MovieService(ApiServer api) {
        this.api = api;
    }

    static boolean serves(String path) {
        return path.startsWith(PREFIX);
    }

    synchronized String handle(ApiServer.Request request) {
        String call = request.path.substring(PREFIX.length());
        String user = request.msisdn();
        int offset = Math.max(0, request.getInt("offset", 0));
        int limit = request.getInt("limit", 20);
        switch (call) {
            case "getCategoryV3": {
                if (!"0".equals(request.get("categoryid"))) return result(new JsonArray());
                JsonArray categories = new JsonArray();
                categories.add(category("-1", "New", 2));
                categories.add(category("-2", "Hot", 2));
                for (String[] genre : GENRES) categories.add(category(genre[0], genre[1], 1));
                categories.add(category("-6", "Watch later", 0));
                return result(categories);
            }
            case "getNew":
            case "getHot":
                return result(films(null, call.equals("getHot"), offset, limit));
            case "getListFilmOfCategory": {
                String genre = request.get("categoryid");
                if (genre == null || genre(genre) == null) return ApiServer.fail(404, "no such category").toString();
                return result(films(genre, false, offset, limit));
            }
            case "getListWatchLater": {
                if (user.isEmpty()) return ApiServer.fail(401, "no user").toString();
                List<String> ids = new ArrayList<>(watchLater.getOrDefault(user, new LinkedHashSet<>()));
                java.util.Collections.reverse(ids);
                JsonArray films = new JsonArray();
                for (int i = offset; i < ids.size() && (limit <= 0 || i < offset + limit); i++) films.add(toMovie(ids.get(i)));
                return result(films);
            }
            case "insertWatchLater": {
                String id = request.get("id_film");
                if (user.isEmpty() || film(id) == null) return ApiServer.fail(400, "no such film").toString();
                Set<String> list = watchLater.computeIfAbsent(user, u -> new LinkedHashSet<>());
                list.remove(id);
                list.add(id);
                return ApiServer.ok(new JsonArray()).toString();
            }
            case "deleteWatchLater": {
                String id = request.get("id_film");
                Set<String> list = watchLater.computeIfAbsent(user, u -> new LinkedHashSet<>());
                if ("0".equals(id)) list.clear();
                else if (!list.remove(id)) return ApiServer.fail(404, "not in the list").toString();
                return ApiServer.ok(new JsonArray()).toString();
            }
            case "searchFilm": {
                String q = request.get("q") == null ? "" : request.get("q").toLowerCase(Locale.ROOT).trim();
                JsonArray found = new JsonArray();
                int index = 0;
                for (Object[] film : FILMS) {
                    String text = (film[1] + " " + film[7]).toLowerCase(Locale.ROOT);
                    if (q.isEmpty() || !text.contains(q)) continue;
                    if (index++ < offset) continue;
                    if (limit > 0 && found.size() >= limit) break;
                    found.add(toMovie(film[0] + "-1"));
                }
                return ApiServer.ok(found).toString();
            }
            default:
                return null;
        }
    }

    // ---- for the video service

    /** The episodes of a series as the video service lists them (model.tab_video.Video), or null. */
    synchronized JsonArray filmGroup(String groupId) {
        Object[] film = group(groupId);
        if (film == null) return null;
        JsonArray episodes = new JsonArray();
        for (int part = 1; part <= (Integer) film[3]; part++) episodes.add(toVideo(groupId + "-" + part));
        return episodes;
    }

    /** An episode as a video (model.tab_video.Video), or null when the id is not a film's. */
    synchronized JsonObject video(String id) {
        return film(id) == null ? null : toVideo(id);
    }

    // ---- the catalogue

    private static JsonObject category(String id, String name, int type) {
        JsonObject category = new JsonObject();
        category.addProperty("id", id);
        category.addProperty("categoryId", id);
        category.addProperty("name", name);
        category.addProperty("type", type);
        category.addProperty("parentId", 0);
        category.addProperty("categoryTab", true);
        return category;
    }

    private static String[] genre(String id) {
        for (String[] genre : GENRES) if (genre[0].equals(id)) return genre;
        return null;
    }

    private static Object[] group(String groupId) {
        for (Object[] film : FILMS) if (film[0].equals(groupId)) return film;
        return null;
    }

    /** The film of an episode id ("<group>-<part>"), or null. */
    private static Object[] film(String id) {
        if (id == null || id.indexOf('-') < 0) return null;
        Object[] film = group(id.substring(0, id.indexOf('-')));
        try {
            int part = Integer.parseInt(id.substring(id.indexOf('-') + 1));
            return film != null && part >= 1 && part <= (Integer) film[3] ? film : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The first episodes of the films of a genre (all with null), newest (or most watched) first. */
    private JsonArray films(String genre, boolean byViews, int offset, int limit) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] film : FILMS) if (genre == null || genre.equals(film[2])) found.add(film);
        found.sort(byViews ? java.util.Comparator.comparingInt((Object[] f) -> -(Integer) f[5])
                : java.util.Comparator.comparing((Object[] f) -> (String) f[0]).reversed());
        JsonArray films = new JsonArray();
        for (int i = offset; i < found.size() && (limit <= 0 || i < offset + limit); i++) films.add(toMovie(found.get(i)[0] + "-1"));
        return films;
    }

    private JsonObject toMovie(String id) {
        Object[] film = film(id);
        int part = Integer.parseInt(id.substring(id.indexOf('-') + 1));
        JsonObject movie = new JsonObject();
        movie.addProperty("id", id);
        movie.addProperty("name", (Integer) film[3] > 1 ? film[1] + " - episode " + part : (String) film[1]);
        movie.addProperty("description", (String) film[7]);
        movie.addProperty("image_path", PlaceholderArt.url(api.baseUrl(), "wide", (String) film[6]));
        movie.addProperty("poster_path", PlaceholderArt.url(api.baseUrl(), "square", (String) film[6]));
        movie.addProperty("link_wap", api.baseUrl() + "/movies/" + id);
        movie.addProperty("share_link", api.baseUrl() + "/movies/" + id);
        movie.addProperty("duration", String.valueOf((Integer) film[4] * 60));
        movie.addProperty("id_group", (String) film[0]);
        movie.addProperty("current_film", part);
        movie.addProperty("total", String.valueOf(film[3]));
        movie.addProperty("type_film", (Integer) film[3] > 1 ? "2" : "1");
        movie.addProperty("is_subtitle", "1");
        movie.addProperty("is_narrative", "0");
        return movie;
    }

    private JsonObject toVideo(String id) {
        Object[] film = film(id);
        JsonObject movie = toMovie(id);
        JsonObject video = new JsonObject();
        video.addProperty("id", id);
        video.addProperty("title", movie.get("name").getAsString());
        video.addProperty("description", (String) film[7]);
        video.addProperty("imagePath", movie.get("image_path").getAsString());
        video.addProperty("link", movie.get("link_wap").getAsString());
        video.addProperty("originalPath", movie.get("link_wap").getAsString());
        video.addProperty("duration", movie.get("duration").getAsString());
        video.addProperty("chapter", movie.get("current_film").getAsInt());
        video.addProperty("totalView", (Integer) film[5]);
        video.addProperty("movie", true);
        JsonObject group = new JsonObject();
        group.addProperty("groupId", (String) film[0]);
        video.add("filmGroup", group);
        return video;
    }

    private static String result(JsonArray list) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.add("result", list);
        return reply.toString();
    }
}
