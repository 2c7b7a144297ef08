// Stand-in for WebRTC (org.webrtc, not served): a data channel.
package org.webrtc;

public class DataChannel {
}
