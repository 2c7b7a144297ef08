/*
 * Holds a promotion banner that Gson reads from JSON. It has getters only, so every value comes
 * from deserialization. The nested static classes group what the banner displays, its two possible
 * actions and its audience filter. Each nested class is Serializable too, which Java serialization
 * of the whole banner requires.
 */
package com.jalrolix.mocha.model.tab_video;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A promotion banner shown over the film player during a time window, with the audience it is
 * meant for (filter) and the action its button takes (a fake MO or an SMS).
 */
public class BannerVideo implements Serializable {
    /**
     * Each nested object is null when its key is missing from the JSON, so callers must check
     * before use.
     */
    @SerializedName("display")
    private Display display;
    @SerializedName("actFakeMOInline")
    private ActFakeMO actFakeMOInline;
    @SerializedName("actSMS")
    private ActSMS actSMS;
    @SerializedName("filter")
    private Filter filter;
    /**
     * Primitive fields keep 0 when their key is missing, because Gson leaves them at the Java
     * default.
     */
    @SerializedName("lStartTime")
    private long lStartTime;
    @SerializedName("lEndTime")
    private long lEndTime;
    /**
     * intervalItem and displayTime are plain ints, also 0 when missing.
     */
    @SerializedName("intervalItem")
    private int intervalItem;
    @SerializedName("displayTime")
    private int displayTime;

    public Display getDisplay() {
        return display;
    }

    public ActFakeMO getActFakeMOInline() {
        return actFakeMOInline;
    }

    public ActSMS getActSMS() {
        return actSMS;
    }

    public Filter getFilter() {
        return filter;
    }

    public long getlStartTime() {
        return lStartTime;
    }

    public long getlEndTime() {
        return lEndTime;
    }

    public int getIntervalItem() {
        return intervalItem;
    }

    public int getDisplayTime() {
        return displayTime;
    }

    /** What the banner shows. */
    public static class Display implements Serializable {
        @SerializedName("content")
        private String content;
        @SerializedName("icon")
        private String icon;
        @SerializedName("labelBtn")
        private String labelBtn;
        @SerializedName("background")
        private String background;

        public String getBackground() {
            return background;
        }

        public String getContent() {
            return content;
        }

        public String getIcon() {
            return icon;
        }

        public String getLabelBtn() {
            return labelBtn;
        }
    }

    /** A fake-MO registration, confirmed by the user first. */
    public static class ActFakeMO implements Serializable {
        @SerializedName("command")
        private String command;
        @SerializedName("contentConfirm")
        private String contentConfirm;
        @SerializedName("iconConfirm")
        private String iconConfirm;
        @SerializedName("labelConfirm")
        private String labelConfirm;

        public String getCommand() {
            return command;
        }

        public String getContentConfirm() {
            return contentConfirm;
        }

        public String getIconConfirm() {
            return iconConfirm;
        }

        public String getLabelConfirm() {
            return labelConfirm;
        }
    }

    /** An SMS registration. */
    public static class ActSMS implements Serializable {
        /**
         * Codes and command are separate strings, like the fields of the same names in
         * AdsRegisterVip.
         */
        @SerializedName("smsCodes")
        private String smsCodes;
        @SerializedName("smsCommand")
        private String smsCommand;

        public String getSmsCodes() {
            return smsCodes;
        }

        public String getSmsCommand() {
            return smsCommand;
        }
    }

    /** Who sees the banner; an empty list matches everyone. */
    public static class Filter implements Serializable {
        /**
         * Each list is null when its key is absent, which is a different value from an empty list.
         * isVip holds strings, not booleans.
         */
        @SerializedName("channelId")
        private ArrayList<String> channelId;
        @SerializedName("networkType")
        private ArrayList<String> networkType;
        @SerializedName("isVip")
        private ArrayList<String> isVip;

        public ArrayList<String> getChannelId() {
            return channelId;
        }

        public ArrayList<String> getNetworkType() {
            return networkType;
        }

        public ArrayList<String> getIsVip() {
            return isVip;
        }
    }
}
