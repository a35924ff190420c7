// Stand-in for the TBS X5 web kernel SDK, which can't be had: only the init call the app makes.
// No X5 kernel is present, so the system WebView is used and the callback reports false.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    public interface PreInitCallback {
        void onViewInitFinished(boolean x5Ready);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onViewInitFinished(false);
        }
    }
}
