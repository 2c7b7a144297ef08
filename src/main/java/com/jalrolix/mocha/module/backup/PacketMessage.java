/*
 * Plain carrier for one text message. BackupManager writes each one as a single Gson JSON line
 * under its thread's record line, fetching them a page at a time from
 * MessageBusiness.getThreadMessagesPage. Gson writes the field names as keys, so renaming a field
 * changes the backup format.
 */
package com.jalrolix.mocha.module.backup;

import java.io.Serializable;

/**
 * A text message as it travels in a backup file (one JSON line) and between the message store
 * and the backup: the text, both parties, time, state and chat mode.
 */
public class PacketMessage implements Serializable {
    /**
     * The message's packet id.
     */
    private String packetId;
    private String sender;
    private String receiver;
    private String ownerNumber;
    /**
     * Stored as a plain int; nothing here checks its range.
     */
    private int chatMode;
    private String content;
    /**
     * Kept as opaque text.
     */
    private String replyDetail;
    /**
     * The message time as a long, written to JSON unchanged.
     */
    private long time;
    private String tagContent;
    /**
     * Kept as an int, like isRead; no value is checked here.
     */
    private int status;
    /**
     * An int rather than a boolean, so the JSON carries a number for it.
     */
    private int isRead;

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getOwnerNumber() {
        return ownerNumber;
    }

    public void setOwnerNumber(String ownerNumber) {
        this.ownerNumber = ownerNumber;
    }

    public int getChatMode() {
        return chatMode;
    }

    public void setChatMode(int chatMode) {
        this.chatMode = chatMode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReplyDetail() {
        return replyDetail;
    }

    public void setReplyDetail(String replyDetail) {
        this.replyDetail = replyDetail;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTagContent() {
        return tagContent;
    }

    public void setTagContent(String tagContent) {
        this.tagContent = tagContent;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
