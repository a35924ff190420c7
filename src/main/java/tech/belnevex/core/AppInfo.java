/*
 * Looks up facts about the running app: a process's name from its pid, and the version name and
 * version code from the package manager.
 */
package tech.belnevex.core;

import android.app.ActivityManager;
import android.content.Context;

import fox.core.util.AppUtils;

public class AppInfo {
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, hence the check. It is called a second time for
        // the loop, which reads a fresh list.
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Null when no running process in the list has that pid.
        return null;
    }

    public static String getVersionName(Context context) {
        return AppUtils.getVersionName(context);
    }

    public static String getVersionCode(Context context) {
        try {
            // The int code becomes text, for example 12 gives "12", and a failed lookup gives "".
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return "";
        }
    }
}
