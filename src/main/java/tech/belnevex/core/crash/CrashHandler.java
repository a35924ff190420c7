package tech.belnevex.core.crash;

import android.content.Context;

/** Hands every uncaught exception to the callback. */
public class CrashHandler {
    public static void install(Context context, CrashCallback callback) {
        Thread.setDefaultUncaughtExceptionHandler(callback::onUncaughtExceptionHappened);
    }
}
