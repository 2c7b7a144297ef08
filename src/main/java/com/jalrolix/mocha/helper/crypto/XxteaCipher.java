package com.jalrolix.mocha.helper.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * XXTEA (corrected block TEA) encryption of a text with a key: the text's UTF-8 bytes with their
 * length appended, in 32-bit words (little-endian), enciphered with the first 16 bytes of the
 * key (zero padded); the result as Base64 without line breaks.
 */
public final class XxteaCipher {
    private static final int DELTA = 0x9E3779B9;

    private XxteaCipher() {
    }

    public static String encrypt(String data, String key) {
        if (data == null) data = "";
        byte[] plain = data.getBytes(StandardCharsets.UTF_8);
        byte[] keyBytes = new byte[16];
        byte[] rawKey = (key == null ? "" : key).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(rawKey, 0, keyBytes, 0, Math.min(rawKey.length, 16));
        int[] words = toInts(plain, true);
        encipher(words, toInts(keyBytes, false));
        return Base64.encodeToString(toBytes(words), Base64.NO_WRAP);
    }

    private static void encipher(int[] v, int[] k) {
        int n = v.length - 1;
        if (n < 1) return;
        int z = v[n];
        int y;
        int sum = 0;
        int rounds = 6 + 52 / (n + 1);
        while (rounds-- > 0) {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            int p;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += mx(sum, y, z, p, e, k);
        }
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    /** Little-endian words; with {@code withLength} a last word holds the byte count. */
    private static int[] toInts(byte[] data, boolean withLength) {
        int count = (data.length + 3) / 4;
        int[] result = new int[withLength ? count + 1 : Math.max(count, 4)];
        for (int i = 0; i < data.length; i++) {
            result[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
        }
        if (withLength) result[count] = data.length;
        return result;
    }

    private static byte[] toBytes(int[] data) {
        byte[] result = new byte[data.length * 4];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
}
