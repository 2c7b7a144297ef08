package com.jalrolix.mocha.module.selfcare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One group of balances of the account (for example the main or the data balances).
 */
public class SCAccountDataInfo implements Serializable {
    @SerializedName("title")
    private String title;
    @SerializedName("values")
    private ArrayList<SCValue> values = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public ArrayList<SCValue> getValues() {
        return values;
    }

    /**
     * One balance line: its name, its amount as text and, when it has one, its expiry.
     */
    public static class SCValue implements Serializable {
        @SerializedName("title")
        private String title;
        @SerializedName("value")
        private String value;
        @SerializedName("exp")
        private String exp;

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public String getExp() {
            return exp;
        }
    }
}
