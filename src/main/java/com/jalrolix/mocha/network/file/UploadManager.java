/*
 * Front end for uploads: it rejects a null request and hands the rest to its own UploadQueue,
 * whose worker thread starts when the manager is built. Cancelling by id or by ChatMessage goes to
 * that same queue.
 */
package com.jalrolix.mocha.network.file;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;

public class UploadManager {

    private ApplicationController app;
    private UploadQueue queue;

    public UploadManager(ApplicationController application) {
        app = application;
        queue = new UploadQueue(app);
    }

    public void upload(UploadRequest request) throws IllegalArgumentException {
        if (request == null) {
            throw new IllegalArgumentException("UploadRequest cannot be null");
        }
        queue.enqueue(request);
    }

    public void cancel(int requestId) {
        queue.cancel(requestId);
    }

    public void cancelByEntity(ChatMessage entity) {
        queue.cancelByEntity(entity);
    }
}
