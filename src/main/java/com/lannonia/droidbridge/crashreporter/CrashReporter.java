package com.lannonia.droidbridge.crashreporter;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.common.util.UIUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports a throwable that ended one of the MIDlet's threads: its stack trace goes to the log and,
 * unless the disable_crash_reporter preference is set, a dialog tells the user.
 */
public class CrashReporter {

    private static final String TAG = "CrashReporter";

    public static void crashReport(Throwable t) {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        Log.e(TAG, trace.toString());

        MIDLetManager manager = MIDLetManager.getInstance();
        if (manager == null || manager.getMIDletPreferences() == null
                || manager.getMIDletPreferences().getDisableCrashReporter())
            return;
        final Activity activity = manager.getActivity();
        final String message = t.toString();
        UIUtils.post(new Runnable() {
            public void run() {
                if (activity.isFinishing())
                    return;
                new AlertDialog.Builder(activity)
                        .setTitle("Application error")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}
