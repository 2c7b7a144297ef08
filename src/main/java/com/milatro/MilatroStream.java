package com.milatro;

import android.content.Context;

import org.webrtc.EglBase;
import org.webrtc.MediaStream;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

/**
 * A local or remote media stream of a call, with the view that shows its video.
 */
public class MilatroStream {
    private final EglBase.Context eglBaseContext;
    private MediaStream mediaStream;
    private SurfaceViewRenderer renderer;
    private VideoTrack renderedTrack;

    public MilatroStream(EglBase.Context eglBaseContext) {
        this.eglBaseContext = eglBaseContext;
    }

    public void setMediaStream(MediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    public MediaStream getMediaStream() {
        return mediaStream;
    }

    /**
     * The stream's renderer, made and bound to the call's EGL context on the first call.
     */
    public synchronized SurfaceViewRenderer getSurfaceViewRenderer(Context context) {
        if (renderer == null) {
            renderer = new SurfaceViewRenderer(context);
            renderer.init(eglBaseContext, null);
        }
        return renderer;
    }

    /**
     * Sends the stream's first video track to its renderer (once). Without a renderer or a video
     * track nothing happens.
     */
    synchronized void render(boolean mirror) {
        if (renderer == null || mediaStream == null || mediaStream.videoTracks.isEmpty()) return;
        VideoTrack track = mediaStream.videoTracks.get(0);
        if (track == renderedTrack) return;
        if (renderedTrack != null) renderedTrack.removeSink(renderer);
        renderer.setMirror(mirror);
        track.addSink(renderer);
        renderedTrack = track;
    }

    /**
     * Byte counters of a call at one moment (timeStamp in milliseconds).
     */
    public static class MilatroAudioStats {
        public double timeStamp;
        public long audioBytesReceived;
        public long videoBytesReceived;
        public long audioBytesSent;
        public long videoBytesSent;
    }
}
