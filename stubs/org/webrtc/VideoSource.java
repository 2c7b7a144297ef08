// Stand-in for WebRTC (org.webrtc, not served): a video source fed by a capturer.
package org.webrtc;

public class VideoSource extends MediaSource {
    // No frames are produced here, so there is nothing to hand on.
    private final CapturerObserver observer = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
        }

        @Override
        public void onCapturerStopped() {
        }
    };

    VideoSource() {
    }

    public CapturerObserver getCapturerObserver() {
        return observer;
    }
}
