/*
 * Initialises the speech SDK with the app id read from the config key iflytek_appid, which is
 * empty when unset.
 */
package com.obnozo.iflytek;

import android.content.Context;

import com.iflytek.cloud.SpeechUtility;

import fox.core.preference.ConfigPreference;

public class SpeechApplication {
    public void onCreate(Context context) {
        SpeechUtility.createUtility(context, "appid=" + ConfigPreference.getInstance().getString("iflytek_appid", ""));
    }
}
