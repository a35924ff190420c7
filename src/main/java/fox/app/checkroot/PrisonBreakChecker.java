/*
 * Static root heuristic based on the build tags and a fixed list of su and Superuser paths.
 */
package fox.app.checkroot;

import android.os.Build;

import java.io.File;

public class PrisonBreakChecker {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/app/Superuser.apk"};

    /** True for a test-keys build or when an su binary is present. */
    public static boolean isRoot() {
        // The null check keeps contains from throwing when TAGS is unset.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // The first existing path ends the scan.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
