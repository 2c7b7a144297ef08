// Stand-in for the music service (its catalogue of songs, albums, music videos, playlists,
// topics, top-hit lists, charts and singers, its song search and its song upload), which can't be
// had. ApiServer hands it the requests on the music domains:
// - /KeengWSRestful/ws/common/<call> (module.keeng.api.KeengApi, MediaDetailHelper): the home
//   page's sections, the paged lists (page counts from 1, num a page), one item by id or identify,
//   a singer's, topic's, top-hit list's or chart's items of one kind (type 1 songs, 2 albums,
//   3 videos) and a song's lyric, each {"data": ...} in the field names of module.keeng.model.*;
// - /KeengWSRestful/ws/internal/mocha/<call>: the top songs (MediaModel) and the songs a user
//   uploaded;
// - the search (/solr/<core>/select/): q matched against the names and singers; fq "type:<kind>"
//   (song, album, video, playlist, or "(song or video)"), start and rows; group=true groups the
//   hits by kind (group.limit each) under grouped.type.groups;
// - the song upload (the address in the MEDIA_UPLOAD_SONG setting, /uploadv5.php): a multipart
//   "media" file with userid and sessiontoken as GET_PROFILE_V2 hands them out (ProfileService:
//   the number and the account's token), media_name and singer_name;
//   the song is kept and served under /media/ and listed to its uploader.
// Songs are served as one second of silence (WAV) under /media/<id>.wav; pictures are
// PlaceholderArt shapes. The catalogue is the table below; what users upload is added to it.
package com.natcom.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Keeps one map of songs and videos by id, filled in the constructor from the fixed media table
 * and grown by upload, with ids counting up from 1001. Albums, playlists, topics and top-hit lists
 * stay fixed rows whose song-id arrays are looked up in that map. handle picks a reply by the
 * path's last segment and builds each list by filtering the map, sorting by listens or by id
 * descending, cutting a page and turning rows into JSON. file answers the /media/ handler the
 * constructor registers. Both are synchronized because they, and upload through handle, share the
 * map and the id counter.
 */
public class MusicService {
    static final String KEENG = "/KeengWSRestful/ws/";
    static final String SOLR = "/solr/";
    static final String UPLOAD = "/uploadv5.php";
    static final String MEDIA = "/media/";
    static final int SONG = 1, ALBUM = 2, VIDEO = 3, PLAYLIST = 4;
    private static final String[] KINDS = {"", "song", "album", "video", "playlist"};

    /** Singers: id, name, colour. */
    private static final Object[][] SINGERS = {
            {1L, "Lena Marsh", "8e24aa"}, {2L, "The Harbour Lights", "1e88e5"}, {3L, "Kofi Adjei", "43a047"}};
    /** Songs and videos: id, kind, name, singer id, listens, colour. */
    private static final Object[][] MEDIA_ITEMS = {
            {101L, SONG, "Morning Road", 1L, 5200L, "f4511e"}, {102L, SONG, "Paper Boats", 1L, 3100L, "fb8c00"},
            {103L, SONG, "Harbour Nights", 2L, 8800L, "3949ab"}, {104L, SONG, "Salt and Stone", 2L, 2400L, "00897b"},
            {105L, SONG, "Lantern Bay", 2L, 4100L, "5e35b1"}, {106L, SONG, "Highlife Sunday", 3L, 6600L, "c0ca33"},
            {107L, SONG, "Slow River", 3L, 1900L, "6d4c41"}, {108L, SONG, "City of Drums", 3L, 7300L, "d81b60"},
            {201L, VIDEO, "Morning Road (live)", 1L, 900L, "546e7a"}, {202L, VIDEO, "City of Drums (video)", 3L, 1500L, "8d6e63"}};
    /** Albums, playlists, topics and top-hit lists: id, kind (album/playlist/topic/tophit), name, singer id, colour, song ids. */
    private static final Object[][] LISTS = {
            {301L, "album", "Harbour Nights", 2L, "3949ab", new long[]{103, 104, 105}},
            {302L, "album", "First Light", 1L, "f4511e", new long[]{101, 102}},
            {303L, "album", "Drum City", 3L, "d81b60", new long[]{106, 107, 108}},
            {401L, "playlist", "Morning Mix", 0L, "ffb300", new long[]{101, 103, 106}},
            {402L, "playlist", "Evening Calm", 0L, "00acc1", new long[]{102, 104, 107}},
            {501L, "topic", "Acoustic", 0L, "7cb342", new long[]{101, 104, 107}},
            {502L, "topic", "Dance", 0L, "e53935", new long[]{103, 105, 108}},
            {601L, "tophit", "Top hits of the week", 0L, "fdd835", new long[]{103, 108, 106, 101, 105}}};
    /** Charts: type, title, the kind they rank. */
    private static final Object[][] CHARTS = {{50, "Top songs", SONG}, {51, "New songs", SONG}, {52, "Top videos", VIDEO}};

    private static final class Media {
        long id, singerId, listens;
        int kind;
        String name, singer, colour, owner;
        byte[] file;
    }

    private final ApiServer api;
    private final AccountStore accounts;
    private final Map<Long, Media> media = new LinkedHashMap<>();
    private long nextId = 1001;

    public MusicService(ApiServer api, AccountStore accounts) {
        this.api = api;
        this.accounts = accounts;
        api.serveFiles(MEDIA, this::file);
        for (Object[] row : MEDIA_ITEMS) {
            Media item = new Media();
            item.id = (Long) row[0];
            item.kind = (Integer) row[1];
            item.name = (String) row[2];
            item.singerId = (Long) row[3];
            item.singer = singerName(item.singerId);
            item.listens = (Long) row[4];
            item.colour = (String) row[5];
            media.put(item.id, item);
        }
    }

    static boolean serves(String path) {
        return path.startsWith(KEENG) || path.startsWith(SOLR) || path.equals(UPLOAD);
    }

    /** A song's file (/media/<id>.wav), or null. */
    synchronized byte[] file(String name) {
        if (!name.endsWith(".wav")) return null;
        try {
            Media item = media.get(Long.parseLong(name.substring(0, name.length() - 4)));
            if (item == null || item.kind != SONG) return null;
            return item.file != null ? item.file : silence();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    synchronized String handle(ApiServer.Request request) {
        String path = request.path;
        if (path.equals(UPLOAD)) return upload(request).toString();
        if (path.startsWith(SOLR)) return search(request).toString();
        String call = path.substring(path.lastIndexOf('/') + 1);
        int page = Math.max(1, request.getInt("page", 1));
        int num = request.getInt("num", 20);
        long id = request.getInt("id", 0);
        int type = request.getInt("type", SONG);
        switch (call) {
            case "getHomeV5":
                return data(home());
            case "getListSongHot":
                return data(items(m -> m.kind == SONG, true, page, num));
            case "getListSongNewV4":
                return data(items(m -> m.kind == SONG, false, page, num));
            case "getListVideoHot":
                return data(items(m -> m.kind == VIDEO, true, page, num));
            case "getListVideoNewV4":
                return data(items(m -> m.kind == VIDEO, false, page, num));
            case "getListAlbumHotV1":
            case "getListAlbumNewV4":
                return data(lists("album", page, num, this::album));
            case "getListPlaylistHotV1":
                return data(lists("playlist", page, num, this::playlist));
            case "getListTopicHot":
                return data(lists("topic", page, num, this::topic));
            case "getListTophit":
                return data(lists("tophit", page, num, this::topic));
            case "getSingerList": {
                JsonArray singers = new JsonArray();
                for (Object[] singer : page(Arrays.asList(SINGERS), page, num)) singers.add(singer((Long) singer[0]));
                return data(singers);
            }
            case "getSong":
            case "getVideo": {
                Media item = byIdOrIdentify(id, request.get("identify"));
                if (item == null || item.kind != (call.equals("getSong") ? SONG : VIDEO)) return missing();
                // a song comes with the singer's other songs, which play after it
                JsonObject song = toJson(item);
                JsonArray others = items(m -> m.kind == item.kind && m.singerId == item.singerId && m != item && m.owner == null, true, 1, 20);
                song.add("song_list", others);
                return data(song);
            }
            case "getAlbumInfo": {
                Object[] album = list("album", id, request.get("identify"));
                return album == null ? missing() : data(album(album));
            }
            case "getPlaylistInfoV1": {
                Object[] playlist = list("playlist", id, request.get("identify"));
                return playlist == null ? missing() : data(playlist(playlist));
            }
            case "getTopic":
            case "getTophit": {
                Object[] topic = list(call.equals("getTopic") ? "topic" : "tophit", id, null);
                return topic == null ? missing() : data(topic(topic));
            }
            case "getTopicDetail":
            case "getTophitDetail": {
                Object[] topic = list(call.equals("getTopicDetail") ? "topic" : "tophit", id, null);
                if (topic == null) return missing();
                return data(ofKind(songsOf(topic), type, page, num));
            }
            case "getSinger":
                return singerIndex(id) < 0 ? missing() : data(singer(id));
            case "getSingerDetail": {
                if (singerIndex(id) < 0) return missing();
                final long singerId = id;
                List<Media> songs = find(m -> m.singerId == singerId, true);
                JsonObject reply = new JsonObject();
                reply.add("data", ofKind(songs, type, page, num));
                JsonObject info = new JsonObject();
                info.addProperty("numSong", count(songs, SONG));
                info.addProperty("numVideo", count(songs, VIDEO));
                info.addProperty("numAlbum", albumsOf(singerId).size());
                reply.add("singerInfo", info);
                return reply.toString();
            }
            case "getRankDetail": {
                Object[] chart = chart(request.getInt("rank_type", 0));
                if (chart == null) return missing();
                return data(chartItems(chart, request.getInt("item_type", (Integer) chart[2]), page, num));
            }
            case "getLyric": {
                Media item = media.get(id);
                if (item == null || item.kind != SONG) return missing();
                JsonObject reply = new JsonObject();
                reply.addProperty("data", lyric(item));
                return reply.toString();
            }
            case "getSongMocha": {
                JsonArray songs = new JsonArray();
                for (Media item : page(find(m -> m.kind == SONG, true), page, num)) songs.add(toMediaModel(item));
                return data(songs);
            }
            case "getSongUpload": {
                String owner = AccountStore.normalize(request.get("msisdn"));
                JsonArray songs = new JsonArray();
                for (Media item : page(find(m -> owner.equals(m.owner), false), page, num)) songs.add(toJson(item));
                return data(songs);
            }
            default:
                return null;
        }
    }

    // ---- the catalogue

    private JsonArray home() {
        JsonArray sections = new JsonArray();
        JsonArray banners = new JsonArray();
        for (Object[] row : LISTS) {
            if (!row[1].equals("album")) continue;
            JsonObject banner = album(row);
            banner.addProperty("image", PlaceholderArt.url(api.baseUrl(), "wide", (String) row[4]));
            banners.add(banner);
        }
        sections.add(section(1, "Featured", "flashHot", banners));
        sections.add(section(11, "Hot songs", "songs", items(m -> m.kind == SONG, true, 1, 12)));
        sections.add(section(7, "New albums", "albums", lists("album", 1, 10, this::album)));
        sections.add(section(6, "Playlists", "playlists", lists("playlist", 1, 10, this::playlist)));
        JsonArray charts = new JsonArray();
        for (Object[] chart : CHARTS) {
            JsonObject rank = new JsonObject();
            rank.addProperty("type", (Integer) chart[0]);
            rank.addProperty("title", (String) chart[1]);
            rank.addProperty("image", PlaceholderArt.url(api.baseUrl(), "square", "3f51b5"));
            rank.add("listSong", chartItems(chart, (Integer) chart[2], 1, 12));
            charts.add(rank);
        }
        sections.add(section(9, "Charts", "charts", charts));
        sections.add(section(10, "Topics", "topics", lists("topic", 1, 10, this::topic)));
        sections.add(section(8, "Top hits", "topHits", lists("tophit", 1, 10, this::topic)));
        JsonArray singers = new JsonArray();
        for (Object[] singer : SINGERS) singers.add(singer((Long) singer[0]));
        sections.add(section(12, "Singers", "singers", singers));
        sections.add(section(3, "Music videos", "videos", items(m -> m.kind == VIDEO, true, 1, 10)));
        return sections;
    }

    private static JsonObject section(int type, String title, String field, JsonArray items) {
        JsonObject section = new JsonObject();
        section.addProperty("type", type);
        section.addProperty("title", title);
        section.add(field, items);
        return section;
    }

    private List<Media> find(Predicate<Media> filter, boolean byListens) {
        List<Media> found = new ArrayList<>();
        for (Media item : media.values()) if (filter.test(item)) found.add(item);
        found.sort(byListens ? Comparator.comparingLong((Media m) -> -m.listens) : Comparator.comparingLong((Media m) -> -m.id));
        return found;
    }

    private JsonArray items(Predicate<Media> filter, boolean byListens, int page, int num) {
        JsonArray array = new JsonArray();
        for (Media item : page(find(filter, byListens), page, num)) array.add(toJson(item));
        return array;
    }

    private static <T> List<T> page(List<T> all, int page, int num) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * Math.max(num, 0)));
        int to = num <= 0 ? all.size() : Math.min(all.size(), from + num);
        return all.subList(from, to);
    }

    private JsonArray lists(String kind, int page, int num, java.util.function.Function<Object[], JsonObject> toJson) {
        List<Object[]> rows = new ArrayList<>();
        for (Object[] row : LISTS) if (row[1].equals(kind)) rows.add(row);
        JsonArray array = new JsonArray();
        for (Object[] row : page(rows, page, num)) array.add(toJson.apply(row));
        return array;
    }

    private static Object[] list(String kind, long id, String identify) {
        for (Object[] row : LISTS) {
            if (!row[1].equals(kind)) continue;
            if (id > 0 ? (Long) row[0] == id : identify != null && identify.equals(identifyOf(kind, (Long) row[0]))) return row;
        }
        return null;
    }

    private static String identifyOf(String kind, long id) {
        return kind + "-" + id;
    }

    private Media byIdOrIdentify(long id, String identify) {
        if (id > 0) return media.get(id);
        for (Media item : media.values()) if (identifyOf(KINDS[item.kind], item.id).equals(identify)) return item;
        return null;
    }

    private List<Media> songsOf(Object[] list) {
        List<Media> songs = new ArrayList<>();
        for (long id : (long[]) list[5]) songs.add(media.get(id));
        return songs;
    }

    private List<Object[]> albumsOf(long singerId) {
        List<Object[]> albums = new ArrayList<>();
        for (Object[] row : LISTS) if (row[1].equals("album") && (Long) row[3] == singerId) albums.add(row);
        return albums;
    }

    private static int count(List<Media> items, int kind) {
        int count = 0;
        for (Media item : items) if (item.kind == kind) count++;
        return count;
    }

    /** The songs (kind 1), videos (3) or albums (2) among items, or of their singers for albums. */
    private JsonArray ofKind(List<Media> items, int kind, int page, int num) {
        JsonArray array = new JsonArray();
        if (kind == ALBUM) {
            List<Object[]> albums = new ArrayList<>();
            for (Media item : items) {
                for (Object[] album : albumsOf(item.singerId)) if (!albums.contains(album)) albums.add(album);
            }
            for (Object[] album : page(albums, page, num)) array.add(album(album));
            return array;
        }
        List<Media> matching = new ArrayList<>();
        for (Media item : items) if (item.kind == kind) matching.add(item);
        for (Media item : page(matching, page, num)) array.add(toJson(item));
        return array;
    }

    private static Object[] chart(int type) {
        for (Object[] chart : CHARTS) if ((Integer) chart[0] == type) return chart;
        return null;
    }

    /** A chart's items of a kind: the top by listens, or the newest for the "new" chart. */
    private JsonArray chartItems(Object[] chart, int kind, int page, int num) {
        boolean byListens = !((String) chart[1]).startsWith("New");
        return items(m -> m.kind == kind && m.owner == null, byListens, page, num);
    }

    private static String singerName(long id) {
        int index = singerIndex(id);
        return index < 0 ? "" : (String) SINGERS[index][1];
    }

    private static int singerIndex(long id) {
        for (int i = 0; i < SINGERS.length; i++) if ((Long) SINGERS[i][0] == id) return i;
        return -1;
    }

    private static String lyric(Media item) {
        return item.name + "\n" + "(" + item.singer + ")\n\n"
                + "la la la, " + item.name.toLowerCase(Locale.ROOT) + "\n" + "la la la, all night long";
    }

    // ---- JSON in the field names of module.keeng.model.*

    private JsonObject toJson(Media item) {
        JsonObject object = new JsonObject();
        object.addProperty("type", item.kind);
        object.addProperty("id", item.id);
        object.addProperty("identify", identifyOf(KINDS[item.kind], item.id));
        object.addProperty("name", item.name);
        object.addProperty("singer", item.singer);
        String image = PlaceholderArt.url(api.baseUrl(), item.kind == VIDEO ? "wide" : "square", item.colour);
        object.addProperty("image", image);
        object.addProperty("image310", image);
        object.addProperty("url", api.baseUrl() + "/music/" + KINDS[item.kind] + "/" + item.id);
        object.addProperty("media_url", api.baseUrl() + MEDIA + item.id + (item.kind == VIDEO ? ".mp4" : ".wav"));
        object.addProperty("listenNo", String.valueOf(item.listens));
        return object;
    }

    private JsonObject toMediaModel(Media item) {
        JsonObject object = new JsonObject();
        object.addProperty("id", String.valueOf(item.id));
        object.addProperty("identify", identifyOf(KINDS[item.kind], item.id));
        object.addProperty("name", item.name);
        object.addProperty("singer", item.singer);
        object.addProperty("image", PlaceholderArt.url(api.baseUrl(), "square", item.colour));
        object.addProperty("media_url", api.baseUrl() + MEDIA + item.id + ".wav");
        object.addProperty("url", api.baseUrl() + "/music/song/" + item.id);
        object.addProperty("listenNo", String.valueOf(item.listens));
        object.addProperty("type", item.kind);
        object.addProperty("songType", item.kind);
        return object;
    }

    private JsonObject album(Object[] row) {
        JsonObject album = new JsonObject();
        long id = (Long) row[0];
        album.addProperty("type", ALBUM);
        album.addProperty("id", id);
        album.addProperty("identify", identifyOf("album", id));
        album.addProperty("name", (String) row[2]);
        album.addProperty("singer", singerName((Long) row[3]));
        String image = PlaceholderArt.url(api.baseUrl(), "square", (String) row[4]);
        album.addProperty("image", image);
        album.addProperty("image310", image);
        album.addProperty("url", api.baseUrl() + "/music/album/" + id);
        long listens = 0;
        JsonArray songs = new JsonArray();
        for (Media song : songsOf(row)) {
            songs.add(toJson(song));
            listens += song.listens;
        }
        album.addProperty("listenNo", String.valueOf(listens));
        // the album's songs: song_list in the lists (played whole), mediaList on the album's page
        album.add("song_list", songs);
        album.add("mediaList", songs.deepCopy());
        return album;
    }

    private JsonObject playlist(Object[] row) {
        JsonObject playlist = new JsonObject();
        long id = (Long) row[0];
        playlist.addProperty("id", id);
        playlist.addProperty("identify", identifyOf("playlist", id));
        playlist.addProperty("name", (String) row[2]);
        playlist.addProperty("type", 20); // the playlist lists keep type 20
        String image = PlaceholderArt.url(api.baseUrl(), "square", (String) row[4]);
        playlist.addProperty("coverUrl", image);
        playlist.addProperty("url", api.baseUrl() + "/music/playlist/" + id);
        JsonArray avatars = new JsonArray();
        JsonArray songs = new JsonArray();
        long listens = 0;
        List<String> singers = new ArrayList<>();
        for (Media song : songsOf(row)) {
            songs.add(toJson(song));
            avatars.add(PlaceholderArt.url(api.baseUrl(), "square", song.colour));
            listens += song.listens;
            if (!singers.contains(song.singer)) singers.add(song.singer);
        }
        playlist.addProperty("singer", String.join(", ", singers));
        playlist.addProperty("listenNo", String.valueOf(listens));
        playlist.add("listAvatar", avatars);
        playlist.add("mediaList", songs);
        return playlist;
    }

    private JsonObject topic(Object[] row) {
        JsonObject topic = new JsonObject();
        topic.addProperty("id", (Long) row[0]);
        topic.addProperty("name", (String) row[2]);
        topic.addProperty("avatar", PlaceholderArt.url(api.baseUrl(), "square", (String) row[4]));
        topic.addProperty("cover", PlaceholderArt.url(api.baseUrl(), "wide", (String) row[4]));
        List<Media> songs = songsOf(row);
        topic.addProperty("totalSongs", count(songs, SONG));
        topic.addProperty("totalVideos", count(songs, VIDEO));
        long views = 0;
        for (Media song : songs) views += song.listens;
        topic.addProperty("totalViews", views);
        return topic;
    }

    private JsonObject singer(long id) {
        Object[] row = SINGERS[singerIndex(id)];
        JsonObject singer = new JsonObject();
        singer.addProperty("id", id);
        singer.addProperty("singerId", id);
        singer.addProperty("name", (String) row[1]);
        singer.addProperty("avatar", PlaceholderArt.url(api.baseUrl(), "square", (String) row[2]));
        singer.addProperty("cover", PlaceholderArt.url(api.baseUrl(), "wide", (String) row[2]));
        List<Media> works = find(m -> m.singerId == id, true);
        singer.addProperty("singerInfo", (String) row[1] + " has " + count(works, SONG) + " songs here.");
        singer.addProperty("totalSongs", count(works, SONG));
        singer.addProperty("totalVideos", count(works, VIDEO));
        singer.addProperty("totalAlbums", albumsOf(id).size());
        long views = 0;
        for (Media work : works) views += work.listens;
        singer.addProperty("totalViews", views);
        return singer;
    }

    private static String data(com.google.gson.JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply.toString();
    }

    private static String missing() {
        return ApiServer.fail(404, "no such item").toString();
    }

    // ---- the search

    private JsonObject search(ApiServer.Request request) {
        String q = request.get("q") == null ? "" : request.get("q").toLowerCase(Locale.ROOT).trim();
        String fq = request.get("fq") == null ? "" : request.get("fq").toLowerCase(Locale.ROOT);
        List<JsonObject> hits = new ArrayList<>();
        for (int kind = SONG; kind <= PLAYLIST; kind++) {
            // Solr parses fq as a filter query, but here it is only tested for containing a kind's
            // name. So "type:(song or video)" admits songs and videos, and nothing else in fq
            // narrows the hits.
            if (!fq.isEmpty() && !fq.contains(KINDS[kind])) continue;
            for (JsonObject doc : docs(kind)) {
                String name = doc.get("full_name").getAsString().toLowerCase(Locale.ROOT);
                String singer = doc.get("full_singer").getAsString().toLowerCase(Locale.ROOT);
                // Solr matches q against the analysed terms of the fields, but this stub tests
                // whether the lower-cased name or singer contains q as a plain substring.
                if (q.isEmpty() || !(name.contains(q) || singer.contains(q))) continue;
                // Solr ranks hits by a relevance score it computes. This stub gives a fixed 2.0
                // when the name contains q and 1.0 when only the singer does; ties are then broken
                // by listens, highest first.
                doc.addProperty("score", name.contains(q) ? 2.0 : 1.0);
                hits.add(doc);
            }
        }
        hits.sort(Comparator.comparingDouble((JsonObject d) -> -d.get("score").getAsDouble())
                .thenComparingLong(d -> -d.get("listen_no").getAsLong()));
        JsonObject reply = new JsonObject();
        JsonObject header = new JsonObject();
        header.addProperty("status", 0);
        reply.add("responseHeader", header);
        if ("true".equals(request.get("group"))) {
            int limit = request.getInt("group.limit", 1);
            JsonArray groups = new JsonArray();
            int matches = 0;
            for (int kind = SONG; kind <= PLAYLIST; kind++) {
                JsonArray docs = new JsonArray();
                int found = 0;
                for (JsonObject doc : hits) {
                    if (doc.get("type").getAsInt() != kind) continue;
                    if (found++ < limit) docs.add(doc);
                }
                if (found == 0) continue;
                matches += found;
                JsonObject docList = new JsonObject();
                docList.addProperty("numFound", found);
                docList.addProperty("start", 0);
                docList.add("docs", docs);
                JsonObject group = new JsonObject();
                group.addProperty("groupValue", KINDS[kind]);
                group.add("doclist", docList);
                groups.add(group);
            }
            JsonObject type = new JsonObject();
            type.addProperty("matches", matches);
            type.add("groups", groups);
            JsonObject grouped = new JsonObject();
            grouped.add("type", type);
            reply.add("grouped", grouped);
        } else {
            // Solr rejects a negative start with an error, but this stub clamps it to 0.
            int start = Math.max(0, request.getInt("start", 0));
            int rows = request.getInt("rows", 10);
            JsonArray docs = new JsonArray();
            for (int i = start; i < hits.size() && i < start + rows; i++) docs.add(hits.get(i));
            JsonObject response = new JsonObject();
            response.addProperty("numFound", hits.size());
            response.addProperty("start", start);
            response.add("docs", docs);
            reply.add("response", response);
        }
        return reply;
    }

    /** The search documents of a kind (the field names the search asks for in fl). */
    private List<JsonObject> docs(int kind) {
        List<JsonObject> docs = new ArrayList<>();
        if (kind == SONG || kind == VIDEO) {
            for (Media item : media.values()) {
                if (item.kind == kind) docs.add(doc(item.id, kind, item.name, item.singer, item.listens, item.colour));
            }
        } else {
            for (Object[] row : LISTS) {
                if (!row[1].equals(KINDS[kind])) continue;
                long listens = 0;
                for (Media song : songsOf(row)) listens += song.listens;
                String singer = kind == ALBUM ? singerName((Long) row[3]) : "";
                docs.add(doc((Long) row[0], kind, (String) row[2], singer, listens, (String) row[4]));
            }
        }
        return docs;
    }

    private JsonObject doc(long id, int kind, String name, String singer, long listens, String colour) {
        JsonObject doc = new JsonObject();
        doc.addProperty("id", id);
        doc.addProperty("type", kind);
        doc.addProperty("identify", identifyOf(KINDS[kind], id));
        doc.addProperty("full_name", name);
        doc.addProperty("full_singer", singer);
        doc.addProperty("search_info", singer);
        doc.addProperty("key_coincide", name);
        doc.addProperty("listen_no", listens);
        doc.addProperty("image", PlaceholderArt.url(api.baseUrl(), "square", colour));
        return doc;
    }

    // ---- the upload

    private JsonObject upload(ApiServer.Request request) {
        byte[] file = request.files.get("media");
        AccountStore.Account account = accounts.get(AccountStore.normalize(request.get("userid")));
        String owner = account != null && account.token != null && account.token.equals(request.get("sessiontoken")) ? account.msisdn : null;
        JsonObject reply = new JsonObject();
        if (owner == null || file == null || file.length == 0) {
            reply.addProperty("status", 0);
            reply.addProperty("desc", owner == null ? "unknown user" : "no file");
            return reply;
        }
        Media song = new Media();
        song.id = nextId++;
        song.kind = SONG;
        song.name = request.get("media_name") == null || request.get("media_name").isEmpty() ? "Song " + song.id : request.get("media_name");
        song.singer = request.get("singer_name") == null ? "" : request.get("singer_name");
        song.owner = owner;
        song.colour = "90a4ae";
        song.file = file;
        media.put(song.id, song);
        reply.addProperty("status", 1);
        reply.addProperty("song_id", String.valueOf(song.id));
        reply.addProperty("content", api.baseUrl() + MEDIA + song.id + ".wav");
        reply.addProperty("singer_image", PlaceholderArt.url(api.baseUrl(), "square", song.colour));
        return reply;
    }

    /** One second of silence: 8 kHz, 8 bits, mono PCM in a WAV file. */
    private static byte[] silence() {
        int samples = 8000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        writeLe(out, 36 + samples, 4);
        writeAscii(out, "WAVEfmt ");
        writeLe(out, 16, 4);
        writeLe(out, 1, 2);
        writeLe(out, 1, 2);
        writeLe(out, 8000, 4);
        writeLe(out, 8000, 4);
        writeLe(out, 1, 2);
        writeLe(out, 8, 2);
        writeAscii(out, "data");
        writeLe(out, samples, 4);
        for (int i = 0; i < samples; i++) out.write(128);
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(value >> (8 * i) & 0xff);
    }
}
