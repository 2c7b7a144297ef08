package com.milatro;

import org.json.JSONObject;
import org.webrtc.IceCandidate;

/**
 * An ICE candidate as exchanged in call data: {"sdpMid", "sdpMLineIndex", "sdp"}.
 */
public class MilatroIceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public MilatroIceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }

    /**
     * A null object gives null; missing fields are read as empty text and index 0.
     */
    public static MilatroIceCandidate parseFromCallData(JSONObject json) {
        if (json == null) return null;
        return new MilatroIceCandidate(json.optString("sdpMid"), json.optInt("sdpMLineIndex"), json.optString("sdp"));
    }

    /**
     * Two candidates are the same when mid, line index and candidate line are equal.
     */
    public static boolean compare(MilatroIceCandidate a, MilatroIceCandidate b) {
        if (a == null || b == null) return false;
        return a.sdpMLineIndex == b.sdpMLineIndex && a.sdpMid.equals(b.sdpMid) && a.sdp.equals(b.sdp);
    }

    IceCandidate toWebrtc() {
        return new IceCandidate(sdpMid, sdpMLineIndex, sdp);
    }
}
