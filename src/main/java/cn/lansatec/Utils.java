/*
 * Static helpers for files and loosely typed values: copying an asset to a path, unpacking a zip
 * into a folder, and reading numbers out of Object values with a fallback.
 */
package cn.lansatec;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {
    public static boolean isFileExist(String path) {
        // Returns false for a directory or a missing path, since isFile only holds for an existing
        // regular file.
        return new File(path).isFile();
    }

    public static void assetsDataToDest(Context context, String assetName, String destPath) throws IOException {
        try (InputStream in = context.getAssets().open(assetName)) {
            // REPLACE_EXISTING overwrites a file already at destPath; the parent folder must
            // already exist.
            Files.copy(in, new File(destPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Unpacks every entry of the zip under destDir, keeping the entries' folders. */
    public static void unZipModelFolder(String zipPath, String destDir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parents are created for each file because a file entry may come before its
                    // folder's directory entry, or the zip may list no directory entries at all.
                    target.getParentFile().mkdirs();
                    // Files.copy reads the ZipInputStream only to the end of the current entry, so
                    // the next getNextEntry continues with the following entry.
                    Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    public static int getIntVal(Object value, int defaultValue) {
        // Any Number, such as an Integer, Long or Double from JSON, is narrowed, so 3.9 becomes 3;
        // null or a String yields the default.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public static float getFloatVal(Object value, float defaultValue) {
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }
}
