package tech.belnevex.core.utils;

import android.app.Activity;

public class ActivityHelper {
    /** Applies the page's soft input mode (a WindowManager.LayoutParams.SOFT_INPUT_* value). */
    public static void setup(Activity activity, int softInputMode) {
        activity.getWindow().setSoftInputMode(softInputMode);
    }
}
