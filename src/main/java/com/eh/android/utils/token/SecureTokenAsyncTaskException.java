package com.eh.android.utils.token;

/** A failure to obtain or validate a service token. */
public class SecureTokenAsyncTaskException extends Exception {

    private static final long serialVersionUID = 1L;

    public SecureTokenAsyncTaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
