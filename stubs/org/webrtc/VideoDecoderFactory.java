// Stand-in for WebRTC (org.webrtc, not served): chooses the video decoders.
package org.webrtc;

public interface VideoDecoderFactory {
}
