package com.jalrolix.mocha.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** MD5 checksums of files: stored with a cached chat file, checked before the file is reused. */
public final class MD5 {
    private MD5() {
    }

    /** The MD5 of the file's bytes as 32 lower-case hex digits; null when the file can't be read. */
    public static String getChecksum(File file) {
        if (file == null || !file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest.digest()) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** True when the file exists and its MD5 equals {@code md5} (case ignored). */
    public static boolean checkMD5(String md5, File file) {
        if (md5 == null || md5.isEmpty()) return false;
        String checksum = getChecksum(file);
        return checksum != null && checksum.equalsIgnoreCase(md5);
    }
}
