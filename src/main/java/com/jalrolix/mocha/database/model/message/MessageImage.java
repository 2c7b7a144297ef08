/*
 * Holds an image or file record whose fields depend on which constructor built it. The
 * seven-argument constructor carries the result of an upload: id, original and new paths, the
 * server's reply, the upload time, the chat time and the ratio. The six-argument one describes a
 * file about to be sent: local path, name, thread, time, size and md5. The fields a constructor
 * skips stay null or zero, and id is the only field with a setter.
 */
package com.jalrolix.mocha.database.model.message;

import java.io.Serializable;

/**
 * A picture sent in chat: its original and resized paths, the upload reply (file id) and ratio, so a resend skips the upload (table MessageImage).
 */
public class MessageImage implements Serializable {
    private String content;
    private long createTime;
    private String dataResponse;
    private String fileId;
    private String filePath;
    private String md5;
    private int messageType;
    private String pathNew;
    private String pathOri;
    private String ratio;
    /**
     * A String, while timeChat is a long, so the two times are not compared directly.
     */
    private String timeUpload;
    private int type;

    private long id;
    private long timeChat;
    private int threadId;
    private long fileSize;

    public MessageImage() {
    }

    /**
     * threadId, fileSize, md5 and filePath stay unset here.
     */
    public MessageImage(long id, String pathOri, String pathNew, String dataResponse, String timeUpload, long timeChat, String ratio) {
        this.id = id;
        this.pathOri = pathOri;
        this.pathNew = pathNew;
        this.dataResponse = dataResponse;
        this.timeUpload = timeUpload;
        this.timeChat = timeChat;
        this.ratio = ratio;
    }

    /** A file being sent: its local path, name, thread, time, size and checksum. */
    public MessageImage(String pathOri, String fileName, int threadId, long timeChat, long fileSize, String md5) {
        this.pathOri = pathOri;
        // The file name is stored in filePath, not pathOri, so getFilePath returns that name.
        this.filePath = fileName;
        this.threadId = threadId;
        this.timeChat = timeChat;
        this.fileSize = fileSize;
        // id, paths and the server's reply stay unset until the record is filled elsewhere.
        this.md5 = md5;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTimeChat() {
        return timeChat;
    }

    public int getThreadId() {
        return threadId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Another name for getDataResponse that returns the same stored reply.
     */
    public String getData() {
        return getDataResponse();
    }

    public String getDataResponse() {
        return dataResponse;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMd5() {
        return md5;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getPathNew() {
        return pathNew;
    }

    public String getPathOri() {
        return pathOri;
    }

    public String getRatio() {
        return ratio;
    }

    public String getTimeUpload() {
        return timeUpload;
    }

    public int getType() {
        return type;
    }
}
