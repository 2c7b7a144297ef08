/*
 * Holds the signed-in user's account: the number and token that make it usable, keys, and the
 * profile with name, status, avatar, gender, birthday and ID-card data. The birthday is kept
 * twice, as milliseconds and as dd/MM/yyyy text, and setBirthday keeps the two in step.
 * refreshInfo copies the profile part back from the copy the application's account manager reads,
 * leaving the number, token and keys as they are. Many getters share fields: several avatar names
 * return lastChangeAvatar, the number names return msisdn, and the key getters return the token.
 */
package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The signed-in user's account: number, token and keys, and the profile (name, status, avatar,
 * birthday, ID card). AccountManager2 keeps it in the preferences.
 */
public class UserInfo2 implements Serializable {
    private boolean active;
    private String apiKey;
    private String avatarFile;
    private String avatarPath;
    private String avatarUrl;
    private String countryCode;
    private String facebookId;
    private int gender;
    private String id;
    private String idCardBack;
    private String idCardFront;
    private String identityDate;
    private String identityNumber;
    private String lastChangeAvatar;
    private String msisdn;
    private String name;
    private String regionCode;
    private String secretKey;
    private String status;
    private String token;
    private String tokenValue;
    private String virtualNumber;

    /**
     * Text form of birthdayTime, empty when the time is not positive; setBirthday writes both
     * together.
     */
    private String birthday;
    private long birthdayTime;
    private boolean avatarChanged;

    public UserInfo2() {
    }

    /** A usable account: it has a number and a token. */
    public boolean isValid() {
        // TextUtils.isEmpty counts null and "" alike, so an account missing either value is
        // invalid.
        return !TextUtils.isEmpty(msisdn) && !TextUtils.isEmpty(token);
    }

    public boolean isActive() {
        // The active flag alone is not enough; a set flag on an account without number or token
        // still reads false.
        return isValid() && active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getBirthdayTime() {
        return birthdayTime;
    }

    /** The birthday in ms; the text form (dd/MM/yyyy) follows it. */
    public void setBirthday(long birthdayTime) {
        this.birthdayTime = birthdayTime;
        // Zero or negative times give an empty text instead of a formatted date. Locale.US keeps
        // the digits Western whatever the device language, and SimpleDateFormat uses the device's
        // default time zone, so one time can give different text in different zones.
        this.birthday = birthdayTime > 0
                ? new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(birthdayTime)) : "";
    }

    public String getBirthdayString() {
        return birthday;
    }

    /** The birthday as the server sends it: ms as text. */
    public void setBirthdayTimestamp(String timestamp) {
        try {
            // Surrounding spaces are trimmed, so " 123 " parses as 123.
            setBirthday(Long.parseLong(timestamp.trim()));
        } catch (Exception e) {
            setBirthday(0);
        }
    }

    public boolean isAvatarChanged() {
        return avatarChanged;
    }

    public void setAvatarChanged(boolean avatarChanged) {
        this.avatarChanged = avatarChanged;
    }

    /** Reloads the profile fields from the stored account. */
    public void refreshInfo() {
        // Reads through the application's account manager, so ApplicationController must already
        // be set up.
        UserInfo2 stored = ApplicationController.getInstance().getAccountManager().readUserInfo();
        // With nothing stored the object stays as it was.
        if (stored == null) return;
        // Only profile fields are copied; msisdn, token, keys, identity data, active and
        // avatarChanged keep their current values.
        name = stored.name;
        status = stored.status;
        avatarUrl = stored.avatarUrl;
        avatarPath = stored.avatarPath;
        lastChangeAvatar = stored.lastChangeAvatar;
        // Both birthday forms are copied as stored, without going through setBirthday, so they
        // agree only as far as the stored copy does.
        birthday = stored.birthday;
        birthdayTime = stored.birthdayTime;
        gender = stored.gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setLastChangeAvatar(String lastChangeAvatar) {
        this.lastChangeAvatar = lastChangeAvatar;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVirtualNumber(String virtualNumber) {
        this.virtualNumber = virtualNumber;
    }

    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
    }

    public void setIdentityDate(String identityDate) {
        this.identityDate = identityDate;
    }

    public void setIdCardFront(String idCardFront) {
        this.idCardFront = idCardFront;
    }

    public void setIdCardBack(String idCardBack) {
        this.idCardBack = idCardBack;
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * Returns avatarUrl, not avatarPath or avatarFile.
     */
    public String getAvatar() {
        return getAvatarUrl();
    }

    /**
     * getAvatarChangeTime, getAvatarId, getAvatarKey, getAvatarToken and getAvatarVersion all
     * return lastChangeAvatar, and setAvatarVersion writes it.
     */
    public String getAvatarChangeTime() {
        return getLastChangeAvatar();
    }

    public String getAvatarFile() {
        return avatarFile;
    }

    public void setAvatarFile(String avatarFile) {
        this.avatarFile = avatarFile;
    }

    public String getAvatarId() {
        return getLastChangeAvatar();
    }

    public String getAvatarKey() {
        return getLastChangeAvatar();
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public String getAvatarToken() {
        return getLastChangeAvatar();
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarVersion() {
        return getLastChangeAvatar();
    }

    public void setAvatarVersion(String avatarVersion) {
        setLastChangeAvatar(avatarVersion);
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getId() {
        return id;
    }

    public String getIdCardBack() {
        return idCardBack;
    }

    public String getIdCardFront() {
        return idCardFront;
    }

    public String getIdentityDate() {
        return identityDate;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    /**
     * getJidNumber, getNumber and getPhoneNumber all return msisdn, and setPhoneNumber writes it.
     */
    public String getJidNumber() {
        return getMsisdn();
    }

    public String getLastChangeAvatar() {
        return lastChangeAvatar;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return getMsisdn();
    }

    public String getPhoneNumber() {
        return getMsisdn();
    }

    public void setPhoneNumber(String phoneNumber) {
        setMsisdn(phoneNumber);
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    /** The key that signs the user's requests and opens the server's encrypted replies: the token. */
    public String getSecretKey() {
        // Returns token rather than the secretKey field, so setToken changes this value and
        // getSecurityKey, while setSecretKey does not.
        return token;
    }

    public String getSecurityKey() {
        return getSecretKey();
    }

    public String getStatus() {
        return status;
    }

    public String getStatusText() {
        return getStatus();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * A separate field from token; getToken and the key getters never read it.
     */
    public String getTokenValue() {
        return tokenValue;
    }

    /**
     * Returns the same id as getId.
     */
    public String getUserId() {
        return getId();
    }

    public String getVirtualNumber() {
        return virtualNumber;
    }
}
