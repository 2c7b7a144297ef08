// Stand-in for the app's own guest book (memory book) service, which can't be had. Keys of the URL
// table (GuestBookManager's requests), each signed as the app signs it (security = the HMAC of
// msisdn + the request's values + token + timestamp, keyed with the account's token; 401
// otherwise), answered in the field names of database.model.guestbook.*:
// - the catalogues (BOOK_GET_TEMPLATES "lst_template", BOOK_GET_TEMPLATE_DETAIL "pages" and
//   "song", BOOK_GET_BACKGROUND "lst_bg", BOOK_GET_STICKERS "lst_sticker", BOOK_GET_MUSIC
//   "lst_song"): the small tables below; pictures are PlaceholderArt shapes, songs the music
//   stand-in's files;
// - the books users saved (BOOK_SAVE: "type" 0 a whole new book, 1 one page, added or replacing
//   the page of the same idPage, 2 the book's name, info, song and gift flag; json_string the
//   book): a saved page's picture is its "preview"; a book's picture is its cover's (the page
//   numbered 0). BOOK_GET_LIST_BOOK lists the books of the number in "type", BOOK_GET_BOOK_DETAIL
//   gives one ("lst_result"), BOOK_ASSIGN_PAGE gives a page to a friend, BOOK_GET_PAGES_ASSIGNED
//   lists the pages given to the caller, BOOK_PROCESS_BOOK ("type" 0 the book: status 3 deletes
//   it, 4 clears its pages' stickers, others set its status, 1 = shared; "type" 1 a page: status
//   3 deletes it);
// - the votes (BOOK_VOTE: one vote per user and book, 409 for a second; BOOK_VOTE_GET_DETAIL
//   "vote_total" and "is_vote"; BOOK_VOTE_GET_LIST "lstVote": the shared books, "type" 0 by votes,
//   1 newest first, "mode" the page from 1, PAGE a page);
// - the pictures users upload (BOOK_UPLOAD_IMAGE, multipart "uploadfile" with msisdn and the
//   token): kept and served under FILES; the reply's "link" is the path the app joins to its file
//   domain (errorCode 0).
package com.natcom.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GuestBookService {
    static final String FILES = "/standin/book-file/";
    private static final int PAGE = 10;
    private static final float PAGE_WIDTH = 1476f, PAGE_HEIGHT = 2480f;

    /**
     * Templates: id, name, colour of its pages' backgrounds, number of pages after the cover, song
     * id, and the default text style of its pages (font, colour).
     */
    private static final Object[][] TEMPLATES = {
            {1, "Class of the year", "3949ab", 2, 101L, "serif", "#FFFFFF"},
            {2, "Birthday wishes", "e53935", 3, 106L, "sans-serif", "#212121"}};
    /** Backgrounds: colour. */
    private static final String[] BACKGROUNDS = {"fff59d", "b3e5fc", "c8e6c9", "f8bbd0"};
    /** Sticker collections: colour of the collection, shapes of its stickers. */
    private static final Object[][] STICKERS = {
            {"ff7043", new String[]{"circle", "square"}},
            {"26a69a", new String[]{"circle", "wide"}}};
    /** Songs: the music stand-in's song id, name. */
    private static final Object[][] SONGS = {{101L, "Morning Road"}, {106L, "Highlife Sunday"}, {107L, "Slow River"}};

    private static final class Book {
        final String owner;
        JsonObject data;
        int status;
        final long created;
        final Set<String> voters = new HashSet<>();

        Book(String owner, JsonObject data, long created) {
            this.owner = owner;
            this.data = data;
            this.created = created;
        }
    }

    private final ApiServer api;
    private final AccountStore accounts;
    private final Map<String, Book> books = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextFile = 1;

    GuestBookService(ApiServer api, AccountStore accounts) {
        this.api = api;
        this.accounts = accounts;
        String signed = "?msisdn=%s&timestamp=%s&security=%s";
        api.serve("BOOK_GET_TEMPLATES", ApiServer.KEYED + "BOOK_GET_TEMPLATES" + signed, this::templates);
        api.serve("BOOK_GET_BACKGROUND", ApiServer.KEYED + "BOOK_GET_BACKGROUND" + signed, this::backgrounds);
        api.serve("BOOK_GET_STICKERS", ApiServer.KEYED + "BOOK_GET_STICKERS" + signed, this::stickers);
        api.serve("BOOK_GET_MUSIC", ApiServer.KEYED + "BOOK_GET_MUSIC" + signed, this::songs);
        api.serve("BOOK_GET_PAGES_ASSIGNED", ApiServer.KEYED + "BOOK_GET_PAGES_ASSIGNED" + signed, this::pagesAssigned);
        api.serve("BOOK_GET_TEMPLATE_DETAIL", ApiServer.KEYED + "BOOK_GET_TEMPLATE_DETAIL?msisdn=%s&id=%s&timestamp=%s&security=%s",
                this::templateDetail);
        api.serve("BOOK_GET_LIST_BOOK", ApiServer.KEYED + "BOOK_GET_LIST_BOOK?msisdn=%s&type=%s&timestamp=%s&security=%s",
                this::listBooks);
        api.serve("BOOK_GET_BOOK_DETAIL", ApiServer.KEYED + "BOOK_GET_BOOK_DETAIL?msisdn=%s&id_memory=%s&timestamp=%s&security=%s",
                this::bookDetail);
        api.serve("BOOK_VOTE_GET_DETAIL", ApiServer.KEYED + "BOOK_VOTE_GET_DETAIL?msisdn=%s&id_memory=%s&timestamp=%s&security=%s",
                this::voteDetail);
        api.serve("BOOK_VOTE_GET_LIST", ApiServer.KEYED + "BOOK_VOTE_GET_LIST?msisdn=%s&type=%s&mode=%s&timestamp=%s&security=%s",
                this::voteList);
        api.serve("BOOK_SAVE", this::save);
        api.serve("BOOK_ASSIGN_PAGE", this::assign);
        api.serve("BOOK_PROCESS_BOOK", this::process);
        api.serve("BOOK_VOTE", this::vote);
        api.serve("BOOK_UPLOAD_IMAGE", this::upload);
        api.serveFiles(FILES, this::file);
    }

    // ---------------------------------------------------------------- signatures

    /** The caller when the request is signed over msisdn + the named values + token + timestamp. */
    private AccountStore.Account signed(ApiServer.Request request, String... names) {
        AccountStore.Account account = accounts.get(request.msisdn());
        if (account == null || account.token == null) return null;
        StringBuilder data = new StringBuilder(request.get("msisdn") == null ? "" : request.get("msisdn"));
        for (String name : names) data.append(request.get(name));
        data.append(account.token).append(request.get("timestamp"));
        return accounts.checkSignature(account.msisdn, data.toString(), request.get("security")) ? account : null;
    }

    private static String unsigned() {
        return ApiServer.fail(401, "bad signature").toString();
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        return reply;
    }

    private static String done(String desc) {
        JsonObject reply = ok();
        reply.addProperty("desc", desc);
        return reply.toString();
    }

    // ---------------------------------------------------------------- catalogues

    private static String art(String shape, String rgb) {
        return "art/" + shape + "-" + rgb + ".png";
    }

    private static JsonObject background(String rgb) {
        JsonObject background = new JsonObject();
        background.addProperty("backgroundPath", art("wide", rgb));
        background.addProperty("imagePath", art("square", rgb));
        background.addProperty("path", art("wide", rgb));
        background.addProperty("width", PAGE_WIDTH);
        background.addProperty("height", PAGE_HEIGHT);
        return background;
    }

    private JsonObject song(long id, String name) {
        JsonObject song = new JsonObject();
        song.addProperty("name", name);
        song.addProperty("url", api.baseUrl() + MusicService.MEDIA + id + ".wav");
        song.addProperty("imageUrl", PlaceholderArt.url(api.baseUrl(), "square", "8e24aa"));
        return song;
    }

    private JsonObject songOf(long id) {
        for (Object[] song : SONGS) {
            if ((long) song[0] == id) return song(id, (String) song[1]);
        }
        return null;
    }

    private static Object[] template(int id) {
        for (Object[] template : TEMPLATES) {
            if ((int) template[0] == id) return template;
        }
        return null;
    }

    private String templates(ApiServer.Request request) {
        if (signed(request) == null) return unsigned();
        JsonArray list = new JsonArray();
        for (Object[] template : TEMPLATES) {
            JsonObject item = new JsonObject();
            item.addProperty("id", (int) template[0]);
            item.addProperty("name", (String) template[1]);
            item.addProperty("imagePath", art("square", (String) template[2]));
            list.add(item);
        }
        JsonObject reply = ok();
        reply.add("lst_template", list);
        return reply.toString();
    }

    private String templateDetail(ApiServer.Request request) {
        if (signed(request, "id") == null) return unsigned();
        Object[] template = template(request.getInt("id", -1));
        if (template == null) return ApiServer.fail(404, "no such template").toString();
        JsonArray pages = new JsonArray();
        for (int number = 0; number <= (int) template[3]; number++) {
            JsonObject page = new JsonObject();
            page.addProperty("templateId", String.valueOf(template[0]));
            page.addProperty("pageNumber", number);
            page.addProperty("name", number == 0 ? (String) template[1] : "Page " + number);
            page.addProperty("imagePath", art(number == 0 ? "square" : "wide", (String) template[2]));
            page.add("background", background((String) template[2]));
            JsonObject style = new JsonObject();
            style.addProperty("font", (String) template[5]);
            style.addProperty("color", (String) template[6]);
            page.add("defaultStyle", style);
            page.add("stickers", new JsonArray());
            pages.add(page);
        }
        JsonObject reply = ok();
        reply.add("pages", pages);
        reply.add("song", songOf((long) template[4]));
        return reply.toString();
    }

    private String backgrounds(ApiServer.Request request) {
        if (signed(request) == null) return unsigned();
        JsonArray list = new JsonArray();
        for (String rgb : BACKGROUNDS) list.add(background(rgb));
        JsonObject reply = ok();
        reply.add("lst_bg", list);
        return reply.toString();
    }

    private String stickers(ApiServer.Request request) {
        if (signed(request) == null) return unsigned();
        JsonArray list = new JsonArray();
        for (Object[] collection : STICKERS) {
            JsonObject item = new JsonObject();
            item.addProperty("path", art("circle", (String) collection[0]));
            JsonArray stickers = new JsonArray();
            for (String shape : (String[]) collection[1]) {
                JsonObject sticker = new JsonObject();
                sticker.addProperty("path", art(shape, (String) collection[0]));
                sticker.addProperty("width", shape.equals("wide") ? 320 : 160);
                sticker.addProperty("height", shape.equals("wide") ? 180 : 160);
                stickers.add(sticker);
            }
            item.add("stickers", stickers);
            list.add(item);
        }
        JsonObject reply = ok();
        reply.add("lst_sticker", list);
        return reply.toString();
    }

    private String songs(ApiServer.Request request) {
        if (signed(request) == null) return unsigned();
        JsonArray list = new JsonArray();
        for (Object[] song : SONGS) list.add(song((long) song[0], (String) song[1]));
        JsonObject reply = ok();
        reply.add("lst_song", list);
        return reply.toString();
    }

    // ---------------------------------------------------------------- books

    private static JsonArray pagesOf(JsonObject book) {
        if (!book.has("pages") || !book.get("pages").isJsonArray()) book.add("pages", new JsonArray());
        return book.getAsJsonArray("pages");
    }

    private static int intOf(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    /** The book as the app reads it: its status, and the picture of its cover. */
    private synchronized JsonObject toJson(Book book) {
        JsonObject data = book.data.deepCopy();
        data.addProperty("status", book.status);
        JsonArray pages = pagesOf(data);
        for (JsonElement element : pages) {
            JsonObject page = element.getAsJsonObject();
            if (intOf(page, "pageNumber") == 0 && page.has("imagePath")) {
                data.add("imagePath", page.get("imagePath"));
                data.add("preview", page.get("imagePath"));
            }
        }
        return data;
    }

    /** A saved page's picture is its preview. */
    private static void keepPreview(JsonObject page) {
        if (page.has("preview") && !page.get("preview").isJsonNull()) page.add("imagePath", page.get("preview"));
    }

    private synchronized String save(ApiServer.Request request) {
        AccountStore.Account account = signed(request, "id_memory", "type", "json_string");
        if (account == null) return unsigned();
        String id = request.get("id_memory");
        int type = request.getInt("type", -1);
        JsonObject sent;
        try {
            sent = JsonParser.parseString(request.get("json_string")).getAsJsonObject();
        } catch (RuntimeException e) {
            return ApiServer.fail(400, "not a book").toString();
        }
        Book book = books.get(id);
        if (type == 0) {
            if (id == null || id.isEmpty() || book != null) return ApiServer.fail(409, "the book exists").toString();
            for (JsonElement page : pagesOf(sent)) keepPreview(page.getAsJsonObject());
            books.put(id, new Book(account.msisdn, sent, System.currentTimeMillis()));
            return done("The guest book was created");
        }
        if (book == null) return ApiServer.fail(404, "no such book").toString();
        boolean mine = book.owner.equals(account.msisdn);
        if (type == 1) {
            JsonArray pages = pagesOf(book.data);
            for (JsonElement element : pagesOf(sent)) {
                JsonObject page = element.getAsJsonObject();
                int idPage = intOf(page, "idPage");
                int at = -1;
                for (int i = 0; i < pages.size(); i++) {
                    if (intOf(pages.get(i).getAsJsonObject(), "idPage") == idPage) at = i;
                }
                JsonObject old = at < 0 ? null : pages.get(at).getAsJsonObject();
                String assigned = old != null && old.has("assigned") && !old.get("assigned").isJsonNull()
                        ? AccountStore.normalize(old.get("assigned").getAsString()) : "";
                if (!mine && !assigned.equals(account.msisdn)) return ApiServer.fail(403, "not your page").toString();
                if (old != null && old.has("assigned") && !page.has("assigned")) page.add("assigned", old.get("assigned"));
                keepPreview(page);
                if (at < 0) pages.add(page);
                else pages.set(at, page);
            }
            return done("The page was saved");
        }
        if (type == 2) {
            if (!mine) return ApiServer.fail(403, "not your book").toString();
            for (String name : new String[]{"name", "info", "song", "isGift", "type"}) {
                if (sent.has(name)) book.data.add(name, sent.get(name));
            }
            return done("The guest book was updated");
        }
        return ApiServer.fail(400, "unknown save type").toString();
    }

    private synchronized String listBooks(ApiServer.Request request) {
        if (signed(request, "type") == null) return unsigned();
        String owner = AccountStore.normalize(request.get("type"));
        JsonArray list = new JsonArray();
        for (Book book : books.values()) {
            if (book.owner.equals(owner)) list.add(toJson(book));
        }
        JsonObject reply = ok();
        reply.add("lst_result", list);
        return reply.toString();
    }

    private synchronized String bookDetail(ApiServer.Request request) {
        if (signed(request, "id_memory") == null) return unsigned();
        Book book = books.get(request.get("id_memory"));
        if (book == null) return ApiServer.fail(404, "no such book").toString();
        JsonObject reply = ok();
        reply.add("lst_result", toJson(book));
        return reply.toString();
    }

    private synchronized String assign(ApiServer.Request request) {
        AccountStore.Account account = signed(request, "id_memory", "id_page", "assigned");
        if (account == null) return unsigned();
        Book book = books.get(request.get("id_memory"));
        if (book == null) return ApiServer.fail(404, "no such book").toString();
        if (!book.owner.equals(account.msisdn)) return ApiServer.fail(403, "not your book").toString();
        int idPage = request.getInt("id_page", -1);
        for (JsonElement element : pagesOf(book.data)) {
            JsonObject page = element.getAsJsonObject();
            if (intOf(page, "idPage") == idPage) {
                page.addProperty("assigned", request.get("assigned"));
                return done("The page was given");
            }
        }
        return ApiServer.fail(404, "no such page").toString();
    }

    private synchronized String pagesAssigned(ApiServer.Request request) {
        AccountStore.Account account = signed(request);
        if (account == null) return unsigned();
        JsonArray list = new JsonArray();
        for (Book book : books.values()) {
            for (JsonElement element : pagesOf(book.data)) {
                JsonObject page = element.getAsJsonObject();
                if (page.has("assigned") && !page.get("assigned").isJsonNull()
                        && AccountStore.normalize(page.get("assigned").getAsString()).equals(account.msisdn)) {
                    list.add(page);
                }
            }
        }
        JsonObject reply = ok();
        reply.add("lst_result", list);
        return reply.toString();
    }

    private synchronized String process(ApiServer.Request request) {
        AccountStore.Account account = signed(request, "id_memory", "id_page", "status", "type");
        if (account == null) return unsigned();
        String id = request.get("id_memory");
        Book book = books.get(id);
        if (book == null) return ApiServer.fail(404, "no such book").toString();
        if (!book.owner.equals(account.msisdn)) return ApiServer.fail(403, "not your book").toString();
        int status = request.getInt("status", -1);
        if (request.getInt("type", -1) == 1) {
            if (status != 3) return ApiServer.fail(400, "unknown page status").toString();
            JsonArray pages = pagesOf(book.data);
            int idPage = request.getInt("id_page", -1);
            for (int i = 0; i < pages.size(); i++) {
                if (intOf(pages.get(i).getAsJsonObject(), "idPage") == idPage) {
                    pages.remove(i);
                    return done("The page was deleted");
                }
            }
            return ApiServer.fail(404, "no such page").toString();
        }
        if (status == 3) {
            books.remove(id);
            return done("The guest book was deleted");
        }
        if (status == 4) {
            for (JsonElement page : pagesOf(book.data)) page.getAsJsonObject().add("stickers", new JsonArray());
            return done("The guest book was cleared");
        }
        book.status = status;
        return done(status == 1 ? "The guest book is shared" : "The guest book is private");
    }

    // ---------------------------------------------------------------- votes

    private synchronized String vote(ApiServer.Request request) {
        AccountStore.Account account = signed(request, "id_memory");
        if (account == null) return unsigned();
        Book book = books.get(request.get("id_memory"));
        if (book == null) return ApiServer.fail(404, "no such book").toString();
        if (!book.voters.add(account.msisdn)) return ApiServer.fail(409, "already voted").toString();
        return done("Voted");
    }

    private synchronized String voteDetail(ApiServer.Request request) {
        AccountStore.Account account = signed(request, "id_memory");
        if (account == null) return unsigned();
        Book book = books.get(request.get("id_memory"));
        if (book == null) return ApiServer.fail(404, "no such book").toString();
        JsonObject data = new JsonObject();
        data.addProperty("vote_total", book.voters.size());
        data.addProperty("is_vote", book.voters.contains(account.msisdn) ? 1 : 0);
        JsonObject reply = ok();
        reply.add("data", data);
        return reply.toString();
    }

    private synchronized String voteList(ApiServer.Request request) {
        if (signed(request, "type", "mode") == null) return unsigned();
        List<Map.Entry<String, Book>> shared = new ArrayList<>();
        for (Map.Entry<String, Book> entry : books.entrySet()) {
            if (entry.getValue().status == 1) shared.add(entry);
        }
        if (request.getInt("type", 0) == 0) {
            shared.sort((a, b) -> b.getValue().voters.size() - a.getValue().voters.size());
        } else {
            shared.sort((a, b) -> Long.compare(b.getValue().created, a.getValue().created));
        }
        int from = (Math.max(1, request.getInt("mode", 1)) - 1) * PAGE;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(shared.size(), from + PAGE); i++) {
            Book book = shared.get(i).getValue();
            JsonObject book0 = toJson(book);
            JsonObject item = new JsonObject();
            item.addProperty("id", shared.get(i).getKey());
            item.add("authorName", book0.get("name"));
            item.add("imagePath", book0.get("imagePath"));
            item.addProperty("totalVote", String.valueOf(book.voters.size()));
            list.add(item);
        }
        JsonObject reply = ok();
        reply.add("lstVote", list);
        return reply.toString();
    }

    // ---------------------------------------------------------------- pictures

    private synchronized String upload(ApiServer.Request request) {
        AccountStore.Account account = accounts.get(request.msisdn());
        byte[] data = request.files.get("uploadfile");
        JsonObject reply = new JsonObject();
        if (account == null || account.token == null || !account.token.equals(request.get("token"))) {
            reply.addProperty("errorCode", 401);
        } else if (data == null || data.length == 0) {
            reply.addProperty("errorCode", 400);
        } else {
            String name = (nextFile++) + ".jpg";
            files.put(name, data);
            reply.addProperty("errorCode", 0);
            reply.addProperty("link", FILES.substring(1) + name);
        }
        return reply.toString();
    }

    private synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** The saved book with the id as the app reads it, or null; for a host or a test to look at. */
    public synchronized JsonObject book(String idMemory) {
        Book book = books.get(idMemory);
        return book == null ? null : toJson(book);
    }

    /** The ids of the books the number saved. */
    public synchronized List<String> booksOf(String number) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Book> entry : books.entrySet()) {
            if (entry.getValue().owner.equals(AccountStore.normalize(number))) ids.add(entry.getKey());
        }
        return ids;
    }
}
