package com.jalrolix.mocha.database.model;

/**
 * One call of a call-log row (table call_history_detail), linked to its row by the history id.
 */
public class CallHistoryDetail extends CallHistory {
    private long historyId;

    public long getHistoryId() {
        return historyId;
    }

    public void setHistoryId(long historyId) {
        this.historyId = historyId;
    }
}
