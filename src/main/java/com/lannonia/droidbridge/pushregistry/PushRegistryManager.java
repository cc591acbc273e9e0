package com.lannonia.droidbridge.pushregistry;

import android.content.Context;
import android.content.Intent;

import com.lannonia.droidbridge.common.JadPropertiesManager;

import java.util.regex.Pattern;

/**
 * Starts the MIDlet suite for pushed SMS messages the suite's descriptor registers,
 * i.e. entries of the form "MIDlet-Push-&lt;n&gt;: sms://:&lt;port&gt;, &lt;MIDlet class&gt;, &lt;allowed sender&gt;".
 */
public class PushRegistryManager {
    /** Intent extra: destination port of the pushed SMS (int). */
    public static final String EXTRA_PORT = "port";
    /** Intent extra: phone number of the SMS sender (String). */
    public static final String EXTRA_SENDER = "sender";

    private static final String PUSH_PREFIX = "MIDlet-Push-";
    private static final String SMS_CONNECTION_PREFIX = "sms://:";

    private static PushRegistryManager instance;
    private static Class<?> serviceClass;

    public static synchronized PushRegistryManager getInstance() {
        if (instance == null) {
            instance = new PushRegistryManager();
        }
        return instance;
    }

    /**
     * Sets the application's Android Service that handles pushes; null hands them
     * on directly.
     */
    public static void setPushRegistryServiceClass(Class<?> cls) {
        serviceClass = cls;
    }

    /**
     * @return the application's push registry service class, null if none is set
     */
    public static Class<?> getPushRegistryServiceClass() {
        return serviceClass;
    }

    /**
     * Starts the suite's launcher activity if the intent carries an SMS (extras
     * EXTRA_PORT, EXTRA_SENDER) that a push entry of the descriptor accepts;
     * anything else is ignored.
     */
    public void start(Context context, Intent intent) {
        // A restarted sticky service gets a null intent.
        if (intent == null) {
            return;
        }
        int port = intent.getIntExtra(EXTRA_PORT, -1);
        String sender = intent.getStringExtra(EXTRA_SENDER);
        JadPropertiesManager jpm = JadPropertiesManager.getInstance();
        jpm.load(context);
        // Entries are numbered from 1 without gaps; the first missing number ends them.
        String entry;
        for (int n = 1; (entry = jpm.getProperty(PUSH_PREFIX + n)) != null; n++) {
            if (accepts(entry, port, sender)) {
                Intent launch = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
                return;
            }
        }
    }

    /**
     * Whether the push entry "&lt;connection&gt;, &lt;MIDlet class&gt;, &lt;allowed sender&gt;"
     * is an SMS connection on the given port whose sender filter matches sender.
     */
    private static boolean accepts(String entry, int port, String sender) {
        String[] fields = entry.split(",");
        return fields.length == 3
                && fields[0].trim().equals(SMS_CONNECTION_PREFIX + port)
                && sender != null
                && sender.matches(filterToRegex(fields[2].trim()));
    }

    /**
     * Converts a MIDP push filter to a regular expression: '*' matches any
     * run of characters (also none), '?' exactly one character.
     */
    private static String filterToRegex(String filter) {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < filter.length(); i++) {
            char c = filter.charAt(i);
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return regex.toString();
    }
}
