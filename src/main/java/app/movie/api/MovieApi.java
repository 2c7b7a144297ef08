/*
 * Wraps the movie service's HTTP endpoints and an SMS invitation flow behind asynchronous calls.
 * Each public method builds a request with the inherited get or post helpers against one domain
 * and adds the shared account parameters. Its HttpCallback then parses the JSON body with the
 * inherited gson and hands the result to a nullable DataListener or ResponseListener, mostly
 * replacing server messages with one generic error string. Some calls also time themselves into
 * LogUploader, cache lists in AppPrefs, or post a sticky WatchStatus event so watch-history
 * screens can refresh. inviteFriends fills the lazily cached phoneBook, session, resources and
 * prefs fields, which its callback and openSmsInvite read afterwards.
 */
package app.movie.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.platform.logging.AppLogger;
import app.tabvideo.bridge.LocaleHelper;
import app.tabvideo.bridge.AppPrefs;
import api.request.BaseApi;
import api.request.DataListener;
import api.request.ResponseListener;
import app.game.http.HttpCallback;
import app.game.http.HttpRequest;
import app.call.AccountManager2;
import app.call.PhoneBook;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import app.movie.model.Category2;
import app.movie.model.HomeItem;
import app.movie.model.LastViewed;
import app.movie.model.Movie;

import com.google.gson.reflect.TypeToken;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DeviceUtils;
import com.jalrolix.mocha.helper.LogUploader;
import com.jalrolix.mocha.helper.LuckyWheelManager;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.ReportStatus;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.module.keeng.eventbus.EventBusHelper;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;
import com.jalrolix.mocha.module.movie.event.WatchStatus;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request methods return as soon as build() is called and report later through their callbacks.
 * The one exception is getFilms with no matching endpoint, which answers its listener at once on
 * the caller's thread.
 */
public class MovieApi extends BaseApi {
    /**
     * Resolved once by the inherited getDomainKeengMovies() when the instance is created, and
     * every endpoint below is built on it. A change to that domain after construction is not seen
     * by this instance.
     */
    private String domain = getDomainKeengMovies();
    /**
     * This and the next three fields start null and are set on the first inviteFriends call, then
     * kept for the life of this object and reused on later calls.
     */
    private PhoneBook phoneBook;
    private AccountManager2 session;
    private Resources resources;
    /**
     * Opened on a fixed preferences file in private mode; the invite callback uses it only to
     * store the lucky code the server returns.
     */
    private SharedPreferences prefs;

    /**
     * Hands the application singleton to BaseApi, which supplies the application field, gson and
     * the get/post request helpers used throughout.
     */
    public MovieApi() {
        super(ApplicationController.getInstance());
    }

    /**
     * When isDeleteAll is true the film id is sent as "0" and movie is never read, because the
     * ternary evaluates only the chosen branch, so movie may be null then. For a single delete
     * movie must be non-null.
     */
    public void deleteFilmUserLike(boolean isDeleteAll, Movie movie, @Nullable final DataListener<String> listener) {
        HttpRequest.RequestBuilder request = get(domain, "/serviceapi/keeng/api/deleteListFilmUserLike");
        request.addParam("filmid", isDeleteAll ? "0" : movie.getId());
        request.addParam("username", "API_CREDENTIAL_PLACEHOLDER");
        request.addParam("password", "API_CREDENTIAL_PLACEHOLDER");
        request.addParam("Platform", "Mocha");
        request.addParam("msisdn", getAccountManager().getMsisdn());
        request.setCallback(new HttpCallback() {
            @Override
            public void onCompleted() {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onFailure(String message) {
                if (listener != null) {
                    listener.onError(application.getString(R.string.e601_error_but_undefined));
                }
            }

            @Override
            public void onSuccess(String response) throws Exception {
                // If the body is not valid JSON, this constructor throws and the exception leaves
                // onSuccess through its throws clause.
                JSONObject object = new JSONObject(response);
                int code = object.optInt("code");
                // Success means code 0 or 200. optInt returns 0 when "code" is absent, so a body
                // with no code at all also counts as success; for example {"code":500} fails while
                // {} succeeds.
                if (code == 0 || code == 200) {
                    if (listener != null) {
                        listener.onData("", "");
                    }
                } else {
                    // Any other code is routed into this callback's own onFailure, so the listener
                    // sees the same generic e601 message it gets for a transport failure.
                    onFailure("");
                }
            }
        });
        // Each request in this class uses the same timeout value of 30, set before build() sends
        // it.
        request.setTimeout(30L);
        request.build();
    }

    /**
     * Asks for up to 20 films related to idRelate and delivers them as a list.
     */
    public void getRelateFilms(String idRelate, @Nullable final DataListener<ArrayList<Movie>> listener) {
        HttpRequest.RequestBuilder request = get(domain, "/serviceapi/keeng/api/getRelateFilm");
        request.addParam("limit", "20");
        request.addParam("filmid", idRelate);
        request.addParam("Platform", "Mocha");
        request.addParam("msisdn", getAccountManager().getMsisdn());
        request.setCallback(new HttpCallback() {
            @Override
            public void onCompleted() {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onFailure(String message) {
                if (listener != null) {
                    listener.onError(application.getString(R.string.e601_error_but_undefined));
                }
            }

            @Override
            public void onSuccess(String responseStr) throws Exception {
                JSONObject rootObject = new JSONObject(responseStr);
                // When "result" is absent, optString yields an empty string and Gson returns null
                // for it, which the check below treats like an empty list.
                ArrayList<Movie> movies = gson.fromJson(rootObject.optString("result"),
                        new TypeToken<ArrayList<Movie>>() {
                        }.getType());
                // A null or empty list goes to onFailure, so callers get the generic error rather
                // than an empty list. The same branch runs when the listener is null, where
                // onFailure does nothing.
                if (ListUtils.isNotEmpty(movies) && listener != null) {
                    listener.onData("", movies);
                } else {
                    this.onFailure("");
                }
            }
        });
        request.setTimeout(30L);
        request.build();
    }

    /**
     * receivers is sent as given, so the caller must pass it already formatted for the server, as
     * inviteFriends does with a JSON array string.
     */
    public void sendInviteSms(String receivers, @Nullable final DataListener<String> listener) {
        String ts_current = String.valueOf(System.currentTimeMillis());
        // The text to sign is msisdn, "Android", revision, token and timestamp joined with no
        // separators. The same msisdn, revision and ts_current are sent below as separate params,
        // so any change to one side must be made on the other or the signature no longer matches.
        String secCode = getAccountManager().getMsisdn() + "Android" + AppConstants.REVISION + getAccountManager().getToken() + ts_current;
        // The account token serves both inside the signed text and as the signing key passed to
        // SecurityHelper.
        String security = SecurityHelper.sign(application, secCode, getAccountManager().getToken());
        HttpRequest.RequestBuilder request = post(domain, "/ReengBackendBiz/invitation/sendInviteSms/v2_Invite");
        request.addParam("msisdn", getAccountManager().getMsisdn());
        request.addParam("languageCode", LocaleHelper.getSavedLanguage(application));
        request.addParam("timestamp", ts_current);
        request.addParam("clientType", "Android");
        request.addParam("revision", AppConstants.REVISION);
        request.addParam("security", security);
        request.addParam("receivers", receivers);
        // The header carries an empty value; only its name is set.
        request.addHeader("mocha-api", "");
        request.setCallback(new HttpCallback() {
            // onCompleted is left empty, so this method never calls listener.onComplete; callers
            // must treat onData or onError as the end of the call.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onFailure(String message) {
                if (listener != null) {
                    listener.onError(message);
                }
            }

            @Override
            public void onSuccess(String response) throws Exception {
                // The raw body is handed on unparsed, whatever code it holds.
                if (listener != null) {
                    listener.onData("", response);
                }
            }
        });
        request.setTimeout(30L);
        request.build();
    }

    public void getFilmDetail(String id, boolean isEncrypt, @Nullable final DataListener<Movie> listener) {
        // Start time of the call; both callbacks subtract it from their own end time to log the
        // elapsed milliseconds.
        long currentTime = System.currentTimeMillis();
        // The app's encoded film ids are not decoded on the device: the id is sent as given, and
        // isEncrypt only tells the caller's form.
        HttpRequest.RequestBuilder request = get(domain, "/serviceapi/keeng/api/getDetailFilm");
        // limit "1" because only the first film of the result is ever used below.
        request.addParam("limit", "1");
        request.addParam("filmid", id);
        request.addParam("secret_code", "SECRET_CODE_PLACEHOLDER");
        // The VIP flag is read from the account when the request is built, not when the answer
        // arrives.
        String isVip = getAccountManager().isVip() ? "VIP" : "NOVIP";
        request.addParam("vip", isVip);
        request.addParam("Platform", "Mocha");
        request.addParam("msisdn", getAccountManager().getMsisdn());
        request.setCallback(new HttpCallback() {
            @Override
            public void onCompleted() {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onFailure(String message) {
                long endTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onError(application.getString(R.string.e601_error_but_undefined));
                }
                // Failures are always logged as ERROR_TIMEOUT whatever the message. Duration and
                // start time go in as strings: a start of 1000 and a failure at 1350 give "350"
                // and "1000".
                LogUploader.getInstance(ApplicationController.getInstance()).insertLog("MOVIE_GET_DETAIL", "" + (endTime - currentTime),
                        "" + currentTime, ReportStatus.ERROR_TIMEOUT.getValue());
            }

            @Override
            public void onSuccess(String responseStr) throws Exception {
                long endTime = System.currentTimeMillis();
                // An unparsable body throws here before the SUCCESS log line below is reached, so
                // no log entry is written for it.
                JSONObject rootObject = new JSONObject(responseStr);
                ArrayList<Movie> movies = gson.fromJson(rootObject.optString("result"),
                        new TypeToken<ArrayList<Movie>>() {
                        }.getType());
                LastViewed lastViewed = gson.fromJson(rootObject.optString("last_viewed"),
                        new TypeToken<LastViewed>() {
                        }.getType());
                // Only movies.get(0) is delivered. An empty or missing result yields the
                // movies_info_unavailable message instead of the generic one, and the SUCCESS log
                // entry is still written after either branch.
                if (ListUtils.isNotEmpty(movies) && listener != null) {
                    listener.onData("", movies.get(0));
                } else if (listener != null) {
                    listener.onError(application.getResources().getString(R.string.movies_info_unavailable));
                }
                //insert log
                LogUploader.getInstance(ApplicationController.getInstance()).insertLog("MOVIE_GET_DETAIL", "" + (endTime - currentTime),
                        "" + currentTime, ReportStatus.SUCCESS.getValue());
            }
        });
        request.setTimeout(30L);
        request.build();
    }

    /**
     * Delete-all sends "0" for both film and group ids and never reads movie; a single delete
     * needs both the id and the group id of movie.
     */
    public void deleteWatchLater(boolean isDeleteAll, Movie movie, @Nullable final DataListener<String> listener) {
        HttpRequest.RequestBuilder request = get(domain, "/serviceapi/keeng/api/deleteWatchLater");
        request.addParam("id_film", isDeleteAll ? "0" : movie.getId());
        request.addParam("id_group", !isDeleteAll ? movie.getIdGroup() : "0");
        request.addParam("username", "API_CREDENTIAL_PLACEHOLDER");
        request.addParam("password", "API_CREDENTIAL_PLACEHOLDER");
        request.addParam("Platform", "Mocha");
        request.addParam("msisdn", getAccountManager().getMsisdn());
        request.setCallback(new HttpCallback() {
            @Override
            public void onCompleted() {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onFailure(String message) {
                if (listener != null) {
                    // Here the transport message is passed on as is; a bad code reaches this
                    // method through onFailure(""), so the listener then receives an empty string.
                    listener.onError(message);
                }
            }

            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject object = new JSONObject(response);
                int code = object.optInt("code");
                // Same success rule as deleteFilmUserLike (code 0, 200 or absent), but the raw
                // body is handed to the listener rather than an empty string.
                if (code == 0 || code == 200) {
                    if (listener != null) {
                        listener.onData("", response);
                    }
                } else {
                    onFailure("");
                }
            }
        });
        request.setTimeout(30L);
        request.build();
    }

    public void getLogWatched(int limit, int offset, @Nullable final DataListener<ArrayList<LastViewed>> listener) {
        HttpRequest.RequestBuilder request = get(domain, "/serviceapi/keeng/api/getListLogWatched");
        // limit and offset go through unchanged; no page-to-offset conversion happens here.
        request.addParam("limit", String.valueOf(limit));
        request.addParam("offset", String.valueOf(offset));
        request.addParam("username", "API_CREDENTIAL_PLACEHOLDER");
        request.addParam("password", "API_CREDENTIAL_PLACEHOLDER");
        request.addParam("Platform", "Mocha");
        request.addParam("msisdn", getAccountManager().getMsisdn());
        request.setCallback(new HttpCallback() {
            @Override
            public void onCompleted() {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onFailure(String message) {
                if (listener != null) {
                    listener.onError(application.getString(R.string.e601_error_but_undefined));
                }
            }

            @Override
            public void onSuccess(String responseStr) throws Exception {
                // With no listener the body is not parsed at all.
                if (listener != null) {
                    JSONObject rootObject = new JSONObject(responseStr);
                    ArrayList<LastViewed> lastViewedList = gson.fromJson(rootObject.optString("result"),
                            new TypeToken<ArrayList<LastViewed>>() {
                            }.getType());
                    // A missing or empty "result" becomes an empty list, so on this path the
                    // listener never gets null.
                    if (lastViewedList == null) {
                        lastViewedList = new ArrayList<>();
                    }
                    listener.onData("", lastViewedList);
                }
            }
        });
        request.setTimeout(30L);
        request.build();
    }

    /**
     * Loads the film detail together with the last viewed position. The app's encoded film ids are
     * not decoded on the device: the id is sent as given.
     */

    public void getFilmDetailWithLastViewed(String id, boolean isEncrypt, @Nullable final ResponseListener<Movie> listener) {
        // Same request and timing log as getFilmDetail; the difference is that the parsed
        // last_viewed block reaches the listener through onDataWithResponse.
        long currentTime = System.currentTimeMillis();
        HttpRequest.RequestBuilder request = get(domain, "/serviceapi/keeng/api/getDetailFilm");
        request.addParam("limit", "1");
        request.addParam("filmid", id);
        request.addParam("secret_code", "SECRET_CODE_PLACEHOLDER");
        String isVip = getAccountManager().isVip() ? "VIP" : "NOVIP";
        request.addParam("vip", isVip);
        request.addParam("Platform", "Mocha");
        request.addParam("msisdn", getAccountManager().getMsisdn());
        request.setCallback(new HttpCallback() {
            @Override
            public void onCompleted() {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onFailure(String message) {
                long endTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onError(application.getString(R.string.e601_error_but_undefined));
                }
                LogUploader.getInstance(ApplicationController.getInstance()).insertLog("MOVIE_GET_DETAIL", "" + (endTime - currentTime),
                        "" + currentTime, ReportStatus.ERROR_TIMEOUT.getValue());
            }

            @Override
            public void onSuccess(String responseStr) throws Exception {
                long endTime = System.currentTimeMillis();
                JSONObject rootObject = new JSONObject(responseStr);
                ArrayList<Movie> movies = gson.fromJson(rootObject.optString("result"),
                        new TypeToken<ArrayList<Movie>>() {
                        }.getType());
                LastViewed lastViewed = gson.fromJson(rootObject.optString("last_viewed"),
                        new TypeToken<LastViewed>() {
                        }.getType());
                // A missing last_viewed becomes a default LastViewed, so on success the listener
                // never receives null for it.
                if (lastViewed == null)
                    lastViewed = new LastViewed();
                if (ListUtils.isNotEmpty(movies) && listener != null) {
                    listener.onDataWithResponse("", movies.get(0), lastViewed);
                } else if (listener != null) {
                    listener.onError(application.getResources().getString(R.string.movies_info_unavailable));
                }
                //insert log
                LogUploader.getInstance(ApplicationController.getInstance()).insertLog("MOVIE_GET_DETAIL", "" + (endTime - currentTime),
                        "" + currentTime, ReportStatus.SUCCESS.getValue());
            }
        });
        request.setTimeout(30L);
        request.build();
    }

    /**
     * The endpoint follows from the category. Null asks for the root list with categoryid "0", and
     * a category tab sends its full filter set. Any other category sends no filters, only the
     * account params: type 4 calls getCountry and every other type calls getCategory, so a non-tab
     * category of type 4 asks for countries.
     */
    public void getCategories(@Nullable final Category2 category, final @Nullable DataListener<ArrayList<Category2>> listener) {
        long currentTime = System.currentTimeMillis();
        HttpRequest.RequestBuilder request = null;
        if (category == null) {
            request = get(domain, "/serviceapi/keeng/api/getCategoryV3");
            request.addParam("categoryid", "0");
        } else if (category.isCategoryTab()) {
            request = get(domain, "/serviceapi/keeng/api/getCategoryV3");
            // String ids are sent as is; the numeric ones pass through String.valueOf, so the
            // server receives their decimal text.
            request.addParam("categoryid", category.getCategoryId());
            request.addParam("parentid", String.valueOf(category.getParentId()));
            request.addParam("subTabID", category.getSubTabId());
            request.addParam("type", String.valueOf(category.getType()));
            request.addParam("eventID", String.valueOf(category.getEventId()));
            request.addParam("typeFilmID", String.valueOf(category.getTypeFilmId()));
            request.addParam("countryID", category.getCountryId());
        } else {
            if (category.getType() == 3) {
                request = get(domain, "/serviceapi/keeng/api/getCategory");
            } else if (category.getType() == 4) {
                request = get(domain, "/serviceapi/keeng/api/getCountry");
            } else {
                request = get(domain, "/serviceapi/keeng/api/getCategory");
            }
        }
        if (request != null) {
            request.addParam("Platform", "Mocha");
            request.addParam("msisdn", getAccountManager().getMsisdn());
            request.setCallback(new HttpCallback() {
                @Override
                public void onCompleted() {
                    // Each callback writes both to the debug logger and to the app logger.
                    KeengLogger.debug("MovieApi", "loadData onCompleted");
                    AppLogger.getInstance().log("loadData onCompleted");
                    if (listener != null) {
                        listener.onComplete();
                    }
                }

                @Override
                public void onFailure(String message) {
                    // Elapsed time and status are logged the same way as in getFilmDetail, under
                    // MOVIE_GET_CATEGORY.
                    long endTime = System.currentTimeMillis();
                    KeengLogger.debug("MovieApi", "loadData onFailure: " + message);
                    AppLogger.getInstance().log("loadData onFailure: " + message);
                    if (listener != null) {
                        listener.onError(application.getString(R.string.e601_error_but_undefined));
                    }
                    //insert log
                    LogUploader.getInstance(ApplicationController.getInstance()).insertLog("MOVIE_GET_CATEGORY", "" + (endTime - currentTime),
                            "" + currentTime, ReportStatus.ERROR_TIMEOUT.getValue());
                }

                @Override
                public void onSuccess(String response) throws Exception {
                    long endTime = System.currentTimeMillis();
                    KeengLogger.debug("MovieApi", "loadData onSuccress: " + response);
                    AppLogger.getInstance().log("loadData onSuccress: " + response);
                    JSONObject rootObject = new JSONObject(response);
                    // When "result" is absent, optString gives "" and Gson returns null, so the
                    // listener can receive a null list here.
                    ArrayList<Category2> categoryList = gson.fromJson(rootObject.optString("result"),
                            new TypeToken<ArrayList<Category2>>() {
                            }.getType());
                    // Only the root request (null category) stores its list, under
                    // PREF_MOVIES_SUBTAB_HOME_LIST, and sets the application's recovering flag to
                    // true. Tab and sub-category lists are not stored.
                    if (category == null) {
                        ApplicationController.getInstance().setRecovering(true);
                        AppPrefs.getInstance().put("PREF_MOVIES_SUBTAB_HOME_LIST", categoryList);
                    }
                    if (listener != null) {
                        listener.onData("", categoryList);
                    }
                    //insert log
                    LogUploader.getInstance(ApplicationController.getInstance()).insertLog("MOVIE_GET_CATEGORY", "" + (endTime - currentTime),
                            "" + currentTime, ReportStatus.SUCCESS.getValue());
                }
            });
            request.setTimeout(30L);
            request.build();
        }
    }

    /**
     * Loads the films of group id, with limit "0" and idFilm sent as filmid. On success the
     * listener gets the list plus a never-null LastViewed; an empty list yields
     * movies_info_unavailable.
     */
    public void getGroupDetails(String id, String idFilm, @Nullable final ResponseListener<ArrayList<Movie>> listener) {
        HttpRequest.RequestBuilder request = get(domain, "/serviceapi/keeng/api/getListGroupsDetail");
        request.addParam("limit", "0");
        request.addParam("id", id);
        String isVip = getAccountManager().isVip() ? "VIP" : "NOVIP";
        request.addParam("vip", isVip);
        request.addParam("Platform", "Mocha");
        request.addParam("msisdn", getAccountManager().getMsisdn());
        request.addParam("filmid", idFilm);
        request.setCallback(new HttpCallback() {
            @Override
            public void onCompleted() {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onFailure(String message) {
                if (listener != null) {
                    listener.onError(application.getString(R.string.e601_error_but_undefined));
                }
            }

            @Override
            public void onSuccess(String responseStr) throws Exception {
                JSONObject rootObject = new JSONObject(responseStr);
                ArrayList<Movie> movies = gson.fromJson(rootObject.optString("result"),
                        new TypeToken<ArrayList<Movie>>() {
                        }.getType());
                LastViewed lastViewed = gson.fromJson(rootObject.optString("last_viewed"),
                        new TypeToken<LastViewed>() {
                        }.getType());
                if (lastViewed == null)
                    lastViewed = new LastViewed();
                // With no listener the parsed data is dropped; nothing else happens with it.
                if (listener != null) {
                    if (ListUtils.isNotEmpty(movies)) {
                        listener.onDataWithResponse("", movies, lastViewed);
                    } else {
                        listener.onError(application.getResources().getString(R.string.movies_info_unavailable));
                    }
                }
            }
        });
        request.setTimeout(30L);
        request.build();
    }

    /**
     * The same id rules as deleteWatchLater apply: delete-all sends "0" for film and group and
     * does not read movie.
     */
    public void deleteLogWatched(boolean isDeleteAll, Movie movie, @Nullable final DataListener<String> listener) {
        HttpRequest.RequestBuilder request = get(domain, "/serviceapi/keeng/api/deleteLogWatched");
        request.addParam("id_film", isDeleteAll ? "0" : movie.getId());
        request.addParam("id_group", !isDeleteAll ? movie.getIdGroup() : "0");
        request.addParam("username", "API_CREDENTIAL_PLACEHOLDER");
        request.addParam("password", "API_CREDENTIAL_PLACEHOLDER");
        request.addParam("Platform", "Mocha");
        request.addParam("msisdn", getAccountManager().getMsisdn());
        request.setCallback(new HttpCallback() {
            @Override
            public void onCompleted() {
                if (listener != null) {
                    listener.onComplete();
                }
                // post a sticky event so screens showing watch history refresh
                WatchStatus notify = EventBusHelper.getEventBus().getStickyEvent(WatchStatus.class);
                // If a sticky WatchStatus is already held it is marked changed and posted again;
                // otherwise a new one is created already changed. The event is posted from
                // onCompleted, not onSuccess, so it does not depend on the server code.
                if (notify == null) {
                    notify = new WatchStatus(true);
                } else {
                    notify.setChanged(true);
                }
                EventBusHelper.getEventBus().postSticky(notify);
            }

            @Override
            public void onFailure(String message) {
                if (listener != null) {
                    listener.onError(application.getString(R.string.e601_error_but_undefined));
                }
            }

            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject object = new JSONObject(response);
                int code = object.optInt("code");
                // Success follows the same code 0, 200 or absent rule; any other code becomes the
                // generic error through onFailure("").
                if (code == 0 || code == 200) {
                    if (listener != null) {
                        listener.onData("", "");
                    }
                } else {
                    this.onFailure("");
                }
            }
        });
        request.setTimeout(30L);
        request.build();
    }

    /**
     * Without a category no categoryid is sent and the listener gets "" as the id. With one, its
     * category id comes back as the first onData argument, so callers can match each answer to the
     * sub-tab that asked for it.
     */
    public void getHome(@Nullable final Category2 category, final @Nullable DataListener<ArrayList<HomeItem>> listener) {
        long currentTime = System.currentTimeMillis();
        KeengLogger.info("MovieApi", "getHomeOfSubtab: " + category);
        HttpRequest.RequestBuilder request = get(domain, "/serviceapi/keeng/api/getHomeV3");
        if (category != null) {
            request.addParam("categoryid", category.getCategoryId());
        }
        request.addParam("revision", AppConstants.REVISION);
        request.addParam("version", "1.0.10");
        request.addParam("client_type", "Android");
        // The device id and client details go with the account params on this call, as they do on
        // getFilms.
        request.addParam("device_id", DeviceUtils.getDeviceIdCompat(application));
        request.addParam("username", "API_CREDENTIAL_PLACEHOLDER");
        request.addParam("password", "API_CREDENTIAL_PLACEHOLDER");
        request.addParam("Platform", "Mocha");
        request.addParam("msisdn", getAccountManager().getMsisdn());
        request.setCallback(new HttpCallback() {
            @Override
            public void onCompleted() {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onFailure(String message) {
                long endTime = System.currentTimeMillis();
                KeengLogger.debug("MovieApi", "onFailure: " + message);
                if (listener != null) {
                    listener.onError(application.getString(R.string.e601_error_but_undefined));
                }
                //insert log
                LogUploader.getInstance(ApplicationController.getInstance()).insertLog("MOVIE_GET_HOME", "" + (endTime - currentTime),
                        "" + currentTime, ReportStatus.ERROR_TIMEOUT.getValue());
            }

            @Override
            public void onSuccess(String response) throws Exception {
                long endTime = System.currentTimeMillis();
                // Parsing sits in its own try so both a bad body and a memory failure end in the
                // listener's onError rather than leaving onSuccess.
                try {
                    JSONObject rootObject = new JSONObject(response);
                    ArrayList<HomeItem> homes = gson.fromJson(rootObject.optString("result"),
                            new TypeToken<ArrayList<HomeItem>>() {
                            }.getType());
                    String id = "";
                    if (category != null) {
                        id = category.getCategoryId();
                        // Only a home-tab category stores its list, under
                        // PREF_MOVIES_DATA_SUBTAB_HOME; other categories are delivered but not
                        // stored.
                        if(category.isHomeTab())
                            AppPrefs.getInstance().put("PREF_MOVIES_DATA_SUBTAB_HOME", homes);
                    }
                    if (listener != null) {
                        listener.onData(id, homes);
                    }
                } catch (OutOfMemoryError oom) {
                    if (listener != null) {
                        listener.onError(application.getString(R.string.e601_error_but_undefined));
                    }
                } catch (Exception e) {
                    // Any other parse error also ends in the generic error, and the SUCCESS log
                    // entry below is written after either catch as well.
                    if (listener != null) {
                        listener.onError(application.getString(R.string.e601_error_but_undefined));
                    }
                }
                //insert log
                LogUploader.getInstance(ApplicationController.getInstance()).insertLog("MOVIE_GET_HOME", "" + (endTime - currentTime),
                        "" + currentTime, ReportStatus.SUCCESS.getValue());
            }
        });
        request.setTimeout(30L);
        request.build();
    }

    /**
     * Routes a category to one of many list endpoints and pages it with pageIndex and number. When
     * no endpoint matches, the listener is answered at once with null data.
     */
    public void getFilms(@Nullable final Category2 category, int pageIndex, int number, final @Nullable DataListener<ArrayList<Object>> listener) {
        HttpRequest.RequestBuilder request = null;
        // A null category leaves request null and falls through to the immediate-answer branch at
        // the end.
        if (category != null) {
            if (category.isCategoryTab()) {
                // Tabs with a non-zero type: type 2 with id "-1" calls getNew and with id "-2"
                // calls getHot, and anything else calls getListFilmOfCategory. The type param is
                // always sent on this path.
                if (category.getType() != 0) {
                    if (2 == category.getType() && "-1".equals(category.getCategoryId())) {
                        request = get(domain, "/serviceapi/keeng/api/getNew");
                    } else if (2 == category.getType() && "-2".equals(category.getCategoryId())) {
                        request = get(domain, "/serviceapi/keeng/api/getHot");
                    } else {
                        request = get(domain, "/serviceapi/keeng/api/getListFilmOfCategory");
                    }
                    request.addParam("type", String.valueOf(category.getType()));
                } else {
                    // Tabs of type 0 are picked by id: "-5" calls getListFilmUserLike, "-4"
                    // getListLogWatched, "-6" getListWatchLater, and "-7" and "-8"
                    // getListFilmUserLike with type 1 or 2. Any other id leaves request null.
                    if ("-5".equals(category.getCategoryId())) {
                        request = get(domain, "/serviceapi/keeng/api/getListFilmUserLike");
                    } else if ("-4".equals(category.getCategoryId())) {
                        request = get(domain, "/serviceapi/keeng/api/getListLogWatched");
                    } else if ("-6".equals(category.getCategoryId())) {
                        request = get(domain, "/serviceapi/keeng/api/getListWatchLater");
                    } else if ("-7".equals(category.getCategoryId())) {
                        request = get(domain, "/serviceapi/keeng/api/getListFilmUserLike");
                        request.addParam("type", "1");
                    } else if ("-8".equals(category.getCategoryId())) {
                        request = get(domain, "/serviceapi/keeng/api/getListFilmUserLike");
                        request.addParam("type", "2");
                    }
                }
            } else {
                // Non-tab categories map types 1, 2, 5, 6, 7 and 8 to one endpoint each, and any
                // other type leaves request null. For example type 7 calls getHot, the same path a
                // tab of type 2 with id "-2" uses.
                if (category.getType() == 1) {
                    request = get(domain, "/serviceapi/keeng/api/getTopCategory");
                } else if (category.getType() == 2) {
                    request = get(domain, "/serviceapi/keeng/api/getTopCountry");
                } else if (category.getType() == 5) {
                    request = get(domain, "/serviceapi/keeng/api/getFilmOdd");
                } else if (category.getType() == 6) {
                    request = get(domain, "/serviceapi/keeng/api/getListGroups");
                } else if (category.getType() == 7) {
                    request = get(domain, "/serviceapi/keeng/api/getHot");
                } else if (category.getType() == 8) {
                    request = get(domain, "/serviceapi/keeng/api/getNew");
                }
            }
        }
        if (request != null) {
            // category is non-null here, because request is only assigned inside the category !=
            // null branch. Type 0 requests get no category filters, only paging and account
            // params.
            if (category.getType() != 0) {
                request.addParam("categoryid", category.getCategoryId());
                request.addParam("parentid", String.valueOf(category.getParentId()));
                request.addParam("subTabID", category.getSubTabId());
                request.addParam("eventID", String.valueOf(category.getEventId()));
                request.addParam("typeFilmID", String.valueOf(category.getTypeFilmId()));
                request.addParam("countryID", category.getCountryId());
            }

            // pageIndex is sent unchanged as offset, so callers decide whether it counts pages or
            // items.
            request.addParam("offset", String.valueOf(pageIndex));
            request.addParam("limit", String.valueOf(number));
            request.addParam("password", "API_CREDENTIAL_PLACEHOLDER");
            request.addParam("username", "API_CREDENTIAL_PLACEHOLDER");
            request.addParam("revision", AppConstants.REVISION);
            request.addParam("version", "1.0.10");
            request.addParam("client_type", "Android");
            request.addParam("device_id", DeviceUtils.getDeviceIdCompat(application));
            request.addParam("Platform", "Mocha");
            request.addParam("msisdn", getAccountManager().getMsisdn());
            request.setCallback(new HttpCallback() {
                @Override
                public void onCompleted() {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }

                @Override
                public void onFailure(String message) {
                    KeengLogger.debug("MovieApi", "onFailure: " + message);
                    if (listener != null) {
                        listener.onError(application.getString(R.string.e601_error_but_undefined));
                    }
                }

                @Override
                public void onSuccess(String response) throws Exception {
                    JSONObject rootObject = new JSONObject(response);
                    ArrayList<Object> objects = null;
                    // Only the type 0 list with id "-4" parses as LastViewed; every other list
                    // parses as Movie. Both land in the same ArrayList<Object>, so consumers must
                    // check each element's class.
                    if (category != null && category.getType() == 0 && "-4".equals(category.getCategoryId())) {
                        objects = gson.fromJson(rootObject.optString("result"),
                                new TypeToken<ArrayList<LastViewed>>() {
                                }.getType());
                    } else {
                        objects = gson.fromJson(rootObject.optString("result"),
                                new TypeToken<ArrayList<Movie>>() {
                                }.getType());
                    }

                    if (listener != null) {
                        listener.onData("", objects);
                    }
                }
            });
            request.setTimeout(30L);
            request.build();
        } else {
            // No endpoint matched: the listener gets null data and then onComplete, synchronously
            // on the caller's thread. Any exception the listener throws is printed and swallowed.
            if (listener != null) {
                try {
                    listener.onData("", null);
                    listener.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Sends the watch log of a film. When the account check passes, it is skipped if the
     * watched time is 180 seconds or less, 300 seconds or less remain, or the account is anonymous.
     *
     * @param lastViewed
     */
    public void insertLogWatched(LastViewed lastViewed) {
        // A null entry returns without sending anything or posting an event.
        if (lastViewed == null) {
            return;
        }
        // Example for a valid, non-anonymous account: watched 200 of a total of 450 leaves 250,
        // which is not above 300, so nothing is sent; watched 200 of 1000 leaves 800 and is sent.
        // An account that fails isValidAccount bypasses the whole check.
        if (getAccountManager().isValidAccount() && (lastViewed.getWatchedTime() <= 180
                || lastViewed.getTotalTime() - lastViewed.getWatchedTime() <= 300
                || getAccountManager().isAnonymous())) {
            return;
        }
        HttpRequest.RequestBuilder request = get(domain, "/serviceapi/keeng/api/insertLogWatched");
        request.addParam("current_film", lastViewed.getCurrentFilm());
        request.addParam("id_film", lastViewed.getIdFilm());
        request.addParam("id_group", lastViewed.getIdGroup());
        request.addParam("id_part", lastViewed.getIdPart());
        request.addParam("image_path", lastViewed.getImagePath());
        request.addParam("poster_path", lastViewed.getPosterPath());
        request.addParam("name", lastViewed.getName());
        request.addParam("time_seek", lastViewed.getTimeSeek());
        request.addParam("duration", lastViewed.getDuration());
        request.addParam("type_film", lastViewed.getTypeFilm());
        request.addParam("total", lastViewed.getTotal());
        request.addParam("link_wap", lastViewed.getLinkWap());
        request.addParam("throughput", lastViewed.getThroughput());
        request.addParam("total_time_play", lastViewed.getTotalTimePlay());
        // A new UUID is generated on every call, so each send carries its own uuid param.
        request.addParam("uuid", ListUtils.generateUuid());
        request.addParam("countryCode", getAccountManager().getRegionCode());
        request.addParam("languageCode", getAccountManager().getCurrentLanguage());
        request.addParam("username", "API_CREDENTIAL_PLACEHOLDER");
        request.addParam("password", "API_CREDENTIAL_PLACEHOLDER");
        request.addParam("Platform", "Mocha");
        request.addParam("msisdn", getAccountManager().getMsisdn());
        request.setCallback(new HttpCallback() {
            @Override
            public void onCompleted() {
                KeengLogger.info("MovieApi", "onCompleted insertLogWatched");
                // There is no listener on this call; the only effect a caller can observe is this
                // sticky WatchStatus, reused and marked changed or newly created, posted from
                // onCompleted.
                WatchStatus notify = EventBusHelper.getEventBus().getStickyEvent(WatchStatus.class);
                if (notify == null) {
                    notify = new WatchStatus(true);
                } else {
                    notify.setChanged(true);
                }
                EventBusHelper.getEventBus().postSticky(notify);
            }

            @Override
            public void onFailure(String message) {
                // Failures and successes are only logged; neither reaches the caller.
                KeengLogger.info("MovieApi", "onFailure insertLogWatched");
            }

            @Override
            public void onSuccess(String response) throws Exception {
                KeengLogger.info("MovieApi", "onSuccess insertLogWatched");
            }
        });
        request.setTimeout(30L);
        request.build();
    }

    public void insertWatchLater(Movie movie, DataListener<String> listener) {
        // A null movie returns without calling the listener, so a caller waiting on it gets
        // neither data nor an error.
        if (movie == null) {
            return;
        }
        HttpRequest.RequestBuilder request = get(domain, "/serviceapi/keeng/api/insertWatchLater");
        // current film and total are numbers turned into text with String.valueOf; the other
        // fields are sent exactly as the Movie returns them.
        request.addParam("current_film", String.valueOf(movie.getCurrentFilm()));
        request.addParam("id_film", movie.getId());
        request.addParam("id_group", movie.getIdGroup());
        request.addParam("image_path", movie.getImagePath());
        request.addParam("poster_path", movie.getPosterPath());
        request.addParam("name", movie.getName());
        request.addParam("type_film", movie.getTypeFilm());
        request.addParam("total", String.valueOf(movie.getTotal()));
        request.addParam("duration", movie.getDuration());
        request.addParam("link_wap", movie.getLinkWap());
        request.addParam("is_subtitle", movie.getIsSubtitle());
        request.addParam("is_narrative", movie.getIsNarrative());
        request.addParam("username", "API_CREDENTIAL_PLACEHOLDER");
        request.addParam("password", "API_CREDENTIAL_PLACEHOLDER");
        request.addParam("Platform", "Mocha");
        request.addParam("msisdn", getAccountManager().getMsisdn());
        request.setCallback(new HttpCallback() {
            @Override
            public void onCompleted() {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onFailure(String message) {
                if (listener != null) {
                    // The transport message is passed on as is; a bad code arrives here as an
                    // empty string through onFailure("").
                    listener.onError(message);
                }
            }

            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject object = new JSONObject(response);
                int code = object.optInt("code");
                // On success the raw body goes to the listener, under the same code 0, 200 or
                // absent rule as the other write calls.
                if (code == 0 || code == 200) {
                    if (listener != null) {
                        listener.onData("", response);
                    }
                } else {
                    this.onFailure("");
                }
            }
        });
        request.setTimeout(30L);
        request.build();
    }

    //SEND INVITE API
    public void sendInviteSmsTest(String createDate, int offset, int stage, @Nullable final DataListener<String> listener) {
        // Signs exactly as sendInviteSms does, but posts to the v2_test path with createDate, a
        // fixed limit of 20, offset and stage. The raw body goes to the listener and onComplete is
        // never called.
        String ts_current = String.valueOf(System.currentTimeMillis());
        String secCode = getAccountManager().getMsisdn() + "Android" + AppConstants.REVISION + getAccountManager().getToken() + ts_current;
        String security = SecurityHelper.sign(application, secCode, getAccountManager().getToken());
        HttpRequest.RequestBuilder request = post(domain, "/ReengBackendBiz/invitation/sendInviteSms/v2_test");
        request.addParam("msisdn", getAccountManager().getMsisdn());
        request.addParam("languageCode", LocaleHelper.getSavedLanguage(application));
        request.addParam("timestamp", ts_current);
        request.addParam("clientType", "Android");
        request.addParam("revision", AppConstants.REVISION);
        request.addParam("security", security);
        request.addParam("createDate", createDate);
        request.addParam("limit", "20");
        request.addParam("offset", String.valueOf(offset));
        request.addParam("stage", String.valueOf(stage));
        request.addHeader("mocha-api", "");
        request.setCallback(new HttpCallback() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onFailure(String message) {
                if (listener != null) {
                    listener.onError(message);
                }
            }

            @Override
            public void onSuccess(String response) throws Exception {
                if (listener != null) {
                    listener.onData("", response);
                }
            }
        });
        request.setTimeout(30L);
        request.build();
    }

    public void inviteFriends(final ApplicationController application,
                              final BaseSlidingFragmentActivity activity, final ArrayList<String> listInvite, final boolean isFinish, final String title) {

        // The loading dialog opens before any work, and it is dismissed only inside the callbacks,
        // so the activity must stay usable until one of them runs.
        int titleId = R.string.title_invite_friend;
        activity.showLoading(application.getString(titleId), application.getString(R.string.waiting));

        // These fields are filled lazily on the first call and reused afterwards. openSmsInvite
        // relies on phoneBook having been set here.
        if (phoneBook == null) {
            // The application parameter shadows the inherited field here, so these lookups use the
            // instance passed in by the caller.
            phoneBook = application.getPhoneBook();
        }
        if (session == null) {
            session = application.getAccountManager();
        }
        if (resources == null) {
            resources = application.getResources();
        }
        if (prefs == null) {
            prefs = activity.getSharedPreferences("com.jalrolix.reeng.app",
                    Context.MODE_PRIVATE);
        }
        // Reloads the account on the cached manager before the msisdn and token are read for
        // signing below.
        session.reloadAccount();

        // The set drops duplicate numbers, so each is sent once, though its iteration order can
        // differ from the list order. For example ["1","2","1"] yields two receivers.
        HashSet<String> contactNumber = new HashSet<>(listInvite);
        // TimeHelper supplies the time here, whereas sendInviteSms uses System.currentTimeMillis;
        // either way one value feeds both the signature and the timestamp param.
        long timestamp = TimeHelper.getCurrentTime();
        JSONArray jsonArray = new JSONArray();
        for (String num : contactNumber) {
            jsonArray.put(num);
        }

        String receivers = jsonArray.toString();
        String ts_current = String.valueOf(timestamp);
        String secCode = getAccountManager().getMsisdn() + "Android" + AppConstants.REVISION + getAccountManager().getToken() + ts_current;
        // this.application names the inherited field, because the parameter of the same name
        // shadows it.
        String security = SecurityHelper.sign(this.application, secCode, getAccountManager().getToken());

        HttpRequest.RequestBuilder request = post(domain, "/ReengBackendBiz/invitation/sendInviteSms/v2_Invite");
        request.addParam("msisdn", getAccountManager().getMsisdn());
        request.addParam("languageCode", LocaleHelper.getSavedLanguage(application));
        request.addParam("timestamp", ts_current);
        request.addParam("clientType", "Android");
        request.addParam("revision", AppConstants.REVISION);
        request.addParam("security", security);
        request.addParam("receivers", receivers);

        request.addHeader("mocha-api", "");

        request.setCallback(new HttpCallback() {
            @Override
            public void onFailure(String message) {
                // On a transport failure the dialog closes and an info dialog shows the generic
                // error; openSmsInvite is not run on this path.
                activity.dismissLoadingDialog();
                activity.showInfoDialog(null, application.getResources().getString(R.string.e601_error_but_undefined));
            }

            @Override
            public void onSuccess(String response) throws Exception {
                Logger.debug("MovieApi", "onResponse:" + response);
                try {
                    activity.dismissLoadingDialog();
                    JSONObject jsonObject;

                    jsonObject = new JSONObject(response);
                    // A missing code becomes -1 and, like any code other than 200, leads to the
                    // internal-server-error toast.
                    int code = jsonObject.has("code") ? jsonObject.getInt("code") : -1;
                    if (code == 200) {
                        // With code 200 the reply is read in order: an invalidUser list first,
                        // else a luckyCode, else a desc message. Only the desc branch honours
                        // isFinish by leaving the screen.
                        if (jsonObject.has("invalidUser")) {   //invalid list
                            JSONArray invalidUserArray = jsonObject.getJSONArray("invalidUser");

                            if (invalidUserArray != null && invalidUserArray.length() > 0) {
                                ArrayList<String> invalidList = new ArrayList<>();
                                for (int i = 0; i < invalidUserArray.length(); i++) {
                                    invalidList.add(invalidUserArray.getString(i));
                                }
                                String friendName = phoneBook.getFriendNames(invalidList);
                                String messInvalid = null;
                                // The invite-complete toast appears only when invalidUserDesc is
                                // present too; an invalidUser list without it shows nothing.
                                if (jsonObject.has("invalidUserDesc")) {
                                    messInvalid = String.format(jsonObject.getString("invalidUserDesc"), friendName);
                                    activity.showToastWithDuration(resources
                                            .getString(R.string.msg_invite_complate), Toast.LENGTH_LONG);
                                }
                            }
                        } else if (jsonObject.has("luckyCode")) { //server tra luckycode
                            String luckyCode = jsonObject.getString("luckyCode");
                            // apply() writes the code asynchronously, so the callback is not
                            // blocked on disk.
                            prefs.edit().putString("luckyCode", luckyCode)
                                    .apply();
                            activity.showToastWithDuration(resources.getString(R.string.msg_invite_complate),
                                    Toast.LENGTH_LONG);
                        } else {   // khong tra list mời không thành công và cũng k có lucky code.
                            // getString throws when desc is missing, which lands in the catch
                            // below and shows the generic error toast.
                            String desc = jsonObject.getString("desc");
                            activity.showToastWithDuration(desc, Toast.LENGTH_LONG);
                            if (isFinish) {
                                activity.onBackPressed();
                            }
                        }
                        //invite
                        LuckyWheelManager.getInstance(application).doMission(11);

                    } else {
                        // Non-200 codes skip the lucky-wheel mission call and show only this
                        // toast.
                        activity.showToastWithDuration(resources
                                .getString(R.string.e500_internal_server_error), Toast.LENGTH_LONG);
                    }
                } catch (Exception e) {
                    // Errors raised while parsing or showing messages are logged and turned into a
                    // generic toast; the SMS step below still runs.
                    Logger.error("MovieApi", "Exception", e);
                    activity.showToastWithDuration(resources.getString(R.string.e601_error_but_undefined),
                            Toast.LENGTH_LONG);
                }
                // Runs after every body on the success path, including after the exception toast,
                // and uses the original list with any duplicates.
                openSmsInvite(application, activity, listInvite);
            }

            @Override
            public void onCompleted() {

            }
        });
        request.setTimeout(30L);
        request.build();
    }

    /**
     * Uses phoneBook, which only inviteFriends sets. Calling this before inviteFriends has run
     * would dereference a null field. Nothing happens unless the account is valid.
     */
    private void openSmsInvite(ApplicationController application, BaseSlidingFragmentActivity activity, ArrayList<String> list) {
        if (application.getAccountManager().isValidAccount()) {

            StringBuilder smsBuilder = new StringBuilder();
            for (String phoneNumjb : list) {
                // A number joins the SMS list when it has no contact, or when its contact is not
                // an app user. Each is written in E.164 form followed by ";", so two such numbers
                // A and B give smsto:A;B; with a trailing separator.
                Contact contact = phoneBook.getContact(phoneNumjb);
                if (contact == null || (!contact.isAppUser())) {
                    smsBuilder.append(PhoneNumberHelper.getInstance().toE164(phoneNumjb)).append(";");
                }
            }
            try {
                // When every number already belongs to an app user the builder stays empty and no
                // composer opens.
                if (smsBuilder.length() > 0) {
                    String smsUrl = "smsto:" + smsBuilder.toString();
                    // SENDTO with an smsto URI asks for an SMS app, with the invite text from
                    // resources placed in sms_body.
                    Intent sendIntent = new Intent("android.intent.action.SENDTO");
                    sendIntent.putExtra("sms_body", activity.getResources().getString(R.string.invite_friend_content));
                    sendIntent.setData(Uri.parse(smsUrl));
                    activity.startActivity(sendIntent);
                }

            } catch (Exception e) {
                // startActivity throws ActivityNotFoundException when no app handles SENDTO; it is
                // caught here and shown as an unsupported-function toast.
                Logger.error("MovieApi", "Exception", e);
                activity.showToastRes(R.string.e666_not_support_function);
            }
        }
    }

}
