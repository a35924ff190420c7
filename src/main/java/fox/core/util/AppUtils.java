/*
 * Reads the app's own version name from the package manager, giving "" when the lookup throws.
 */
package fox.core.util;

import android.content.Context;

public class AppUtils {
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
