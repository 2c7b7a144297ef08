package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.app.ApplicationController;

import java.io.Serializable;

/**
 * A person or page of a friend / suggestion list from the server. Type 0 is a person, whose
 * avatar is either the token of an avatar uploaded to the app (turned into a URL by the avatar
 * loader) or an outside URL; other types are pages with an image URL.
 */
public class MediaItem implements Serializable {
    @SerializedName("msisdn")
    private String jid;
    @SerializedName("name")
    private String name;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("type")
    private int type;

    public MediaItem() {
    }

    public MediaItem(String jid, String name, String avatar, int type) {
        this.jid = jid;
        this.name = name;
        this.avatar = avatar;
        this.type = type;
    }

    public String getJid() {
        return jid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getType() {
        return type;
    }

    /** The avatar is an app avatar token, not a full URL. */
    public boolean hasCustomAvatar() {
        return !TextUtils.isEmpty(avatar) && !avatar.startsWith("http");
    }

    /** The phone-book contact with this number, or null. */
    public Contact getContact() {
        return ApplicationController.getInstance().getPhoneBook().getContact(jid);
    }
}
