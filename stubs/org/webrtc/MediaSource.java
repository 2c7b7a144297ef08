// Stand-in for WebRTC (org.webrtc, not served): a media source.
package org.webrtc;

public class MediaSource {
    public void dispose() {
    }
}
