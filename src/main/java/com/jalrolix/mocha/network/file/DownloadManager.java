package com.jalrolix.mocha.network.file;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;

/**
 * Front end for downloads. Each manager owns one DownloadQueue, and so one download thread.
 */
public class DownloadManager {
    private final DownloadQueue queue;

    public DownloadManager(ApplicationController application) {
        queue = new DownloadQueue(application);
    }

    /** Queues the download: the file goes to the path in the request's tag. */
    public void enqueue(DownloadRequest request) throws IllegalArgumentException {
        if (request == null) {
            throw new IllegalArgumentException("DownloadRequest cannot be null");
        }
        queue.enqueue(request);
    }

    /** Cancels the download of this chat message; see DownloadQueue.cancelByEntity. */
    public void cancelByEntity(ChatMessage entity) {
        queue.cancelByEntity(entity);
    }
}
