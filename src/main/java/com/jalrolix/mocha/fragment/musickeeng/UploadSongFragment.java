/*
 * Lists the audio files found by a device scan, merged with the user's already uploaded songs, and
 * filters them by a typed query. A chosen song is either handed to the host for playback or
 * uploaded. After onAttach binds the host, onResume starts the scan and a profile request.
 * onScanComplete stores the scanned list and fetches the server list, which is merged with server
 * songs first. A click on an uploaded song builds a MediaModel for the host listener; any other
 * song goes through requestUpload, resolveAndUpload and uploadFile. The flags scanFinished,
 * profileLoaded and profileRequesting decide when the loading view hides.
 */
package com.jalrolix.mocha.fragment.musickeeng;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.call.KeengUserBusiness;
import app.listener.TabListener;
import app.media.MusicScanTask;
import app.video.ApiRequests;
import app.game.http.HttpMethod2;
import app.game.http.HttpRequest;
import app.game.http.ProgressCallback;
import com.jalrolix.mocha.helper.FileUtils;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.SearchSongActivity;
import com.jalrolix.mocha.adapter.ItemMarker;
import com.jalrolix.mocha.adapter.SongAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.SongModel;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.SearchQueryHelper;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.network.file.UploadRequest;
import com.jalrolix.mocha.restful.ResfulString;
import com.jalrolix.mocha.restful.StringRequest;
import com.jalrolix.mocha.v5.dialog.UploadProgressDialog;
import com.jalrolix.mocha.v5.event.dialog.DialogEvents;
import com.jalrolix.mocha.v5.widget.SpacingItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as scan listener, tab listener, list item marker and upload dialog listener at once, so the
 * scan task, the host tabs and the upload dialog all call back into this one instance and share
 * its fields.
 */
public class UploadSongFragment extends Fragment
        implements MusicScanTask.ScanListener, ItemMarker, TabListener, DialogEvents.OptionSelectListener {
    private static final String TAG = UploadSongFragment.class.getSimpleName();
    /**
     * Songs currently backing the list and the search. It is replaced by the scan result, and
     * after the server reply it holds server songs first, then scanned songs whose name was not on
     * the server.
     */
    private ArrayList<SongModel> localSongs;
    /**
     * Scratch list used only while merging the server reply into localSongs; it is cleared once
     * the merge is done.
     */
    private ArrayList<SongModel> serverSongs;
    /**
     * Raw search text, kept so an empty result can show the "not found" note when a query exists
     * and the empty view when it does not.
     */
    private String searchKeyword;
    private View rootView;
    private UserInfo userInfo;
    private SongAdapter songAdapter;
    private View loadingView;
    private SearchSongActivity activity;
    private View emptyView;
    private ApplicationController app;
    private Resources resources;

    /**
     * Set when an upload had to wait for the profile; profileCallback clears it and replays the
     * upload with pendingSong.
     */
    private boolean pendingUpload = false;
    private SongModel pendingSong;

    /**
     * Together with profileRequesting, this keeps the loading view visible until both the scan and
     * the profile request are done, whichever ends last.
     */
    private boolean scanFinished = false;
    /**
     * Also set after a failed profile request, so onResume and onTabSelected do not ask again once
     * any answer has come back.
     */
    private boolean profileLoaded = false;
    private boolean profileRequesting = false;

    private UploadProgressDialog uploadDialog;
    private HttpRequest uploadRequest;
    private MusicScanTask scanTask;

    private MediaSelectListener listener;
    private RecyclerView recyclerView;
    private AppCompatImageView backButton;
    private AppCompatImageView clearSearchButton;
    private AppCompatEditText searchEditText;
    private View appBarLayout;
    /**
     * Media built from the last successful upload; only set while the upload dialog is showing,
     * and handed to the host when the dialog reports option 1.
     */
    private MediaModel pendingMedia;
    private ProgressDialog scanDialog;
    private KeengUserBusiness profileManager;
    private SharedPreferences prefs;
    private SearchSongsTask searchTask;
    private TextView noResultText;
    private Handler handler;

    private UploadRequest fileUploadListener;

    public static UploadSongFragment newInstance() {
        return new UploadSongFragment();
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }


    /**
     * Must run after rootView is inflated and activity is set in onAttach, because every lookup
     * goes through rootView and the dialog needs the activity.
     */
    private void initViews() {
        appBarLayout = rootView.findViewById(R.id.appBarLayout);

        // The app bar is hidden when arguments exist and "hide_appbar" is missing or true; it is
        // shown, with its search and back listeners, only when there are no arguments or the flag
        // is false.
        if (getArguments() != null && getArguments().getBoolean("hide_appbar", true)) {
            appBarLayout.setVisibility(View.GONE);

        } else {
            searchEditText = appBarLayout.findViewById(R.id.edtSearch);
            backButton = appBarLayout.findViewById(R.id.icBackToolbar);
            clearSearchButton = appBarLayout.findViewById(R.id.icDeleteSearch);
            setupClickListeners();
        }
        recyclerView = rootView.findViewById(R.id.recyclerView);
        noResultText = rootView.findViewById(R.id.search_song_note_not_found);
        loadingView = rootView.findViewById(R.id.progressLoading);
        emptyView = rootView.findViewById(R.id.viewEmpty);
        // The scan dialog is created hidden; the scan and server callbacks only ever hide it.
        scanDialog = new ProgressDialog(activity);
        scanDialog.setCancelable(true);
        scanDialog.setTitle("SCANNING SONG");
        scanDialog.hide();
    }

    /**
     * Asks the song service for the first page of 20 uploaded songs of this user's msisdn, then
     * merges them into localSongs.
     */
    private void requestServerSongs() {
        String uploadPlayListUrl = DomainConfig.getInstance(activity).getKeengServiceUrl(AppConstants.ServiceType.SERVICE_GET_SONG_UPLOAD);
        ResfulString resfulString = new ResfulString(uploadPlayListUrl);
        resfulString.addParam("msisdn", ListUtils.getMsisdn(app));
        resfulString.addParam("page", 1);
        resfulString.addParam("num", 20);
        resfulString.addParam("type", 1);
        Logger.debug(TAG, "url: " + resfulString.toString());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, resfulString.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(TAG, "onResponse: " + response);
                scanDialog.hide();
                loadingView.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // An empty or missing "data" array leaves localSongs untouched, so the scanned
                    // list stays as shown.
                    if (null == jsonArray || jsonArray.length() <= 0) {
                        return;
                    }
                    serverSongs = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject song = jsonArray.optJSONObject(i);
                        if (song == null) {
                            continue;
                        }
                        SongModel songModel = new SongModel();
                        songModel.setId(song.optInt("id"));
                        songModel.setSinger(song.optString("singer"));
                        songModel.setName(song.optString("name"));
                        songModel.setMediaUrl(song.optString("media_url"));
                        // Server songs are marked favorite, which onSongClicked treats as already
                        // uploaded and therefore playable instead of uploadable.
                        songModel.setFavorite(true);
                        songModel.setDuration(0);
                        songModel.setSearchName("");
                        songModel.setAlbum("");
                        Logger.info(TAG, songModel.toString());
                        serverSongs.add(songModel);
                    }
                    Logger.info(TAG, "song upload: " + serverSongs.size());
                    if (serverSongs.size() > 0) {
                        // The scanned list is compared with the server list by name. For example,
                        // server [A, B] and local [B, C] give [A, B, C]: B is kept once, from the
                        // server, so it stays marked favorite.
                        if (localSongs.isEmpty())
                            localSongs.addAll(serverSongs);
                        else {
                            // Keep server songs first, then local songs not yet uploaded
                            for (SongModel song : localSongs) {
                                if (!containsSong(song, serverSongs))
                                    serverSongs.add(song);
                            }
                            localSongs.clear();
                            localSongs.addAll(serverSongs);
                            serverSongs.clear();
                            refreshSongList();
                        }
                    }
                    Logger.debug(TAG, "song list: " + localSongs.size());
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingView.setVisibility(View.GONE);
                scanDialog.hide();
                refreshSongList();
            }
        });
        VolleyRequestManager.getInstance(app).addToRequestQueue(stringRequest, null, false);
    }

    /**
     * Skips work until onResume or onScanComplete has created a list.
     */
    private void refreshSongList() {
        if (localSongs == null) {
            return;
        }
        songAdapter.setSongs(localSongs);
    }

    /**
     * Cancelling the previous task with AsyncTask.cancel means its onPostExecute is not called, so
     * results of an older query cannot overwrite those of a newer one.
     */
    private void startSearch(String query) {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        searchTask = new SearchSongsTask();
        // The task gets the live localSongs reference; filterSongs copies it before narrowing, so
        // the list itself is not changed by a search.
        searchTask.setSongList(localSongs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
        else {
            searchTask.execute(query);
        }
    }

    /**
     * Any running scan is cancelled first, so only one scan reports to this fragment; this also
     * replaces the unstarted task created in onCreateView.
     */
    private void startLocalScan() {
        if (scanTask != null) {
            scanTask.cancel(true);
            scanTask = null;
        }
        scanTask = new MusicScanTask(this, app);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else {
            scanTask.execute();
        }
    }

    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardHelper.hideKeyboard(searchEditText, activity);
                activity.onBackPressed();
            }
        });
        setupSearchListeners();
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
    }

    private void setupSearchListeners() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The clear button follows the normalized text, so input that normalizes to empty
            // hides it, while the raw text is still passed on to onSearchChanged.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String rawQuery = s.toString();
                String normalizedQuery = SearchQueryHelper.normalizeQuery(rawQuery);
                if (normalizedQuery == null || normalizedQuery.isEmpty())
                    clearSearchButton.setVisibility(View.GONE);
                else {
                    clearSearchButton.setVisibility(View.VISIBLE);
                }
                onSearchChanged(rawQuery);
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardHelper.hideKeyboard(searchEditText, activity);
                }
                // Returning false lets the editor still run its default action after the keyboard
                // is hidden.
                return false;
            }
        });
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardHelper.showKeyboard(activity, searchEditText);
                // Returning false leaves the touch to the field, so cursor placement and focus
                // still work.
                return false;
            }
        });
    }

    @Override
    public void onScanStart() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Resetting here means a scan restarted before completion makes onResume scan again.
        scanFinished = false;
    }

    @Override
    public void onScanProgress(int num) {

    }

    @Override
    public void onAttach(Context context) {
        Logger.info(TAG, "onAttach");
        activity = (SearchSongActivity) context;
        app = (ApplicationController) activity.getApplication();
        resources = activity.getResources();
        profileManager = app.getKeengUserBusiness();
        prefs = app.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        prefs.getString("PREF_KEENG_USER_ID", "");
        try {
            listener = (MediaSelectListener) context;
        } catch (ClassCastException e) {
            Logger.error(TAG, "ClassCastException", e);
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_upload_song, container, false);
        initViews();
        userInfo = profileManager.getUserInfo();
        // This task is never started directly; startLocalScan in onResume cancels it and starts a
        // fresh one.
        scanTask = new MusicScanTask(this, app);
        songAdapter = new SongAdapter(getActivity());
        // List clicks arrive through the adapter's subject and go to onSongClicked, which chooses
        // between play and upload.
        songAdapter.getItemClickSubject().subscribe(new Consumer<SongModel>() {
            @Override
            public void accept(SongModel songModel) throws Exception {
                onSongClicked(songModel);
            }
        });
        recyclerView.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new SpacingItemDecoration(ListUtils.dpToPx(15f)));
        recyclerView.setAdapter(songAdapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        app.getFileTransferManager().cancelUpload(fileUploadListener);
        if (scanTask != null) {
            scanTask.cancel(true);
            scanTask = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause");
    }

    @Override
    public void onResume() {
        // The handler is created here, so onTabSelected can only post a profile request once the
        // fragment has resumed at least once.
        super.onResume();
        Logger.info(TAG, "onResume");
        if (handler == null) {
            handler = new Handler();
        }
        // Before the first completed scan a new scan is started on every resume; after that the
        // stored list is only redrawn.
        if (!scanFinished) {
            startLocalScan();
        } else {
            refreshSongList();
        }
        if (!profileLoaded) {
            requestProfile(false);
        }
        if (localSongs == null) {
            localSongs = new ArrayList<>();
        }
    }

    @Override
    public void onStop() {
        Logger.info(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onCancel() {
        activity.logSelectContent(R.string.ga_category_upload_music, R.string.ga_action_interaction, R.string.ga_label_upload_cancel);
        Logger.info(TAG, "onBtnNoClicked");
        app.getFileTransferManager().cancelUpload(fileUploadListener);
        if (uploadRequest != null) {
            uploadRequest.cancel();
        }
    }

    @Override
    public void onTabReselected() {

    }

    @Override
    public void onTabSelected() {
        if (!profileLoaded) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestProfile(false);
                    }
                });
            }
        }
    }

    @Override
    public void onTabUnselected() {

    }

    public void hideEmptyView() {
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
    }

    /**
     * The normalized, trimmed query decides between filtering and showing the full list, but the
     * raw text is kept in searchKeyword. For example, "  " trims to empty and shows all songs.
     */
    public void onSearchChanged(String query) {
        searchKeyword = query;
        noResultText.setVisibility(View.GONE);
        query = ListUtils.normalize(query).trim();
        if (!TextUtils.isEmpty(query)) {
            startSearch(query);
        } else {
            showSongs(localSongs);
        }
    }

    public void onMediaItemClick(MediaModel mediaModel) {
        if (listener != null) {
            listener.onMediaSelected(mediaModel);
        }
    }

    /**
     * Picks one of three states: songs present; no songs with a query, which shows the "not found"
     * note; or no songs and no query, which shows the empty view. A null list counts as empty.
     */
    private void showSongs(ArrayList<SongModel> songList) {
        songAdapter.setSongs(songList);
        if (null != songList && !songList.isEmpty()) {
            noResultText.setVisibility(View.GONE);
            hideEmptyView();
            return;
        }
        if (searchKeyword != null && !searchKeyword.isEmpty()) {
            noResultText.setVisibility(View.VISIBLE);
            hideEmptyView();
        } else {
            noResultText.setVisibility(View.GONE);
            showEmptyView();
        }
    }

    private void requestProfile(boolean showLoadingDialog) {
        // Reuse the cached profile if it was refreshed less than five minutes ago
        long time = (System.currentTimeMillis() - profileManager.getLastUpdateTime()) / 1000L;
        if (time < 5 * 60 && userInfo != null && !TextUtils.isEmpty(userInfo.getSessionToken())) {
            profileLoaded = true;
            return;
        }
        // Marks the request in flight so onScanComplete leaves the loading view on until
        // profileCallback answers.
        profileRequesting = true;
        if (showLoadingDialog) {
            activity.showLoadingWithRes(null, R.string.waiting);
        } else if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        profileManager.fetchUserInfo(profileCallback, showLoadingDialog);
    }

    @Override
    public void onScanComplete(ArrayList<SongModel> playList) {
        scanDialog.hide();
        Logger.info(TAG, "scan song file finish");
        if (playList.size() <= 0) {
            if (searchKeyword != null && !searchKeyword.isEmpty()) {
                noResultText.setVisibility(View.VISIBLE);
                hideEmptyView();
            } else {
                showEmptyView();
                noResultText.setVisibility(View.GONE);
            }
        } else {
            noResultText.setVisibility(View.GONE);
            hideEmptyView();
            localSongs = playList;
            refreshSongList();
            requestServerSongs();

        }
        scanFinished = true;
        // The loading view is hidden here only if no profile request is in flight; otherwise
        // profileCallback hides it.
        if (loadingView != null && !profileRequesting) {
            loadingView.setVisibility(View.GONE);
        }

    }

    /**
     * An error text is shown only while the upload dialog is on screen, and never for error code
     * 1008; pendingUpload is cleared in every case.
     */
    public void onUploadFailed(int errorCode, String message) {
        Logger.error(TAG, "onUploadFailed: " + message);
        activity.logSelectContent(R.string.ga_category_upload_music, R.string.ga_action_interaction, R.string.ga_label_upload_fail);
        pendingUpload = false;
        if (uploadDialog != null && errorCode != 1008 && uploadDialog != null && uploadDialog.getDialog() != null && uploadDialog.getDialog().isShowing()) {
            uploadDialog.showError(getString(R.string.connect_server_error));
        }
    }

    /**
     * Matches on name only, compared exactly with equals, so two songs with the same name but
     * different singers count as the same song.
     */
    private boolean containsSong(SongModel localSong, ArrayList<SongModel> serverSongs) {
        String songName = localSong.getName();
        for (SongModel serverSong : serverSongs) {
            if (songName.equals(serverSong.getName())) {
                return true;
            }
        }
        return false;

    }

    /**
     * Builds the multipart request for the song file at path, sending user id, session token, song
     * name and singer, and stores it in uploadRequest so a later upload or a dialog cancel can
     * cancel it.
     */
    private void uploadFile(final UserInfo userInfo, final SongModel broadcast, final String path) {
        String urlFull = DomainConfig.getInstance(app).getKeengServiceUrl(AppConstants.ServiceType.MEDIA_UPLOAD_SONG);
        // Splits the service URL at its last slash. For example, "a/b/upload" gives base "a/b/"
        // and path "upload"; a URL without a slash gives an empty base and the whole URL as path.
        int index = urlFull.lastIndexOf("/") + 1;
        String baseUrl = urlFull.substring(0, index);
        String path_ = urlFull.substring(index);

        HttpRequest.RequestBuilder builder;
        builder = ApiRequests.buildRequest(app);
        builder.setBaseUrl(baseUrl);
        builder.setPath(path_);
        builder.setMethod(HttpMethod2.FILE);
        builder.addFile("media", path);
        builder.addParam("userid", userInfo.getId());
        builder.addParam("sessiontoken", userInfo.getSessionToken());
        builder.addParam("media_name", broadcast.getName());
        builder.addParam("singer_name", broadcast.getSinger());
        builder.setCallback(new ProgressCallback() {
            @Override
            public void onProgress(int progress, int max, int percentage) {
                Logger.info(TAG, "percentage: " + percentage);
                if (uploadDialog != null && uploadDialog.getDialog() != null && uploadDialog.getDialog().isShowing()) {
                    uploadDialog.updateProgress(percentage);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                onUploadFailed(-1, error);
                // Remove the temporary copy made for the upload
                if (!broadcast.getAlbum().equals(path)) {
                    FileUtils.deleteFile(app, path);
                    Logger.info(TAG, "deleted file copy");
                }
            }

            @Override
            public void onSuccess(String message) {
                Logger.info(TAG, "onUploadComplete: " + message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    int status = jsonObject.optInt("status");
                    String songId = jsonObject.optString("song_id");
                    String mediaUrl = jsonObject.optString("content");
                    // Success needs status 1 plus a non-empty song_id and content URL; any other
                    // reply is reported as a failure with code -1.
                    if (status != 1 || TextUtils.isEmpty(songId) || TextUtils.isEmpty(mediaUrl)) {
                        onUploadFailed(-1, "status != 1 || songId<0 || media null");
                    } else {
                        String image = jsonObject.optString("singer_image");
                        activity.logSelectContent(R.string.ga_category_upload_music, R.string.ga_action_interaction, R.string.ga_label_upload_success);
                        pendingUpload = false;
                        MediaModel mediaModel = new MediaModel();
                        mediaModel.setId(songId);
                        mediaModel.setSongType(1);
                        mediaModel.setMedia_url(mediaUrl);
                        mediaModel.setUrl(null);
                        mediaModel.setImage(image);
                        mediaModel.setName(broadcast.getName());
                        mediaModel.setSinger(broadcast.getSinger());
                        // Marking the song favorite with its new media URL makes a later click
                        // play it instead of uploading it again.
                        broadcast.setFavorite(true);
                        broadcast.setMediaUrl(mediaUrl);
                        if (uploadDialog != null && uploadDialog.getDialog() != null && uploadDialog.getDialog().isShowing()) {
                            pendingMedia = mediaModel;
                            uploadDialog.showUploadSuccess();
                        }
                        refreshSongList();
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
                    onUploadFailed(-1, "JSONException");
                } finally {
                    // The finally block deletes the prepared copy after both success and a bad
                    // reply. A file whose path equals the song's album field is never deleted.
                    if (!broadcast.getAlbum().equals(path)) {
                        FileUtils.deleteFile(app, path);
                        Logger.info(TAG, "deleted file copy");
                    }
                }
            }
        });
        uploadRequest = builder.build();
    }

    /**
     * Both outcomes clear profileRequesting and set profileLoaded, and each hides the loading view
     * only when the scan has finished.
     */
    private KeengUserBusiness.UserInfoCallback profileCallback = new KeengUserBusiness.UserInfoCallback() {
        @Override
        public void onUserInfo(UserInfo userInfo) {
            activity.dismissLoadingDialog();
            Logger.info(TAG, "User id" + userInfo.getId());
            Logger.info(TAG, "SessionToken received");
            UploadSongFragment.this.userInfo = userInfo;
            profileLoaded = true;
            profileRequesting = false;
            if (loadingView != null && scanFinished) {
                loadingView.setVisibility(View.GONE);
            }
            if (pendingUpload) {
                pendingUpload = false;
                // Replays with showLoadingDialog false, so a still missing profile shows an error
                // dialog instead of requesting the profile again in a loop.
                requestUpload(pendingSong, false);
            }
        }

        @Override
        public void onResult(boolean removeProgressbar) {
            Logger.error(TAG, "onRequestProfileFail");
            activity.dismissLoadingDialog();
            activity.logSelectContent(R.string.ga_category_upload_music, R.string.ga_action_interaction, R.string.ga_label_get_user_keeng_fail);
            profileRequesting = false;
            profileLoaded = true;
            if (loadingView != null && scanFinished) {
                loadingView.setVisibility(View.GONE);
            }
            // The toast appears only when the fetch was started with a loading dialog, that is,
            // from an upload click.
            if (removeProgressbar) {
                activity.showToastRes(R.string.e601_error_but_undefined);
            }

        }
    };

    /**
     * With no profile, a click-driven call (showLoadingDialog true) stores the song and fetches
     * the profile first; a replayed call shows an error instead. A profile without id or token
     * stops with a session error.
     */
    private void requestUpload(final SongModel broadcast, boolean showLoadingDialog) {
        if (userInfo == null) {
            if (showLoadingDialog) {
                pendingUpload = true;
                pendingSong = broadcast;
                requestProfile(true);
            } else {
                activity.showInfoDialog(resources.getString(R.string.error), getString(R.string.e601_error_but_undefined));
            }
            return;
        }
        if (TextUtils.isEmpty(userInfo.getId()) || TextUtils.isEmpty(userInfo.getSessionToken())) {
            activity.showInfoDialog(resources.getString(R.string.error), getString(R.string.error_session_token));
            return;
        }

        resolveAndUpload(userInfo, broadcast);
    }

    @SuppressLint("CheckResult")
    private void resolveAndUpload(final UserInfo userInfo, final SongModel broadcast) {
        if (uploadRequest != null) {
            uploadRequest.cancel();
        }
        if (uploadDialog != null) {
            uploadDialog.dismiss();
            uploadDialog = null;
        }
        uploadDialog = UploadProgressDialog.newInstance();
        uploadDialog.setListener(this);
        uploadDialog.show(getChildFragmentManager(), UploadProgressDialog.class.getName());
        // Prepare the file to upload off the main thread, then upload it on the main thread
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            String path = ListUtils.prepareUploadFile(broadcast.getAlbum(), getContext(), true);
            if (path != null && path.equals("false")) {
                emitter.onError(new Throwable());
                return;
            }
            // RxJava refuses a null item, so "no prepared file" goes on as "true" (the original).
            emitter.onNext(path == null ? "true" : path);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<String>) path -> {
            // "true" is the marker sent for no prepared file, so the upload then uses the path
            // held in the song's album field.
            if (path == null || path.equals("true")) {
                uploadFile(userInfo, broadcast, broadcast.getAlbum());
            } else {
                uploadFile(userInfo, broadcast, path);
            }
        }, (Consumer<Throwable>) throwable -> onUploadFailed(-1, getContext().getString(R.string.e500_internal_server_error)));
    }

    public void onDialogDismissed() {

    }

    /**
     * Only option 1 does anything: it passes the last uploaded media to the host, if an upload has
     * succeeded while the dialog was showing.
     */
    @Override
    public void onOptionSelected(int clickType) {
        switch (clickType) {
            case 0:
                break;
            case 1:
                if (listener != null && pendingMedia != null) {
                    listener.onMediaSelected(pendingMedia);
                }
                break;
            default:
                break;
        }
    }

    public interface MediaSelectListener {
        void onMediaSelected(MediaModel pendingMedia);
    }

    /**
     * Runs filterSongs off the main thread and shows the result on the main thread through
     * showSongs.
     */
    private class SearchSongsTask extends AsyncTask<String, Void, ArrayList<SongModel>> {
        private ArrayList<SongModel> songList;

        @Override
        protected ArrayList<SongModel> doInBackground(String... params) {
            String query = params[0];
            return filterSongs(query, songList);
        }

        public void setSongList(ArrayList<SongModel> songList) {
            this.songList = songList;
        }

        @Override
        protected void onPostExecute(ArrayList<SongModel> filteredList) {
            showSongs(filteredList);
            super.onPostExecute(filteredList);
        }
    }

    /**
     * Narrows the list once per keyword, so a song is kept only if its search name contains every
     * keyword. For example, "love song" gives keywords "love" and "song", and a song must contain
     * both. A null list gives null, which showSongs treats as empty.
     */
    private ArrayList<SongModel> filterSongs(String query, ArrayList<SongModel> songs) {
        if (songs == null) {
            return null;
        }
        query = TextHelper.toSearchText(query.trim());
        // A query that TextHelper turns into nothing returns the whole list itself, not a copy.
        if (query == null || query.length() <= 0) {
            return songs;
        }
        // Every keyword must be found in the song's search name
        String[] arrKeywords = query.split("\\s+");
        ArrayList<SongModel> result = new ArrayList<>(songs);
        for (String key : arrKeywords) {
            String pureKeyword = key.trim();
            if (pureKeyword.length() > 0) {
                ArrayList<SongModel> results = new ArrayList<>();
                for (SongModel song : result) {
                    // Songs without a name are dropped, while the match itself is done on the
                    // search name.
                    if (song.getName() != null) {
                        if (song.getSearchName().contains(pureKeyword)) {
                            results.add(song);
                        }
                    }
                }
                result = results;
            }
        }
        return result;
    }


    public void onSongClicked(SongModel song) {
        // Favorite songs are treated as already uploaded and are handed to the host as a
        // MediaModel with the numeric id as text. Other songs are uploaded only when the network
        // is connected; otherwise an error dialog is shown.
        if (song.isFavorite()) {
            activity.logSelectContent(R.string.ga_category_upload_music, R.string.ga_action_interaction, R.string.ga_label_click_listen);
            MediaModel mediaModel = new MediaModel();
            mediaModel.setSongType(1);
            mediaModel.setId(String.valueOf(song.getId()));
            mediaModel.setMedia_url(song.getMediaUrl());
            mediaModel.setName(song.getName());
            mediaModel.setSinger(song.getSinger());
            mediaModel.setUrl(null);
            mediaModel.setImage("");
            if (listener != null) {
                listener.onMediaSelected(mediaModel);
            }
        } else {
            activity.logSelectContent(R.string.ga_category_upload_music, R.string.ga_action_interaction, R.string.ga_label_click_upload);
            if (NetworkUtils.isConnected(activity.getApplicationContext())) {
                requestUpload(song, true);
            } else {
                activity.showInfoDialog(resources.getString(R.string.error), getString(R.string.e500_internal_server_error));
            }
        }
    }
}
