/*
 * Checks that preferring a codec in a session description moves its payload type to the front of
 * the matching media line only, and leaves a description without that codec unchanged.
 */
package com.jalrolix.mocha.helper.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SdpMungerTest {
    private static final String SDP = "v=0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111 103 9 0\r\n"
            + "a=rtpmap:111 opus/48000/2\r\n"
            + "a=rtpmap:103 ISAC/16000\r\n"
            + "a=rtpmap:9 G722/8000\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96 98\r\n"
            + "a=rtpmap:96 VP8/90000\r\n"
            + "a=rtpmap:98 VP9/90000\r\n";

    @Test
    public void preferredCodecMovesToTheFrontOfItsOwnMediaLineOnly() {
        String audio = SdpMunger.preferCodec(SDP, "ISAC", true);
        // ISAC maps to 103, which moves first while the rest keep their order: 111 103 9 0 becomes
        // 103 111 9 0.
        assertTrue(audio.contains("m=audio 9 UDP/TLS/RTP/SAVPF 103 111 9 0\r\n"));
        // The video line is untouched when an audio codec is preferred.
        assertTrue(audio.contains("m=video 9 UDP/TLS/RTP/SAVPF 96 98\r\n"));

        String video = SdpMunger.preferCodec(SDP, "VP9", false);
        // The false flag selects the video line: VP9 maps to 98, so 96 98 becomes 98 96.
        assertTrue(video.contains("m=video 9 UDP/TLS/RTP/SAVPF 98 96\r\n"));
    }

    @Test
    public void codecTheOfferLacksLeavesTheDescriptionAsItWas() {
        // No rtpmap names H264, so the exact input string comes back.
        assertEquals(SDP, SdpMunger.preferCodec(SDP, "H264", false));
    }
}
