/*
 * Holds one contact row as plain fields behind getters and setters that store and return values as
 * given, with no checks, copying or derived values; unset strings stay null and unset ints stay 0.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;

/**
 * A contact of the contact table: its id (jid), name, favourite flag and the name without accents for searching.
 */
public class ContactInfo implements Serializable {
    private String avatarUrl;
    private int badge;
    /**
     * contactId, id and jid are three separate strings; none is computed from another, so setting
     * jid leaves the other two as they were.
     */
    private String contactId;
    private String displayName;
    /**
     * Kept as an int rather than a boolean; its values are whatever the caller stores through
     * setFavorite.
     */
    private int favorite;
    private String id;
    private String jid;
    private String name;
    private String nameUnicode;
    private String phoneNumber;
    private int state;

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getBadge() {
        return badge;
    }

    public String getContactId() {
        return contactId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getId() {
        return id;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameUnicode() {
        return nameUnicode;
    }

    public void setNameUnicode(String nameUnicode) {
        this.nameUnicode = nameUnicode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getState() {
        return state;
    }
}
