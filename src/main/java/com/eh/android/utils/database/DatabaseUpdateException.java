package com.eh.android.utils.database;

/** A database patch that could not be read or applied. */
public class DatabaseUpdateException extends Exception {

    private static final long serialVersionUID = 1L;

    public DatabaseUpdateException(String message, Exception cause) {
        super(message, cause);
    }
}
