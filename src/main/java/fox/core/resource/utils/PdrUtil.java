package fox.core.resource.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PdrUtil {

    /** Marks the hidden-API warning as shown, so Android P does not pop up its dialog. */
    public static void closeAndroidPDialog() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method current = activityThread.getDeclaredMethod("currentActivityThread");
            current.setAccessible(true);
            Object thread = current.invoke(null);
            Field shown = activityThread.getDeclaredField("mHiddenApiWarningShown");
            shown.setAccessible(true);
            shown.setBoolean(thread, true);
        } catch (Throwable ignored) {
        }
    }
}
