/*
 * Models one poll option: its id, title, vote count, voters as strings, and whether the current
 * user picked it. fromJson reads an option from server JSON, and parseVoters accepts voters either
 * as a JSON array or as a string holding one. toJson writes voters in that string form through
 * Gson. toggleVoter updates voters and votes together when the user's choice changes.
 */
package com.jalrolix.mocha.database.model;

import com.google.gson.Gson;

import c.g.b.menu.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * model for option poll
 */
public class PollItem implements Serializable {
    private String itemId;
    private String title;
    private int votes = 0;
    /**
     * Changed in place by toggleVoter and replaced as a whole by setVoters and fromJson.
     */
    private ArrayList<String> voters = new ArrayList<>();
    private boolean selected = false;

    public String getItemId() {
        return itemId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getVotes() {
        return votes;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality uses only the title, compared through ListUtils.isEqual; id, votes, voters and
        // selection are ignored.
        if (o == null || PollItem.class != o.getClass()) return false;

        PollItem pollItem = (PollItem) o;

        return ListUtils.isEqual(title, pollItem.title);
    }

    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("id", itemId);
            jsonObject.put("title", title);
            jsonObject.put("result", votes);
            // Voters go out as a Gson-encoded string, not a nested array: the list a, b becomes
            // the string ["a","b"], which parseVoters can read back.
            jsonObject.put("voters", new Gson().toJson(voters));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the object yields null, never a half-filled object.
            return null;
        }
        return jsonObject;

    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("Poll item");

        //option info
        builder.append(",itemId: ");
        builder.append(itemId);

        builder.append(",title: ");
        builder.append(title);

        builder.append(",totalVoted: ");
        builder.append(votes);

        if (voters != null) {
            builder.append(",memberVoted: ");
            builder.append(voters.toArray().toString());
        }

        return builder.toString();
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public ArrayList<String> getVoters() {
        return voters;
    }

    /**
     * parse list voters of a poll item
     *
     * @param object json object of the poll item
     * @throws org.json.JSONException detected error json
     */
    private ArrayList<String> parseVoters(JSONObject object) throws JSONException {
        // optJSONArray returns null when voters is absent or holds a string. In that case the
        // string is parsed as an array, with "[]" when the key is absent, so "voters":"[\"x\"]"
        // gives one voter x. Text that does not parse leaves the result an empty list.
        JSONArray jsonArray = object.optJSONArray("voters");
        if (jsonArray == null) {
            try {
                jsonArray = new JSONArray(object.optString("voters", "[]"));
            } catch (JSONException e) {
                jsonArray = null;
            }
        }
        ArrayList<String> listVoters = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0, l = jsonArray.length(); i < l; i++) {
                Object voterObject = jsonArray.get(i);
                // Each element is converted with toString, so numeric entries become their decimal
                // text.
                listVoters.add(voterObject.toString());
            }
        }
        return listVoters;
    }

    public void setVoters(ArrayList<String> voters) {
        this.voters = voters;
    }


    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Selecting appends userNumber and adds one vote, and selecting twice adds it twice.
     * Deselecting removes the first matching entry and subtracts one vote whether or not that
     * number was in the list.
     */
    public void toggleVoter(boolean mSelected, String userNumber) {
        selected = mSelected;
        if (selected) {
            voters.add(userNumber);
            votes++;
        } else {
            voters.remove(userNumber);
            votes--;
        }
    }

    public void fromJson(JSONObject itemObject) throws JSONException {
        // Missing keys fall back to defaults: id becomes "" through optString, title becomes ""
        // and votes becomes 0.
        this.itemId = itemObject.optString("id");
        this.title = itemObject.optString("title", "");
        this.votes = itemObject.optInt("result", 0);
        // Replaces the voter list instead of merging it; selected is left unchanged.
        this.setVoters(parseVoters(itemObject));
    }
}
