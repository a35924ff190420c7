/*
 * Applies a pending web package at startup and reports the installed version. useNewVersionIfNeed
 * unzips upgrade/web.zip over the storage root and then moves the pending version into
 * web_version. currentVersion reads that file and falls back to "0", so any real version compares
 * newer.
 */
package com.torlario.upgrade.web;

import cn.lansatec.Utils;

import fox.core.resource.FileAccessor;
import fox.core.util.LogHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A web resource package downloaded by the upgrade check waits in upgrade/ under the storage
 * root and is unpacked over the pages at the next start.
 */
public class WebResourceUpgradeManager {
    public static final String PENDING_PACKAGE = "upgrade/web.zip";
    public static final String PENDING_VERSION = "upgrade/version";
    public static final String CURRENT_VERSION = "web_version";

    public static void useNewVersionIfNeed() {
        File pkg = FileAccessor.getInstance().getFile(PENDING_PACKAGE);
        if (!pkg.exists()) {
            return;
        }
        try {
            // The parent of upgrade/ is the storage root, so an entry www/index.html lands at
            // www/index.html under the root.
            Utils.unZipModelFolder(pkg.getAbsolutePath(), pkg.getParentFile().getParent());
            File version = FileAccessor.getInstance().getFile(PENDING_VERSION);
            // The version is recorded only after the unzip succeeded; a failure skips this and
            // keeps the old version.
            Files.copy(version.toPath(), FileAccessor.getInstance().getFile(CURRENT_VERSION).toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            version.delete();
        } catch (Exception e) {
            LogHelper.info(WebResourceUpgradeManager.class, "upgrade not applied: " + e);
        }
        // The package is deleted even after a failure, so the same package is not unpacked again
        // at every start.
        pkg.delete();
    }

    public static String currentVersion() {
        try {
            return new String(Files.readAllBytes(FileAccessor.getInstance().getFile(CURRENT_VERSION).toPath()), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return "0";
        }
    }
}
