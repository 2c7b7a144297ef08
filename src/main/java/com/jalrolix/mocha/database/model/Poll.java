/*
 * Holds one poll: its id and text, choice limits, timing, status and pin state, its option items,
 * and a list of selected strings. Items accumulate through addItem and addItems or are replaced as
 * a whole with setItems. toString builds a debug summary from these fields.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * model for poll
 */
public class Poll implements Serializable {

    private String pollId;
    private String title;
    private String description;

    /**
     * maxChoices and choiceCount are stored as given; nothing here checks them against each other
     * or against the number of items.
     */
    private int maxChoices;
    private int choiceCount;


    private long createTime;
    private long endTime;
    private ArrayList<PollItem> items = new ArrayList<>();
    private int status;
    private int limit;
    private int pinStatus;

    /**
     * setSelected keeps the caller's list itself, so later changes the caller makes to it show up
     * here.
     */
    private ArrayList<String> selected = new ArrayList<>();

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPollId(String pollId) {
        this.pollId = pollId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getPollId() {
        return pollId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder("Poll Object");

        //basic info
        builder.append(",pollId: ");
        builder.append(pollId);

        builder.append(",title: ");
        builder.append(title);

        builder.append(",choice: ");
        builder.append(choiceCount);

        builder.append(",pinstatus: ");
        builder.append(pinStatus);

        //option info
        if (items != null)
            for (PollItem itemInfo : items) {
                // Runs only when items is non-null, since setItems may store null; each option
                // adds its own toString followed by a newline.
                builder.append(",item: ");
                builder.append(itemInfo.toString());
                builder.append("\n");
            }
        // Guarded because setSelected accepts null.
        if (selected != null) {
            builder.append(",listSelected: ");
            builder.append(selected.toArray());
        }

        return builder.toString();
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getMaxChoices() {
        return maxChoices;
    }

    public int getChoiceCount() {
        return choiceCount;
    }

    public void setSelected(ArrayList<String> selected) {
        this.selected = selected;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setPinStatus(int pinStatus) {
        this.pinStatus = pinStatus;
    }

    public void setMaxChoices(int maxChoices) {
        this.maxChoices = maxChoices;
    }

    public void setChoiceCount(int choiceCount) {
        this.choiceCount = choiceCount;
    }

    public int getStatus() {
        return status;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Recreates the list if setItems(null) cleared it, so adding never meets a null list;
     * duplicates are not filtered.
     */
    public void addItem(PollItem item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
    }

    public void setItems(ArrayList<PollItem> items) {
        this.items = items;
    }

    /**
     * Appends after any existing items rather than replacing them; a null argument makes addAll
     * throw NullPointerException.
     */
    public void addItems(ArrayList<PollItem> item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(item);
    }

    public int getLimit() {
        return limit;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Returns the live list, so callers that modify it change this poll.
     */
    public ArrayList<PollItem> getItems() {
        return items;
    }

    public ArrayList<String> getSelected() {
        return selected;
    }

    public int getPinStatus() {
        return pinStatus;
    }
}
