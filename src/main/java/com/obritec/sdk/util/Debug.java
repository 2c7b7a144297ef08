package com.obritec.sdk.util;

/**
 * Debug switch of the SDK: when on, errors are printed and network failures keep their own
 * message.
 */
public final class Debug {
    public static boolean enabled = false;

    private Debug() {
    }
}
