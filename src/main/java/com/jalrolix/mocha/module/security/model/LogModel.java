package com.jalrolix.mocha.module.security.model;

import java.io.Serializable;
import java.util.Objects;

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

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The same SMS: same type, numbers, content and time (the marks aside), so that an entry read
     * back from the preferences matches the one shown.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LogModel)) return false;
        LogModel other = (LogModel) o;
        return type == other.type && timeInt == other.timeInt && Objects.equals(src, other.src)
                && Objects.equals(dest, other.dest) && Objects.equals(content, other.content);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, src, dest, content, timeInt);
    }
}
