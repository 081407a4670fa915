package com.eh.android.utils.encryption.md5;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Makes the validation key that the services check against the token they issued. */
public class MD5Util {

    /** @return the lower-case hex MD5 of the token followed by the private key (UTF-8) */
    public static String getHash(String token, String privateKey) throws MD5Exception {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((token + privateKey).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new MD5Exception("MD5 is not available", e);
        } catch (UnsupportedEncodingException e) {
            throw new MD5Exception("UTF-8 is not available", e);
        }
    }
}
