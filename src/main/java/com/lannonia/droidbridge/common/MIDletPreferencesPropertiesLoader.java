package com.lannonia.droidbridge.common;

import java.util.Properties;

/**
 * Holds the preferences a launcher gives through DroidBridge.setMIDletPreferences. When set, the
 * suite's MIDletPreferences are loaded from them instead of the activity's SharedPreferences.
 */
public class MIDletPreferencesPropertiesLoader {

    private static Properties sExternalProperties;

    public static void setExternalProperties(Properties prefs) {
        sExternalProperties = prefs;
    }

    public static Properties getExternalProperties() {
        return sExternalProperties;
    }
}
