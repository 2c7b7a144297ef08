// Stand-in for WebRTC (org.webrtc, not served): where a video track's frames go (none are decoded here).
package org.webrtc;

public interface VideoSink {
}
