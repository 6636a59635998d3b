/*
 * Writes SDK messages to Android's log at debug, info or error level under one fixed tag, so they
 * can be filtered together.
 */
package com.talsano.surveys.helpers;

import android.util.Log;

/** The SDK's log, under the tag "Talsano". */
public class Logger {
    private static final String TAG = "Talsano";

    public void debug(String message) {
        Log.d(TAG, message);
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void logException(Throwable throwable) {
        // String.valueOf turns a null exception message into the text "null".
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
