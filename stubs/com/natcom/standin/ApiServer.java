// Stand-in for the app's own HTTP services, which can't be had: a small HTTP server on this
// machine's loopback address (the JDK's com.sun.net.httpserver) that does the work the app's jobs
// ask of it, in the reply formats the app's parsers read:
// - the one-time login code (the request of RegisterFragment/LoginFragment.requestOtp): a code
//   is issued for the number and "sent by SMS" (AccountStore's outbox); the reply carries the
//   stand-in's domains in "subscription_package", as DomainConfig.updateDomainFromSubscription
//   reads them. The code is then checked when the app logs in to ChatServer;
// - the phone book (ContactManager's set/get of contacts): signed requests (security =
//   HMAC-SHA1 keyed with the token), the contacts kept per account, and the reply (encrypted with
//   the token as SecurityHelper.decrypt reads it) says which numbers use the app (state 1),
//   reading the numbers in the form the app sends (local ones in the owner's country);
// - the group list (GroupListFetcher): the chat server's groups the account is in (ChatGroups);
// - the video tab on the video domain (/onMediaBackendBiz/onmedia/video/* and /channel/*, JSON
//   {"code":200,"title":...,"data":...}, other codes with "desc") backed by VideoCatalog, and
//   the event log on the OnMedia domain (/onMediaBackendBiz/onmedia/log/*);
// - the OnMedia social service (feeds, comments, likes, shares, notifications) that
//   restful/WSOnMedia calls on the OnMedia v1 domain, backed by OnMediaSocial.
// - the music, movie and news services (MusicService, MovieService, NewsService), their
//   pictures (PlaceholderArt, under /art/) and songs (under /media/).
// - the carrier services: self-care and top-up (SelfCareService), loyalty, u-point and s-point
//   (PointsService), SMS security (SecurityService), the lucky wheel and IQ quiz (GameService),
//   lixi payments (LixiService) and the data-package report (DataReportService).
// - the contacts' and calls' services (block list, official accounts, user search, QR scan,
//   virtual numbers, call-out, invitations), backed by ContactServices.
// - the chat backup and its restore download (BackupService) and the guest books, their
//   templates, pages and votes (GuestBookService).
// - the uploads and their downloads (FileStore), each account's profile (ProfileService), the
//   app's configuration and home tabs (HomeConfigService) and the logs (LogService).
// - the chat screen's services: polls, the sticker store and its downloads, and the message
//   actions (translate, report, confirm, share, gift), backed by MessageServices.
// - its own URL table (URL_TABLE, JSON of BookUrlKeys name -> path): the app's own table of
//   request paths is not in its sources and is not rebuilt; the stand-in serves the keys it has a
//   handler for under paths of its own (KEYED + the key's name, or a template of its own where
//   the app formats the mapped URL), and StandInServers.pointApp writes the table's address into
//   the app's pref_url_configs setting (SecurityHelper.getUrlConfigs).
// Anything else answers 404 with a {"code":404,"desc":...} body.
package com.natcom.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {
    static final String VIDEO = "/onMediaBackendBiz/onmedia/video/";
    static final String CHANNEL = "/onMediaBackendBiz/onmedia/channel/";
    static final String LOG = "/onMediaBackendBiz/onmedia/log/";
    static final String ON_MEDIA = "/onMediaBackendBiz/onmedia/";
    /** Where the stand-in's URL table is served, and the prefix of its own keyed paths. */
    static final String URL_TABLE = "/standin/url-table";
    static final String KEYED = "/standin/";
    private static final java.util.Set<String> VIDEO_ACTIONS = new java.util.HashSet<>(
            java.util.Arrays.asList("view", "like", "hide", "report", "updateStatus"));

    private final AccountStore accounts;
    private final VideoCatalog catalog;
    final OnMediaSocial social;
    final MusicService music;
    final MovieService movies;
    final NewsService news;
    public final ContactServices people;
    public final FileStore files;
    private HttpServer server;
    private String chatAddress = "";
    /** The URL table: key name -> the path (or path template) the app is given for it. */
    private final Map<String, String> urlTable = new java.util.TreeMap<>();
    /** The handlers of the keyed paths, by path (without a query). */
    private final Map<String, java.util.function.Function<Request, String>> keyed = new HashMap<>();
    /** Files kept by other stand-ins, by path prefix: the file named by the rest of the path, or null. */
    private final Map<String, java.util.function.Function<String, byte[]>> fileStores = new HashMap<>();
    /** The handlers of the keyed paths whose reply is a file (its bytes, or null: none), by path. */
    private final Map<String, java.util.function.Function<Request, byte[]>> keyedFiles = new HashMap<>();
    /** The configuration the stand-in serves (GET_CONFIG), and the logs it keeps. */
    public final HomeConfigService config;
    public final LogService logs;
    public final BackupService backups;
    public final GuestBookService guestBooks;
    /** The chat screen's services: polls, the sticker store, the message actions. */
    public final MessageServices messaging;

    public ApiServer(AccountStore accounts, VideoCatalog catalog) {
        this.accounts = accounts;
        this.catalog = catalog;
        this.social = new OnMediaSocial(accounts, catalog);
        serveFiles(PlaceholderArt.PREFIX, PlaceholderArt::png);
        this.music = new MusicService(this, accounts);
        this.movies = new MovieService(this);
        this.news = new NewsService(this);
        social.news = news;
        ProfileService profiles = new ProfileService(this, accounts);
        new StrangerService(this, accounts, profiles);
        this.people = new ContactServices(this, accounts, profiles);
        serve("GEN_OTP_INTERNATIONAL", this::genOtp);
        serve("SET_CONTACT", request -> contacts(request, true));
        serve("GET_CONTACT", request -> contacts(request, false));
        serve("GET_LIST_GROUP", this::groupList);
        this.files = new FileStore(this, accounts, profiles);
        this.config = new HomeConfigService(this, accounts);
        this.logs = new LogService(this);
        PointsService.of(accounts).serveKeys(this);
        LixiService.of(accounts).serveKeys(this);
        this.backups = new BackupService(this, accounts);
        this.guestBooks = new GuestBookService(this, accounts);
        this.messaging = new MessageServices(this, accounts);
    }

    /** Serves a key of the URL table under the stand-in's own path, KEYED + the key's name. */
    void serve(String key, java.util.function.Function<Request, String> handler) {
        serve(key, KEYED + key, handler);
    }

    /**
     * Serves a key of the URL table: the app is given {@code path} for it (a template with
     * String.format's %s where the app formats the mapped URL; its query part is the app's to fill)
     * and the request to the path before any '?' goes to the handler.
     */
    void serve(String key, String path, java.util.function.Function<Request, String> handler) {
        urlTable.put(key, path);
        int query = path.indexOf('?');
        keyed.put(query < 0 ? path : path.substring(0, query), handler);
    }

    /** Serves a key of the URL table as serve does, whose handler gives a file's bytes (null: 404). */
    void serveDownload(String key, String path, java.util.function.Function<Request, byte[]> handler) {
        urlTable.put(key, path);
        int query = path.indexOf('?');
        keyedFiles.put(query < 0 ? path : path.substring(0, query), handler);
    }

    /** Serves the files of a store under a path prefix (GET prefix + name). */
    void serveFiles(String prefix, java.util.function.Function<String, byte[]> files) {
        fileStores.put(prefix, files);
    }

    /** The address of the URL table, which the app's pref_url_configs setting is pointed at. */
    public String urlTableAddress() {
        return baseUrl() + URL_TABLE;
    }

    /** Listens on the loopback address (port 0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", exchange -> {
            taken.incrementAndGet();
            try {
                handle(exchange);
            } finally {
                answered.incrementAndGet();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-http");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Requests taken and answered so far (the start waits until a screen's are all answered). */
    private final java.util.concurrent.atomic.AtomicLong taken = new java.util.concurrent.atomic.AtomicLong(),
            answered = new java.util.concurrent.atomic.AtomicLong();

    /** How many requests have been answered, or -1 while one is being answered. */
    public long requestsAnswered() {
        long done = answered.get();
        return taken.get() == done ? done : -1;
    }

    /** host:port of this server, by the name localhost. */
    public String hostAndPort() {
        return "localhost:" + server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + hostAndPort();
    }

    /** host:port of the chat server, handed to the app in the login code reply. */
    public void setChatAddress(String hostAndPort) {
        chatAddress = hostAndPort;
    }

    /** A request's parameters (query, form or multipart text parts), its multipart files and its headers (lower-case names). */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        String get(String name) {
            return params.get(name);
        }

        int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        String msisdn() {
            return AccountStore.normalize(params.get("msisdn"));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = read(exchange);
            if (request.path.startsWith("/files/") && "GET".equals(request.method)) {
                byte[] file = catalog.file(request.path.substring("/files/".length()));
                if (file == null) {
                    reply(exchange, 404, "application/json", fail(404, "no such file").toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(exchange, 200, "application/octet-stream", file);
                }
                return;
            }
            if (keyedFiles.containsKey(request.path)) {
                byte[] file = keyedFiles.get(request.path).apply(request);
                if (file == null) reply(exchange, 404, "application/json", fail(404, "no such file").toString().getBytes(StandardCharsets.UTF_8));
                else reply(exchange, 200, "application/octet-stream", file);
                return;
            }
            for (Map.Entry<String, java.util.function.Function<String, byte[]>> store : fileStores.entrySet()) {
                byte[] file = request.path.startsWith(store.getKey()) && "GET".equals(request.method)
                        ? store.getValue().apply(request.path.substring(store.getKey().length())) : null;
                if (file != null) {
                    reply(exchange, 200, "application/octet-stream", file);
                    return;
                }
            }
            String body = dispatch(request);
            int status = body == null ? 404 : 200;
            if (body == null) body = fail(404, "not served by the stand-in: " + request.path).toString();
            reply(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            reply(exchange, 400, "application/json", fail(400, String.valueOf(e.getMessage())).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The reply text, or null for a path that is not served. */
    String dispatch(Request request) {
        String path = request.path;
        if (path.equals(URL_TABLE)) {
            JsonObject table = new JsonObject();
            for (Map.Entry<String, String> entry : urlTable.entrySet()) table.addProperty(entry.getKey(), entry.getValue());
            return table.toString();
        }
        if (keyed.containsKey(path)) return keyed.get(path).apply(request);
        if (SelfCareService.serves(path)) return SelfCareService.of(accounts).handle(request);
        if (PointsService.serves(path)) return PointsService.of(accounts).handle(request);
        if (SecurityService.serves(path)) return SecurityService.of(accounts).handle(request);
        if (GameService.serves(path)) return GameService.of(accounts).handle(request);
        if (LixiService.serves(path)) return LixiService.of(accounts).handle(request);
        if (DataReportService.serves(path)) return DataReportService.handle(accounts, request);
        if (MusicService.serves(path)) return music.handle(request);
        if (MovieService.serves(path)) return movies.handle(request);
        if (NewsService.serves(path)) return news.handle(request);
        if (ContactServices.serves(path)) return people.handle(request);
        if (MessageServices.serves(path)) return messaging.handle(request);
        if (path.startsWith(VIDEO)) return video(request, path.substring(VIDEO.length())).toString();
        if (path.startsWith(CHANNEL)) return channel(request, path.substring(CHANNEL.length())).toString();
        if (path.startsWith(LOG)) {
            String event = path.substring(LOG.length());
            // the video tab's logs (LogApi) are unsigned; WSOnMedia's signed clickLink is the social service's
            if (event.equals("event") || event.equals("button") || event.equals("clickLink") && request.get("security") == null) {
                catalog.log(event + " " + new java.util.TreeMap<>(request.params));
                return ok(JsonNull.INSTANCE).toString();
            }
        }
        if (path.startsWith(ON_MEDIA) && OnMediaSocial.serves(path.substring(ON_MEDIA.length()))) {
            return social.handle(path.substring(ON_MEDIA.length()), request).toString();
        }
        return null;
    }

    private String genOtp(Request request) {
        String msisdn = AccountStore.normalize(request.get("username"));
        if (msisdn.length() < 6 || msisdn.length() > 15) {
            return fail(403, "invalid phone number").toString();
        }
        accounts.issueCode(msisdn);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("desc", "a code was sent to " + msisdn);
        reply.addProperty("msisdn", msisdn);
        reply.addProperty("ssl", 0);
        reply.addProperty("sml", 0);
        JsonObject domains = new JsonObject();
        String host = hostAndPort();
        domains.addProperty("domain_file", host);
        domains.addProperty("domain_msg", chatAddress);
        domains.addProperty("domain_on_media", host);
        domains.addProperty("domain_img", host);
        for (String key : new String[]{"domain_file_v1", "domain_img_v1", "domain_on_media_v1", "domain_mcvideo"}) {
            domains.addProperty(key, baseUrl());
        }
        JsonArray packages = new JsonArray();
        packages.add(domains);
        reply.add("subscription_package", packages);
        return reply.toString();
    }

    /**
     * The phone book, signed with the account's token. SET (POST) signs msisdn + contacts +
     * "Android" + revision + desktop + token + timestamp, GET the same without desktop. The
     * reply is encrypted with the token.
     */
    private String contacts(Request request, boolean set) {
        String msisdn = request.msisdn();
        AccountStore.Account account = accounts.get(msisdn);
        if (account == null || account.token == null) return fail(401, "unknown account").toString();
        String contacts = request.get("contacts");
        String data = request.get("msisdn") + contacts + request.get("clientType") + request.get("revision")
                + (set ? request.get("desktop") : "") + account.token + request.get("timestamp");
        JsonObject reply;
        if (contacts == null || !accounts.checkSignature(msisdn, data, request.get("security"))) {
            reply = fail(401, "bad signature");
        } else {
            Map<String, String> book = new LinkedHashMap<>();
            for (JsonElement element : JsonParser.parseString(contacts).getAsJsonArray()) {
                JsonObject contact = element.getAsJsonObject();
                // SET sends {"msisdn","name"}, GET asks of {"cmsisdn"}
                String number = (contact.has("msisdn") ? contact.get("msisdn") : contact.get("cmsisdn")).getAsString();
                book.put(number, contact.has("name") ? contact.get("name").getAsString() : "");
            }
            if (set) accounts.setContacts(msisdn, book);
            List<String> members = accounts.members(book.keySet(), msisdn);
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> entry : book.entrySet()) {
                JsonObject contact = new JsonObject();
                String number = AccountStore.international(entry.getKey(), msisdn);
                contact.addProperty("msisdn", entry.getKey());
                if (!entry.getValue().isEmpty()) contact.addProperty("name", entry.getValue());
                contact.addProperty("state", members.contains(number) ? 1 : 0);
                list.add(contact);
            }
            reply = new JsonObject();
            reply.addProperty("code", 200);
            reply.addProperty("timestamps", System.currentTimeMillis());
            reply.add("contacts", list);
        }
        return encrypt(reply.toString(), account.token);
    }

    /** The chat server's groups (StandInServers hands them on). */
    ChatGroups groups;

    /**
     * The groups the account is in, signed with msisdn + token + timestamp, under "lst_result";
     * the reply is encrypted with the token.
     */
    private String groupList(Request request) {
        String msisdn = request.msisdn();
        AccountStore.Account account = accounts.get(msisdn);
        if (account == null || account.token == null) return fail(401, "unknown account").toString();
        JsonObject reply;
        if (!accounts.checkSignature(msisdn, request.get("msisdn") + account.token + request.get("timestamp"), request.get("security"))) {
            reply = fail(401, "bad signature");
        } else {
            reply = new JsonObject();
            reply.addProperty("code", "200");
            reply.add("lst_result", groups.listOf(account.msisdn));
        }
        return encrypt(reply.toString(), account.token);
    }

    /** AES/ECB/PKCS5 with the MD5 of the token as key, Base64: what SecurityHelper.decrypt reads. */
    static String encrypt(String text, String token) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(token.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject video(Request request, String method) {
        String user = request.msisdn();
        int offset = request.getInt("offset", 0);
        int limit = request.getInt("limit", 20);
        VideoCatalog.VideoItem video = catalog.video(request.get("videoId"));
        switch (method) {
            case "categories": {
                JsonObject data = new JsonObject();
                data.add("categories", catalog.categories());
                data.add("ads", new JsonArray());
                return ok(data);
            }
            case "category": {
                JsonObject category = catalog.category(request.get("categoryId"));
                return category == null ? fail(404, "no such category") : ok(category);
            }
            case "detail": {
                JsonObject film = video == null ? movies.video(request.get("videoId")) : null;
                if (film != null) return ok(film);
                return video == null ? fail(404, "no such video") : ok(catalog.toJson(video, user));
            }
            case "listByCategory":
            case "suggest": {
                String categoryId = request.get("categoryId");
                boolean all = categoryId == null || categoryId.isEmpty() || "hot".equals(categoryId);
                return ok(videos(catalog.find(user, v -> all || categoryId.equals(v.categoryId),
                        method.equals("suggest") || "hot".equals(categoryId), offset, limit), user));
            }
            case "related":
            case "next": {
                String categoryId = video != null ? video.categoryId : request.get("categoryId");
                String exclude = video != null ? video.id : null;
                String link = request.get("link");
                return ok(videos(catalog.find(user, v -> !v.id.equals(exclude) && (link == null || !link.equals(v.link))
                        && (categoryId == null || categoryId.isEmpty() || categoryId.equals(v.categoryId)), false, offset, limit), user));
            }
            case "filmGroup": {
                // the episodes of a series of the movie service; uploads belong to no film group
                JsonArray episodes = movies.filmGroup(request.get("groupId"));
                return episodes == null ? fail(404, "no such film group") : ok(episodes);
            }
            case "search":
                return ok(videos(catalog.search(user, request.get("q"), offset, limit), user));
            case "revenue": {
                // the uploaders ranked by the views their channel's videos earned
                List<VideoCatalog.ChannelItem> ranked = catalog.channels(c -> catalog.videoCount(c) > 0, false, 0, 0);
                ranked.sort(java.util.Comparator.comparingLong((VideoCatalog.ChannelItem c) -> -catalog.viewCount(c)));
                JsonArray rows = new JsonArray();
                for (int i = offset; i < ranked.size() && (limit <= 0 || i < offset + limit); i++) {
                    JsonObject row = new JsonObject();
                    row.addProperty("name", ranked.get(i).name);
                    row.addProperty("avatar", ranked.get(i).urlImage);
                    row.addProperty("revenue", catalog.viewCount(ranked.get(i)) + " views");
                    rows.add(row);
                }
                return ok(rows);
            }
            case "upload": {
                byte[] file = request.files.get("file");
                String categoryId = request.get("categoryId");
                if (file == null || file.length == 0) return fail(400, "no file");
                if (user.isEmpty() || !accounts.exists(user)) return fail(401, "unknown account");
                if (!catalog.hasCategory(categoryId)) return fail(400, "no such category");
                return ok(catalog.toJson(catalog.upload(user, request.get("title"), request.get("description"),
                        categoryId, file, baseUrl()), user));
            }
            case "logWatch":
            case "viewFilm":
            case "event":
                catalog.log(method + " " + new java.util.TreeMap<>(request.params));
                return ok(method.equals("logWatch") ? new JsonArray() : JsonNull.INSTANCE);
            default:
                break;
        }
        if (!VIDEO_ACTIONS.contains(method)) return fail(404, "not served by the stand-in: " + method);
        if (video == null) return fail(404, "no such video");
        switch (method) {
            case "view":
                catalog.view(video);
                return ok(JsonNull.INSTANCE);
            case "like":
                catalog.like(video, user, "1".equals(request.get("status")));
                return ok(JsonNull.INSTANCE);
            case "hide":
                catalog.hide(video, user);
                return ok(JsonNull.INSTANCE);
            case "report":
                catalog.report(video, user, request.get("reasonId"), request.get("content"));
                return ok(JsonNull.INSTANCE);
            case "updateStatus":
                if (!video.owner.equals(user)) return fail(403, "not the owner");
                synchronized (catalog) {
                    video.isPrivate = !"1".equals(request.get("enable"));
                }
                JsonArray one = new JsonArray();
                one.add(catalog.toJson(video, user));
                return ok(one);
            default:
                return fail(404, "not served by the stand-in: " + method);
        }
    }

    private JsonObject channel(Request request, String method) {
        String user = request.msisdn();
        int offset = request.getInt("offset", 0);
        int limit = request.getInt("limit", 20);
        VideoCatalog.ChannelItem channel = catalog.channel(request.get("channelId"));
        switch (method) {
            case "mine": {
                VideoCatalog.ChannelItem mine = catalog.channelOf(user);
                return mine == null ? fail(404, "no channel") : ok(catalog.toJson(mine, user));
            }
            case "info":
                return channel == null ? fail(404, "no such channel") : ok(catalog.toJson(channel, user));
            case "listByCategory":
                return ok(channels(catalog.channels(c -> true, "1".equals(request.get("hot")), offset, limit), user));
            case "followed":
                return ok(channels(catalog.channels(c -> c.followers.contains(user), false, offset, limit), user));
            case "videos":
                if (channel == null) return fail(404, "no such channel");
                return ok(videos(catalog.find(user, v -> channel.id.equals(v.channelId), false, offset, limit), user));
            case "statistical": {
                if (channel == null) return fail(404, "no such channel");
                JsonObject data = new JsonObject();
                data.addProperty("numFollow", channel.followers.size());
                data.addProperty("numVideo", catalog.videoCount(channel));
                data.addProperty("totalView", catalog.viewCount(channel));
                return ok(data);
            }
            case "follow":
                if (channel == null) return fail(404, "no such channel");
                catalog.follow(channel, user, "1".equals(request.get("status")));
                return ok(catalog.toJson(channel, user));
            case "create":
            case "update": {
                if (user.isEmpty() || !accounts.exists(user)) return fail(401, "unknown account");
                if (method.equals("create") && catalog.channelOf(user) != null) return fail(409, "the user has a channel");
                if (method.equals("update") && catalog.channelOf(user) == null) return fail(404, "no channel");
                VideoCatalog.ChannelItem saved = catalog.saveChannel(user, request.get("name"), request.get("description"),
                        request.get("urlImage"), request.get("urlImageCover"));
                return saved == null ? fail(400, "no name") : ok(catalog.toJson(saved, user));
            }
            default:
                return fail(404, "not served by the stand-in: " + method);
        }
    }

    private JsonArray videos(List<VideoCatalog.VideoItem> items, String user) {
        JsonArray array = new JsonArray();
        for (VideoCatalog.VideoItem item : items) array.add(catalog.toJson(item, user));
        return array;
    }

    private JsonArray channels(List<VideoCatalog.ChannelItem> items, String user) {
        JsonArray array = new JsonArray();
        for (VideoCatalog.ChannelItem item : items) array.add(catalog.toJson(item, user));
        return array;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("title", "");
        reply.add("data", data);
        return reply;
    }

    static JsonObject fail(int code, String desc) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("desc", desc);
        return reply;
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        exchange.getRequestHeaders().forEach((name, values) -> request.headers.put(name.toLowerCase(), values.get(0)));
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type, request);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body: parts with a filename are files, the others text. */
    private static void parseMultipart(byte[] body, String type, Request request) {
        int at = type.indexOf("boundary=");
        if (at < 0) return;
        String boundaryText = type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        byte[] boundary = ("--" + boundaryText).getBytes(StandardCharsets.ISO_8859_1);
        int position = indexOf(body, boundary, 0);
        while (position >= 0) {
            int start = position + boundary.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) return;
            start += 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start);
            if (headersEnd < 0 || next < 0) return;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            String name = headerParam(headers, "name");
            if (name != null) {
                if (headerParam(headers, "filename") != null) {
                    request.files.put(name, content);
                } else {
                    request.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            position = next;
        }
    }

    private static String headerParam(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) at = headers.indexOf(";" + name + "=\"");
        if (at < 0) return null;
        int start = at + name.length() + 3;
        int end = headers.indexOf('"', start);
        return end < 0 ? null : headers.substring(start, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
