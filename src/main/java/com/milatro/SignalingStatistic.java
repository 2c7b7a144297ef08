/*
 * Captures one signaling event as type and value strings, stamped with the time it was created,
 * and serializes it as a JSON object.
 */
package com.milatro;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SignalingStatistic {

    private String time;
    private String type;
    private String value;

    public SignalingStatistic(String type, String value) {
        // The timestamp is fixed at construction, formatted day/month/year to the second in the
        // default time zone.
        time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
        this.type = type;
        this.value = value;
    }

    public JsonObject toJsonObject() {
        JsonObject jsonObject = new JsonObject();

        try {
            jsonObject.addProperty("time", time);
            jsonObject.addProperty("type", type);
            jsonObject.addProperty("value", value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
