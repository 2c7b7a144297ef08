// Stand-in for WebRTC (org.webrtc, not served): an audio or video track that can be muted.
package org.webrtc;

public class MediaStreamTrack {
    private boolean enabled = true;

    MediaStreamTrack(String id) {
    }

    public boolean setEnabled(boolean enable) {
        this.enabled = enable;
        return true;
    }
}
