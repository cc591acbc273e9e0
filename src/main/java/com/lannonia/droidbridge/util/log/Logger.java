package com.lannonia.droidbridge.util.log;

import android.util.Log;

/**
 * The runtime's log, written to Android's log.
 */
public class Logger {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
