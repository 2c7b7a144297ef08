/*
 * Holds the guest-book feature's client state and talks to its server. It fetches catalogues
 * (songs, stickers, backgrounds, templates), book lists and details, assigned pages and votes, and
 * it posts saves, page assignments, processing actions, votes and image uploads. Each queued
 * request checks connectivity, signs msisdn, the request's own fields, the account token and a
 * timestamp with SecurityHelper, and goes through VolleyRequestManager. Results come back through
 * one of the nested callback interfaces; the integer ones get -2 for no network, -1 for transport
 * or parse failures, and otherwise the server's code. Successful fetches of catalogues, the user's
 * books, assigned pages and mode-1 vote lists are cached in fields the getters expose. The editor
 * keeps a current book and page: setCurrentBook numbers page positions, and setCurrentPageEditor
 * writes an edited page back into the current book, the cached book list and the assigned pages.
 */
package com.jalrolix.mocha.helper.action;

import android.content.Intent;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import app.call.AccountManager2;
import c.g.b.menu.Logger;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.GuestBookActivity;
import com.jalrolix.mocha.activity.GuestBookEditorActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.guestbook.CoverItem;
import com.jalrolix.mocha.database.model.guestbook.EmoItem;
import com.jalrolix.mocha.database.model.guestbook.GuestBook;
import com.jalrolix.mocha.database.model.guestbook.GuestBookBackground;
import com.jalrolix.mocha.database.model.guestbook.GuestBookPage;
import com.jalrolix.mocha.database.model.guestbook.GuestBookSong;
import com.jalrolix.mocha.database.model.guestbook.GuestBookTemplateDetail;
import com.jalrolix.mocha.database.model.guestbook.VoteItem;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.helper.AppConstants.BookUrlKeys;
import com.jalrolix.mocha.restful.StringRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * One instance per process, obtained through getInstance. All caches and editing state live on
 * that instance, so every screen that uses it sees the same current book and page.
 */
public class GuestBookManager {
    private static final String LOG_TAG = "GuestBookManager";
    /**
     * Created lazily by the synchronized getInstance; once it is set, later calls ignore their
     * argument.
     */
    private static GuestBookManager instance;
    private ApplicationController application;

    /**
     * Null until requestTemplates succeeds, and getTemplates returns it as is, so callers must
     * handle null.
     */
    private ArrayList<CoverItem> templates;
    /**
     * The three catalogue lists start empty and are replaced wholesale, never merged, by the
     * matching request on success. A failed request leaves the previous list in place.
     */
    private ArrayList<EmoItem> stickers = new ArrayList<>();
    private ArrayList<GuestBookBackground> backgrounds = new ArrayList<>();
    private ArrayList<GuestBookSong> songs = new ArrayList<>();

    /**
     * Vote lists are cached only from mode 1 requests: type 0 goes to votesMain and any other type
     * goes to votesSecondary. Both are null until such a request succeeds.
     */
    private ArrayList<VoteItem> votesMain, votesSecondary;

    /**
     * Set only by requestBooks when updateUser is true; this is the list that updateBookInList
     * edits in place.
     */
    private ArrayList<GuestBook> books = null;
    /**
     * Null before requestPagesAssigned succeeds, then a list that may be empty;
     * setCurrentPageEditor replaces matching entries in it.
     */
    private ArrayList<GuestBookPage> pagesAssigned = null;

    /**
     * Book open in the editor; setCurrentBook assigns positions to its pages, and saveBookInfo
     * mirrors saved metadata into it.
     */
    private GuestBook currentBook;
    /**
     * Page being edited; set by openGuestBookEditor before the editor activity starts and by
     * setCurrentPageEditor after an edit.
     */
    private GuestBookPage currentPage;

    private Resources resources;
    /**
     * Pixel sizes fixed once in the constructor from the screen at creation time; nothing here
     * recomputes them later.
     */
    private int halfWidth, halfHeight, contentHeight, pageWidth;
    /**
     * itemDefaultSize is also the base that scaleByRatio scales from.
     */
    private int itemDefaultSize, guestMinSize;

    /**
     * Plain flags that callers read and write through the setters. Besides setModified,
     * setCurrentPageEditor is the only method here that changes modified.
     */
    private boolean editing = false;
    private boolean modified = false;

    /**
     * Private, so the only way to get an instance is getInstance. Dimension resources and screen
     * sizes are read here once.
     */
    private GuestBookManager(ApplicationController application) {
        this.application = application;
        resources = application.getResources();
        itemDefaultSize = resources.getDimensionPixelOffset(R.dimen.guest_book_item_default);
        // Height available to a page: the screen's long side minus the status bar and the action
        // bar. With a long side of 1920, a status bar of 72 and an action bar of 168 pixels, it is
        // 1920 - 72 - 168 = 1680, whatever the current orientation.
        contentHeight = application.getScreenLongSide()
                - application.getStatusBarHeight()
                - resources.getDimensionPixelOffset(R.dimen.action_bar_height);

        // page width is a fixed ratio of the content height
        pageWidth = (int) (contentHeight * 0.5952f);
        // Continuing the example, 1680 * 0.5952 = 999.936, which the cast cuts to 999. Integer
        // halves also truncate: halfWidth becomes 499 and halfHeight becomes 840.
        halfWidth = pageWidth / 2;
        halfHeight = contentHeight / 2;

        // Read separately from itemDefaultSize; the log line after it records the computed width
        // and height.
        guestMinSize = resources.getDimensionPixelOffset(R.dimen.guest_min_size);
        Logger.info(LOG_TAG, "pageWidth: " + pageWidth + "***" + contentHeight);
    }

    /**
     * Never returns null: if the field is null, it is replaced by a fresh empty list first. The
     * live field is returned, so changes a caller makes to the list are seen by every other user
     * until the next successful request replaces it.
     */
    public ArrayList<GuestBookBackground> getBackgrounds() {
        if (backgrounds == null) {
            backgrounds = new ArrayList<>();
        }
        return backgrounds;
    }

    /**
     * Same contract as getBackgrounds, for the list that requestMusics fills.
     */
    public ArrayList<GuestBookSong> getSongs() {
        if (songs == null) {
            songs = new ArrayList<>();
        }
        return songs;
    }

    /**
     * Same contract again, for the list that requestStickers fills.
     */
    public ArrayList<EmoItem> getStickers() {
        if (stickers == null) {
            stickers = new ArrayList<>();
        }
        return stickers;
    }


    public int getPageWidth() {
        return pageWidth;
    }

    public int getHalfWidth() {
        return halfWidth;
    }

    public int getHalfHeight() {
        return halfHeight;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    /**
     * Default on-screen size of an item; scaleByRatio multiplies it by a ratio of two sizes.
     */
    public int getItemDefaultSize() {
        return itemDefaultSize;
    }

    public int getGuestMinSize() {
        return guestMinSize;
    }

    /**
     * Used by the fetches that fill a cache. onSuccess carries no data, so callers read the
     * matching getter afterwards. Error codes are -2 without network, -1 on a Volley error or an
     * unparsable body, and otherwise the code from the body.
     */
    public interface LoadCallback {
        void onSuccess();

        void onError(int code);
    }

    /**
     * Receives the parsed template detail directly; nothing is cached for it.
     */
    public interface TemplateDetailCallback {
        void onSuccess(GuestBookTemplateDetail data);

        void onError(int code);
    }

    /**
     * onSuccess gets the parsed list whether or not requestBooks also cached it.
     */
    public interface BooksCallback {
        void onSuccess(ArrayList<GuestBook> data);

        void onError(int code);
    }

    /**
     * Used by requestBookDetail, which calls onSuccess only for a book that has at least one page.
     */
    public interface BookDetailCallback {
        void onSuccess(GuestBook data);

        void onError(int code);
    }

    /**
     * Shared by assignPage and voteBook, which report only success or a code and change no local
     * state.
     */
    public interface ActionCallback {
        void onSuccess();

        void onError(int code);
    }

    /**
     * Unlike the other callbacks, it reports text: the server's desc when present, otherwise the
     * request_send_error string.
     */
    public interface SaveCallback {
        void onSuccess(String message);

        void onError(String message);
    }

    /**
     * Both values default to 0 when the response lacks them.
     */
    public interface VoteDetailCallback {
        void onSuccess(int vote_total, int is_vote);

        void onError(int code);
    }

    /**
     * Receives the list from requestVotes in every mode, whether or not it was cached.
     */
    public interface VotesCallback {
        void onSuccess(ArrayList<VoteItem> data);

        void onError(int code);
    }

    /**
     * Synchronized so that two threads racing on the first call cannot build two instances.
     */
    public static synchronized GuestBookManager getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new GuestBookManager(application);
        }
        return instance;
    }

    /**
     * Fetches the song list. On code 200 it replaces songs with the parsed lst_song array before
     * calling onSuccess, so the getter is already updated inside the callback.
     */
    public void requestMusics(final LoadCallback callback) {
        AccountManager2 accountBusiness = application.getAccountManager();
        if (!NetworkUtils.isConnected(application)) {
            callback.onError(-2);
            return;
        }
        long currentTime = TimeHelper.getCurrentTime();
        // The signed text is msisdn, token and timestamp concatenated in that order, keyed by the
        // token, and the result is encoded before it goes into the URL. For msisdn A, token T and
        // time 5, the signed text is AT5.
        String security = SecurityHelper.sign(application, accountBusiness.getMsisdn() + accountBusiness.getToken() + currentTime, accountBusiness.getToken());
        security = SecurityHelper.encode(security);
        // The configured URL is a format string whose placeholders take, in order, the encoded
        // msisdn, the timestamp and the signature; the argument order here must match it.
        String path = String.format(DomainConfig.getInstance(application).getFileUrl(BookUrlKeys.BOOK_GET_MUSIC),
                SecurityHelper.encode(accountBusiness.getMsisdn()),
                String.valueOf(currentTime),
                security);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug(LOG_TAG, "requestMusics response: " + response);
                        try {
                            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                            // A body without a code field counts as -1, the same value used for
                            // exceptions. A numeric code other than 200 goes to onError unchanged,
                            // so a body code of 404 arrives as 404.
                            int code = jsonObject.has("code") ? jsonObject.get("code").getAsInt() : -1;
                            if (code == 200) {
                                // Assigned before onSuccess so the callback can read getSongs
                                // right away. The new list replaces the old one rather than adding
                                // to it.
                                songs = parseSongs(jsonObject);
                                callback.onSuccess();
                            } else {
                                callback.onError(code);
                            }
                        } catch (Exception e) {
                            Logger.error(LOG_TAG, "Exception:", e);
                            callback.onError(-1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.error(LOG_TAG, "onErrorResponse" + volleyError.toString());
                callback.onError(-1);
            }
        });
        // Queued under the tag getMusics, which cancelRequest can use to drop it while it is
        // pending.
        VolleyRequestManager.getInstance(application).addToRequestQueue(stringRequest, "getMusics", false);
    }

    /**
     * Same flow as requestMusics: on code 200, stickers is replaced from the lst_sticker array
     * before onSuccess.
     */
    public void requestStickers(final LoadCallback callback) {
        AccountManager2 accountBusiness = application.getAccountManager();
        if (!NetworkUtils.isConnected(application)) {
            callback.onError(-2);
            return;
        }
        String encodedMsisdn = SecurityHelper.encode(accountBusiness.getMsisdn());
        long currentTime = TimeHelper.getCurrentTime();
        String security = SecurityHelper.sign(application, accountBusiness.getMsisdn() + accountBusiness.getToken() + currentTime, accountBusiness.getToken());
        security = SecurityHelper.encode(security);
        String path = String.format(DomainConfig.getInstance(application).getFileUrl(BookUrlKeys.BOOK_GET_STICKERS),
                encodedMsisdn,
                String.valueOf(currentTime),
                security);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug(LOG_TAG, "requestEmoCollection response: " + response);
                        try {
                            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                            int code = jsonObject.has("code") ? jsonObject.get("code").getAsInt() : -1;
                            if (code == 200) {
                                stickers = parseStickers(jsonObject);
                                callback.onSuccess();
                            } else {
                                callback.onError(code);
                            }
                        } catch (Exception e) {
                            Logger.error(LOG_TAG, "Exception:", e);
                            callback.onError(-1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.error(LOG_TAG, "onErrorResponse" + volleyError.toString());
                callback.onError(-1);
            }
        });
        VolleyRequestManager.getInstance(application).addToRequestQueue(stringRequest, "getStickers", false);
    }

    /**
     * Same flow again: on code 200, backgrounds is replaced from the lst_bg array before
     * onSuccess.
     */
    public void requestBackgrounds(final LoadCallback callback) {
        AccountManager2 accountBusiness = application.getAccountManager();
        if (!NetworkUtils.isConnected(application)) {
            callback.onError(-2);
            return;
        }
        String encodedMsisdn = SecurityHelper.encode(accountBusiness.getMsisdn());
        long currentTime = TimeHelper.getCurrentTime();
        String security = SecurityHelper.sign(application, accountBusiness.getMsisdn() + accountBusiness.getToken() + currentTime, accountBusiness.getToken());
        security = SecurityHelper.encode(security);
        String path = String.format(DomainConfig.getInstance(application).getFileUrl(BookUrlKeys.BOOK_GET_BACKGROUND),
                encodedMsisdn,
                String.valueOf(currentTime),
                security);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug(LOG_TAG, "requestBackgrounds response: " + response);
                        try {
                            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                            int code = jsonObject.has("code") ? jsonObject.get("code").getAsInt() : -1;
                            if (code == 200) {
                                backgrounds = parseBackgrounds(jsonObject);
                                callback.onSuccess();
                            } else {
                                callback.onError(code);
                            }
                        } catch (Exception e) {
                            Logger.error(LOG_TAG, "Exception:", e);
                            callback.onError(-1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.error(LOG_TAG, "onErrorResponse" + volleyError.toString());
                callback.onError(-1);
            }
        });
        VolleyRequestManager.getInstance(application).addToRequestQueue(stringRequest, "getBackgrounds", false);
    }

    /**
     * On code 200 it replaces templates with the parsed lst_template array. The first success
     * moves the field from null to a list, which may be empty.
     */
    public void requestTemplates(final LoadCallback callback) {
        AccountManager2 accountBusiness = application.getAccountManager();
        if (!NetworkUtils.isConnected(application)) {
            callback.onError(-2);
            return;
        }
        String encodedMsisdn = SecurityHelper.encode(accountBusiness.getMsisdn());
        long currentTime = TimeHelper.getCurrentTime();
        String security = SecurityHelper.sign(application, accountBusiness.getMsisdn() + accountBusiness.getToken() + currentTime, accountBusiness.getToken());
        security = SecurityHelper.encode(security);
        String path = String.format(DomainConfig.getInstance(application).getFileUrl(BookUrlKeys.BOOK_GET_TEMPLATES),
                encodedMsisdn,
                String.valueOf(currentTime),
                security);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug(LOG_TAG, "requestTemplates response: " + response);
                        try {
                            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                            int code = jsonObject.has("code") ? jsonObject.get("code").getAsInt() : -1;
                            if (code == 200) {
                                templates = parseTemplates(jsonObject);
                                callback.onSuccess();
                            } else {
                                callback.onError(code);
                            }
                        } catch (Exception e) {
                            Logger.error(LOG_TAG, "Exception:", e);
                            callback.onError(-1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.error(LOG_TAG, "onErrorResponse" + volleyError.toString());
                callback.onError(-1);
            }
        });
        VolleyRequestManager.getInstance(application).addToRequestQueue(stringRequest, "getTemplates", false);
    }

    /**
     * Nothing is cached. On code 200 the whole response object, not a sub-field, is mapped by Gson
     * onto GuestBookTemplateDetail and handed to the callback; buildBookFromTemplate can turn its
     * pages into a new book.
     */
    public void requestTemplateDetail(int idTemplate, final TemplateDetailCallback callback) {
        AccountManager2 accountBusiness = application.getAccountManager();
        if (!NetworkUtils.isConnected(application)) {
            callback.onError(-2);
            return;
        }
        String encodedMsisdn = SecurityHelper.encode(accountBusiness.getMsisdn());
        long currentTime = TimeHelper.getCurrentTime();
        // The template id sits between msisdn and token in the signed text and is also passed as a
        // plain URL argument.
        String security = SecurityHelper.sign(application, accountBusiness.getMsisdn() + idTemplate + accountBusiness.getToken() + currentTime, accountBusiness.getToken());
        security = SecurityHelper.encode(security);
        String path = String.format(DomainConfig.getInstance(application).getFileUrl(BookUrlKeys.BOOK_GET_TEMPLATE_DETAIL),
                encodedMsisdn,
                String.valueOf(idTemplate),
                String.valueOf(currentTime),
                security);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug(LOG_TAG, "requestTemplateDetail response: " + response);
                        try {
                            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                            int code = jsonObject.has("code") ? jsonObject.get("code").getAsInt() : -1;
                            if (code == 200) {
                                Gson gson = new Gson();
                                GuestBookTemplateDetail templateDetail = gson.fromJson(jsonObject, GuestBookTemplateDetail.class);
                                callback.onSuccess(templateDetail);
                            } else {
                                callback.onError(code);
                            }
                        } catch (Exception e) {
                            Logger.error(LOG_TAG, "Exception:", e);
                            callback.onError(-1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.error(LOG_TAG, "onErrorResponse" + volleyError.toString());
                callback.onError(-1);
            }
        });

        // Shares the tag getTemplates with requestTemplates, so cancelling that tag drops pending
        // requests of both kinds.
        VolleyRequestManager.getInstance(application).addToRequestQueue(stringRequest, "getTemplates", false);
    }


    /**
     * Lists books of the given type; the type is both signed and encoded into the URL. On code 200
     * the lst_result array is parsed. With updateUser true, the result also replaces the cached
     * books; with false it is only passed to the callback, and getBooks is left unchanged.
     */
    public void requestBooks(String type, final boolean updateUser, final BooksCallback callback) {
        AccountManager2 accountBusiness = application.getAccountManager();
        if (!NetworkUtils.isConnected(application)) {
            callback.onError(-2);
            return;
        }
        long currentTime = TimeHelper.getCurrentTime();
        String security = SecurityHelper.sign(application, accountBusiness.getMsisdn() + type + accountBusiness.getToken() + currentTime, accountBusiness.getToken());
        security = SecurityHelper.encode(security);
        String path = String.format(DomainConfig.getInstance(application).getFileUrl(BookUrlKeys.BOOK_GET_LIST_BOOK),
                SecurityHelper.encode(accountBusiness.getMsisdn()),
                SecurityHelper.encode(type),
                String.valueOf(currentTime),
                security);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug(LOG_TAG, "requestGetListBooks response: " + response);
                        try {
                            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                            int code = jsonObject.has("code") ? jsonObject.get("code").getAsInt() : -1;
                            if (code == 200) {
                                ArrayList<GuestBook> templateDetail = parseBooks(jsonObject);
                                if (updateUser) {
                                    books = templateDetail;
                                }
                                callback.onSuccess(templateDetail);
                            } else {
                                callback.onError(code);
                            }
                        } catch (Exception e) {
                            Logger.error(LOG_TAG, "Exception:", e);
                            callback.onError(-1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.error(LOG_TAG, "onErrorResponse" + volleyError.toString());
                callback.onError(-1);
            }
        });

        VolleyRequestManager.getInstance(application).addToRequestQueue(stringRequest, "getBooks", false);
    }

    /**
     * Success needs three things: code 200, an lst_result object, and at least one page after Gson
     * mapping. A 200 response whose book has no pages still goes to onError, with code 200, so
     * onError can receive 200.
     */
    public void requestBookDetail(String idMemory, final BookDetailCallback callback) {
        AccountManager2 accountBusiness = application.getAccountManager();
        if (!NetworkUtils.isConnected(application)) {
            callback.onError(-2);
            return;
        }
        String encodedMsisdn = SecurityHelper.encode(accountBusiness.getMsisdn());
        long currentTime = TimeHelper.getCurrentTime();
        String security = SecurityHelper.sign(application, accountBusiness.getMsisdn() + idMemory + accountBusiness.getToken() + currentTime, accountBusiness.getToken());
        security = SecurityHelper.encode(security);
        String path = String.format(DomainConfig.getInstance(application).getFileUrl(BookUrlKeys.BOOK_GET_BOOK_DETAIL),
                encodedMsisdn,
                SecurityHelper.encode(idMemory),
                String.valueOf(currentTime),
                security);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug(LOG_TAG, "requestGetBookDetail response: " + response);
                        try {
                            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                            int code = jsonObject.has("code") ? jsonObject.get("code").getAsInt() : -1;
                            if (code == 200 && jsonObject.has("lst_result")) {
                                // lst_result is read as an object here, while parseBooks reads the
                                // same key as an array. A response with an array under that key
                                // throws, and the catch turns it into onError(-1).
                                JsonObject result = jsonObject.getAsJsonObject("lst_result");
                                Gson gson = new Gson();
                                GuestBook templateDetail = gson.fromJson(result, GuestBook.class);
                                if (templateDetail.getPages() != null && !templateDetail.getPages().isEmpty()) {
                                    callback.onSuccess(templateDetail);
                                } else {
                                    callback.onError(code);
                                }
                            } else {
                                callback.onError(code);
                            }
                        } catch (Exception e) {
                            Logger.error(LOG_TAG, "Exception:", e);
                            callback.onError(-1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.error(LOG_TAG, "onErrorResponse" + volleyError.toString());
                callback.onError(-1);
            }
        });

        VolleyRequestManager.getInstance(application).addToRequestQueue(stringRequest, "getBookDetail", false);
    }

    /**
     * On code 200, pagesAssigned always becomes a list: parsed from lst_result when the key is
     * present, empty when it is missing. Callers then read it through getPagesAssigned.
     */
    public void requestPagesAssigned(final LoadCallback callback) {
        AccountManager2 accountBusiness = application.getAccountManager();
        if (!NetworkUtils.isConnected(application)) {
            callback.onError(-2);
            return;
        }
        String encodedMsisdn = SecurityHelper.encode(accountBusiness.getMsisdn());
        long currentTime = TimeHelper.getCurrentTime();
        String security = SecurityHelper.sign(application, accountBusiness.getMsisdn() + accountBusiness.getToken() + currentTime, accountBusiness.getToken());
        security = SecurityHelper.encode(security);
        String path = String.format(DomainConfig.getInstance(application).getFileUrl(BookUrlKeys.BOOK_GET_PAGES_ASSIGNED),
                encodedMsisdn,
                String.valueOf(currentTime),
                security);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug(LOG_TAG, "requestGetMyPagesAssigned response: " + response);
                        try {
                            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                            int code = jsonObject.has("code") ? jsonObject.get("code").getAsInt() : -1;
                            if (code == 200) {
                                if (jsonObject.has("lst_result")) {
                                    // getAsJsonArray throws if lst_result is not an array. The
                                    // catch turns that into onError(-1) and leaves pagesAssigned
                                    // as it was.
                                    JsonArray data = jsonObject.getAsJsonArray("lst_result");
                                    pagesAssigned = parsePagesAssigned(data);
                                } else {
                                    pagesAssigned = new ArrayList<>();
                                }
                                callback.onSuccess();
                            } else {
                                callback.onError(code);
                            }
                        } catch (Exception e) {
                            Logger.error(LOG_TAG, "Exception:", e);
                            callback.onError(-1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.error(LOG_TAG, "onErrorResponse" + volleyError.toString());
                callback.onError(-1);
            }
        });
        VolleyRequestManager.getInstance(application).addToRequestQueue(stringRequest, "getPagesAssign", false);
    }

    /**
     * Common POST used by savePage (type 1), saveNewBook (type 0) and saveBookInfo (type 2). The
     * book JSON travels as json_string, and the reply is reduced to a message for SaveCallback.
     * The signature is put into the form parameters as is, whereas the GET requests encode it for
     * the URL.
     */
    private void saveBook(String info, final String idMemory, final int action, SaveCallback callback) {
        if (!NetworkUtils.isConnected(application)) {
            callback.onError(resources.getString(R.string.request_send_error));
            return;
        }
        String path = DomainConfig.getInstance(application).getFileUrl(BookUrlKeys.BOOK_SAVE);
        StringRequest postReq = new StringRequest(com.android.volley.Request.Method.POST, path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug(LOG_TAG, "requestSave response: " + response);
                        // Default message used whenever the body cannot supply one, including when
                        // parsing fails after the code was read.
                        String desc = resources.getString(R.string.request_send_error);
                        try {
                            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                            int code = jsonObject.has("code") ? jsonObject.get("code").getAsInt() : -1;
                            // desc is read whatever the code is, so both success and failure can
                            // show the server's text.
                            if (jsonObject.has("desc")) {
                                desc = jsonObject.get("desc").getAsString();
                            }
                            if (code == 200) {
                                callback.onSuccess(desc);
                            } else {
                                callback.onError(desc);
                            }
                        } catch (Exception e) {
                            Logger.error(LOG_TAG, "Exception:", e);
                            callback.onError(desc);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.error(LOG_TAG, "onErrorResponse" + volleyError.toString());
                callback.onError(resources.getString(R.string.request_send_error));
            }
        }) {
            // The timestamp and signature are computed here, when the params are asked for, not
            // when saveBook is called. The signed text is msisdn, idMemory, the action number, the
            // JSON, the token and the timestamp; for msisdn A, id B, action 1, JSON {}, token T
            // and time 5, it is AB1{}T5.
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                AccountManager2 accountBusiness = application.getAccountManager();
                long currentTime = TimeHelper.getCurrentTime();
                String security = SecurityHelper.sign(application, accountBusiness.getMsisdn() + idMemory + action + info + accountBusiness.getToken() + currentTime, accountBusiness.getToken());
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("msisdn", accountBusiness.getMsisdn());
                params.put("id_memory", idMemory);
                params.put("type", String.valueOf(action));
                params.put("json_string", info);
                params.put("timestamp", String.valueOf(currentTime));
                params.put("security", security);
                return params;
            }
        };

        VolleyRequestManager.getInstance(application).addToRequestQueue(postReq, "saveDetail", false);
    }

    /**
     * Posts an assignment for one page of a book. The assigned value is sent in its string form
     * and signed between idPage and the token. Only success or the server code is reported;
     * nothing local changes, so pagesAssigned needs another requestPagesAssigned to reflect it.
     */
    public void assignPage(String idMemory, int idPage, String assigned, final ActionCallback callback) {
        if (!NetworkUtils.isConnected(application)) {
            callback.onError(-2);
            return;
        }
        String path = DomainConfig.getInstance(application).getFileUrl(BookUrlKeys.BOOK_ASSIGN_PAGE);
        StringRequest postReq = new StringRequest(com.android.volley.Request.Method.POST, path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug(LOG_TAG, "requestAssignFriend response: " + response);
                        try {
                            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                            int code = jsonObject.has("code") ? jsonObject.get("code").getAsInt() : -1;
                            if (code == 200) {
                                callback.onSuccess();
                            } else {
                                callback.onError(code);
                            }
                        } catch (Exception e) {
                            Logger.error(LOG_TAG, "Exception:", e);
                            callback.onError(-1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.error(LOG_TAG, "onErrorResponse" + volleyError.toString());
                callback.onError(-1);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                AccountManager2 accountBusiness = application.getAccountManager();
                long currentTime = TimeHelper.getCurrentTime();
                String security = SecurityHelper.sign(application, accountBusiness.getMsisdn() + idMemory + idPage + assigned + accountBusiness.getToken() + currentTime, accountBusiness.getToken());
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("msisdn", accountBusiness.getMsisdn());
                params.put("id_memory", idMemory);
                params.put("id_page", String.valueOf(idPage));
                params.put("assigned", String.valueOf(assigned));
                params.put("timestamp", String.valueOf(currentTime));
                params.put("security", security);
                // The full parameter map, signature included, goes to the info log.
                Logger.info(LOG_TAG, "requestAssignFriend: " + params.toString());
                return params;
            }
        };
        VolleyRequestManager.getInstance(application).addToRequestQueue(postReq, "assign", false);
    }

    /**
     * Posts a status change for one page of a book; status and action are signed in that order
     * after idPage. Like saveBook, it reports text, with the same fallbacks to request_send_error.
     */
    public void processBook(String idMemory, int idPage, final int status, final int action, final SaveCallback callback) {
        if (!NetworkUtils.isConnected(application)) {
            callback.onError(resources.getString(R.string.request_send_error));
            return;
        }
        String path = DomainConfig.getInstance(application).getFileUrl(BookUrlKeys.BOOK_PROCESS_BOOK);
        StringRequest postReq = new StringRequest(com.android.volley.Request.Method.POST, path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug(LOG_TAG, "requestProcess response: " + response);
                        String desc = resources.getString(R.string.request_send_error);
                        try {
                            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                            int code = jsonObject.has("code") ? jsonObject.get("code").getAsInt() : -1;
                            if (jsonObject.has("desc")) {
                                desc = jsonObject.get("desc").getAsString();
                            }
                            if (code == 200) {
                                callback.onSuccess(desc);
                            } else {
                                callback.onError(desc);
                            }
                        } catch (Exception e) {
                            Logger.error(LOG_TAG, "Exception:", e);
                            callback.onError(desc);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.error(LOG_TAG, "onErrorResponse" + volleyError.toString());
                callback.onError(resources.getString(R.string.request_send_error));
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                AccountManager2 accountBusiness = application.getAccountManager();
                long currentTime = TimeHelper.getCurrentTime();
                String security = SecurityHelper.sign(application, accountBusiness.getMsisdn() + idMemory + idPage + status + action + accountBusiness.getToken() + currentTime, accountBusiness.getToken());
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("msisdn", accountBusiness.getMsisdn());
                params.put("id_memory", idMemory);
                params.put("id_page", String.valueOf(idPage));
                params.put("status", String.valueOf(status));
                params.put("type", String.valueOf(action));
                params.put("timestamp", String.valueOf(currentTime));
                params.put("security", security);
                return params;
            }
        };
        VolleyRequestManager.getInstance(application).addToRequestQueue(postReq, "process", false);
    }

    /**
     * Any pending request with the same type and mode is cancelled first, so only the latest call
     * for that pair reaches its callback; the tag for type 0 and mode 1 is requestListVotes01. The
     * cancel happens before the connectivity check, so an offline call still drops the earlier
     * request and then reports -2.
     */
    public void requestVotes(final int type, final int mode, final VotesCallback callback) {
        String cancelTag = "requestListVotes" + type + mode;
        cancelRequest(cancelTag);
        AccountManager2 accountBusiness = application.getAccountManager();
        if (!NetworkUtils.isConnected(application)) {
            callback.onError(-2);
            return;
        }
        String encodedMsisdn = SecurityHelper.encode(accountBusiness.getMsisdn());
        long currentTime = TimeHelper.getCurrentTime();
        // type and mode are added to the signed text in their decimal form: type 0 and mode 1 put
        // 01 between msisdn and token.
        String security = SecurityHelper.sign(application, accountBusiness.getMsisdn() + type + mode + accountBusiness.getToken() + currentTime, accountBusiness.getToken());
        security = SecurityHelper.encode(security);
        String path = String.format(DomainConfig.getInstance(application).getFileUrl(BookUrlKeys.BOOK_VOTE_GET_LIST),
                encodedMsisdn,
                String.valueOf(type),
                String.valueOf(mode),
                String.valueOf(currentTime),
                security);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug(LOG_TAG, "requestListVotes response: " + response);
                        try {
                            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                            int code = jsonObject.has("code") ? jsonObject.get("code").getAsInt() : -1;
                            if (code == 200) {
                                ArrayList<VoteItem> votes = parseVotes(jsonObject);
                                // Only mode 1 results are cached; other modes go to the callback
                                // alone. Type 0 fills votesMain, and any other type fills
                                // votesSecondary.
                                if (mode == 1) {
                                    if (type == 0) {
                                        votesMain = votes;
                                    } else {
                                        votesSecondary = votes;
                                    }
                                }
                                callback.onSuccess(votes);
                            } else {
                                callback.onError(code);
                            }
                        } catch (Exception e) {
                            Logger.error(LOG_TAG, "Exception:", e);
                            callback.onError(-1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.error(LOG_TAG, "onErrorResponse" + volleyError.toString());
                callback.onError(-1);
            }
        });
        VolleyRequestManager.getInstance(application).addToRequestQueue(stringRequest, cancelTag, false);
    }

    /**
     * Returns the total vote count and the caller's own vote flag for one book. A 200 response
     * without data, or with either key missing, yields 0 for that value rather than an error.
     */
    public void requestVoteDetail(String idMemory, final VoteDetailCallback callback) {
        AccountManager2 accountBusiness = application.getAccountManager();
        if (!NetworkUtils.isConnected(application)) {
            callback.onError(-2);
            return;
        }
        String encodedMsisdn = SecurityHelper.encode(accountBusiness.getMsisdn());
        long currentTime = TimeHelper.getCurrentTime();
        String security = SecurityHelper.sign(application, accountBusiness.getMsisdn() + idMemory + accountBusiness.getToken() + currentTime, accountBusiness.getToken());
        security = SecurityHelper.encode(security);
        String path = String.format(DomainConfig.getInstance(application).getFileUrl(BookUrlKeys.BOOK_VOTE_GET_DETAIL),
                encodedMsisdn,
                idMemory,
                String.valueOf(currentTime),
                security);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug(LOG_TAG, "requestVoteDetail response: " + response);
                        try {
                            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                            int code = jsonObject.has("code") ? jsonObject.get("code").getAsInt() : -1;
                            if (code == 200) {
                                int vote_total = 0;
                                int is_vote = 0;
                                // data is optional, and its absence is not treated as an error.
                                if (jsonObject.has("data")) {
                                    JsonObject data = jsonObject.getAsJsonObject("data");
                                    vote_total = data.has("vote_total") ? data.get("vote_total").getAsInt() : 0;
                                    is_vote = data.has("is_vote") ? data.get("is_vote").getAsInt() : 0;
                                }
                                callback.onSuccess(vote_total, is_vote);
                            } else {
                                callback.onError(code);
                            }
                        } catch (Exception e) {
                            Logger.error(LOG_TAG, "Exception:", e);
                            callback.onError(-1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.error(LOG_TAG, "onErrorResponse" + volleyError.toString());
                callback.onError(-1);
            }
        });
        VolleyRequestManager.getInstance(application).addToRequestQueue(stringRequest, "getVoteDetail", false);
    }

    /**
     * Posts a vote for one book; the signed text is msisdn, idMemory, token and timestamp. Nothing
     * local is updated, so a fresh count needs another requestVoteDetail.
     */
    public void voteBook(String idMemory, final ActionCallback callback) {
        if (!NetworkUtils.isConnected(application)) {
            callback.onError(-2);
            return;
        }
        String path = DomainConfig.getInstance(application).getFileUrl(BookUrlKeys.BOOK_VOTE);
        StringRequest postReq = new StringRequest(com.android.volley.Request.Method.POST, path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug(LOG_TAG, "requestVoteBook response: " + response);
                        try {
                            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                            int code = jsonObject.has("code") ? jsonObject.get("code").getAsInt() : -1;
                            if (code == 200) {
                                callback.onSuccess();
                            } else {
                                callback.onError(code);
                            }
                        } catch (Exception e) {
                            Logger.error(LOG_TAG, "Exception:", e);
                            callback.onError(-1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.error(LOG_TAG, "onErrorResponse" + volleyError.toString());
                callback.onError(-1);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                AccountManager2 accountBusiness = application.getAccountManager();
                long currentTime = TimeHelper.getCurrentTime();
                String security = SecurityHelper.sign(application, accountBusiness.getMsisdn() + idMemory + accountBusiness.getToken() + currentTime, accountBusiness.getToken());
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("msisdn", accountBusiness.getMsisdn());
                params.put("id_memory", idMemory);
                params.put("timestamp", String.valueOf(currentTime));
                params.put("security", security);
                return params;
            }

        };
        VolleyRequestManager.getInstance(application).addToRequestQueue(postReq, "vote", false);
    }

    /**
     * Uploads an image as a multipart form and returns the link from the reply, or null on any
     * failure. The call runs synchronously through OkHttp, so it blocks the calling thread and
     * cannot run on Android's main thread. No connectivity check is made; a network failure
     * surfaces as an exception, which is logged, and the method returns null.
     */
    public String uploadFile(File file) {
        Logger.info(LOG_TAG, "requestUploadFile: " + file.getName() + " *** " + file.getPath());
        try {
            AccountManager2 accountBusiness = application.getAccountManager();
            String path = DomainConfig.getInstance(application).getFileUrl(BookUrlKeys.BOOK_UPLOAD_IMAGE);
            // No signature is built here: the token itself is sent as a form field, beside msisdn
            // and a fixed type of image. The file part's media type comes from
            // FileUtils.getMimeType.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("msisdn", accountBusiness.getMsisdn())
                    .addFormDataPart("type", "image")
                    .addFormDataPart("token", accountBusiness.getToken())
                    .addFormDataPart("uploadfile", file.getName(),
                            RequestBody.create(MediaType.parse(FileUtils.getMimeType(file)), file))
                    .build();

            Request request = new Request.Builder().url(path).post(requestBody).build();
            // A new client is built on every call.
            OkHttpClient client = new OkHttpClient();
            okhttp3.Call call = client.newCall(request);
            // FirebasePerfOkHttpClient.execute runs the call and records it for performance
            // monitoring, returning the response synchronously.
            okhttp3.Response response = FirebasePerfOkHttpClient.execute(call);
            int responseCode = response.code();
            // body().string() reads the whole reply into memory and can only be done once per
            // response.
            String resData = response.body().string();
            Logger.info(LOG_TAG, "responseCode: " + responseCode + " - " + resData);
            // Both HTTP 200 and 206 are accepted. The JSON errorCode must then be 0, with -1
            // assumed when it is absent. With errorCode 0 but no link, the result is an empty
            // string rather than null, so callers should check for both.
            if (responseCode == 206 || responseCode == 200) {
                JSONObject jsonObject = new JSONObject(resData);
                int errorCode = jsonObject.optInt("errorCode", -1);
                if (errorCode == 0) {
                    return jsonObject.optString("link", "");
                }
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Exception", e);
        }
        return null;
    }

    /**
     * Drops queued requests that carry the given tag. requestVotes uses it on its own tag; other
     * callers can pass the fixed tags, such as getBooks.
     */
    public void cancelRequest(String cancelTag) {
        VolleyRequestManager.getInstance(application).cancelPendingRequests(cancelTag);
    }

    /**
     * All parse helpers share this shape: a missing key or an empty array gives an empty list,
     * never null, and each element is mapped by Gson in order. A present key holding a non-array
     * throws, and the request listeners turn that into -1.
     */
    private ArrayList<CoverItem> parseTemplates(JsonObject data) throws JsonSyntaxException {
        ArrayList<CoverItem> retVal = new ArrayList<>();
        if (data.has("lst_template")) {
            JsonArray ja = data.getAsJsonArray("lst_template");
            if (ja != null && ja.size() > 0) {
                int size = ja.size();
                Gson gson = new Gson();

                for (int i = 0; i < size; i++) {
                    CoverItem item = gson.fromJson(ja.get(i), CoverItem.class);
                    retVal.add(item);
                }
            }
        }
        return retVal;
    }

    private ArrayList<EmoItem> parseStickers(JsonObject data) throws JsonSyntaxException {
        ArrayList<EmoItem> retVal = new ArrayList<>();
        if (data.has("lst_sticker")) {
            JsonArray ja = data.getAsJsonArray("lst_sticker");
            if (ja != null && ja.size() > 0) {
                int size = ja.size();
                Gson gson = new Gson();

                for (int i = 0; i < size; i++) {
                    EmoItem item = gson.fromJson(ja.get(i), EmoItem.class);
                    retVal.add(item);
                }
            }
        }
        return retVal;
    }

    private ArrayList<GuestBookSong> parseSongs(JsonObject data) throws JsonSyntaxException {
        ArrayList<GuestBookSong> retVal = new ArrayList<>();
        if (data.has("lst_song")) {
            JsonArray ja = data.getAsJsonArray("lst_song");
            if (ja != null && ja.size() > 0) {
                int size = ja.size();
                Gson gson = new Gson();

                for (int i = 0; i < size; i++) {
                    GuestBookSong item = gson.fromJson(ja.get(i), GuestBookSong.class);
                    retVal.add(item);
                }
            }
        }
        return retVal;
    }

    private ArrayList<GuestBookBackground> parseBackgrounds(JsonObject data) throws JsonSyntaxException {
        ArrayList<GuestBookBackground> retVal = new ArrayList<>();
        if (data.has("lst_bg")) {
            JsonArray ja = data.getAsJsonArray("lst_bg");
            if (ja != null && ja.size() > 0) {
                int size = ja.size();
                Gson gson = new Gson();

                for (int i = 0; i < size; i++) {
                    GuestBookBackground item = gson.fromJson(ja.get(i), GuestBookBackground.class);
                    retVal.add(item);
                }
            }
        }
        return retVal;
    }

    /**
     * Takes the array directly, because the caller has already checked that lst_result exists; a
     * null array gives an empty list.
     */
    private ArrayList<GuestBookPage> parsePagesAssigned(JsonArray ja) throws JsonSyntaxException {
        ArrayList<GuestBookPage> retVal = new ArrayList<>();
        if (ja != null && ja.size() > 0) {
            int size = ja.size();
            Gson gson = new Gson();

            for (int i = 0; i < size; i++) {
                GuestBookPage item = gson.fromJson(ja.get(i), GuestBookPage.class);
                retVal.add(item);
            }
        }
        return retVal;
    }

    /**
     * Reads lst_result as an array, the same key requestBookDetail reads as an object.
     */
    private ArrayList<GuestBook> parseBooks(JsonObject data) throws JsonSyntaxException {
        ArrayList<GuestBook> retVal = new ArrayList<>();
        if (data.has("lst_result")) {
            JsonArray ja = data.getAsJsonArray("lst_result");
            if (ja != null && ja.size() > 0) {
                int size = ja.size();
                Gson gson = new Gson();

                for (int i = 0; i < size; i++) {
                    GuestBook item = gson.fromJson(ja.get(i), GuestBook.class);
                    retVal.add(item);
                }
            }
        }
        return retVal;
    }

    /**
     * The key here is lstVote, while the other lists use lst_ prefixed keys.
     */
    private ArrayList<VoteItem> parseVotes(JsonObject data) throws JsonSyntaxException {
        ArrayList<VoteItem> retVal = new ArrayList<>();
        if (data.has("lstVote")) {
            JsonArray ja = data.getAsJsonArray("lstVote");
            if (ja != null && ja.size() > 0) {
                int size = ja.size();
                Gson gson = new Gson();

                for (int i = 0; i < size; i++) {
                    VoteItem item = gson.fromJson(ja.get(i), VoteItem.class);
                    retVal.add(item);
                }
            }
        }
        return retVal;
    }

    /**
     * Wraps the single page in an otherwise empty GuestBook, so the JSON has the book's shape with
     * a one-element page list. It is saved as type 1 under the page's own idMemory; other book
     * fields stay at GuestBook's defaults.
     */
    public void savePage(GuestBookPage page, SaveCallback callback) {
        ArrayList<GuestBookPage> pages = new ArrayList<>();
        pages.add(page);
        GuestBook book = new GuestBook();
        book.setPages(pages);
        Gson gson = new Gson();
        String info = gson.toJson(book);
        Logger.info(LOG_TAG, "requestSavePage info: " + info);
        saveBook(info, page.getIdMemory(), 1, callback);
    }

    /**
     * Sends the whole book, pages included, as type 0 under the book's idMemory.
     */
    public void saveNewBook(GuestBook book, SaveCallback callback) {
        String info = new Gson().toJson(book);
        Logger.info(LOG_TAG, "requestSaveNewBook info: " + info);
        saveBook(info, book.getIdMemory(), 0, callback);
    }

    /**
     * Saves only metadata: the JSON book carries an empty page list plus name, info, song, gift
     * flag and type, and it is sent as type 2. Only after the server confirms does it copy those
     * fields into currentBook, if one is open, and then pass the message on. Pages and the cached
     * books list are untouched.
     */
    public void saveBookInfo(String idMemory, final int type, final String name, final String info, final GuestBookSong song, final int isGift, @NonNull final SaveCallback callback) {
        AccountManager2 accountBusiness = application.getAccountManager();
        GuestBook book = new GuestBook();
        book.setName(name);
        book.setInfo(info);
        book.setIdMemory(idMemory);
        book.setMsisdn(accountBusiness.getMsisdn());
        book.setPages(new ArrayList<GuestBookPage>());
        book.setSong(song);
        book.setIsGift(isGift);
        book.setType(type);
        Gson gson = new Gson();
        String bookJson = gson.toJson(book);
        Logger.info(LOG_TAG, "requestSaveBookInfo info: " + bookJson);
        // Wraps the caller's callback so that local state changes only after a confirmed save;
        // errors pass straight through.
        saveBook(bookJson, idMemory, 2, new SaveCallback() {
            @Override
            public void onSuccess(String message) {
                if (currentBook != null) {
                    currentBook.setType(type);
                    currentBook.setName(name);
                    currentBook.setInfo(info);
                    currentBook.setIsGift(isGift);
                    currentBook.setSong(song);
                }
                callback.onSuccess(message);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public ArrayList<CoverItem> getTemplates() {
        return templates;
    }

    public GuestBook getCurrentBook() {
        return currentBook;
    }

    /**
     * True when there is no book, when the book's pages are null, or when the page list is empty;
     * a book with one page or more is not empty.
     */
    public boolean isCurrentBookEmpty() {
        if (currentBook == null) return true;
        if (currentBook.getPages() == null) return true;
        if (currentBook.getPages().isEmpty()) return true;
        return false;
    }

    /**
     * Null until requestBooks has run with updateUser true and succeeded.
     */
    public ArrayList<GuestBook> getBooks() {
        return books;
    }

    public GuestBookPage getCurrentPage() {
        return currentPage;
    }

    public ArrayList<GuestBookPage> getPagesAssigned() {
        return pagesAssigned;
    }

    /**
     * Type 1 reads votesSecondary; every other value, including 0, reads votesMain. Either may be
     * null before requestVotes with mode 1 has succeeded for it.
     */
    public ArrayList<VoteItem> getVotesByType(int type) {
        if (type == 1) {
            return votesSecondary;
        } else {
            return this.votesMain;
        }
    }

    /**
     * Scales itemDefaultSize by current / width in integer arithmetic, multiplying first so that
     * small ratios are kept. With itemDefaultSize 200, width 600 and current 300, the result is
     * 200 * 300 / 600 = 100. A width of 0 throws ArithmeticException.
     */
    public int scaleByRatio(int width, int current) {
        return itemDefaultSize * current / width;
    }

    /**
     * Stores the book and renumbers its pages from 0 in list order. setCurrentPageEditor relies on
     * this numbering to treat position 0 as the page whose preview becomes the book's preview. A
     * null book throws, since its pages are read right away.
     */
    public void setCurrentBook(GuestBook book) {
        this.currentBook = book;
        if (book.getPages() != null) {
            int i = 0;
            for (GuestBookPage page : book.getPages()) {
                page.setPosition(i);
                i++;
            }
        }
    }

    /**
     * Finds the first cached book with the same idMemory and copies name and info into it; the
     * preview is copied only when eventChange is true. With no match or no cached list, everything
     * stays as it is, and the given book is not added.
     */
    public void updateBookInList(GuestBook book, boolean eventChange) {
        if (books != null) {
            for (GuestBook itemByIdMemory : books) {
                // Cached books with a null idMemory are skipped, and a null id on the given book
                // matches nothing.
                if (itemByIdMemory.getIdMemory() != null && itemByIdMemory.getIdMemory().equals(book.getIdMemory())) {
                    itemByIdMemory.setInfo(book.getInfo());
                    itemByIdMemory.setName(book.getName());
                    if (eventChange) {
                        itemByIdMemory.setPreview(book.getPreview());
                    }
                    break;
                }
            }
        }
    }

    /**
     * Records an edited page and pushes it into every copy this manager holds. When the current
     * book's idMemory matches, the stored page with the same idPage is replaced; if the page is at
     * position 0, its preview becomes the book preview and is copied to the cached list. Last, the
     * matching entry in pagesAssigned is replaced, matched on both idMemory and idPage.
     */
    public void setCurrentPageEditor(GuestBookPage page) {
        Logger.info(LOG_TAG, "setCurrentPageEditor ownerName: " + page.getOwnerName());
        currentPage = page;
        // Set even when no stored copy matches, so every call counts as a modification.
        modified = true;
        if (currentBook != null && (currentBook.getIdMemory() != null && currentBook.getIdMemory().equals(page.getIdMemory()))) {
            if (currentBook.getPages() != null) {
                int size = currentBook.getPages().size();
                for (int i = 0; i < size; i++) {
                    // Pages are matched by idPage only, because the book id was already checked.
                    // If no idPage matches, the book's pages stay unchanged, but the preview step
                    // below still runs.
                    if (currentBook.getPages().get(i).getIdPage() == page.getIdPage()) {
                        currentBook.getPages().set(i, page);
                        break;
                    }
                }
            }
            // The position comes from setCurrentBook's numbering; a page that was never numbered
            // keeps whatever position it was built with.
            if (page.getPosition() == 0) {
                currentBook.setPreview(page.getPreview());
                updateBookInList(currentBook, true);
            }
        }
        // This runs whether or not the page belongs to currentBook, so pages edited from the
        // assigned list are kept in step too.
        if (pagesAssigned != null) {
            int size = pagesAssigned.size();
            for (int i = 0; i < size; i++) {
                if (pagesAssigned.get(i).getIdMemory() != null && pagesAssigned.get(i).getIdMemory().equals(page.getIdMemory()) &&
                        pagesAssigned.get(i).getIdPage() == page.getIdPage()) {
                    // Stops at the first match, after the book-side updates above are done.
                    pagesAssigned.set(i, page);
                    return;
                }
            }
        }
    }

    /**
     * Id for a new book: 01_, then the msisdn, an underscore and the current time. msisdn 12345 at
     * time 1000 gives 01_12345_1000.
     */
    private String buildUniqueName(String msisdn) {
        return "01_" + msisdn + "_" + TimeHelper.getCurrentTime();
    }

    /**
     * Opens GuestBookActivity with main_fragment_type 1; openGuestBookFragmentTwo differs only in
     * passing 2.
     */
    public void openGuestBookFragmentOne(BaseSlidingFragmentActivity activity) {
        Intent intent = new Intent(activity, GuestBookActivity.class);
        intent.putExtra("main_fragment_type", 1);
        activity.startActivity(intent);
    }

    public void openGuestBookFragmentTwo(BaseSlidingFragmentActivity activity) {
        Intent intent = new Intent(activity, GuestBookActivity.class);
        intent.putExtra("main_fragment_type", 2);
        activity.startActivity(intent);
    }

    /**
     * Opens the same type 1 screen, plus the given number and name under main_fragment_number and
     * main_fragment_name.
     */
    public void openGuestBookFragmentWithInfo(BaseSlidingFragmentActivity activity, String userNumber, String userName) {
        Intent intent = new Intent(activity, GuestBookActivity.class);
        intent.putExtra("main_fragment_type", 1);
        intent.putExtra("main_fragment_number", userNumber);
        intent.putExtra("main_fragment_name", userName);
        activity.startActivity(intent);
    }

    /**
     * currentPage is set before the activity starts, so getCurrentPage already returns this page
     * when the editor asks for it.
     */
    public void openGuestBookEditor(BaseSlidingFragmentActivity activity, GuestBookPage page) {
        currentPage = page;
        activity.startActivity(new Intent(activity, GuestBookEditorActivity.class));
    }

    /**
     * Turns a fetched template into a new, unsent book for the current account. It gets a fresh
     * idMemory from buildUniqueName, a name from the guest_book_default_name format with the
     * user's name, empty info, gift flag 1, status 0, and the template's pages and song.
     * saveNewBook is the method that would send it.
     */
    public GuestBook buildBookFromTemplate(GuestBookTemplateDetail templateDetail) {
        AccountManager2 accountBusiness = application.getAccountManager();
        String idMemory = buildUniqueName(accountBusiness.getMsisdn());
        String bookName = String.format(resources.getString(R.string.guest_book_default_name), accountBusiness.getUserName());
        int i = 1;
        // The template's page objects are changed in place: each gets the new idMemory and an
        // idPage counting from 1, so a template with three pages yields ids 1, 2 and 3. These ids
        // are 1-based, while setCurrentBook's positions are 0-based. A template whose page list is
        // null throws here.
        for (GuestBookPage page : templateDetail.getPages()) {
            page.setIdMemory(idMemory);
            page.setIdPage(i);
            i++;
        }
        GuestBook book = new GuestBook();
        book.setName(bookName);
        book.setInfo("");
        book.setIdMemory(idMemory);
        book.setIsGift(1);
        book.setStatus(0);
        book.setMsisdn(accountBusiness.getMsisdn());
        book.setPages(templateDetail.getPages());
        book.setSong(templateDetail.getSong());
        return book;
    }
}
