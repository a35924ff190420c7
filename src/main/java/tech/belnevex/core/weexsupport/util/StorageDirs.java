/*
 * Chooses the engine's storage root and provides recursive deletion and an overwriting file copy.
 */
package tech.belnevex.core.weexsupport.util;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageDirs {
    /** The app's external files dir, or its internal one when there is no external storage. */
    public static String getRootDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public static void deleteDir(File dir) {
        // listFiles gives null for a plain file or an unreadable directory, so the recursion stops
        // there and only delete() runs.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        // This runs after the children because File.delete removes only empty directories. Its
        // result is ignored.
        dir.delete();
    }

    public static boolean copyFile(File from, File to) {
        try {
            // An existing target is overwritten. Any failure returns false.
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
