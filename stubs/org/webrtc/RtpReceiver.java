// Stand-in for WebRTC (org.webrtc, not served): an RTP receiver.
package org.webrtc;

public class RtpReceiver {
}
