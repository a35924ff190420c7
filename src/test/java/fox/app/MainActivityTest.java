/*
 * Drives MainActivity through Robolectric. The tests cover the splash fragment giving way to the
 * web view, reloading the start page, back-key handling through the page history, opening a new
 * screen on a "click" event, writing to the log file, and asking for a web upgrade once the splash
 * is gone. passSplash and webView are shared with the other tests in this package.
 */
package fox.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.torlario.upgrade.web.WebResourceUpgradeManager;

import de.greenrobot.event.EventBus;

import fox.core.preference.ConfigPreference;
import fox.core.resource.FileAccessor;
import fox.core.util.LogHelper;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each round sleeps 20 ms of real time so background threads can progress, then advances the
     * paused main looper by one second. It stops once the splash container is empty, or after 100
     * rounds, which is about 2 s of real time and 100 s of looper time.
     */
    static void passSplash(MainActivity activity) throws InterruptedException {
        for (int i = 0; i < 100 && activity.getSupportFragmentManager().findFragmentById(R.id.splashContainer) != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
    }

    static WebView webView(MainActivity activity) {
        // The web view is the root view of the fragment in webViewContainer.
        return (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.webViewContainer).getView();
    }

    @Test
    public void splashGoesAndTheStartPageShows() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.splashContainer));
        passSplash(activity);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.splashContainer));
        String url = shadowOf(webView(activity)).getLastLoadedUrl();
        assertEquals("file://" + FileAccessor.getInstance().getFile("www/index.html"), url);
        // The start page has to be on disk under FileAccessor, not only named in the URL.
        assertTrue(FileAccessor.getInstance().getFile("www/index.html").exists());
    }

    @Test
    public void missingStartPageIsReloadedAfterTheSplashOnly() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView(first).loadUrl("about:blank");
        passSplash(first);
        assertTrue(shadowOf(webView(first)).getLastLoadedUrl().endsWith("www/index.html"));
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView(second).loadUrl("about:blank");
        passSplash(second);
        assertEquals("about:blank", shadowOf(webView(second)).getLastLoadedUrl());
    }

    @Test
    public void backGoesThroughThePageHistoryFirst() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        passSplash(activity);
        shadowOf(webView(activity)).pushEntryToHistory("file:///a.html");
        shadowOf(webView(activity)).pushEntryToHistory("file:///b.html");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history entries present, a back press is consumed and calls goBack once, and the
        // activity stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // Once no page is left to go back to, a full down and up back press makes the activity
        // finish after the looper runs.
        shadowOf(webView(activity)).setCanGoBack(false);
        activity.dispatchKeyEvent(back);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clickEventOpensAnotherMainActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only an event named "click" starts a new activity; any other name starts nothing.
        EventBus.getDefault().post("other");
        assertNull(shadowOf(activity).getNextStartedActivity());
        EventBus.getDefault().post("click");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void logLinesReachTheConfiguredFile() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LogHelper.info(MainActivityTest.class, "hello log file");
        // The log file's name comes from the app_log_file string resource and is resolved through
        // FileAccessor.
        String log = new String(Files.readAllBytes(FileAccessor.getInstance().getFile(activity.getString(R.string.app_log_file)).toPath()));
        assertTrue(log, log.contains("hello log file"));
    }

    @Test
    public void upgradeIsAskedAfterTheSplashAndDownloaded() throws Exception {
        try (TestServer server = new TestServer()) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("www/index.html"));
                out.write("new".getBytes());
            }
            // The upgrade answer points at a relative URL, which is then served as a zip holding a
            // new www/index.html.
            server.answers.put("/upgrade", "{\"version\":\"1.2\",\"url\":\"/web.zip\"}".getBytes());
            server.answers.put("/web.zip", zip.toByteArray());
            ConfigPreference.getInstance().putString("upgrade_url", server.url("/upgrade"));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // 300 ms with the splash still showing must bring no request, because the upgrade
            // check waits for the splash to leave.
            Thread.sleep(300);
            assertTrue(server.requests.isEmpty());
            passSplash(activity);
            assertNotNull(server.await("GET /web.zip"));
            // The pending version is written after the download, so the loop polls for it up to
            // 100 × 50 ms, about 5 s.
            for (int i = 0; i < 100 && !"1.2".equals(readPendingVersion()); i++) {
                Thread.sleep(50);
            }
            assertEquals("1.2", readPendingVersion());
        } finally {
            // Clears the upgrade URL so later tests do not contact a server that is now closed.
            ConfigPreference.getInstance().putString("upgrade_url", "");
        }
    }

    /**
     * Returns null while the pending version file does not yet exist or cannot be read.
     */
    private static String readPendingVersion() {
        try {
            return new String(Files.readAllBytes(FileAccessor.getInstance().getFile(WebResourceUpgradeManager.PENDING_VERSION).toPath()));
        } catch (Exception e) {
            return null;
        }
    }
}
