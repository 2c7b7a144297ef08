// Stand-in for WebRTC (org.webrtc, not served): chooses the video encoders.
package org.webrtc;

public interface VideoEncoderFactory {
}
