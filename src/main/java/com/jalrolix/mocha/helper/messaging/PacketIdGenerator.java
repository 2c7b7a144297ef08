package com.jalrolix.mocha.helper.messaging;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes the packet ids of outgoing messages. An id is unique on this device: a random prefix drawn
 * once per process, the time and a running counter. The typed form puts the chat kind and the
 * message sub type in front, so that a reader of a log can tell what an id was made for.
 */
public class PacketIdGenerator {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static PacketIdGenerator instance;
    private final String prefix;
    private final AtomicLong counter = new AtomicLong();

    private PacketIdGenerator() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        prefix = sb.toString();
    }

    public static synchronized PacketIdGenerator getInstance() {
        if (instance == null) {
            instance = new PacketIdGenerator();
        }
        return instance;
    }

    public String generatePacketId() {
        return prefix + "-" + Long.toString(System.currentTimeMillis(), 36) + "-" + counter.incrementAndGet();
    }

    /**
     * @param threadType 0 one-to-one, 1 group, 2 official, 3 room, 4 broadcast
     * @param subType    the message sub type name, may be null
     */
    public String generatePacketId(int threadType, String subType) {
        String chatType;
        switch (threadType) {
            case 1:
                chatType = "groupchat";
                break;
            case 3:
                chatType = "roomchat";
                break;
            case 4:
                chatType = "broadcast";
                break;
            default:
                chatType = "chat";
                break;
        }
        return generatePacketId(chatType, subType);
    }

    public String generatePacketId(String chatType, String subType) {
        StringBuilder sb = new StringBuilder();
        if (chatType != null) {
            sb.append(chatType).append('_');
        }
        if (subType != null) {
            sb.append(subType).append('_');
        }
        return sb.append(generatePacketId()).toString();
    }
}
