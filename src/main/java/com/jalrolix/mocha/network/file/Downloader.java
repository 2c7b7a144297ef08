/*
 * download() runs one request to its end. It checks the destination path, then calls fetch() in a
 * loop that repeats only after a socket timeout, with a RetryPolicy created for this one call.
 * Progress, errors and completion are passed to the DownloadDelivery given to the constructor.
 * When the request allows resuming, the partial ".tmp" file left by an earlier try is continued
 * with an HTTP Range header. A 200 reply instead of 206 rewrites that file from the start.
 */
package com.jalrolix.mocha.network.file;

import android.text.TextUtils;

import c.g.b.menu.Logger;
import com.jalrolix.mocha.app.ApplicationController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Downloads one request on the queue's thread: the url is fetched over HTTP into the file named by
 * the request's tag (through a ".tmp" file, renamed when complete), with progress reported at each
 * new percent and timeouts tried again as the RetryPolicy allows.
 */
public class Downloader {
    private static final String TAG = "Downloader";
    /**
     * This timeout, in milliseconds, is used for both connect and read. A read that stalls longer
     * raises the SocketTimeoutException that download() retries.
     */
    private static final int TIMEOUT = 20000;
    private static final int BUFFER_SIZE = 8192;
    public static final int ERROR_NO_PATH = 1001;
    public static final int ERROR_HTTP = 1002;
    public static final int ERROR_IO = 1003;
    public static final int ERROR_CANCELLED = 1008;
    public static final int ERROR_TIMEOUT = 1009;

    private final ApplicationController app;
    private final DownloadQueue.DownloadDelivery delivery;

    public Downloader(ApplicationController app, DownloadQueue.DownloadDelivery delivery) {
        this.app = app;
        this.delivery = delivery;
    }

    public void download(DownloadRequest request) {
        String path = request.getTag();
        if (TextUtils.isEmpty(path)) {
            delivery.notifyError(request, ERROR_NO_PATH, "no destination path");
            return;
        }
        RetryPolicy retryPolicy = new RetryPolicy();
        // With the default of 3 retries, fetch runs at most 4 times. On the 4th timeout the retry
        // count reaches 4, which is more than 3, so attemptRetry throws and ERROR_TIMEOUT is
        // reported.
        while (true) {
            try {
                fetch(request, new File(path));
                return;
            } catch (SocketTimeoutException e) {
                try {
                    retryPolicy.attemptRetry();
                    Logger.i(TAG, "retry after timeout: " + request.getUrl());
                } catch (RetryException retryException) {
                    delivery.notifyError(request, ERROR_TIMEOUT, "time out after maximum retries");
                    return;
                }
            } catch (IOException e) {
                Logger.e(TAG, "download", e);
                delivery.notifyError(request, ERROR_IO, String.valueOf(e.getMessage()));
                return;
            }
        }
    }

    private void fetch(DownloadRequest request, File destination) throws IOException {
        if (request.isCancelled()) {
            delivery.notifyError(request, ERROR_CANCELLED, "cancelled");
            return;
        }
        File parent = destination.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        File temp = new File(destination.getAbsolutePath() + ".tmp");
        // Bytes left in the temp file by an earlier try are counted only when the request allows
        // resuming. Otherwise this is 0, no Range header is sent, and the server is expected to
        // answer 200.
        long existing = request.canResume() && temp.exists() ? temp.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        if (existing > 0) connection.setRequestProperty("Range", "bytes=" + existing + "-");
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                delivery.notifyError(request, ERROR_HTTP, "HTTP " + code);
                return;
            }
            // A 206 reply means the server honoured the Range, so new bytes are appended. A 200
            // reply sends the whole body, so the file is truncated and existing is zeroed, which
            // keeps old bytes from being counted twice in done and total.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) existing = 0;
            long length = connection.getContentLengthLong();
            // total is -1 when the server gives no length. Example: with 4000 bytes already saved
            // and a Content-Length of 6000, total is 10000 and done starts at 4000.
            long total = length < 0 ? -1 : length + existing;
            long done = existing;
            int lastProgress = -1;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp, append)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // A cancel is seen only between reads. The temp file keeps what has been
                    // written so far, and the error is reported once, here.
                    if (request.isCancelled()) {
                        delivery.notifyError(request, ERROR_CANCELLED, "cancelled");
                        return;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    // The product 100 * done is computed as a long, so large files don't overflow.
                    // Example: 4096 of 10000 gives 40. With an unknown total the progress stays 0,
                    // so it is reported only once.
                    int progress = total > 0 ? (int) (100 * done / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        delivery.notifyProgress(request, done, total, progress);
                    }
                }
            }
            // The old file is removed first because File.renameTo may fail when the target exists,
            // depending on the platform.
            if (destination.exists()) destination.delete();
            if (!temp.renameTo(destination)) {
                delivery.notifyError(request, ERROR_IO, "cannot move the file to " + destination);
                return;
            }
            delivery.notifyComplete(request);
        } finally {
            // The connection is closed on every way out of the try: early returns, completion and
            // thrown exceptions.
            connection.disconnect();
        }
    }
}
