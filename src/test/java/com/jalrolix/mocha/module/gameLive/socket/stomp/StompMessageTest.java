/*
 * Checks that a STOMP frame built from a command, headers and body, then compiled to wire text,
 * parses back to the same parts, and that a bare newline, which STOMP uses as a heart-beat, parses
 * to no frame.
 */
package com.jalrolix.mocha.module.gameLive.socket.stomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalrolix.mocha.module.gameLive.socket.stomp.model.StompMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StompMessageTest {

    @Test
    public void subscribeFrameReadsBackWithHeadersAndBody() {
        // A LinkedHashMap keeps the headers in insertion order in the compiled frame.
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("id", "sub-0");
        headers.put("destination", "/topic/gameTH");
        // Compiling gives the wire text: command line, header lines, a blank line, then the body.
        String wire = new StompMessage("SEND", headers, "{\"type\":6}").compile();

        StompMessage read = StompMessage.parse(wire);

        assertEquals("SEND", read.getCommand());
        // Headers are looked up by name after parsing.
        assertEquals("/topic/gameTH", read.findHeader("destination"));
        assertEquals("{\"type\":6}", read.getPayload());
    }

    @Test
    public void heartBeatIsNoFrame() {
        // A lone newline carries no command, so parse returns null rather than a frame.
        assertNull(StompMessage.parse("\n"));
    }
}
