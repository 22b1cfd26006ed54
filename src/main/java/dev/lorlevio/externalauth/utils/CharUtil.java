/*
 * Holds the ten characters '0' to '9', indexed by digit value.
 */
package dev.lorlevio.externalauth.utils;

public class CharUtil {
    public static final char[] DIGITS = new char[10];

    static {
        // characters '0' to '9'
        for(int i = 0; i < DIGITS.length; i++) DIGITS[i] = (char)('0' + i);
    }
}
