/*
 * Builds random digit strings from one shared SecureRandom.
 */
package dev.lorlevio.externalauth.utils;

import java.security.SecureRandom;

public class RandomUtil {
    private static final SecureRandom RANDOMIZER = new SecureRandom();

    /**
     * Both ends are inclusive: randomInt(0, 9) calls nextInt(10), giving 0 to 9.
     */
    public static int randomInt(int min, int max) {
        return min + RANDOMIZER.nextInt(max - min + 1);
    }

    public static char[] randomDigits(int length) {
        char[] chars = new char[length];
        for(int i = 0; i < length; i++) chars[i] = CharUtil.DIGITS[randomInt(0, CharUtil.DIGITS.length - 1)];
        return chars;
    }
}
