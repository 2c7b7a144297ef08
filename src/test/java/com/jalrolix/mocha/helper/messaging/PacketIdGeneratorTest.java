/*
 * Checks the ids given to outgoing packets: a thousand made back to back must all differ, and the
 * prefix must name the chat kind and content type.
 */
package com.jalrolix.mocha.helper.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

/** Packet ids of sent messages: delivery and seen receipts are matched by them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PacketIdGeneratorTest {

    @Test
    public void idsMadeInTheSameMillisecondStayUnique() {
        PacketIdGenerator generator = PacketIdGenerator.getInstance();
        Set<String> ids = new HashSet<>();
        // A thousand calls run well within a few milliseconds, so many ids share a millisecond; a
        // set size of 1000 means none repeated.
        for (int i = 0; i < 1000; i++) {
            ids.add(generator.generatePacketId(0, "text"));
        }
        assertEquals(1000, ids.size());
    }

    @Test
    public void typedIdNamesTheChatKind() {
        PacketIdGenerator generator = PacketIdGenerator.getInstance();
        // The first argument picks the chat kind and the second the content type: 1 with image
        // gives a group chat image prefix.
        assertTrue(generator.generatePacketId(1, "image").startsWith("groupchat_image_"));
        // With a null type the id carries only the kind, here the room chat prefix.
        assertTrue(generator.generatePacketId(3, null).startsWith("roomchat_"));
        assertTrue(generator.generatePacketId(2, "text").startsWith("chat_text_"));
    }
}
