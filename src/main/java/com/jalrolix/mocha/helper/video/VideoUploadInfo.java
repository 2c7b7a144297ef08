package com.jalrolix.mocha.helper.video;

import java.io.Serializable;

/**
 * A video of a chat being sent (kept on its message): its thread, file, length, size, and the
 * folder its copy is written to.
 */
public class VideoUploadInfo implements Serializable {
    private int threadId;
    private int threadType;
    private String filePath;
    private int duration;
    private String fileId;
    private long size;
    private String outputPath;

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public void setThreadType(int threadType) {
        this.threadType = threadType;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }
}
