/*
 * Serializable summary of a chat thread: id, jid, name, avatar, type, timestamp, content and
 * stranger id. Gson annotations map each field to a snake_case JSON key. The getters and setters
 * do no checking, so a setter given null replaces the "" default.
 */
package com.jalrolix.mocha.database.model.message;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ThreadSummary implements Serializable {
    /**
     * The JSON key is "id", not "thread_id". Renaming the Java field keeps the wire format, but
     * changing this annotation breaks it.
     */
    @SerializedName("id")
    private long threadId;
    /**
     * String fields start as "", so a summary built with the implicit constructor returns empty
     * strings rather than null until a setter replaces them.
     */
    @SerializedName("thread_jid")
    private String threadJid = "";
    @SerializedName("thread_name")
    private String threadName = "";
    @SerializedName("thread_avatar")
    private String threadAvatar = "";
    @SerializedName("thread_type")
    private int threadType;
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("content")
    private String content = "";
    @SerializedName("stranger_id")
    private String strangerId = "";

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadAvatar(String threadAvatar) {
        this.threadAvatar = threadAvatar;
    }

    public void setThreadJid(String threadJid) {
        this.threadJid = threadJid;
    }

    public String getThreadJid() {
        return threadJid;
    }

    public String getThreadName() {
        return threadName;
    }

    public int getThreadType() {
        return threadType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setThreadType(int threadType) {
        this.threadType = threadType;
    }

    public void setStrangerId(String strangerId) {
        this.strangerId = strangerId;
    }

    public String getStrangerId() {
        return strangerId;
    }

    public String getThreadAvatar() {
        return threadAvatar;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public String getContent() {
        return content;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
