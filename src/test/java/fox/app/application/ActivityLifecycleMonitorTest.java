/*
 * Checks that MainActivity's lifecycle is reported as app startup and foreground or background
 * switches, both to the trace server and to the page as JavaScript. Each test points trace_url at
 * its own TestServer before building the activity. It then steps the lifecycle and reads the
 * recorded requests or the last JavaScript evaluated in the web view. tearDown restores the app ID
 * and clears the trace URL so tests do not affect one another.
 */
package fox.app.application;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import de.greenrobot.event.EventBus;

import fox.app.MainActivity;
import fox.app.R;
import fox.core.preference.ConfigPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import support.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleMonitorTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server and request list.
     */
    private final TestServer server;

    public ActivityLifecycleMonitorTest() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() {
        // Restores the app ID that eventsWaitForTheAppId clears.
        ConfigPreference.getInstance().putString("appId_ebank", "ebank");
        ConfigPreference.getInstance().putString("trace_url", "");
        server.close();
    }

    private ActivityController<MainActivity> start() {
        // The trace URL has to be set before the activity is built so that the startup event goes
        // to this server.
        ConfigPreference.getInstance().putString("trace_url", server.url("/trace"));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static String lastJs(MainActivity activity) {
        // Runs the looper first, so JavaScript posted by a lifecycle change has been evaluated
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.webViewContainer).getView();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void startAndSwitchesAreTrackedAndPostedToThePage() throws Exception {
        ActivityController<MainActivity> controller = start();
        String startup = server.await("app-startup");
        // The startup request must carry the app ID and the isRoot and accesstype fields.
        assertTrue(startup, startup.contains("\"appId\":\"ebank\"") && startup.contains("\"isRoot\":\"") && startup.contains("\"accesstype\":\""));
        // Going to the background sends after-switch with a useTime field and tells the page
        // "background".
        controller.pause().stop();
        String after = server.await("after-switch");
        assertTrue(after, after.contains("\"useTime\":\""));
        assertTrue(lastJs(controller.get()).contains("\"background\""));
        // Clears the recorded requests so the next await cannot match one from before.
        server.requests.clear();
        controller.start();
        assertNotNull(server.await("before-switch"));
        assertTrue(lastJs(controller.get()).contains("\"foreground\""));
    }

    @Test
    public void pageStillHearsSwitchesAfterASecondMainScreenCloses() {
        // A "click" opens a second MainActivity. Its lifecycle is interleaved with the first's in
        // the order a real hand-over would follow. After the second is destroyed, the first must
        // still pass background to its page.
        ActivityController<MainActivity> first = start();
        EventBus.getDefault().post("click");
        Intent intent = shadowOf(first.get()).getNextStartedActivity();
        first.pause();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, intent).setup();
        first.stop();
        second.pause();
        first.restart().resume();
        second.stop().destroy();
        first.pause().stop();
        assertTrue(lastJs(first.get()).contains("\"background\""));
    }

    @Test
    public void rotationIsNoSwitch() throws Exception {
        ActivityController<MainActivity> controller = start();
        assertNotNull(server.await("before-switch"));
        assertNotNull(server.await("app-startup"));
        server.requests.clear();
        // Recreating the activity, as on rotation, must send no switch request within 1.5 s.
        controller.recreate();
        Thread.sleep(1500);
        assertNull(server.requests.stream().filter(r -> r.contains("switch")).findAny().orElse(null));
    }

    @Test
    public void eventsWaitForTheAppId() throws Exception {
        // While the app ID is empty, no event is sent for 1.5 s. Once it is set, the startup event
        // goes out with the late value.
        ConfigPreference.getInstance().putString("appId_ebank", "");
        start();
        Thread.sleep(1500);
        assertTrue(server.requests.isEmpty());
        ConfigPreference.getInstance().putString("appId_ebank", "late");
        String startup = server.await("app-startup");
        assertTrue(startup, startup.contains("\"appId\":\"late\""));
    }
}
