/*
 * Holds the two values behind the online reward, the stored online time and the time of the last
 * successful reward request, and converts them to and from a JSON string for the preference store.
 * isSentToday passes the send time to TimeHelper.isToday.
 */
package com.jalrolix.mocha.module.spoint;

import c.g.b.menu.Logger;

import com.jalrolix.mocha.helper.TimeHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlineTimeData implements Serializable {
    private static final String TAG = OnlineTimeData.class.getSimpleName();
    private long timeOnline;
    private long lastTimeSendToServer;

    public long getLastTimeSendToServer() {
        return lastTimeSendToServer;
    }

    public long getTimeOnline() {
        return timeOnline;
    }

    public boolean isSentToday(){
        return TimeHelper.isToday(lastTimeSendToServer);
    }

    @Override
    public String toString() {
        // If building the JSON fails, the empty string is returned, which the manager's
        // constructor treats as no stored data.
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("timeOnline", timeOnline);
            jsonObject.put("lastTimeSendToServer", lastTimeSendToServer);
            result = jsonObject.toString();
        } catch (Exception ex) {
            Logger.error(TAG, "S----------Exception toString", ex);
        }
        Logger.debug(TAG, "S----------toString: " + result);
        return result;
    }

    public void setLastTimeSendToServer(long lastTimeSendToServer) {
        this.lastTimeSendToServer = lastTimeSendToServer;
    }

    public void setTimeOnline(long timeOnline) {
        this.timeOnline = timeOnline;
    }

    public void loadFromString(String dataStr) {
        Logger.debug(TAG, "S----------fromString: " + dataStr);
        try {
            JSONObject jsonObject = new JSONObject(dataStr);
            // optLong gives 0 for a missing or non-numeric key, so a partial string still loads.
            timeOnline = jsonObject.optLong("timeOnline");
            setLastTimeSendToServer(jsonObject.optLong("lastTimeSendToServer"));

        } catch (Exception ex) {
            Logger.error(TAG, "S----------Exception fromString", ex);
        }
    }
}
