/*
 * Builds version strings from the number constants, with the revision from REVISION appended in
 * the long form.
 */
package com.lannonia.droidbridge.common;

public class DbVersion {
    public static final int MAJOR_VERSION = 0;
    public static final int MINOR_VERSION = 4;
    public static final int INTERNAL_VERSION = 0;
        
    public static final String REVISION = "$Rev: 1405 $";
    
    public static String getVersionString() {
        int start = REVISION.indexOf(':');
        int end = REVISION.lastIndexOf('$');
        // Takes the text between the colon and the character before the last dollar sign: "$Rev:
        // 1405 $" gives " 1405", which is trimmed and parsed to 1405, so the result is
        // "0.4.0(1405)".
        String sRev = REVISION.substring(start + 1, end - 1);
        int revision = Integer.parseInt(sRev.trim());
        String ver = getShortVersionString();
        return ver + "(" + revision + ")";
    }
    
    public static String getShortVersionString() {
        return MAJOR_VERSION + "." + MINOR_VERSION + "." + INTERNAL_VERSION;
    }
}
