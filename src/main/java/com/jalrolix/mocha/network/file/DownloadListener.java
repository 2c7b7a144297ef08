package com.jalrolix.mocha.network.file;

/**
 * Callbacks for one download. DownloadQueue.DownloadDelivery runs all of them on the main thread.
 */
public interface DownloadListener {
    void onSuccess(DownloadRequest request);

    void onError(DownloadRequest request, int errorCode, String message);

    void onProgress(DownloadRequest request, long downloadedBytes, long totalBytes, int progress);
}
