/*
 * Holds a VIP registration offer that Gson fills from JSON. Every field has a @SerializedName
 * equal to its name. Two predicates report which ways of registering the offer supports. They test
 * different fields independently, so both can be true, or neither, and the class does not choose
 * between them. Being Serializable, the offer can be passed in an Intent or Bundle.
 */
package com.jalrolix.mocha.model.tab_video;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A VIP registration offer shown before a video plays: by SMS or by deep link.
 */
public class AdsRegisterVip implements Serializable {
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("titleButton")
    private String titleButton;
    @SerializedName("confirmString")
    private String confirmString;
    @SerializedName("command")
    private String command;
    @SerializedName("smsCodes")
    private String smsCodes;
    @SerializedName("smsCommand")
    private String smsCommand;
    @SerializedName("deeplink")
    private String deeplink;
    /**
     * The video category whose videos show this offer first.
     */
    @SerializedName("categoryId")
    private String categoryId;

    public String getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitleButton() {
        return titleButton;
    }

    public void setTitleButton(String titleButton) {
        this.titleButton = titleButton;
    }

    public String getConfirmString() {
        return confirmString;
    }

    public void setConfirmString(String confirmString) {
        this.confirmString = confirmString;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getSmsCodes() {
        return smsCodes;
    }

    public void setSmsCodes(String smsCodes) {
        this.smsCodes = smsCodes;
    }

    public String getSmsCommand() {
        return smsCommand;
    }

    public void setSmsCommand(String smsCommand) {
        this.smsCommand = smsCommand;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    /**
     * The offer registers through a deep link when one is given.
     */
    public boolean isDeeplink() {
        // Null and empty both give false; any non-empty deeplink gives true, without further
        // checks.
        return deeplink != null && !deeplink.isEmpty();
    }

    /**
     * The offer registers by SMS when it names a short code.
     */
    public boolean isSMS() {
        // Only smsCodes is tested: an offer with an smsCommand but no codes reports false.
        return smsCodes != null && !smsCodes.isEmpty();
    }
}
