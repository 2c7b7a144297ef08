package com.jalrolix.mocha.module.security.model;

import java.io.Serializable;

/**
 * One SMS the protection caught, kept as JSON in the preferences: a spam SMS received from src, or
 * an SMS to dest held by the firewall. timeInt is when it came, in milliseconds. readed and
 * selected are the screen's marks.
 */
public class LogModel implements Serializable {
    public static final int TYPE_SPAM = 1;
    public static final int TYPE_FIREWALL = 2;

    private int type;
    private String src;
    private String dest;
    private String content;
    private long timeInt;
    private boolean readed;
    private transient boolean selected;

    public boolean isLogSpam() {
        return type == TYPE_SPAM;
    }

    public boolean isLogFirewall() {
        return type == TYPE_FIREWALL;
    }

    public String getSrc() {
        return src;
    }

    public String getDest() {
        return dest;
    }

    public String getContent() {
        return content;
    }

    public long getTimeInt() {
        return timeInt;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public boolean isSelected() {
        return selected;
    }
}
