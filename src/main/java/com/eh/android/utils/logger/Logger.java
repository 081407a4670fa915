/*
 * Writes to the Android log under one tag fixed at creation: a class's simple name or a given
 * text. Each level method sends its text through one shared formatter, which applies String.format
 * only when arguments are given. When the pattern does not match its arguments, the raw pattern is
 * logged instead, so a logging call never fails because of a bad pattern.
 */
package com.eh.android.utils.logger;

import android.util.Log;

/**
 * Thin wrapper over {@link android.util.Log} with a fixed tag and printf-style messages.
 * Messages are formatted only when arguments are given, so text built by concatenation may
 * hold a '%'.
 */
public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public void d(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void d(Throwable t, String format, Object... args) {
        Log.d(tag, format(format, args), t);
    }

    public void w(String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public void e(String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public void e(Throwable t, String format, Object... args) {
        Log.e(tag, format(format, args), t);
    }

    /**
     * The message may be null; String.valueOf turns it into the text "null" before it reaches Log.
     */
    public void e(Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }

    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (java.util.IllegalFormatException e) {
            // A pattern such as "%d" given a String argument lands here and is logged unformatted.
            return format;
        }
    }
}
