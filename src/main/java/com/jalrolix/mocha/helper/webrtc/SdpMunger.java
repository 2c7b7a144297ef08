package com.jalrolix.mocha.helper.webrtc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Edits a session description before it is set or sent. */
public final class SdpMunger {
    private SdpMunger() {
    }

    /**
     * Moves the payload types of {@code codec} (as named in its a=rtpmap lines) to the front of
     * the audio (or video) m= line, so the other side picks it first. An SDP without that media
     * line or codec comes back unchanged.
     */
    public static String preferCodec(String sdp, String codec, boolean isAudio) {
        if (sdp == null || codec == null) return sdp;
        String[] lines = sdp.split("\r\n");
        String mediaPrefix = isAudio ? "m=audio " : "m=video ";
        int mLineIndex = -1;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(mediaPrefix)) {
                mLineIndex = i;
                break;
            }
        }
        if (mLineIndex == -1) return sdp;
        Pattern rtpmap = Pattern.compile("^a=rtpmap:(\\d+) " + Pattern.quote(codec) + "(/\\d+)+[\r]?$");
        List<String> preferred = new ArrayList<>();
        for (String line : lines) {
            Matcher m = rtpmap.matcher(line);
            if (m.matches()) preferred.add(m.group(1));
        }
        if (preferred.isEmpty()) return sdp;
        String[] parts = lines[mLineIndex].split(" ");
        if (parts.length <= 3) return sdp;
        List<String> header = Arrays.asList(parts).subList(0, 3);
        List<String> payloads = new ArrayList<>(Arrays.asList(parts).subList(3, parts.length));
        payloads.removeAll(preferred);
        List<String> result = new ArrayList<>(header);
        result.addAll(preferred);
        result.addAll(payloads);
        lines[mLineIndex] = String.join(" ", result);
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(line).append("\r\n");
        return out.toString();
    }
}
