/*
 * Holds the member's name, phone number with country code, point balance and rank, each read
 * through a getter.
 */
package com.jalrolix.mocha.module.loyalty.models;

/**
 * The member's card: name, number, points and rank.
 */
public class PersonalInformation {
    private String accountName;
    /**
     * pointValue and rankId are boxed, so either can be null when no value was set.
     */
    private Long pointValue;
    private String countryCode;
    private String phoneNumber;
    private Integer rankId;
    private String rankName;

    public String getAccountName() {
        return accountName;
    }

    public Long getPointValue() {
        return pointValue;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Integer getRankId() {
        return rankId;
    }

    public String getRankName() {
        return rankName;
    }
}
