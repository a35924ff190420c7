package tech.belnevex.core.weexsupport.utils;

public class StringUtils {
    /** True for a non-empty run of decimal digits. */
    public static boolean isNumeric(String value) {
        return value != null && value.matches("\\d+");
    }
}
