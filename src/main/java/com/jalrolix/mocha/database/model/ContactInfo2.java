/*
 * Holds one stranger as a few stored fields exposed through many alias getters: getJid,
 * getJidNumber, getMsisdn, getPhone, getStrangerNumber and getFriendId all return phoneNumber;
 * getName and getNickName return friendName; getState, getStatus and getStrangerStatus return
 * acceptState; getType and getStrangerType return contactType. Because the aliases read the same
 * field, one setter call changes every alias that reads that field. The two enums default to
 * stranger and not_accept, and setStrangerStatus is the only method here that sets the accept
 * state from a string.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;

/**
 * A stranger met through "listen together" or another app: the two names, the number, the app and when the friendship was made (STRANGER_TABLE).
 */
public class ContactInfo2 implements Serializable {
    private String appId;
    private String avatarLetters;
    private String avatarPath;
    private String avatarUrl;
    /**
     * A long stored and returned as given; no unit or conversion is applied here.
     */
    private long createDate;
    private String extra1;
    private String extra2;
    private String friendName;
    /**
     * A long defaulting to 0 until setId runs; it is separate from phoneNumber, which every
     * id-like alias returns.
     */
    private long id;
    private String myName;
    private String phoneNumber;

    /** Where the stranger comes from. */
    public enum ContactType {
        stranger, other_app_stranger
    }

    /** Whether the stranger accepted to talk. */
    public enum AcceptState {
        not_accept, accepted
    }

    /**
     * These defaults hold until a setter runs, so a freshly built stranger reads as a stranger
     * that has not accepted.
     */
    private ContactType contactType = ContactType.stranger;
    private AcceptState acceptState = AcceptState.not_accept;

    public ContactInfo2() {
    }

    public ContactType getContactType() {
        return contactType;
    }

    public ContactType getType() {
        return contactType;
    }

    public ContactType getStrangerType() {
        return contactType;
    }

    public void setContactType(ContactType contactType) {
        this.contactType = contactType;
    }

    public AcceptState getAcceptState() {
        return acceptState;
    }

    public void setAcceptState(AcceptState acceptState) {
        this.acceptState = acceptState;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Reads avatarUrl only; avatarPath and avatarLetters never feed this value.
     */
    public String getAvatar() {
        return getAvatarUrl();
    }

    public String getAvatarLetters() {
        return avatarLetters;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getFriendId() {
        return getPhoneNumber();
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getJid() {
        return getPhoneNumber();
    }

    public String getJidNumber() {
        return getPhoneNumber();
    }

    public String getMsisdn() {
        return getPhoneNumber();
    }

    public String getMyName() {
        return myName;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    public String getName() {
        return getFriendName();
    }

    public String getNickName() {
        return getFriendName();
    }

    public String getPhone() {
        return getPhoneNumber();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public AcceptState getState() {
        return acceptState;
    }

    public AcceptState getStatus() {
        return acceptState;
    }

    public String getStrangerNumber() {
        return getPhoneNumber();
    }

    public AcceptState getStrangerStatus() {
        return acceptState;
    }

    /** The accept state by its name (AcceptState.name()); an unknown name leaves it unchanged. */
    public void setStrangerStatus(String strangerStatus) {
        for (AcceptState state : AcceptState.values()) {
            // The match uses String.equals on the enum name, so it is case-sensitive and null
            // matches nothing: "accepted" sets accepted, while "ACCEPTED" or null leave
            // acceptState as it was.
            if (state.name().equals(strangerStatus)) acceptState = state;
        }
    }
}
