/*
 * Holds one media statistics record: a start time, an end time, a media type and a growing JSON
 * array of values. The values array is filled through addValue or addValues, and toJsonObject
 * serializes the whole record.
 */
package com.milatro;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class MediaStatistics {

    private String startTime;
    private String endTime;
    private String mediaType;
    /**
     * Starts as an empty array, so values can be appended without a null check. getValues hands
     * out this same array, so callers that add to it change this record.
     */
    private JsonArray values = new JsonArray();

    public MediaStatistics() {

    }

    public String getEndTime() {
        return endTime;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public JsonArray getValues() {
        return values;
    }

    public JsonObject toJsonObject() {
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("startTime", startTime);
            jsonObject.addProperty("endTime", endTime);
            // The array goes in as its JSON text, so consumers get a string property here rather
            // than a nested array.
            jsonObject.addProperty("values", values.toString());
            jsonObject.addProperty("mediaType", mediaType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void addValue(JsonElement json) {
        values.add(json);
    }

    public void addValues(JsonArray array) {
        // Appends every element of array after the existing ones; duplicates are kept.
        values.addAll(array);
    }
}
