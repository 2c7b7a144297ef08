/*
 * Keeps one process-wide HashMap from an image's url key to its UploadTask, reached through
 * getInstance; putting an existing key replaces its task, and UploadLayout reads entries on
 * attach.
 */
package com.evbenex.upload;

import java.util.HashMap;
import java.util.Map;

public class UploadRegistry {

    private static final UploadRegistry instance = new UploadRegistry();

    private Map<String, UploadTask> tasks = new HashMap<>();

    private UploadRegistry() {
    }

    public static UploadRegistry getInstance() {
        return instance;
    }

    public void removeTask(String url) {
        tasks.remove(url);
    }

    public void putTask(String url, UploadTask task) {
        tasks.put(url, task);
    }

    public UploadTask getTask(String url) {
        return tasks.get(url);
    }
}
