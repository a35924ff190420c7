/*
 * Tests the engine's static API on a running worker. The tests cover stage launch with central
 * parameters, environment setup and device ID, start-up app info, the resource API and its
 * headers, secure and session strings, module routing, the gray listener and the crash handler.
 * Private static state such as env and worker is read or swapped through reflection. Most tests
 * first wait for the worker with Wait.forWorker.
 */
package tech.belnevex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.core.yongpay.PayTestActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import support.TestServer;
import support.Wait;
import worker.ApiResponse;
import worker.Environ;
import worker.ServiceWorker;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads Engine's private static env field.
     */
    private static Environ env() {
        return ReflectionHelpers.getStaticField(Engine.class, "env");
    }

    /**
     * Reads Engine's private static worker field; resourceApiFillsHeadersAndNeedsAWorker swaps it
     * for null and then puts it back.
     */
    private static ServiceWorker worker() {
        return ReflectionHelpers.getStaticField(Engine.class, "worker");
    }

    /**
     * Messages logged under the MADP tag, used to check what is and is not logged.
     */
    private static java.util.stream.Stream<String> madpLogs() {
        return ShadowLog.getLogsForTag("MADP").stream().map(log -> log.msg);
    }

    @Test
    public void webStageOpensWebActivityWithItsContext() throws Exception {
        Wait.forWorker();
        // central.json maps a page to extra parameters; refreshCentral returns 0 when the worker
        // reloads it.
        Files.write(new File(app.getFilesDir(), "central.json").toPath(),
                "{\"pages/a.html\":{\"x-progressBar\":\"yes\",\"other\":\"no\"}}".getBytes());
        assertEquals(0, Engine.refreshCentral());
        Engine.launchStage("pages/a.html?x-rightButton=yes");
        Intent intent = Wait.startedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // The stage path is a file URL under the files directory and keeps its query string.
        assertEquals("file://" + new File(app.getFilesDir(), "pages/a.html?x-rightButton=yes"), intent.getStringExtra("__Path"));
        ContextPool.MADContext context = ContextPool.sharedPool().get(intent.getExtras());
        // The context joins the query's x-rightButton with central's x-progressBar but leaves out
        // central's "other" key.
        assertEquals("yes", context.getParam("x-rightButton"));
        assertEquals("yes", context.getParam("x-progressBar"));
        assertNull(context.getParam("other"));
    }

    @Test
    public void initEnvironmentFillsEnvAndKeepsTheDeviceId() throws Exception {
        // Gives the device a short ANDROID_ID before the environment is set up.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "short");
        Engine.initEnvironment(app, true, true, "127.0.0.1:3128", 0, null);
        Environ env = env();
        assertEquals(app.getFilesDir().toString(), env.getEnv("DataDir"));
        assertEquals("2.3.7", env.getEnv("versionName"));
        assertEquals("Android Phone", env.getEnv("DeviceType"));
        assertEquals("127.0.0.1:3128", env.getEnv("httpProxy"));
        // DeviceID is filled later, so the test waits for it. It must equal the value kept in the
        // worker's secure store under __DeviceID.
        String id = Wait.until(() -> env.getEnv("DeviceID"));
        assertEquals(id, worker().secureGetString("__DeviceID"));
        assertEquals("127.0.0.1", Engine.proxyGetHost());
        assertEquals(3128, Engine.proxyGetPort());
        // A second setup with no proxy must keep the same device ID.
        Engine.initEnvironment(app, true, true, "", 0, null);
        assertEquals(id, Wait.until(() -> env().getEnv("DeviceID")));
    }

    @Test
    public void startupReadsTheCentralAppInfo() throws Exception {
        Wait.forWorker();
        Files.write(new File(app.getFilesDir(), "central.json").toPath(), "{\"app_info\":{\"app_id\":\"a1\",\"app_secretkey\":\"k9\"}}".getBytes());
        Engine.startup();
        // After startup, the worker holds central's app_info as a string.
        assertEquals("{\"app_id\":\"a1\",\"app_secretkey\":\"k9\"}", Wait.until(() -> worker().getCentralString("app_info")));
        assertNotNull(Wait.until(() -> madpLogs().anyMatch(msg -> msg.contains("appid = a1"))));
        // The app ID is logged, but the secret key never appears in any MADP message.
        assertTrue(madpLogs().noneMatch(msg -> msg.contains("k9")));
    }

    @Test
    public void resourceApiFillsHeadersAndNeedsAWorker() throws Exception {
        Wait.forWorker();
        try (TestServer server = new TestServer()) {
            server.answers.put("/api", "{\"ok\":1}".getBytes());
            // The session auth token is copied into the caller's header map as X-AuthToken-Local,
            // and it is not logged in quotes.
            worker().sessionSetString("__AuthToken", "tok");
            Map<String, String> header = new HashMap<>();
            header.put("stage-type", "weex");
            ApiResponse response = Engine.resourceApi(server.url("/api"), "POST", "b=1", header, true);
            assertEquals(200, response.getCode());
            assertEquals("{\"ok\":1}", response.getBody());
            assertTrue(response.getHeader(), response.getHeader().toLowerCase().contains("\"x-test\":\"yes\""));
            assertEquals("tok", header.get("X-AuthToken-Local"));
            assertTrue(madpLogs().noneMatch(msg -> msg.contains("\"tok\"")));
            // The server line shows the method, path, the stage-type header from the map and the
            // body.
            assertEquals("POST /api weex b=1", server.await("/api"));
            // A URL with an unknown scheme still returns a response, with the header "{}".
            assertEquals("{}", Engine.resourceApi(server.url("/none").replace("http:", "bad:"), "GET", "", (Map<String, String>) null, true).getHeader());
        }
        ServiceWorker running = worker();
        // With no worker, resourceApi returns null, the mapped URL and auth token are empty, and
        // both refresh calls return 1.
        ReflectionHelpers.setStaticField(Engine.class, "worker", null);
        try {
            assertNull(Engine.resourceApi("http://127.0.0.1:1/", "GET", "", "{}", true));
            assertEquals("", Engine.getMappedUrl("a"));
            assertEquals(1, Engine.refreshCentral());
            assertEquals(1, Engine.refreshRepo("r"));
            assertEquals("", Engine.getAuthToken());
        } finally {
            // Puts the worker back so later tests find it running.
            ReflectionHelpers.setStaticField(Engine.class, "worker", running);
        }
    }

    @Test
    public void secureAndSessionStringsRoundTrip() throws Exception {
        Wait.forWorker();
        // An Engine instance is made by reflection to use its instance methods for secure and
        // session strings.
        Engine engine = ReflectionHelpers.callConstructor(Engine.class);
        engine.secureSetString("k", "secret");
        engine.sessionSetString("s", "value");
        assertEquals("secret", engine.secureGetString("k"));
        assertEquals("value", engine.sessionGetString("s"));
    }

    @Test
    public void registeredModulesRouteToAnActivityOrACallback() throws Exception {
        // A module can be registered as an activity class, which is opened by intent, or as a
        // callback, which receives the same Bundle.
        Engine.registerModule("pay", PayTestActivity.class);
        List<Bundle> calls = new ArrayList<>();
        Engine.registerModule("cb", (context, extras) -> calls.add(extras));
        Bundle extras = new Bundle();
        Router.sharedRouter().open("cb", extras);
        assertEquals(extras, calls.get(0));
        Router.sharedRouter().open("pay", extras);
        assertEquals(PayTestActivity.class.getName(), Wait.startedActivity().getComponent().getClassName());
    }

    @Test
    public void grayListenerOnlyActsAfterANonzeroGrayType() throws Exception {
        List<String> shown = new ArrayList<>();
        Wait.forWorker();
        // With the default gray type, the listener hears nothing about a launched stage.
        Engine.initGrayListener(shown::add);
        Engine.launchStage("one.vue");
        Wait.startedActivity();
        assertTrue(shown.isEmpty());
        // After setup with gray type 1 and a new listener, launching "two.vue" reports that path
        // to the listener.
        Engine.initEnvironment(app, true, 1, null);
        Engine.initGrayListener(shown::add);
        Wait.forWorker();
        Engine.launchStage("two.vue");
        Wait.startedActivity();
        assertEquals("two.vue", shown.get(0));
    }

    @Test
    public void uncaughtExceptionReachesTheCrashCallback() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Engine.initEnvironment(app);
        // Environment setup installs its own default uncaught-exception handler.
        assertNotEquals(before, Thread.getDefaultUncaughtExceptionHandler());
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
        // An exception thrown on a fresh thread reaches the engine's handler, which logs under
        // MADP.
        assertTrue(ShadowLog.getLogsForTag("MADP").stream().anyMatch(l -> l.msg.equals("Engine::onUncaughtExceptionHappened")));
        // Restores the handler that was there before, so later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler(before);
    }
}
