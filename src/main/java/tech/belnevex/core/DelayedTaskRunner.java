package tech.belnevex.core;

import android.os.Handler;
import android.os.Looper;

/** Runs tasks later on the main thread; cancelAll(null) drops every pending one. */
public class DelayedTaskRunner {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void runDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public void cancelAll(Object token) {
        handler.removeCallbacksAndMessages(token);
    }
}
