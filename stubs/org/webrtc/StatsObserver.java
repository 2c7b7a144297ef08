// Stand-in for WebRTC (org.webrtc, not served): receives statistics.
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
