package com.lannonia.utils;

/**
 * Small helpers for the J2ME APIs.
 */
public class Utils {

    private Utils() {
    }

    /**
     * The digits 0-9 of number, after a '+' when one comes before the first digit:
     * "+1 (555) 010-2030" gives "+15550102030".
     */
    public static String getUndecoratedPhoneNumber(String number) {
        StringBuilder result = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if ((c >= '0' && c <= '9') || (c == '+' && result.length() == 0))
                result.append(c);
        }
        return result.toString();
    }
}
