/*
 * Checks MainApplication's start-up. In the main process it maps engine URLs, records the top
 * activity, sets the start URL, creates the notification channel, registers on EventBus and
 * prepares the file store. In a process whose name marks it as another process, it stops before
 * EventBus registration. The third test applies a waiting web package through
 * WebResourceUpgradeManager.
 */
package fox.app.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;

import com.torlario.upgrade.web.WebResourceUpgradeManager;

import com.core.yongpay.PayTestActivity;

import de.greenrobot.event.EventBus;

import fox.core.Platform;
import fox.core.preference.ConfigPreference;
import fox.core.push.notification.LocalNotificationManager;
import fox.core.resource.FileAccessor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import tech.belnevex.core.Engine;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void mainProcessStartRunsEveryStep() throws Exception {
        // Robolectric builds the manifest's application before the test, so its onCreate has
        // already run.
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        String mapped = "file://" + new File(app.getFilesDir(), "a").getAbsolutePath();
        // The engine starts in the background; polling up to 100 × 50 ms waits until "a" maps to a
        // file URL under the files directory.
        for (int i = 0; i < 100 && !mapped.equals(Engine.getMappedUrl("a")); i++) {
            Thread.sleep(50);
        }
        assertEquals(mapped, Engine.getMappedUrl("a"));
        PayTestActivity activity = Robolectric.buildActivity(PayTestActivity.class).setup().get();
        // An activity started after the application is recorded as the platform's top activity.
        assertEquals(activity, Platform.getInstance().getTopRecordActivity());
        assertEquals("www/index.html", ConfigPreference.getInstance().getString("web_startUrl", ""));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(LocalNotificationManager.CHANNEL_ID));
        assertTrue(EventBus.getDefault().isRegistered(app));
        // The parent of any FileAccessor file must already exist as a directory.
        assertTrue(FileAccessor.getInstance().getFile("x").getParentFile().isDirectory());
    }

    @Test
    public void anotherProcessStopsAtTheCheck() {
        // A process named with ":push" under the test's own PID makes the check see this process
        // as not the main one.
        ActivityManager.RunningAppProcessInfo push = new ActivityManager.RunningAppProcessInfo(
                "com.example.livingbusiness:push", android.os.Process.myPid(), null);
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        shadowOf((ActivityManager) base.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(push));
        // A second MainApplication is attached to the base context by reflection, because
        // attachBaseContext is protected, and then given onCreate.
        MainApplication other = new MainApplication();
        ReflectionHelpers.callInstanceMethod(android.content.ContextWrapper.class, other, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, base));
        other.onCreate();
        assertFalse(EventBus.getDefault().isRegistered(other));
    }

    @Test
    public void aWaitingWebPackageIsAppliedAtStart() throws Exception {
        // The parent directory is created because the pending package's folder may not exist yet.
        File pkg = FileAccessor.getInstance().getFile(WebResourceUpgradeManager.PENDING_PACKAGE);
        pkg.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pkg))) {
            zip.putNextEntry(new ZipEntry("www/index.html"));
            zip.write("v2".getBytes(StandardCharsets.UTF_8));
        }
        Files.write(FileAccessor.getInstance().getFile(WebResourceUpgradeManager.PENDING_VERSION).toPath(), "2.0".getBytes());
        // Applying the package unpacks the zip over the web files, makes the pending version
        // current and deletes the package file.
        WebResourceUpgradeManager.useNewVersionIfNeed();
        assertEquals("v2", new String(Files.readAllBytes(FileAccessor.getInstance().getFile("www/index.html").toPath())));
        assertEquals("2.0", WebResourceUpgradeManager.currentVersion());
        assertFalse(pkg.exists());
    }
}
