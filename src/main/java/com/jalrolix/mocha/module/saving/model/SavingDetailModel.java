package com.jalrolix.mocha.module.saving.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The saving history: one SavingDetails per day, each listing the free calls and messages of that
 * day.
 */
public class SavingDetailModel implements Serializable {

    /**
     * One day of the history. isFirst marks the first day of a group.
     */
    public static class SavingDetails implements Serializable {
        @SerializedName("date")
        private String date;
        @SerializedName("isFirst")
        private boolean isFirst;
        @SerializedName("details")
        private List<Details> details;

        public String getDate() {
            return date;
        }

        public boolean isFirst() {
            return isFirst;
        }

        public List<Details> getDetails() {
            return details;
        }
    }

    /**
     * One free call or message: who it went to, when, how long and what it would have cost.
     */
    public static class Details implements Serializable {
        @SerializedName("toUser")
        private String toUser;
        @SerializedName("price")
        private String price;
        @SerializedName("timeDetail")
        private String timeDetail;
        @SerializedName("duration")
        private String duration;
        @SerializedName("imageUrl")
        private String imageUrl;

        public String getToUser() {
            return toUser;
        }

        public String getPrice() {
            return price;
        }

        public String getTimeDetail() {
            return timeDetail;
        }

        public String getDuration() {
            return duration;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
