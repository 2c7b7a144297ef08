/*
 * Encrypts and decrypts byte arrays for backups and provides readBytes, which BackupManager also
 * uses for HTTP responses. The output of encrypt is a 16-byte IV followed by the ciphertext, and
 * decrypt splits its input at the same boundary. Provider.get caches one provider per account
 * number and builds a new one when the number changes. Every call derives the AES key again from
 * that number.
 */
package com.jalrolix.mocha.module.backup;

import com.jalrolix.mocha.app.ApplicationController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of backup files: AES in CBC mode with a random IV written before the data. The key
 * is the SHA-256 of the account's number, so a backup can be read back by the same account on
 * any device.
 */
public class CryptoUtils {
    /**
     * The AES block size, which is also the length of the IV prefix that decrypt removes before
     * decrypting.
     */
    private static final int IV_SIZE = 16;

    /**
     * Reads until end of stream into memory and leaves the stream open; the caller closes it.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    public static class Provider {
        /**
         * The cached provider, guarded by the class lock that get() holds.
         */
        private static Provider instance;
        private final String secret;

        Provider(String secret) {
            this.secret = secret;
        }

        /**
         * The provider of the current account.
         */
        public static synchronized Provider get() {
            String msisdn = ApplicationController.getInstance().getAccountManager().getMsisdn();
            // The secret is compared with the current number on every call, so switching accounts
            // replaces the provider. When the number is null the comparison is never true, and a
            // new provider is built each time.
            if (instance == null || !instance.secret.equals(msisdn)) {
                instance = new Provider(msisdn == null ? "" : msisdn);
            }
            return instance;
        }

        public byte[] encrypt(byte[] data) throws GeneralSecurityException {
            byte[] iv = new byte[IV_SIZE];
            // Each call uses a fresh IV, so encrypting the same data twice gives different output.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            // Example: 100 bytes of data are padded to 112 bytes of ciphertext, giving a 128-byte
            // result with the IV first.
            byte[] result = new byte[IV_SIZE + encrypted.length];
            System.arraycopy(iv, 0, result, 0, IV_SIZE);
            System.arraycopy(encrypted, 0, result, IV_SIZE, encrypted.length);
            return result;
        }

        public byte[] decrypt(byte[] data) throws GeneralSecurityException {
            // The input must hold the IV plus at least one byte. A 16-byte input, for instance, is
            // rejected before any cipher work is done.
            if (data == null || data.length <= IV_SIZE) {
                throw new GeneralSecurityException("no encrypted data");
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_SIZE)));
            // Decrypts only the bytes after the IV. A wrong key or corrupted data can surface as a
            // padding failure, which is a GeneralSecurityException.
            return cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE);
        }

        private SecretKeySpec key() throws GeneralSecurityException {
            // SHA-256 produces 32 bytes, so the key is AES-256.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(digest, "AES");
        }
    }
}
