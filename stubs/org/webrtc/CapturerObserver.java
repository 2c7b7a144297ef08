// Stand-in for WebRTC (org.webrtc, not served): hears a capturer start and stop.
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();
}
