/*
 * Gates debug and info logcat output on a static flag that starts false, while errors always go
 * out. The one-argument forms use the MADP tag.
 */
package tech.belnevex.core.utils;

import android.util.Log;

/** The engine's log; debug and info lines only while debugging is on. */
public class MADPLogger {
    private static final String TAG = "MADP";
    private static boolean isDebug;

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            // String.valueOf logs a null message as "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
