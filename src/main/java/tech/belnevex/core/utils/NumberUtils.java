/*
 * Parses text as a float and returns defaultValue for null, empty or malformed input instead of
 * throwing.
 */
package tech.belnevex.core.utils;

public class NumberUtils {
    public static float parseFloat(String value, float defaultValue) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
