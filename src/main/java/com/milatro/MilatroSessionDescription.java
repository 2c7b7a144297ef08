/*
 * Wraps an SDP offer, provisional answer or answer for the app, and converts it to and from the
 * WebRTC SessionDescription by matching enum constant names.
 */
package com.milatro;

import org.webrtc.SessionDescription;

/**
 * An SDP offer or answer as the app sends and receives it.
 */
public class MilatroSessionDescription {

    public enum Type {
        OFFER, PRANSWER, ANSWER
    }

    public final Type type;
    public final String description;

    public MilatroSessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }

    SessionDescription toWebrtc() {
        // The two enums are tied only by constant names: a name missing on the other side makes
        // valueOf throw IllegalArgumentException.
        return new SessionDescription(SessionDescription.Type.valueOf(type.name()), description);
    }

    static MilatroSessionDescription fromWebrtc(SessionDescription sdp) {
        return new MilatroSessionDescription(Type.valueOf(sdp.type.name()), sdp.description);
    }
}
