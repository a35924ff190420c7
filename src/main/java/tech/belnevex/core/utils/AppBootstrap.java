package tech.belnevex.core.utils;

import android.app.Application;

import java.io.File;

import tech.belnevex.core.weexsupport.util.StorageDirs;

public class AppBootstrap {
    /** Makes the engine's storage root, where OCR and page caches go. */
    public static void init(Application application) {
        new File(StorageDirs.getRootDir(application)).mkdirs();
    }
}
