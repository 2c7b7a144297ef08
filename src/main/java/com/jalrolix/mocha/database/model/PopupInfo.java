/*
 * Read-only description of a popup, built only from a JSONObject. The constructor hands the object
 * to parseJson, which copies each value into a field; the JSONObject itself is not kept. There are
 * no setters, so the values stay as parsed for the object's life. Each getter returns one parsed
 * field. Apart from contentChat, every JSON key has the same name as its field.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;

import org.json.JSONObject;

public class PopupInfo implements Serializable {

    private int id;
    private String icon;
    private String title;
    private String description;
    private String btnGuide;
    private String btnAction;
    private String guideDesc;
    private String contentSuccess;
    private String contentAlert;
    private String imageShareFb;
    private String serviceCode;
    private String linkShareFb;
    private String descriptionClosePopup;
    private String btnActionClosePopup;
    private String deepLink;

    private String contentSuccessExtend;
    private String contentChat;


    /**
     * The object is usable as soon as this returns, since parsing happens inside the constructor.
     */
    public PopupInfo(JSONObject itemJson) {
        long startTime = System.currentTimeMillis();
        parseJson(itemJson);
    }

    public String getBtnActionClosePopup() {
        return btnActionClosePopup;
    }

    public String getBtnAction() {
        return btnAction;
    }

    public String getContentAlert() {
        return contentAlert;
    }

    public String getContentSuccessExtend() {
        return contentSuccessExtend;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionClosePopup() {
        return descriptionClosePopup;
    }

    public String getContentSuccess() {
        return contentSuccess;
    }

    public String getGuideDesc() {
        return guideDesc;
    }

    public String getBtnGuide() {
        return btnGuide;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getImageShareFb() {
        return imageShareFb;
    }

    public String getLinkShareFb() {
        return linkShareFb;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Reads every field with the lenient opt methods, so a missing key never throws. A missing or
     * non-numeric id gives 0, and a missing string key gives an empty string. The explicit ""
     * fallbacks for title and description give the same result as the plain optString calls used
     * for the other keys.
     */
    private void parseJson(JSONObject jsonObject) {
        this.id = jsonObject.optInt("id");
        this.icon = jsonObject.optString("icon");
        this.title = jsonObject.optString("title", "");
        this.description = jsonObject.optString("description", "");
        this.btnGuide = jsonObject.optString("btnGuide");
        this.btnAction = jsonObject.optString("btnAction");
        this.guideDesc = jsonObject.optString("guideDesc");
        this.contentSuccess = jsonObject.optString("contentSuccess");
        this.contentAlert = jsonObject.optString("contentAlert");
        // The JSON key here is contentNotify, not contentChat, so a payload must use that key for
        // getContentChat to return text.
        this.contentChat = jsonObject.optString("contentNotify");
        this.imageShareFb = jsonObject.optString("imageShareFb");
        this.serviceCode = jsonObject.optString("serviceCode");
        this.linkShareFb = jsonObject.optString("linkShareFb");
        this.descriptionClosePopup = jsonObject.optString("descriptionClosePopup");
        this.btnActionClosePopup = jsonObject.optString("btnActionClosePopup");
        this.deepLink = jsonObject.optString("deepLink");
        this.contentSuccessExtend = jsonObject.optString("contentSuccessExtend");

    }


    /** The text of the chat message that follows a finished chat mission. */
    public String getContentChat() {
        return contentChat;
    }
}
