// Stand-in for the iFlytek speech SDK, which can't be had: only the init call the app makes.
// It keeps the parameters it was given; no speech engine is behind it.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility(params);
    }
}
