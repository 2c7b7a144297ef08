/*
 * Holds one event_message row as plain fields with setters and getters that store and return
 * values unchanged. The event points at its message in two ways kept side by side, a numeric
 * messageId and a string packetId, and nothing here keeps them consistent.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;

/**
 * An event on a message (a reaction, a seen or delivered report) by one member: table event_message.
 */
public class EventMessage implements Serializable {
    private String content;
    private long id;
    private long messageId;
    private String packetId;
    /**
     * reaction, state and status are separate ints; each is set on its own and none is derived
     * from another.
     */
    private int reaction;
    private String receiver;
    private String sender;
    private int state;
    private int status;
    /**
     * threadId is an int while id and messageId are longs, so thread ids are limited to the int
     * range here.
     */
    private int threadId;
    private long time;

    public EventMessage() {
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public int getReaction() {
        return reaction;
    }

    public void setReaction(int reaction) {
        this.reaction = reaction;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getThreadId() {
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
