/*
 * Uploads one file as a multipart form POST over OkHttp and reports the outcome through
 * UploadQueue.UploadDelivery. upload resolves the file, which for a large image attached to a
 * ChatMessage may be a reduced copy. setupUpload then fills the boundary, content type, file name
 * and form name fields, and doUpload sends the form fields plus the file part and hands the
 * response to processResponse. Any exception while sending leads to retryOnTimeout, which waits
 * five seconds and calls doUpload again until the RetryPolicy refuses. Per-upload state lives in
 * instance fields, so one worker handles one upload at a time, as UploadQueue's single locked
 * thread ensures.
 */
package com.jalrolix.mocha.network.file;

import android.content.res.Resources;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.model.message.MessageConstants;
import lib.common.app.network.upload.ProgressListener;
import app.call.AppSettings;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.DimensionUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadWorker {
    private static final String logTag = "i";
    /**
     * The file for the current upload; upload sets it and doUpload reads it on every retry.
     */
    private File file;
    private UploadQueue.UploadDelivery delivery;
    /**
     * Set once per upload call, so the elapsed time recorded after a response includes any retry
     * waits.
     */
    private long startTime;
    /**
     * These boundary bytes feed only the length helpers; doUpload's MultipartBody is built without
     * them.
     */
    private byte[] boundaryStart;
    private byte[] boundaryEnd;
    private String contentType;
    private String fileName;
    private String formName;
    private ApplicationController app;
    /**
     * Set to true and not changed in this class, so part headers are encoded as UTF-8.
     */
    private boolean useUtf8 = true;
    /**
     * Read by processResponse and retryOnTimeout. While it is null, they use an empty message and
     * skip the disconnect.
     */
    private HttpURLConnection connection = null;


    public UploadWorker(ApplicationController application, UploadQueue.UploadDelivery delivery) {
        app = application;
        this.delivery = delivery;
    }

    /**
     * Must run after resolveFile, because every fallback below and the length helpers read the
     * resolved file.
     */
    private void setupUpload(UploadRequest request, File file) {
        // With a 13-digit millisecond timestamp, the boundary text is 24 characters, so
        // boundaryStart is 30 bytes and boundaryEnd is 32.
        String boundary = "UploadFile " + System.currentTimeMillis();
        boundaryStart = ("\r\n--" + boundary + "\r\n")
                .getBytes(StandardCharsets.ISO_8859_1);
        boundaryEnd = ("\r\n--" + boundary + "--\r\n")
                .getBytes(StandardCharsets.ISO_8859_1);

        // Change mime type if set

        contentType = request.getMimeType();
        if (TextUtils.isEmpty(contentType)) {
            contentType = getMimeType(file);
        }

        // Change file name if set
        fileName = request.getFileName();
        if (TextUtils.isEmpty(fileName)) {
            fileName = file.getName();
        }

        // Change form name if set
        formName = request.getFormName();
        if (TextUtils.isEmpty(formName)) {
            formName = "data";
        }
        // A failure while computing the length is only logged; the upload goes ahead.
        try {
            computeTotalLength(request, file);
        } catch (Exception e) {
            Logger.e(logTag, "Exception", e);
        }
    }

    /**
     * Returns null for an empty path or a missing file, which upload then reports as error 1001.
     */
    private File resolveFile(UploadRequest request) {
        if (TextUtils.isEmpty(request.getFilePath())) {
            return null;
        }

        // get reduce size image if need
        File file = new File(request.getFilePath());
        if (!file.exists()) {
            return null;
        }

        boolean isReduceImage = false;
        if (request.getData() != null && request.getData() instanceof ChatMessage) {
            ChatMessage message = (ChatMessage) request.getData(); // reduce size file upload with message image
            if (message.getMessageType() == MessageConstants.MessageType.image) { // size > 300 Kb
                // 307200 bytes is 300 × 1024. For example, a 400000-byte image is replaced by a
                // reduced copy, while a 200000-byte one is sent as is.
                if (file.length() > 307200L) {
                    isReduceImage = true;
                }
                if (isReduceImage) {
                    boolean isSendHD = AppSettings.getInstance(app).isSendHd();
                    String reduceImage =
                            DimensionUtils.getReducedImagePath(request.getFilePath(), "/.cpthumbs",
                                    message.getThumbnailKey(), isSendHD);
                    // When no reduced path comes back, the original file is sent.
                    if (reduceImage != null) {
                        return new File(reduceImage);
                    }
                }
            }
        }
        return file;
    }

    /**
     * retryOnTimeout re-enters this method for each retry, so the cancel check runs again before
     * every attempt.
     */
    private void doUpload(UploadRequest request) {
        if (checkCancelled(request)) {
            return;
        }
        URL url = null;
        try {
            Logger.d(logTag, "url: " + request.getUrl());
            url = new URL(request.getUrl());
        } catch (MalformedURLException e) {
            Logger.e(logTag, "Exception", e);
            // A malformed URL fails at once with 1007 and is not retried.
            onError(request, 1007, "MalformedURLException: URI passed is malformed.");
            return;
        }
        try {
            Logger.i(logTag, "------------------File...::::" + file + " : " + file.exists());
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            // Plain fields go first, then the file part under formName, with contentType as its
            // media type.
            if (!request.getParams().isEmpty()) {
                for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
                    Logger.d(logTag, "entry key: " + entry.getKey() + " value: " + entry.getValue());
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }

            Logger.d(logTag, "formdata: " + formName + " | fileName: " + fileName + " | contentType: " + contentType
                    + " | source: " + file.getAbsolutePath());
            builder.addFormDataPart(formName, fileName, RequestBody.create(MediaType.parse(contentType), file));


            // The built multipart body is wrapped together with the request and the delivery
            // before it is posted.
            ProgressListener requestBody = new ProgressListener(builder.build(), request, delivery);

            // The caller's headers go with the upload; a null value is sent empty.
            ListUtils.checkHeaders(request.getHeaders());
            Request requestClient = new Request.Builder()
                    .url(url)
                    .headers(Headers.of(request.getHeaders()))
                    .post(requestBody)
                    .build();

            // Runs synchronously on the upload thread, through the Firebase Performance wrapper,
            // with a new OkHttpClient for each attempt.
            Response response = FirebasePerfOkHttpClient.execute(new OkHttpClient().newCall
                    (requestClient));
            processResponse(request, response);
            Resources res = app.getResources();
            // Records the milliseconds since upload began, whether processResponse reported
            // success or an error code.
            app.onEventRecorded(res.getString(R.string.ga_category_speed_file), res.getString(R.string.ga_label_speed_up),
                    ((System.currentTimeMillis() - startTime)));

        } catch (SocketTimeoutException e) {
            // Every exception from building, sending or reading the response, not only a timeout,
            // goes to retryOnTimeout.
            Logger.w(logTag, "SocketTimeoutException", e);
            retryOnTimeout(request);
        } catch (IOException e) {
            Logger.w(logTag, "IOException", e);
            retryOnTimeout(request);
        } catch (Exception e) {
            Logger.w(logTag, "Exception", e);
            retryOnTimeout(request);
        }
    }

    /**
     * Reports error 1008 through onError and returns true when the request is flagged as
     * cancelled.
     */
    private boolean checkCancelled(UploadRequest request) {
        if (request.isCancelled()) {
            onError(request, 1008, "UploadManager cancelled");
            return true;
        }
        return false;
    }

    /**
     * Entry point called by UploadQueue's worker thread while it holds this object's lock.
     */
    public void upload(UploadRequest request) {
        startTime = System.currentTimeMillis();
        // The start is signalled before the file is checked, so a listener receives onStart even
        // when the upload then fails with 1001.
        setStatus(request, 2);
        delivery.onStart(request);
        // Get file source and check it
        file = resolveFile(request);
        if (file != null && file.exists()) { // call setupUpload(request , file) after resolveFile
            setupUpload(request, file);
            doUpload(request);
        } else {
            onError(request, 1001,
                    "Could not find file at path: " + request.getFilePath());
        }
        Logger.i(logTag, "end upload");
    }

    /**
     * Maps the HTTP status to a delivery call, checking the cancel flag first so a request
     * cancelled mid-transfer ends with 1008 rather than its real result.
     */
    private void processResponse(UploadRequest request, Response response)
            throws Exception {
        // Check if the request has been cancelled
        if (checkCancelled(request)) {
            return;
        }

        int responseCode = response.code();
        Logger.i(logTag, "responseCode: " + responseCode);
        switch (responseCode) {
            // 200 and 206 count as success only when the body text is non-empty.
            case 200:
            case 206:
                //data
                String data = "";
                if (response.body() != null) {
                    data = response.body().string();
                }
                Logger.d(logTag, "processResponse response: " + data);
                // An empty body is reported as code 500 even though the HTTP status was
                // successful.
                if (TextUtils.isEmpty(data)) {
                    onError(request, 500, "response empty");
                } else
                    onSuccess(request, data);
                break;
            case 416:
                onError(request, 416, (connection != null ? connection.getResponseMessage() : ""));
                break;
            case 503:
                onError(request, 503, (connection != null ? connection.getResponseMessage()
                        : ""));
                break;
            case 500:
                onError(request, 500, (connection != null ? connection.getResponseMessage()
                        : ""));
                break;
            // Any other status is wrapped in 1002. For example, a 404 gives "Unhandled HTTP
            // response:404 message:" while connection is null.
            default:
                onError(request, 1002, "Unhandled HTTP response:" + responseCode
                        + " message:" + (connection != null ? connection.getResponseMessage() : ""));
                break;
        }


    }

    /**
     * Disconnects any connection, asks the RetryPolicy for another attempt, waits, and runs
     * doUpload again. When no retry is allowed or the wait is interrupted, it ends with error
     * 1009.
     */
    private void retryOnTimeout(UploadRequest request) {
        Logger.i(logTag, "attemptRetryOnTimeOutException: " + request.getFilePath());
        try {
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Exception e) {
            Logger.e(logTag, "Exception", e);
        }
        setStatus(request, 128);
        RetryPolicy retryPolicy = request.getRetryPolicy();
        try {
            // When attemptRetry throws RetryException, control skips to the catch and then to the
            // 1009 error below.
            retryPolicy.attemptRetry();
            synchronized (this) {
                // Waits up to 5000 ms on this object's monitor before the next attempt.
                wait(5000);
                // Each retry nests another doUpload call inside this one. The return keeps a
                // retried request from also getting error 1009.
                doUpload(request);
                return;
            }
        } catch (RetryException e) {
            Logger.e(logTag, "Exception", e);
        } catch (InterruptedException e) {
            Logger.e(logTag, "Exception", e);
        }
        onError(request, 1009, "Connection time out after maximum retires "
                + "attempted");
    }

    /**
     * Takes the text after the last dot as the extension and looks it up in lower case. For
     * example, "/x/photo.JPG" is looked up as "jpg". application/octet-stream is used when nothing
     * is found.
     */
    private String getMimeType(File file) {
        String encoding = null;
        String path = file.getAbsolutePath();
        String extension;


        // With no dot, lastIndexOf gives -1, so lastDot is 0 and the whole path is looked up as
        // the extension.
        int lastDot = path.lastIndexOf(".") + 1;
        extension = lastDot <= path.length() ? path.substring(lastDot)
                : null;

        // A path ending in "." yields an empty extension and goes straight to
        // application/octet-stream.
        if (extension == null || extension.isEmpty()) {
            encoding = "application/octet-stream";
        } else {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            encoding = mime.getMimeTypeFromExtension(extension
                    .toLowerCase());
            if (encoding == null) {
                encoding = "application/octet-stream";
            }
        }

        return encoding;
    }

    /**
     * Sums each field's header plus one boundaryStart. For example, key "a" with value "b" gives a
     * 45-byte header, which with a 30-byte boundaryStart adds 75.
     */
    private long computeFormLength(UploadRequest request)
            throws UnsupportedEncodingException {
        long length = 0L;

        if (!request.getParams().isEmpty()) {
            for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
                byte[] bytes = buildFieldHeader(entry.getKey(),
                        entry.getValue());
                length += bytes.length + boundaryStart.length;
            }
        }

        return length;
    }

    /**
     * One boundaryStart, the file part header and the raw file size.
     */
    private long computeFileLength(File file)
            throws UnsupportedEncodingException {
        long length = 0L;

        length += boundaryStart.length;
        length += buildFileHeader().length;
        length += file.length();

        return length;
    }

    /**
     * Builds the part header text: a Content-Disposition line with the form and file names, a
     * Content-Type line, and the blank line before the file bytes.
     */
    private byte[] buildFileHeader()
            throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        sb.append("Content-Disposition: form-data; name=\"").append(formName)
                .append("\"; filename=\"").append(fileName).append("\"")
                .append("\r\n").append("Content-Type: ").append(contentType)
                .append("\r\n\r\n");
        return sb
                .toString()
                .getBytes(useUtf8 ? StandardCharsets.UTF_8
                        : StandardCharsets.ISO_8859_1);
    }

    /**
     * Builds the header text followed by the value itself. For example, key "a" with value "b"
     * encodes to 45 bytes: a 38-byte prefix, "a", a quote, four CRLF bytes, then "b".
     */
    private byte[] buildFieldHeader(String key, String value)
            throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        sb.append("Content-Disposition: form-data; name=\"").append(key)
                .append("\"").append("\r\n\r\n").append(value);
        return sb
                .toString()
                .getBytes(useUtf8 ? StandardCharsets.UTF_8
                        : StandardCharsets.ISO_8859_1);
    }


    /**
     * Passes the status code to request.setFlags; upload uses 2 at the start and retryOnTimeout
     * uses 128.
     */
    public void setStatus(UploadRequest request, int status) {
        request.setFlags(status);
    }

    /**
     * Posts success to the main thread, then passes 16 to setFlags.
     */
    public void onSuccess(UploadRequest request, String response) {
        delivery.onSuccess(request, response);
        request.setFlags(16);
    }

    /**
     * Logs a warning, passes 32 to setFlags, then posts the error to the main thread.
     */
    public void onError(UploadRequest request, int errorCode, String message) {
        Logger.w(logTag, "Upload File Error: " + message);
        request.setFlags(32);
        delivery.onError(request, errorCode, message);
    }

    /**
     * Total body size: all form fields, then the file part, then the closing boundary.
     */
    private long computeTotalLength(UploadRequest request, File file)
            throws UnsupportedEncodingException {
        long length = 0L;

        length += computeFormLength(request);
        length += computeFileLength(file);
        length += boundaryEnd.length;

        return length;
    }


}
