package com.eh.android.utils.encryption.md5;

/** Thrown when a validation hash cannot be made. */
public class MD5Exception extends Exception {

    private static final long serialVersionUID = 1L;

    public MD5Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
