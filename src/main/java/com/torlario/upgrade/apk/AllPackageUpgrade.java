/*
 * Runs the web resource upgrade check on a background executor. It fetches a version descriptor,
 * compares it with the installed version, downloads a newer package and writes its version to the
 * pending files that WebResourceUpgradeManager reads at the next start. Any failure in these steps
 * is logged and ends the check.
 */
package com.torlario.upgrade.apk;

import android.text.TextUtils;

import com.torlario.upgrade.web.WebResourceUpgradeManager;

import fox.core.preference.ConfigPreference;
import fox.core.resource.FileAccessor;
import fox.core.threadpool.YuExecutors;
import fox.core.util.LogHelper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Asks the config's upgrade_url for the newest web resource version ({"version", "url"}) and
 * downloads a newer package, which is applied at the next start.
 */
public class AllPackageUpgrade {
    private static final AllPackageUpgrade INSTANCE = new AllPackageUpgrade();

    public static AllPackageUpgrade getInstance() {
        return INSTANCE;
    }

    public void startUpgradeCheck() {
        String url = ConfigPreference.getInstance().getString("upgrade_url", "");
        // With no upgrade_url configured, the check does nothing and starts no task.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        YuExecutors.getInstance().execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                // The \A delimiter makes next() return the whole response body as one string.
                JSONObject latest = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                String version = latest.getString("version");
                // Only a strictly newer version goes on: "1.10" against "1.9" compares 10 with 9
                // and downloads, while equal versions stop here.
                if (compareVersion(version, WebResourceUpgradeManager.currentVersion()) <= 0) {
                    return;
                }
                File pkg = FileAccessor.getInstance().getFile(WebResourceUpgradeManager.PENDING_PACKAGE);
                pkg.getParentFile().mkdirs();
                // The package URL is resolved against upgrade_url, so a relative value such as
                // "web.zip" points next to the descriptor, and an absolute one is used as is.
                try (InputStream download = new URL(new URL(url), latest.getString("url")).openStream()) {
                    Files.copy(download, pkg.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                // The version is written only after the package copy has finished, so the pending
                // version file goes with a fully downloaded package.
                Files.write(FileAccessor.getInstance().getFile(WebResourceUpgradeManager.PENDING_VERSION).toPath(),
                        version.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                LogHelper.info(AllPackageUpgrade.class, "upgrade check failed: " + e);
            }
        }, "upgradeCheck");
    }

    /** Compares dotted versions part by part as numbers. */
    static int compareVersion(String a, String b) {
        // Missing parts count as 0, so "1.2" equals "1.2.0", and "1.2" against "1.10" returns -1.
        // A part that is not an integer throws NumberFormatException, which ends the check in
        // startUpgradeCheck.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
