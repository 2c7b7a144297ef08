package com.jalrolix.mocha.fragment.invite.history.customRecyclerView;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply of the invite-by-SMS request: {"code", "desc"}; 200 means the invitations were sent.
 */
public class InviteModel implements Serializable {
    @SerializedName("code")
    private int code;
    @SerializedName("desc")
    private String desc;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
