package com.lannonia.droidbridge.common.util;

import java.util.Properties;

/**
 * Reading typed values out of Properties, with a default for missing or malformed ones.
 */
public class Utils {

    public static String checkNull(String value, String defValue) {
        return value == null ? defValue : value;
    }

    public static int getIntProperty(Properties props, String key, int defValue) {
        String value = props.getProperty(key);
        if (value == null)
            return defValue;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * "true" in any case is true, any other value false, a missing key defValue.
     */
    public static boolean getBooleanProperty(Properties props, String key, boolean defValue) {
        String value = props.getProperty(key);
        if (value == null)
            return defValue;
        return Boolean.parseBoolean(value.trim());
    }
}
