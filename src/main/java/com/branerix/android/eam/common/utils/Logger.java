/*
 * Writes messages and exceptions to the Android log: messages as debug lines under the caller's
 * tag, exceptions as errors under EAM.
 */
package com.branerix.android.eam.common.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "EAM";

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void printStackTrace(Exception exception) {
        Log.e(TAG, String.valueOf(exception.getMessage()), exception);
    }
}
