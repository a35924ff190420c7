/*
 * Robolectric tests for a service that shows a toast warning when another app's activity is on
 * top, and for reading asset files. The service test fakes the foreground task, advances the
 * paused main looper clock and counts toasts. The asset test checks the results for an existing
 * name, a missing name and an empty name.
 */
package cn.com.torlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreventHijackingServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Replaces the fake ActivityManager's task list with one task whose top activity belongs to
     * pkg.
     */
    private void onTop(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private static void seconds(int n) {
        // Moves the main looper clock forward by n seconds and runs every task posted for that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(n, TimeUnit.SECONDS);
    }

    @Test
    public void warnsOnceWhileAnotherAppIsOnTop() {
        Intent intent = new Intent(app, PreventHijackingService.class);
        ServiceController<PreventHijackingService> controller = Robolectric.buildService(PreventHijackingService.class, intent).create().startCommand(0, 1);
        onTop("com.other.app");
        seconds(3);
        assertEquals("LivingBusiness已进入后台运行", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // Returning to this app and then leaving again must produce a second warning.
        onTop(app.getPackageName());
        seconds(1);
        onTop("com.other.app");
        seconds(1);
        assertEquals(2, ShadowToast.shownToastCount());
        // After the service stops, five more seconds with the other app on top must add no toast.
        controller.get().stopService(intent);
        seconds(5);
        assertEquals(2, ShadowToast.shownToastCount());
        controller.destroy();
    }

    @Test
    public void readsAssetsAndRefusesAnEmptyName() {
        String config = ReadAssetsFile.readAssetFile(app, "config.properties");
        assertEquals(true, config.contains("web_startUrl=www/index.html"));
        assertNull(ReadAssetsFile.readAssetFile(app, "missing.txt"));
        // An empty name gives "" rather than null and also shows a toast, unlike the missing file.
        assertEquals("", ReadAssetsFile.readAssetFile(app, ""));
        assertEquals("不存在，请检查！", ShadowToast.getTextOfLatestToast());
    }
}
