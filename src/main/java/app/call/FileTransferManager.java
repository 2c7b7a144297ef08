/*
 * Moves chat media and account images between the device and file servers, and tracks batches of
 * image uploads. A chat upload goes through an HTTP request builder. Its callback parses the JSON
 * reply, copies the server id, thumbnail and link into the ChatMessage, then sends and saves the
 * message. Chat downloads are queued on the DownloadManager with the shared chatDownloadListener,
 * which stores the local path and saves the message. Album and social uploads first make
 * thumbnails. Each response removes its request from a shared list, and the batch ends when that
 * list is empty. messageBusiness and accountManager start null, so initServices or a lazy null
 * check must run before they are used.
 */
package app.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import app.game.http.HttpMethod2;
import app.game.http.HttpRequest;
import app.game.http.ProgressCallback;
import app.video.ApiRequests;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import app.model.message.MessageConstants;

import app.platform.logging.AppLogger;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.fragment.setting.EditProfileFragment;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.AppConstants.BookUrlKeys;
import com.jalrolix.mocha.helper.AppConstants.StoragePaths;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.LogUploader;
import com.jalrolix.mocha.helper.LuckyWheelManager;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.ReportStatus;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.helper.messaging.FileLoadingAnimator;
import com.jalrolix.mocha.network.file.DownloadListener;
import com.jalrolix.mocha.network.file.DownloadManager;
import com.jalrolix.mocha.network.file.DownloadRequest;
import com.jalrolix.mocha.network.file.UploadListener;
import com.jalrolix.mocha.network.file.UploadManager;
import com.jalrolix.mocha.network.file.UploadRequest;
import com.jalrolix.mocha.restful.WSOnMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.jivesoftware.smack.x.z.a_2;
import org.json.JSONObject;

public class FileTransferManager {
    private static final String TAG = "FileTransferManager";
    /**
     * Built once in the constructor and shared by every chat download; cancelDownload also goes
     * through it.
     */
    private DownloadManager downloader;
    /**
     * Built once in the constructor and shared by the avatar, cover, log, album, social and ID
     * card uploads.
     */
    private UploadManager uploadManager;

    /**
     * Null until initServices runs; several callbacks fetch it again from app before use, because
     * they can fire after other code paths.
     */
    private MessageBusiness messageBusiness;
    private ApplicationController app;
    /**
     * Null until initServices or one of the upload methods' null checks fills it; every request
     * builder below reads the msisdn, token or api key from it.
     */
    private AccountManager2 accountManager;

    /**
     * Requests of the current social batch that have not yet had a final answer. Each
     * uploadSocialImages call replaces it with a new list, and each result removes its request.
     */
    ArrayList<UploadRequest> socialUploads;
    /**
     * Requests of the current profile album batch still awaiting a result; replaced by each
     * uploadProfileAlbumImages call and emptied one request at a time by the response and error
     * handlers.
     */
    ArrayList<UploadRequest> profileAlbumUploads;
    /**
     * Raw JSON replies of the social uploads that returned errorCode 0, handed to the listener
     * when the batch ends.
     */
    private ArrayList<String> socialResponses;
    /**
     * Server ids (the reply's "desc") of album images stored so far in this batch; its size is the
     * count reported to the listener and its contents go to uploadProfileAlbum.
     */
    private ArrayList<String> albumDescriptions;

    /**
     * Private preferences file; uploadLogFile writes the time of the last successful log upload
     * here.
     */
    private SharedPreferences preferences;

    /**
     * Shared by downloadChatFile and downloadChatImage: the request's data is the ChatMessage and
     * its tag is the local target path from getDownloadFilePath.
     */
    private DownloadListener chatDownloadListener = new DownloadListener() {
        long startTime;

        @Override
        public void onSuccess(DownloadRequest downloadRequest) {
            Object data = downloadRequest.getData();
            if (data instanceof ChatMessage) {
                ChatMessage message = (ChatMessage) data;
                messageBusiness = app.getMessageBusiness();
                // The tag is the path the file was written to, so the message now points at the
                // downloaded copy.
                message.setLocalPath(downloadRequest.getTag());
                // A sent image that already has a server id and a media link keeps its status; any
                // other message gets status 4. Re-fetching an image this device already uploaded
                // therefore leaves its status as it was.
                if (!(message.getDirection() == MessageConstants.MessageDirection.send
                        && message.getType() == MessageConstants.MessageType.image
                        && !TextUtils.isEmpty(message.getServerId())
                        && !TextUtils.isEmpty(message.getMediaLink()))) {
                    message.setStatus(4);
                }
                // The downloaded file is handed to the media scanner only when AppSettings reports
                // enabled.
                if (AppSettings.getInstance(app).isEnabled()) {
					/* show image file on gallery */
                    FileUtils.scanFile(app, new File(downloadRequest.getTag()));
                }
                // A shareVideo message is retyped from the file's content once the file is on
                // disk.
                if (message.getType() == MessageConstants.MessageType.shareVideo) {
					/* check type message again, after refresh media */
                    message.setType(FileUtils.getMessageTypeFromFile(app, downloadRequest.getTag()));
                }
                // The message row is saved before the thread update, so the thread is refreshed
                // from the new state.
                messageBusiness.saveMessage(message);
                messageBusiness.updateThread(message.getThread());
                long timeDifference = System.currentTimeMillis() - startTime;
                // The log entry carries the elapsed milliseconds, the start value and the SUCCESS
                // code joined to the message content with "|".
                LogUploader.getInstance(app).insertLog(
                        "DOWNLOAD_IMAGE_CHAT",
                        String.valueOf(timeDifference),
                        String.valueOf(startTime),
                        ReportStatus.SUCCESS.getValue() + "|" + message.getContent());
            } else {
                Logger.error(TAG, "download success not message file");
            }
            // Listeners are told of every successful download, including one whose data is not a
            // ChatMessage.
            ListenerManager.getInstance().notifyFileEvent(downloadRequest);
        }

        @Override
        public void onError(DownloadRequest downloadRequest, int error, String desc) {
            Object data = downloadRequest.getData();
            if (data instanceof ChatMessage) {
                ChatMessage message = (ChatMessage) data;
                // The same sent-image exemption as onSuccess applies: such a message is left
                // untouched, and any other gets status 2 and is saved with its thread.
                if (!(message.getDirection() == MessageConstants.MessageDirection.send
                        && message.getType() == MessageConstants.MessageType.image
                        && !TextUtils.isEmpty(message.getServerId())
                        && !TextUtils.isEmpty(message.getMediaLink()))) {
                    messageBusiness = app.getMessageBusiness();
                    message.setStatus(2);
                    messageBusiness.saveMessage(message);
                    messageBusiness.updateThread(message.getThread());
                }
                long timeDifference = System.currentTimeMillis() - startTime;
                // Unlike the success log, the error code from the download manager takes the place
                // of the status value.
                LogUploader.getInstance(app).insertLog(
                        "DOWNLOAD_IMAGE_CHAT",
                        String.valueOf(timeDifference),
                        String.valueOf(startTime),
                        error + "|" + message.getContent());
            } else {
                Logger.error(TAG, "download fail not message file");
            }
        }

        @Override
        public void onProgress(DownloadRequest downloadRequest, long total,
                               long downloaded, int speed) {
            Logger.info(TAG, "download progress: " + speed);
            // Progress is only logged and forwarded; the message is not saved here.
            ListenerManager.getInstance().notifyFileProgress(downloadRequest, total, downloaded, speed);
        }
    };

    /**
     * Only the transfer managers and the preferences file are set up; message and account services
     * are fetched later, on first use.
     */
    public FileTransferManager(ApplicationController application) {
        this.app = application;
        downloader = new DownloadManager(application);
        uploadManager = new UploadManager(application);
        preferences = application.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
    }

    /**
     * The folder is chosen by the message's file type string, checked against the a_2 constants:
     * image, voicemail and sharevideov2 each get a folder under ROOT_PATH, and any other type goes
     * to getDefaultFilePath. A null file type throws here. For example, a voicemail whose file
     * name is "x/y/v1.amr" resolves to ROOT_PATH + "/.Voicemails/v1.amr".
     */
    private String getDownloadFilePath(ChatMessage chatMsg) {
        String type = chatMsg.getFileType();
        StringBuilder builder = new StringBuilder(StoragePaths.ROOT_PATH);
        if (type.equals(a_2.image.toString())) {
            builder.append("/Mocha Images");
        } else if (type.equals(a_2.voicemail.toString())) {
            builder.append("/.Voicemails");
        } else if (type.equals(a_2.sharevideov2.toString())) {
            builder.append("/Mocha Videos");
        } else {
            return getDefaultFilePath(chatMsg);
        }
        // This check uses the message type, not the file type: image messages take a folder name
        // derived from their content, all others the last segment of their file name.
        if (chatMsg.getType() == MessageConstants.MessageType.image) {
            builder.append("/");
            builder.append(DimensionUtils.getFolderName(chatMsg.getContent()));
        } else {
            builder.append("/");
            builder.append(lastPathSegment(chatMsg.getFileName()));
        }
        return builder.toString();
    }

    /**
     * Keeps only the last path segment, so "a/b/c.jpg" becomes "c.jpg". A bare "." or ".." becomes
     * the empty string, so it cannot name the current or parent folder in the built path. Null
     * passes through as null.
     */
    private static String lastPathSegment(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = new File(fileName).getName();
        if (".".equals(name) || "..".equals(name)) {
            return "";
        }
        return name;
    }

    /**
     * Builds defaultPath + "/" + the name that DimensionUtils.buildFileName makes from the file's
     * last segment and the server id.
     */
    private String getDefaultFilePath(ChatMessage chatMsg) {
        StringBuilder stringBuilder = new StringBuilder(StoragePaths.defaultPath);
        stringBuilder.append("/");
        stringBuilder.append(DimensionUtils.buildFileName(lastPathSegment(chatMsg.getFileName()),
                chatMsg.getServerId()));
        return stringBuilder.toString();
    }

    /**
     * Must run before code reads messageBusiness or accountManager; the public chat transfer
     * methods call it first.
     */
    private void initServices() {
        messageBusiness = app.getMessageBusiness();
        accountManager = app.getAccountManager();
    }

    /**
     * Sends the collected album ids under "profile_album"; the reply and any error are only
     * logged. Nothing is sent when the list is empty.
     */
    private void uploadProfileAlbum() {
        if (albumDescriptions.isEmpty()) {
            return;
        }
        WSOnMedia rest = new WSOnMedia(app);
        rest.uploadAlbumToOnMedia(albumDescriptions, "profile_album", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(TAG, "onResponse: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "onErrorResponse: " + error.toString());
            }
        });
    }

    /**
     * Uploads a chat message's file and, once the server accepts it, sends the message with the
     * returned server id and link. The uploading flag makes a second call for the same message
     * return at once. Every callback path clears that flag.
     */
    public void uploadChatFile(final ChatMessage chatMsg) {
        if (chatMsg.isUploading()) {
            return;
        }
        // Status 6 and the thread update happen before the file check; a missing file then
        // overwrites the status with 2 through markMessageFailed.
        chatMsg.setStatus(6);
        app.getMessageBusiness().updateThread(chatMsg.getThread());
        final long startTime = System.currentTimeMillis();
        // Needed here because accountManager supplies the msisdn and token below.
        initServices();
        final String domain = DomainConfig.getInstance(app).getImageV1Domain();
        final String urlUpload = DomainConfig.getInstance(app).getMappedUrl(BookUrlKeys.FILE_UPLOAD_URL);

        String path = chatMsg.getFilePath();
        // The stored path is resolved together with a folder name taken from the message content;
        // the result may be null.
        final File fileUpload = DimensionUtils.getLocalFile(path, DimensionUtils.getFolderName
                (chatMsg.getContent()), app);

        // A missing file is logged with code 0 and reported through markMessageFailed.
        if (fileUpload == null || !fileUpload.exists()) {
            int code = 0;
            LogUploader.getInstance(app).insertLog(
                    "UPLOAD_IMAGE_CHAT",
                    String.valueOf(code),
                    String.valueOf(startTime),
                    ReportStatus.UPLOAD_FILE_NOT_FOUND.getValue());
            markMessageFailed(chatMsg, path, "");
            return;
        }
        // The resolved absolute path is written back so the callbacks and markMessageFailed work
        // on the same file.
        chatMsg.setFilePath(fileUpload.getAbsolutePath());
        chatMsg.setUploading(true);
        HttpRequest.RequestBuilder requestBuilder = ApiRequests.buildRequest(app);
        requestBuilder.setBaseUrl(domain);
        requestBuilder.setPath(urlUpload);
        // FILE sends a multipart request whose "uploadfile" part is the resolved file, with
        // msisdn, type and token as plain parameters.
        requestBuilder.setMethod(HttpMethod2.FILE);
        requestBuilder.addFile("uploadfile", fileUpload.getAbsolutePath());
        requestBuilder.addParam("msisdn", accountManager.getMsisdn());
        requestBuilder.addParam("type", chatMsg.getType().toString());
        requestBuilder.addParam("token", accountManager.getToken());
        requestBuilder.setCallback(new ProgressCallback() {
            @Override
            public void onProgress(int read, int size, int percentage) {
                Logger.info(TAG, "percentage: " + percentage);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onSuccess(String result) {
                Logger.info(TAG, "onUploadComplete: " + result + " time success: " +
                        (System.currentTimeMillis() - startTime));
                chatMsg.setUploading(false);
                try {
                    JSONObject json = new JSONObject(result);
                    // A reply with no errorCode reads as -1, so only an explicit 0 counts as
                    // success.
                    int errorCode = json.optInt("errorCode", -1);
                    if (errorCode == 0) {
                        messageBusiness = app.getMessageBusiness();
                        String desc = json.optString("desc", null);
                        String thumb = json.optString("thumb", null);
                        String link = json.optString("link", null);

                        ThreadModel threadChat = messageBusiness.findThreadById(chatMsg.getThreadId());
                        // If the thread is gone, the method stops without saving, and the message
                        // keeps the status it had (6 at this point).
                        if (threadChat == null) {
                            return;
                        }
                        chatMsg.setThumbUrl(thumb);
                        chatMsg.setServerId(desc);
                        chatMsg.setMediaLink(link);

                        // Voicemail is the only type marked unplayable once uploaded.
                        if (chatMsg.getType() == MessageConstants.MessageType.voicemail) {
                            chatMsg.setPlayable(false);
                        } else {
                            chatMsg.setPlayable(true);
                        }
                        // Local files are handled by type. A shared video's file is deleted. An
                        // image keeps the raw reply; a temporary cache copy is deleted, any other
                        // image is cached as the message's file, and its status goes back to the
                        // previous one. Other types keep their file and status.
                        if (chatMsg.getType() == MessageConstants.MessageType.shareVideo) {
                            FileUtils.deleteFile(app, fileUpload.getAbsolutePath());
                        } else {
                            if (chatMsg.getType() == MessageConstants.MessageType.image) {
                                chatMsg.setUploadResponse(result);
                                String filePath = chatMsg.getFilePath();
                                if (filePath.startsWith(StoragePaths.ROOT_PATH + "/.Cache/image_mocha_")) {
                                    FileUtils.deleteFile(app, filePath);
                                } else {
                                    messageBusiness.cacheMessageFile(chatMsg, filePath);
                                }
                                chatMsg.setStatus(chatMsg.getPreviousStatus());
                            }
                        }

                        FileLoadingAnimator loadingAnimator = new FileLoadingAnimator(chatMsg, app);
                        loadingAnimator.startLoadingAnimation();
                        long timeDifference = System.currentTimeMillis() - startTime;
                        LogUploader.getInstance(app).insertLogForced(
                                "UPLOAD_IMAGE_CHAT",
                                String.valueOf(timeDifference),
                                String.valueOf(startTime),
                                ReportStatus.SUCCESS.getValue(),
                                true);
                        // The upload info joins elapsed time, platform, client version, network
                        // type and device, for example
                        // "1532|ANDROID|<version>|<network>|<manufacturer>-<brand>-<model>".
                        String model = Build.MANUFACTURER + "-" + Build.BRAND + "-" + Build.MODEL;
                        String version = AppConstants.CLIENT_VERSION;
                        String net = NetworkUtils.getNetworkType(app);
                        chatMsg.setUploadInfo(timeDifference + "|ANDROID|" + version + "|" + net + "|" + model);
                        // The uploaded file's message goes out over XMPP, then the message row
                        // and the thread are saved.
                        messageBusiness.sendXmppMessage(chatMsg, threadChat);
                        messageBusiness.saveMessage(chatMsg);
                        messageBusiness.updateThread(chatMsg.getThread());
                    } else {
                        // A non-zero errorCode marks the message failed with the raw reply and
                        // logs that code.
                        chatMsg.setUploading(false);
                        markMessageFailed(chatMsg, fileUpload.getAbsolutePath(), result);
                        long timeDifference = System.currentTimeMillis() - startTime;
                        LogUploader.getInstance(app).insertLogForced(
                                "UPLOAD_IMAGE_CHAT",
                                String.valueOf(timeDifference),
                                String.valueOf(startTime),
                                String.valueOf(errorCode),
                                true);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
                    // A reply that is not valid JSON, or any other exception in the success path,
                    // is handled as a failure and logged with ERROR_EXCEPTION.
                    chatMsg.setUploading(false);
                    markMessageFailed(chatMsg, fileUpload.getAbsolutePath(), result);
                    long timeDifference = System.currentTimeMillis() - startTime;
                    LogUploader.getInstance(app).insertLogForced(
                            "UPLOAD_IMAGE_CHAT",
                            String.valueOf(timeDifference),
                            String.valueOf(startTime),
                            ReportStatus.ERROR_EXCEPTION.getValue(),
                            true);
                }
            }

            @Override
            public void onFailure(String rawData) {
                // Transport failures clear the flag and mark the message failed before the base
                // class sees the raw data.
                chatMsg.setUploading(false);
                markMessageFailed(chatMsg, fileUpload.getAbsolutePath(), rawData);
                long timeDifference = System.currentTimeMillis() - startTime;

                LogUploader.getInstance(app)
                        .insertLogForced(
                                "UPLOAD_IMAGE_CHAT",
                                String.valueOf(timeDifference),
                                String.valueOf(startTime),
                                ReportStatus.UPLOAD_FILE_FAIL.getValue(),
                                true);
                super.onFailure(rawData);
            }
        });
        // The callback is attached before build, which is the last step of the method.
        requestBuilder.build();
    }

    /**
     * Queues a download for any chat message and saves it with status 6, or status 2 if the
     * request cannot be created or queued. The URL comes from the media link when there is one,
     * otherwise from a pattern keyed by server id.
     */
    public void downloadChatFile(ChatMessage chatMsg) {
        if (chatMsg == null) {
            return;
        }
        initServices();

        String encryptmsisdn = SecurityHelper.encode(accountManager.getMsisdn());
        String token = accountManager.getToken();
        String serverIdInt;
        // With no server id, the local id is used in its place (local id 57 gives server id "57")
        // and saved, so the pattern URL below has an id. A local id of -1 leaves the server id
        // empty.
        if (TextUtils.isEmpty(chatMsg.getServerId()) && chatMsg.getLocalId() != -1) {
            chatMsg.setServerId(String.valueOf(chatMsg.getLocalId()));
            messageBusiness.saveMessage(chatMsg);
        }
        serverIdInt = chatMsg.getServerId();

        String downloadUrl;
        if (TextUtils.isEmpty(chatMsg.getMediaLink())) {
            String pattern = DomainConfig.getInstance(app).getImageUrl(BookUrlKeys.FILE_DOWNLOAD_URL);
            // The pattern's placeholders are filled in this order: encoded msisdn, token, server
            // id.
            downloadUrl = String.format(pattern, encryptmsisdn, token, serverIdInt);
        } else {
            // With a media link, images are fetched from the image domain and every other type
            // from the file domain.
            if (chatMsg.getType() == MessageConstants.MessageType.image) {
                downloadUrl = DomainConfig.getInstance(app).getImageV1Domain() +
                        chatMsg.getMediaLink();
            } else {
                downloadUrl = DomainConfig.getInstance(app).getFileV1Domain() +
                        chatMsg.getMediaLink();
            }
        }
        // the url built from the pattern carries the token, so it is not logged
        if (!TextUtils.isEmpty(chatMsg.getMediaLink())) {
            Logger.info(TAG, "downloadUrl: " + downloadUrl);
        }
        String filePath = getDownloadFilePath(chatMsg);
        try {
            DownloadRequest downloadRequest = new DownloadRequest(downloadUrl);
            downloadRequest.setTag(filePath);
            downloadRequest.setData(chatMsg);
            downloadRequest.setListener(chatDownloadListener);
            downloader.enqueue(downloadRequest);
            chatMsg.setStatus(6);
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
            chatMsg.setStatus(2);
        }
        // Saved in both outcomes, so the status set above is kept even when queuing fails.
        messageBusiness.saveMessage(chatMsg);
        messageBusiness.updateThread(chatMsg.getThread());
    }

    private void cancelSocialUploads() {
        if (socialUploads == null || socialUploads.isEmpty()) {
            return;
        }
        for (UploadRequest request : socialUploads) {
            request.cancel();
        }
        socialUploads.clear();
    }

    /**
     * Fetches only image messages that have a media link; other messages are ignored. Unlike
     * downloadChatFile, it always uses the file domain and does not change the status.
     */
    public void downloadChatImage(ChatMessage chatMsg) {
        if (chatMsg == null
                || chatMsg.getType() != MessageConstants.MessageType.image
                || TextUtils.isEmpty(chatMsg.getMediaLink())) {
            return;
        }
        initServices();

        if (TextUtils.isEmpty(chatMsg.getServerId()) && chatMsg.getLocalId() != -1) {
            chatMsg.setServerId(String.valueOf(chatMsg.getLocalId()));
            messageBusiness.saveMessage(chatMsg);
        }

        String downloadUrl;
        downloadUrl = DomainConfig.getInstance(app).getFileV1Domain() + chatMsg.getMediaLink();
        Logger.info(TAG, "downloadUrl: " + downloadUrl);
        String filePath = getDownloadFilePath(chatMsg);

        try {
            DownloadRequest downloadRequest = new DownloadRequest(downloadUrl);
            downloadRequest.setTag(filePath);
            downloadRequest.setData(chatMsg);
            downloadRequest.setListener(chatDownloadListener);
            downloader.enqueue(downloadRequest);
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        }
        messageBusiness.saveMessage(chatMsg);
        messageBusiness.updateThread(chatMsg.getThread());
    }

    /**
     * Cancellation goes by request id through the upload manager.
     */
    public void cancelUpload(UploadRequest request) {
        if (request == null) {
            return;
        }
        uploadManager.cancel(request.getId());
    }

    public void cancelDownload(ChatMessage message) {
        if (message == null) {
            return;
        }
        // Downloads are matched by the message passed as the request's data, so the same
        // ChatMessage object must be given.
        downloader.cancelByEntity(message);
    }

    /** A share-video message is deleted: its transfer stops and the app's copy of the video goes. */
    public void removeShareVideo(ChatMessage message) {
        if (message == null) {
            return;
        }
        // The transfer is cancelled before the file at the message's path is deleted.
        cancelDownload(message);
        FileUtils.deleteFile(app, message.getFilePath());
    }

    /**
     * The message gets status 2 and is saved with its thread, and a shared video also loses the
     * file at fileName.
     */
    private void markMessageFailed(ChatMessage chatMsg, String fileName, String rawData) {
        // Fetched again here because this can run from upload callbacks that fire after other code
        // paths.
        messageBusiness = app.getMessageBusiness();
        chatMsg.setStatus(2);
        messageBusiness.saveMessage(chatMsg);
        messageBusiness.updateThread(chatMsg.getThread());

        if (chatMsg.getType() == MessageConstants.MessageType.shareVideo) {
            FileUtils.deleteFile(app, fileName);
        }
    }

    /**
     * Saves the app log to a file through AppLogger, then uploads it; the saved path and a mark
     * come back through the callback. An empty path stops the flow. showToast only controls the
     * user-visible messages.
     */
    public void uploadLog(boolean showToast) {
        Logger.debug(TAG, "startUploadLog");
        if (accountManager == null) {
            accountManager = app.getAccountManager();
        }
        AppLogger.getInstance(app).saveLogs(new AppLogger.SaveCallback() {
            @Override
            public void onSaveSuccess(String path, long mark) {
                if (showToast) {
                    Toast.makeText(app, "save file to: " + path, Toast.LENGTH_SHORT).show();
                }
                Logger.debug(TAG, "onSaveFileSuccess: " + path);
                if (!TextUtils.isEmpty(path)) {
                    uploadLogFile(path, mark, showToast);
                }
            }
        });
    }

    /**
     * Uploads the saved log file as "uploadfile" with the msisdn parameter and the api key and
     * uuid headers. The mark is passed on so that only the saved lines are cleared on success.
     */
    private void uploadLogFile(String path, final long mark, final boolean showToast) {
        Logger.debug(TAG, "uploadLogDebug: " + path);
        String urlUploadFile = DomainConfig.getInstance(app).getFileUrl(BookUrlKeys.UPLOAD_LOG_DEBUG);
        UploadListener uploadListener = new UploadListener() {
            @Override
            public void onStart(UploadRequest uploadRequest) {

            }

            @Override
            public void onProgress(UploadRequest uploadRequest, long l, long l1, int i, long l2) {

            }

            @Override
            public void onSuccess(UploadRequest request, String result) {
                Logger.debug(TAG, "onUploadComplete: " + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // Here a missing errorCode reads as 0, and success is 200, unlike the chat
                    // upload, which treats 0 as success.
                    int errorCode = json.optInt("errorCode", 0);
                    if (errorCode == 200) {
                        if (showToast) {
                            Toast.makeText(app, "upload log success", Toast.LENGTH_SHORT).show();
                        }
                        // Only on success is the time recorded, the app log cleared of the lines
                        // in the file (later ones stay) and the local log file deleted. On
                        // failure the file stays on disk.
                        preferences.edit().putLong("upload_log_debug_last_time", System.currentTimeMillis()).apply();
                        app.clearAppLog(mark);
                        FileUtils.deleteFile(app, request.getFilePath());
                    } else {
                        if (showToast) {
                            Toast.makeText(app, "upload log failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "onUploadComplete Exception", e);
                    if (showToast) {
                        Toast.makeText(app, "upload log Exception", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(UploadRequest uploadRequest, int i, String s) {
                if (showToast) {
                    Toast.makeText(app, "upload log failed: " + s, Toast.LENGTH_SHORT).show();
                }
            }
        };
        try {
            UploadRequest request = new UploadRequest(urlUploadFile);
            request.addParam("msisdn", accountManager.getMsisdn());
            request.setFormName("uploadfile");
            request.addHeader("mocha-api", accountManager.getApiKey());
            request.addHeader("uuid", ListUtils.getUuid());
            request.setFilePath(path);
            request.setData(path);
            request.setListener(uploadListener);
            // A failure to build or queue the request is only logged; no toast is shown for it.
            uploadManager.upload(request);
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        }
    }


    /**
     * Cancels every pending album request and empties the list. It is used when the server answers
     * 402.
     */
    private void cancelProfileAlbumUploads() {
        if (profileAlbumUploads == null || profileAlbumUploads.isEmpty()) {
            return;
        }
        for (UploadRequest request : profileAlbumUploads) {
            request.cancel();
        }
        profileAlbumUploads.clear();
    }

    /**
     * Uploads a cover image with a caller-supplied listener; returns the queued request, or null
     * if building or queuing threw.
     */
    public UploadRequest uploadCover(String path, UploadListener listener) {
        if (accountManager == null) {
            accountManager = app.getAccountManager();
        }
        String url = DomainConfig.getInstance(app).getFileUrl(BookUrlKeys.IMAGE_COVER_UPLOAD_URL);
        try {
            UploadRequest request = new UploadRequest(url);
            request.addParam("msisdn", accountManager.getMsisdn());
            request.addParam("type", "image");
            request.addParam("token", accountManager.getToken());
            request.addHeader("mocha-api", accountManager.getApiKey());
            request.addHeader("uuid", ListUtils.getUuid());
            request.setFormName("uploadfile");
            request.setFilePath(path);
            request.setData(path);
            request.setListener(listener);
            uploadManager.upload(request);
            return request;
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        }
        return null;
    }

    /**
     * The security value signs msisdn + token + timestamp with the token as key; for msisdn "m",
     * token "t" and timestamp 5 the signed text is "mt5". Returns null on failure.
     */
    public UploadRequest uploadAvatar(String path,
                                      UploadListener listener) {
        if (accountManager == null) {
            accountManager = app.getAccountManager();
        }
        String url = DomainConfig.getInstance(app).getFileUrl(BookUrlKeys.AVATAR_UPLOAD);
        long timeStamp = TimeHelper.getCurrentTime();
        String security = SecurityHelper.sign(app,
                accountManager.getMsisdn() + accountManager.getToken() + timeStamp, accountManager.getToken());
        try {
            UploadRequest request = new UploadRequest(url);
            request.addParam("msisdn", accountManager.getMsisdn());
            request.addParam("timestamp", String.valueOf(timeStamp));
            request.addParam("security", security);
            request.addHeader("mocha-api", accountManager.getApiKey());
            request.addHeader("uuid", ListUtils.getUuid());
            request.setFormName("uploadfile");
            request.setFilePath(path);
            request.setData(path);
            request.setListener(listener);
            uploadManager.upload(request);
            return request;
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        }
        return null;
    }

    /**
     * Registers one uploaded cover id with the media service under "profile_cover"; the reply is
     * only logged.
     */
    private void uploadProfileCover(String idCover) {
        ArrayList<String> lstImage = new ArrayList<>();
        lstImage.add(idCover);
        WSOnMedia rest = new WSOnMedia(app);
        rest.uploadAlbumToOnMedia(lstImage, "profile_cover", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(TAG, "onResponse: " + response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "onErrorResponse: " + error.toString());

            }
        });
    }

    /**
     * Like uploadAvatar, but the group id is added both as a parameter and inside the signed text,
     * which is msisdn + groupId + token + timestamp.
     */
    public UploadRequest uploadGroupAvatar(String groupId, String path,
                                           UploadListener listener) {
        if (accountManager == null) {
            accountManager = app.getAccountManager();
        }
        String url = DomainConfig.getInstance(app).getFileUrl(BookUrlKeys.AVATAR_GROUP_UPLOAD);
        long timeStamp = TimeHelper.getCurrentTime();
        String security = SecurityHelper.sign(app,
                accountManager.getMsisdn() + groupId + accountManager.getToken() + timeStamp, accountManager.getToken());
        try {
            UploadRequest request = new UploadRequest(url);
            request.addParam("msisdn", accountManager.getMsisdn());
            request.addParam("groupid", groupId);
            request.addParam("timestamp", String.valueOf(timeStamp));
            request.addParam("security", security);
            request.addHeader("mocha-api", accountManager.getApiKey());
            request.addHeader("uuid", ListUtils.getUuid());
            request.setFormName("uploadfile");
            request.setFilePath(path);
            request.setData(path);
            request.setListener(listener);
            uploadManager.upload(request);
            return request;
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        }
        return null;
    }

    /**
     * Default listener for uploadCoverWithDefaultListener: on a 200 reply it updates or creates
     * the current type 1 profile image and then registers the cover id.
     */
    private UploadListener coverUploadListener = new UploadListener() {
        @Override
        public void onStart(UploadRequest uploadRequest) {

        }

        @Override
        public void onProgress(UploadRequest uploadRequest, long l, long l1, int i, long l2) {

        }

        @Override
        public void onSuccess(UploadRequest request, String result) {
            Logger.debug(TAG, "response upload cover: " + result);
            try {
                JSONObject json = new JSONObject(result);
                int errorCode = -1;
                // A reply without errorCode stays at -1, so only an explicit 200 updates the
                // profile.
                if (json.has("errorCode")) {
                    errorCode = json.getInt("errorCode");
                }
                if (errorCode == 200) {
                    ImageProfile current = app.getImageProfileBusiness().getCurrentProfile();
                    // With no current profile, a new type 1 image is built. It is stored through
                    // updateImageProfile, as an existing one would be.
                    if (current == null) {
                        current = new ImageProfile();
                        current.setTypeImage(1);
                    }
                    if (json.has("link")) {
                        current.setImageUrl(json.getString("link"));
                    }
                    // If the reply has no "desc", the empty string is what uploadProfileCover
                    // registers.
                    String desc = "";
                    if (json.has("desc")) {
                        desc = json.getString("desc");
                        current.setIdServerString(desc);
                    }
                    current.setUploaded(true);
                    current.setTypeImage(1);
                    current.setImagePathLocal(request.getFilePath());
                    current.setTime(new Date().getTime());

                    // Listeners get the local path before the record is stored.
                    ListenerManager.getInstance().notifyCoverChanged(request.getFilePath());
                    app.getImageProfileBusiness().updateImageProfile(current);
                    uploadProfileCover(desc);
                }
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }
        }

        @Override
        public void onError(UploadRequest uploadRequest, int i, String s) {
            Logger.error(TAG, "onUploadFailed cover code: " + i + " msg: " + s);
        }
    };

    /**
     * Sends the same parameters and headers as uploadCover, but reports to coverUploadListener
     * rather than a caller's listener.
     */
    public UploadRequest uploadCoverWithDefaultListener(String path) {
        if (accountManager == null) {
            accountManager = app.getAccountManager();
        }
        String url = DomainConfig.getInstance(app).getFileUrl(BookUrlKeys.IMAGE_COVER_UPLOAD_URL);
        try {
            UploadRequest request = new UploadRequest(url);
            request.addParam("msisdn", accountManager.getMsisdn());
            request.addParam("type", "image");
            request.addParam("token", accountManager.getToken());
            request.addHeader("mocha-api", accountManager.getApiKey());
            request.addHeader("uuid", ListUtils.getUuid());
            request.setFormName("uploadfile");
            request.setFilePath(path);
            request.setData(path);
            request.setListener(coverUploadListener);
            uploadManager.upload(request);
            return request;
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        }
        return null;
    }

    /**
     * Starts a new album batch: both tracking lists are replaced, then each path gets a thumbnail
     * and an upload. A request joins profileAlbumUploads only when its thumbnail is ready. The
     * batch ends in finishProfileAlbumBatch once that list is empty.
     */
    public void uploadProfileAlbumImages(final ArrayList<String> lstPath, final ProfileAlbumListener listener) {
        if (accountManager == null) {
            accountManager = app.getAccountManager();
        }
        albumDescriptions = new ArrayList<>();
        profileAlbumUploads = new ArrayList<>();

        final String url = DomainConfig.getInstance(app).getImageUrl(BookUrlKeys.IMAGE_PROFILE_UPLOAD_URL);
        for (int i = 0; i < lstPath.size(); i++) {
            try {
                final UploadListener uploadListener = new UploadListener() {
                    @Override
                    public void onStart(UploadRequest uploadRequest) {

                    }

                    @Override
                    public void onProgress(UploadRequest uploadRequest, long l, long l1, int i, long l2) {

                    }

                    @Override
                    public void onSuccess(UploadRequest request, String result) {
                        handleProfileAlbumResponse(result, request, listener);
                    }

                    @Override
                    public void onError(UploadRequest uploadRequest, int i, String s) {
                        // An upload error counts only if its request was still pending; it then
                        // may end the batch.
                        if (profileAlbumUploads.remove(uploadRequest)) {
                            finishProfileAlbumBatch(listener);
                        }
                    }
                };
                final int index = i;
                DimensionUtils.createThumbnail(lstPath.get(i), "/.cpthumbs", false,
                        new FileUtils.ThumbnailCallback() {
                            @Override
                            public void onSuccess(String filePath, String ratio) {
                                String timeStamp = String.valueOf(System.currentTimeMillis());
                                String msisdn = accountManager.getMsisdn();
                                String countryCode = accountManager.getCountryCode();
                                String languageCode = app.getAccountManager().getLanguage();
                                String token = accountManager.getToken();
                                UploadRequest request = new UploadRequest(url);
                                request.addParam("msisdn", accountManager.getMsisdn());
                                request.addParam("type", "image");
                                request.addParam("languageCode", app.getAccountManager().getLanguage());
                                request.addParam("countryCode", accountManager.getCountryCode());
                                request.addParam("timestamp", timeStamp);
                                request.addParam("ratio", ratio);
                                // The signed text joins msisdn, country code, language code,
                                // "image", token and the millisecond timestamp in that order,
                                // signed with the token as key.
                                String security = SecurityHelper.sign(app,
                                        msisdn + countryCode + languageCode + "image" + token + timeStamp,
                                        accountManager.getToken());
                                request.addParam("security", security);
                                request.setFormName("uploadfile");
                                request.setFilePath(filePath);
                                request.setData(filePath);
                                request.setListener(uploadListener);

                                // Added before the upload starts, so the response handler can find
                                // and remove it.
                                profileAlbumUploads.add(request);
                                uploadManager.upload(request);
                            }

                            @Override
                            public void onError() {
                                // A thumbnail failure is reported as 402 with a count of 0, and no
                                // request is added for that path.
                                listener.onFailed(402, "", 0);
                            }
                        });

            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }

        }
    }

    /**
     * Success is 200. Each success stores a type 2 profile image and records its server id. When
     * the last outstanding request is handled, the album is registered and onAlbumUploaded gets the
     * count. A 402 reports the failure and cancels the rest of the batch.
     */
    private void handleProfileAlbumResponse(String result, UploadRequest request, ProfileAlbumListener listener) {
        try {
            JSONObject json = new JSONObject(result);
            // A missing errorCode reads as 0, which is neither 200 nor 402, so such a reply only
            // drops its request.
            int code = json.optInt("errorCode");
            if (code == 200) {
                String idDown = json.optString("desc");
                String link = json.optString("link");

                ImageProfile newImage = new ImageProfile();
                newImage.setImagePathLocal(request.getFilePath());
                newImage.setTypeImage(2);
                newImage.setImageUrl(link);
                newImage.setUploaded(true);
                newImage.setIdServerString(idDown);
                newImage.setTime(System.currentTimeMillis());
                app.getImageProfileBusiness().insertImageProfile(newImage);

                albumDescriptions.add(idDown);
                Logger.info(TAG, "upload image profile : " + newImage.getTypeImage());
                if (newImage.getTypeImage() == 2) {
                    LuckyWheelManager.getInstance(app).doMission(2);
                }
                profileAlbumUploads.remove(request);
                finishProfileAlbumBatch(listener);
            } else if (code == 402) {
                // The count passed is the number of images stored so far; the remaining requests,
                // this one included, are then cancelled and the list cleared.
                listener.onFailed(402, json.optString("desc"), albumDescriptions.size());
                cancelProfileAlbumUploads();
            } else if (profileAlbumUploads.remove(request)) {
                finishProfileAlbumBatch(listener);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
            // A response that cannot be parsed drops its request from the batch, which may end it.
            if (profileAlbumUploads.remove(request)) {
                finishProfileAlbumBatch(listener);
            }
        }
    }

    /**
     * Acts only once no request is pending. With at least one stored id, it registers the album
     * and reports the count; otherwise it reports -1. For example, with three uploads where two
     * succeed and one errors, the last removal empties the list and onAlbumUploaded gets 2.
     */
    private void finishProfileAlbumBatch(ProfileAlbumListener listener) {
        if (profileAlbumUploads.size() == 0) {
            if (albumDescriptions.size() != 0) {
                uploadProfileAlbum();
                //notify success
                listener.onAlbumUploaded(albumDescriptions.size());
            } else {
                //noti fail
                listener.onFailed(-1, null, albumDescriptions.size());
            }
        }
    }

    /**
     * Same batch scheme as the album upload, but success is errorCode 0 and the raw replies are
     * collected rather than ids. The list argument holds source image paths, each thumbnailed
     * first.
     */
    public void uploadSocialImages(final ArrayList<String> responses, final SocialImageListener
            listener) {
        if (accountManager == null) {
            accountManager = app.getAccountManager();
        }
        socialResponses = new ArrayList<>();
        socialUploads = new ArrayList<>();
        final String urlUploadImageSocial = DomainConfig.getInstance(app).getImageUrl(BookUrlKeys.UPLOAD_IMAGE_SOCIAL_ONMEDIA);
        for (int i = 0; i < responses.size(); i++) {
            try {
                final UploadListener uploadListener = new UploadListener() {
                    @Override
                    public void onStart(UploadRequest uploadRequest) {

                    }

                    @Override
                    public void onProgress(UploadRequest uploadRequest, long l, long l1, int i, long l2) {

                    }

                    @Override
                    public void onSuccess(UploadRequest request, String result) {
                        handleSocialImageResponse(request, result, listener);
                    }

                    @Override
                    public void onError(UploadRequest uploadRequest, int i, String s) {
                        if (socialUploads.remove(uploadRequest)) {
                            finishSocialBatch(listener);
                        }
                    }
                };
                final int index = i;
                DimensionUtils.createThumbnail(responses.get(i), "/.cpthumbs", false,
                        new FileUtils.ThumbnailCallback() {
                            @Override
                            public void onSuccess(String filePath, String ratio) {
                                UploadRequest request = new UploadRequest(urlUploadImageSocial);
                                request.addParam("msisdn", accountManager.getMsisdn());
                                request.addParam("type", "image");
                                request.addParam("token", accountManager.getToken());
                                request.addParam("ratio", ratio);
                                request.addHeader("mocha-api", accountManager.getApiKey());
                                request.addHeader("uuid", ListUtils.getUuid());
                                request.setFormName("uploadfile");
                                request.setFilePath(filePath);
                                request.setData(filePath);
                                request.setListener(uploadListener);

                                socialUploads.add(request);
                                uploadManager.upload(request);
                            }

                            @Override
                            public void onError() {
                                // A thumbnail failure reports 402 with an empty list, and no
                                // request is added for that path.
                                if (listener != null) {
                                    listener.onFailed(402, "", new ArrayList<String>());
                                }
                            }
                        });

            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }

        }
    }

    /**
     * errorCode 0 keeps the raw reply and removes the request; 402 reports the replies so far and
     * cancels the rest. Any other code, or a reply that cannot be parsed, drops the request and
     * may end the batch.
     */
    private void handleSocialImageResponse(UploadRequest request, String result, SocialImageListener listener) {
        try {
            JSONObject json = new JSONObject(result);
            int errorCode = json.optInt("errorCode");
            if (errorCode == 0) {
                socialResponses.add(result);
                Logger.info(TAG, "handleUploadImageSocial: " + result);
                socialUploads.remove(request);
                finishSocialBatch(listener);
            } else if (errorCode == 402) {
                listener.onFailed(402, json.optString("desc"), socialResponses);
                cancelSocialUploads();
            } else if (socialUploads.remove(request)) {
                finishSocialBatch(listener);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
            if (socialUploads.remove(request)) {
                finishSocialBatch(listener);
            }
        }
    }

    /**
     * Acts only when no social request is pending: the collected replies go to
     * onSocialImagesUploaded, or onFailed gets -1 and an empty list when none succeeded.
     */
    private void finishSocialBatch(SocialImageListener listener) {
        if (socialUploads.size() == 0) {
            if (socialResponses.size() != 0) {
                listener.onSocialImagesUploaded(socialResponses);
            } else {
                listener.onFailed(-1, null, socialResponses);
            }
        }
    }

    /**
     * onAlbumUploaded gets the number of stored images. onFailed gets -1 when none succeeded, or
     * 402 with the count stored before the batch stopped.
     */
    public interface ProfileAlbumListener {
        void onAlbumUploaded(int successSize);

        void onFailed(int code, String desc, int failedSize);
    }

    /**
     * Both methods receive the list of raw JSON replies collected so far; on failure it may be
     * empty.
     */
    public interface SocialImageListener {
        void onSocialImagesUploaded(ArrayList<String> responses);

        void onFailed(int code, String desc, ArrayList<String> responses);
    }

    /**
     * Uploads a reduced copy of an ID card image. The type is 1 when froContact is true and 2
     * otherwise. Every failure reaches the callback as -1 with the same generic string. Returns
     * null if the reduced copy or the request cannot be made.
     */
    public UploadRequest uploadIdCard(String path,
                                      boolean froContact, final EditProfileFragment.UploadCallback listener) {
        if (accountManager == null) {
            accountManager = app.getAccountManager();
        }
        String fileName = DimensionUtils.getReducedImagePath(path, "/.cpthumbs", "", true);
        if (TextUtils.isEmpty(fileName)) {
            if (listener != null) {
                listener.onError(-1, app.getResources().getString(R.string.e601_error_but_undefined));
            }
            return null;
        }
        String url = DomainConfig.getInstance(app).getImageUrl(BookUrlKeys.AVNO_UPLOAD_IC);
        int type = 1;
        if (!froContact) {
            type = 2;
        }
        long timeStamp = TimeHelper.getCurrentTime();
        // The signed text is msisdn + type + "Android" + token + timestamp; for msisdn "m", type
        // 2, token "t" and timestamp 5 it is "m2Androidt5", signed with the token as key.
        StringBuilder security = new StringBuilder();
        security.append(accountManager.getMsisdn());
        security.append(type);
        security.append("Android");
        security.append(accountManager.getToken());
        security.append(timeStamp);

        UploadListener uploadIdCardListener = new UploadListener() {
            @Override
            public void onStart(UploadRequest uploadRequest) {

            }

            @Override
            public void onProgress(UploadRequest uploadRequest, long l, long l1, int i, long l2) {

            }

            @Override
            public void onSuccess(UploadRequest request, String result) {
                // The reduced copy is deleted before anything else, even when no listener was
                // given.
                FileUtils.deleteFile(app, request.getFilePath());
                if (listener == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    // This reply uses a "code" key, not "errorCode"; a 200 without a non-empty
                    // "link" is still reported as an error.
                    int errorCode = json.optInt("code");
                    if (errorCode == 200) {
                        String link = json.optString("link");
                        if (!TextUtils.isEmpty(link)) {
                            listener.onSuccess(link);
                        } else {
                            listener.onError(-1, app.getResources().getString(R.string.e601_error_but_undefined));
                        }
                    } else {
                        listener.onError(-1, app.getResources().getString(R.string.e601_error_but_undefined));
                    }
                } catch (Exception e) {
                    listener.onError(-1, app.getResources().getString(R.string.e601_error_but_undefined));
                }
            }

            @Override
            public void onError(UploadRequest uploadRequest, int i, String s) {
                if (listener == null) {
                    return;
                }
                listener.onError(-1, app.getResources().getString(R.string.e601_error_but_undefined));
            }
        };
        try {
            UploadRequest request = new UploadRequest(url);
            request.addParam("msisdn", accountManager.getMsisdn());
            request.addParam("type", String.valueOf(type));
            request.addParam("clientType", "Android");
            request.addParam("timestamp", String.valueOf(timeStamp));
            request.addParam("security", SecurityHelper.sign(app,
                    security.toString(), accountManager.getToken()));
            request.addHeader("mocha-api", accountManager.getApiKey());
            request.addHeader("uuid", ListUtils.getUuid());
            request.setFormName("uploadfile");
            request.setFilePath(fileName);
            request.setData(fileName);
            request.setListener(uploadIdCardListener);
            uploadManager.upload(request);
            return request;
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        }
        return null;
    }
}
