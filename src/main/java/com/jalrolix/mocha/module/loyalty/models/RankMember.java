package com.jalrolix.mocha.module.loyalty.models;

/**
 * The member's rank progress: points held and points still needed for the next rank.
 */
public class RankMember {
    private String urlAvatar;
    private Long pointValue;
    private int remainPoint;
    private String rankName;

    public String getUrlAvatar() {
        return urlAvatar;
    }

    public Long getPointValue() {
        return pointValue;
    }

    public int getRemainPoint() {
        return remainPoint;
    }

    public String getRankName() {
        return rankName;
    }
}
