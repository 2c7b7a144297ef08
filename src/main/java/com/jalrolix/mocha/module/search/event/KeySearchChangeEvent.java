/*
 * Carries a changed search key, a source code and the time the key was set. setKeySearch stamps
 * the time, so getCurrentTime gives the moment of the last key change, not of creation or of
 * setSource; source has no getter and shows up only in toString.
 */
package com.jalrolix.mocha.module.search.event;

public class KeySearchChangeEvent {
    /**
     * Stays 0 until setKeySearch is first called.
     */
    private long currentTime;
    private String keySearch;
    private int source;

    public void setKeySearch(String keySearch) {
        this.currentTime = System.currentTimeMillis();
        this.keySearch = keySearch;
    }

    public String getKeySearch() {
        return keySearch;
    }

    @Override
    public String toString() {
        return "KeySearchChangeEvent{" +
                "keySearch='" + keySearch + '\'' +
                ", source=" + source +
                ", currentTime=" + currentTime +
                '}';
    }

    public void setSource(int source) {
        this.source = source;
    }

    public long getCurrentTime() {
        return currentTime;
    }
}
