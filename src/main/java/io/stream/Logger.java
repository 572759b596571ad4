/*
 * Thin wrapper over android.util.Log.d with the tag fixed at construction.
 */
package io.stream;

import android.util.Log;

/**
 * Writes debug messages under one tag.
 */
public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        Log.d(tag, message);
    }
}
