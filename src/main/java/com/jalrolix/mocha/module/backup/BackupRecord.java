/*
 * Plain carrier for one thread's settings in a backup. BackupManager.toRecord fills it from a
 * ThreadModel and Gson writes it after the "1" prefix. Gson reads the fields, not the getters and
 * setters, so the field names are the JSON keys written to the file. Renaming a field changes the
 * format the restore side has to read.
 */
package com.jalrolix.mocha.module.backup;

import java.io.Serializable;

/**
 * One thread line of a backup file ("1" followed by this record as JSON). Lists of numbers are
 * kept as comma-separated text.
 */
public class BackupRecord implements Serializable {
    /**
     * Copied unchanged from ThreadModel.getThreadMode().
     */
    private int threadMode;
    /**
     * The thread's display name, taken from ThreadModel.getName().
     */
    private String threadName;
    /**
     * The thread type plus 100.
     */
    private int rawTypeCode;
    /**
     * The thread type as stored, so for records built by toRecord rawTypeCode minus 100 equals
     * this value. For example, type 3 gives 103 and 3.
     */
    private int typeCode;
    /**
     * The number of the account that owns the thread.
     */
    private String ownerNumber;
    /**
     * Members joined with "," by toRecord. It stays null when the thread has no list, and Gson
     * then leaves the key out by default.
     */
    private String phoneNumbers;
    /**
     * Unsent text of the thread; it may be null.
     */
    private String draftMessage;
    /**
     * Count of unread messages at backup time.
     */
    private int unreadMessages;
    private int source;
    private String avatar;
    /**
     * Time of the thread's last activity, copied as a long from ThreadModel.getTimeOfLast().
     */
    private long timeOfLast;
    /**
     * Joined with "," like phoneNumbers, and also null when the thread has none.
     */
    private String pendingNumbers;
    /**
     * Written to JSON as "pinned". The accessor is named getPinned rather than isPinned, which
     * makes no difference to Gson.
     */
    private boolean pinned;
    /**
     * 1 when the thread is a chat with a stranger.
     */
    private int strangerFlag;

    public int getThreadMode() {
        return threadMode;
    }

    public void setThreadMode(int threadMode) {
        this.threadMode = threadMode;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public int getRawTypeCode() {
        return rawTypeCode;
    }

    public void setRawTypeCode(int rawTypeCode) {
        this.rawTypeCode = rawTypeCode;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public String getOwnerNumber() {
        return ownerNumber;
    }

    public void setOwnerNumber(String ownerNumber) {
        this.ownerNumber = ownerNumber;
    }

    public String getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(String phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public String getDraftMessage() {
        return draftMessage;
    }

    public void setDraftMessage(String draftMessage) {
        this.draftMessage = draftMessage;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getTimeOfLast() {
        return timeOfLast;
    }

    public void setTimeOfLast(long timeOfLast) {
        this.timeOfLast = timeOfLast;
    }

    public String getPendingNumbers() {
        return pendingNumbers;
    }

    public void setPendingNumbers(String pendingNumbers) {
        this.pendingNumbers = pendingNumbers;
    }

    public boolean getPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public int getStrangerFlag() {
        return strangerFlag;
    }

    public void setStrangerFlag(int strangerFlag) {
        this.strangerFlag = strangerFlag;
    }
}
