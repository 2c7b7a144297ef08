// Stand-in for WebRTC (org.webrtc, not served): the microphone source.
package org.webrtc;

public class AudioSource extends MediaSource {
    AudioSource() {
    }
}
