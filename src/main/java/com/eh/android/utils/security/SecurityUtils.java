/*
 * Encrypts and decrypts short texts with AES in CBC mode with PKCS5 padding, under a key derived
 * from a fixed text, and Base64-encodes the results. encrypt writes a fresh random 16-byte IV in
 * front of the ciphertext, and decrypt splits it off again, so the same value encrypts differently
 * on each call. encryptPrefKey uses a fixed IV and URL-safe Base64 instead, so equal keys give
 * equal text that can be used as a preference name.
 */
package com.eh.android.utils.security;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Obscures values kept on the device (in-app purchase preferences, billing payloads) with AES.
 * {@link #encrypt} and {@link #decrypt} are inverses; {@link #encryptPrefKey} always gives the
 * same text for the same key, so preferences can be looked up by it.
 */
public class SecurityUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String SECRET = "com.eh.jm.preferences";
    /**
     * AES block size; both the random IV and the prefix that decrypt strips off are this long.
     */
    private static final int IV_LENGTH = 16;

    public static String encrypt(String value) {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv, value.getBytes(UTF8));
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String encoded) {
        byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
        byte[] iv = new byte[IV_LENGTH];
        // A decoded text shorter than 16 bytes makes this copy throw before any decryption is
        // tried.
        System.arraycopy(in, 0, iv, 0, IV_LENGTH);
        byte[] body = new byte[in.length - IV_LENGTH];
        System.arraycopy(in, IV_LENGTH, body, 0, body.length);
        return new String(cipher(Cipher.DECRYPT_MODE, iv, body), UTF8);
    }

    public static String encryptPrefKey(String key) {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, new byte[IV_LENGTH], key.getBytes(UTF8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    private static byte[] cipher(int mode, byte[] iv, byte[] data) {
        try {
            // Only the first 16 of the 32 digest bytes are used below, which gives a 128-bit AES
            // key; the digest is recomputed on every call.
            byte[] key = MessageDigest.getInstance("SHA-256").digest(SECRET.getBytes(UTF8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // A wrong or damaged input fails padding and surfaces here as an unchecked
            // IllegalStateException, so neither encrypt nor decrypt declares a checked exception.
            throw new IllegalStateException(e);
        }
    }
}
