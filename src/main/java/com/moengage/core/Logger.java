/*
 * Static wrappers that send SDK messages to Android's log under one shared tag, at verbose or
 * error level, with an optional stack trace.
 */
package com.moengage.core;

import android.util.Log;

/**
 * Writes the SDK's log lines to {@link Log} under one tag.
 */
public class Logger {
    private static final String TAG = "MoEngage";

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
