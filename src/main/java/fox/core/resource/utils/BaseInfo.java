package fox.core.resource.utils;

import fox.core.Platform;

import java.io.File;

/** The one storage root of the app's files, under its files dir. */
public class BaseInfo {
    public static String sBaseFsRootPath;

    public static void initPath() {
        File root = new File(Platform.getInstance().getApplicationContext().getFilesDir(), "apps");
        root.mkdirs();
        sBaseFsRootPath = root.getAbsolutePath();
    }
}
