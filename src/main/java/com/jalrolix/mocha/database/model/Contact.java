/*
 * Holds one contact as a serializable bean, filled by setters or by parseJson from a server reply
 * and sent back through toJson. Identity rests on jidNumber alone: equals and hashCode both read
 * it, and getMsisdn, getNumber, getPhoneNumber and getJid, plus their setters, are other names for
 * that one field. getAvatarId, getAvatarKey, getAvatarToken and getLastChange likewise all return
 * lastChangeAvatar. parseStrangerJson runs parseJson first and then sets the stranger flag.
 */
package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One number of the phone book or one person the server told about (friend, stranger, official
 * account). Two contacts are equal when their numbers are.
 */
public class Contact implements Serializable {
    private String avatar;
    private String avatarInfo;
    private String avatarLetters;
    private String avatarUrl;
    private int chatMode;
    private String colorId;
    private String contactId;
    private int contactType;
    private int count;
    private boolean friend;
    private String id;
    /**
     * Starts as an empty list, not null, so callers can loop over getImageProfiles without a null
     * check; the getter hands out this same list, so a caller's changes to it change the contact.
     */
    private ArrayList<ImageProfile> imageProfiles = new ArrayList<>();
    private String jidNumber;
    private String lastChangeAvatar;
    private long lastOnline;
    private String name;
    private String nameUnicode;
    private String newNumber;
    private String nickName;
    private String numberE164;
    private String numberId;
    private boolean officialAccount;
    private String oldNumber;
    private String operator;
    private String rawNumber;
    private boolean removed;
    private boolean requestPending;
    private boolean sameNetwork;
    private String sortName;
    private int state;
    private String status;
    private boolean stranger;
    private int type;
    private boolean videoCallSupported;
    private boolean viettel;

    private int gender;
    private String birthday;
    private long lastUpdate;

    /**
     * Every field keeps its default here (strings null, numbers 0, flags false), so isReeng is
     * false until a state above 0 is set.
     */
    public Contact() {
    }

    /** A header row of a contact list: a title and its contact type. */
    public Contact(String number, String name, int contactType) {
        // The number goes into jidNumber, the field equals and hashCode use, so two header rows
        // built with the same number compare equal.
        this.jidNumber = number;
        this.name = name;
        this.contactType = contactType;
    }

    /** The name to show: the contact's name, else its number. */
    public String getDisplayName() {
        // TextUtils.isEmpty treats null and "" alike, so a name of "" also falls back to the
        // number; when both are empty the result is jidNumber, which may be null.
        return TextUtils.isEmpty(name) ? jidNumber : name;
    }

    public boolean hasAvatar() {
        // Only a non-empty avatar key counts; null and "" both give false.
        return !TextUtils.isEmpty(lastChangeAvatar);
    }

    /** Whether the number uses the app (state 1 active, 2 inactive user). */
    public boolean isReeng() {
        // Any positive state counts, and 0 or a negative one does not; isAppUser, isReengUser and
        // isRegistered all return this.
        return state > 0;
    }

    public boolean isActive() {
        // Only state 1 passes, so state 2 gives isReeng true but isActive false.
        return state == 1;
    }

    /**
     * Reads a contact of the server's contact list: msisdn, name, status, lastAvatar, state,
     * gender, birthday, lastSeen (ms, or 0) and operator. timestamp is the server time of the
     * reply, kept as the last change.
     */
    public void parseJson(JSONObject json, long timestamp) {
        // Each opt call passes the current value as its fallback, so a key missing from the reply
        // keeps the old value instead of clearing it, and a partial reply updates the contact in
        // place.
        jidNumber = json.optString("msisdn", jidNumber);
        // The key's presence decides here, not a fallback: a reply with an empty name clears the
        // stored name, while a missing key keeps it.
        if (json.has("name")) name = json.optString("name");
        status = json.optString("status", status);
        lastChangeAvatar = json.optString("lastAvatar", lastChangeAvatar);
        state = json.optInt("state", state);
        gender = json.optInt("gender", gender);
        birthday = json.optString("birthday", birthday);
        lastOnline = json.optLong("lastSeen", lastOnline);
        operator = json.optString("operator", operator);
        // Only the value 1 means support, so 1 gives true and 0 or 2 give false; a missing key
        // leaves the flag unchanged.
        if (json.has("video_call")) videoCallSupported = json.optInt("video_call") == 1;
        // Set on every call, even when the reply holds none of the keys above.
        lastUpdate = timestamp;
    }

    /** A stranger of the search list: the same fields, and the stranger flag. */
    public void parseStrangerJson(JSONObject json, long timestamp) {
        parseJson(json, timestamp);
        // Set after parseJson, which never touches this flag, so a contact once read as a stranger
        // stays one through later parseJson calls.
        stranger = true;
    }

    /**
     * The contact as the server takes it: msisdn and name, and its type unless filterType is
     * set.
     */
    public JSONObject toJson(boolean filterType) {
        JSONObject json = new JSONObject();
        try {
            json.put("msisdn", jidNumber);
            // JSONObject.put drops the key when given null, so a null name is sent as "" to keep
            // "name" in the output; a null jidNumber, by contrast, leaves msisdn out.
            json.put("name", name == null ? "" : name);
            if (!filterType) {
                // type is the field set by setType, kept apart from contactType, which this method
                // never sends.
                json.put("type", type);
            }
        } catch (JSONException e) {
            // The object built so far is returned, as on success, so the result is never null.
            return json;
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Contact)) return false;
        // TextUtils.equals counts two nulls as equal, so two contacts without a number are equal
        // however their names differ.
        return TextUtils.equals(jidNumber, ((Contact) o).jidNumber);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal numbers give equal hashes, and a null number hashes to 0.
        return jidNumber == null ? 0 : jidNumber.hashCode();
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    /**
     * This changes the equality key, so a contact already stored in a HashSet or as a HashMap key
     * must be removed before the change and added again after it.
     */
    public void setJidNumber(String jidNumber) {
        this.jidNumber = jidNumber;
    }

    public void setRawNumber(String rawNumber) {
        this.rawNumber = rawNumber;
    }

    public void setNumberId(String numberId) {
        this.numberId = numberId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLastChangeAvatar(String lastChangeAvatar) {
        this.lastChangeAvatar = lastChangeAvatar;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public boolean isAppUser() {
        return isReeng();
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarId() {
        return getLastChangeAvatar();
    }

    public String getAvatarInfo() {
        return avatarInfo;
    }

    public String getAvatarKey() {
        return getLastChangeAvatar();
    }

    public String getAvatarLetters() {
        return avatarLetters;
    }

    public String getAvatarToken() {
        return getLastChangeAvatar();
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getChatMode() {
        return chatMode;
    }

    public String getColorId() {
        return colorId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return getName();
    }

    public int getContactType() {
        return contactType;
    }

    public int getCount() {
        return count;
    }

    /**
     * Writes name, so getDisplayName shows this value unless it is empty, in which case the number
     * shows.
     */
    public void setDisplayName(String displayName) {
        setName(displayName);
    }

    public boolean isFriend() {
        return friend;
    }

    public String getFullName() {
        return getName();
    }

    public String getId() {
        return id;
    }

    /** The contact's profile pictures (none until loaded). */
    public ArrayList<ImageProfile> getImageProfiles() {
        return imageProfiles;
    }

    public String getJid() {
        return getJidNumber();
    }

    public String getJidNumber() {
        return jidNumber;
    }

    public String getLastChange() {
        return getLastChangeAvatar();
    }

    public String getLastChangeAvatar() {
        return lastChangeAvatar;
    }

    public long getLastOnline() {
        return lastOnline;
    }

    public void setLastOnline(long lastOnline) {
        this.lastOnline = lastOnline;
    }

    public String getMsisdn() {
        return getJidNumber();
    }

    public void setMsisdn(String msisdn) {
        setJidNumber(msisdn);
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

    public String getNewNumber() {
        return newNumber;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNumber() {
        return getJidNumber();
    }

    public void setNumber(String number) {
        setJidNumber(number);
    }

    public String getNumberE164() {
        return numberE164;
    }

    public void setNumberE164(String numberE164) {
        this.numberE164 = numberE164;
    }

    public String getNumberId() {
        return numberId;
    }

    public boolean isOfficialAccount() {
        return officialAccount;
    }

    public String getOldNumber() {
        return oldNumber;
    }

    public String getOperator() {
        return operator;
    }

    public String getPhoneNumber() {
        return getJidNumber();
    }

    public void setPhoneNumber(String phoneNumber) {
        setJidNumber(phoneNumber);
    }

    public String getRawNumber() {
        return rawNumber;
    }

    public boolean isReengUser() {
        return isReeng();
    }

    public boolean isRegistered() {
        return isReeng();
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isRequestPending() {
        return requestPending;
    }

    public boolean isSameNetwork() {
        return sameNetwork;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStatus() {
        return status;
    }

    public boolean isStranger() {
        return stranger;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isVideoCallSupported() {
        return videoCallSupported;
    }

    /**
     * Only the field's value is returned; nothing in this class sets it, so it stays false unless
     * set by other means.
     */
    public boolean isViettel() {
        return viettel;
    }
}
