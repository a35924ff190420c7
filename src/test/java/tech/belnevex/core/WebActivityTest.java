/*
 * Tests WebActivity under Robolectric. Each test launches a page through Engine with its options
 * as x- query parameters, then builds the activity from the Intent that launch started. The web
 * view is taken as the first child of the content view, and overlays are found by type. finishPage
 * stands in for the end of page loading by calling the client's page-finished callback and then
 * running the main looper forward. The tests cover window colours and bars, placeholder images,
 * JavaScript events for appear, disappear and back, download permission gating, and release on
 * destroy.
 */
package tech.belnevex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import support.TestServer;
import support.Wait;
import tech.belnevex.core.rightbar.RightBar;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * The query is appended to the page path, so each test's flags reach the activity through the
     * Intent that Wait.startedActivity returns. setup drives create, start and resume, so
     * assertions see a resumed activity.
     */
    private static ActivityController<WebActivity> open(String query) throws Exception {
        Wait.forWorker();
        Engine.launchStage("pages/a.html?" + query);
        Intent intent = Wait.startedActivity();
        return Robolectric.buildActivity(WebActivity.class, intent).setup();
    }

    private static ViewGroup content(WebActivity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Index 0 of the content view is taken to be the web view; the RightBar and other overlays are
     * looked up with child instead.
     */
    private static MADWebView web(WebActivity activity) {
        return (MADWebView) content(activity).getChildAt(0);
    }

    /**
     * Returns the first direct child of the content view that is an instance of type, or null when
     * none matches; views nested deeper are not searched.
     */
    private static <T extends View> T child(WebActivity activity, Class<T> type) {
        for (int i = 0; i < content(activity).getChildCount(); i++) {
            if (type.isInstance(content(activity).getChildAt(i))) {
                return type.cast(content(activity).getChildAt(i));
            }
        }
        return null;
    }

    private static void finishPage(WebActivity activity) {
        // The __Path extra is passed as the finished URL, the same value the first test expects as
        // the last loaded URL.
        shadowOf(web(activity)).getWebViewClient().onPageFinished(web(activity), activity.getIntent().getStringExtra("__Path"));
        // Posted tasks due within 600 ms run here, so every assertion made after finishPage sees
        // the state after that delay.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void opensThePageWithItsColourAndBars() throws Exception {
        // %23 is the encoded '#', so the colour arrives as #80FF0000 with alpha 0x80, and the test
        // expects exactly that on the decor view. With fullscreen set, the status bar is expected
        // to be transparent.
        WebActivity activity = open("x-backgroundColor=%2380FF0000&x-rightButton=yes&x-progressBar=yes&x-fullscreen=yes").get();
        assertEquals(activity.getIntent().getStringExtra("__Path"), shadowOf(web(activity)).getLastLoadedUrl());
        assertEquals(0x80FF0000, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        RightBar bar = child(activity, RightBar.class);
        ImageView close = bar.getCloseImageView();
        assertEquals(R.drawable.mad_close, shadowOf(close.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, bar.getCloseViewContainer().getVisibility());
        ProgressBar progress = (ProgressBar) bar.getChildAt(0);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Progress is fed straight through the chrome client; the bar must mirror the value, here
        // 40.
        shadowOf(web(activity)).getWebChromeClient().onProgressChanged(web(activity), 40);
        assertEquals(40, progress.getProgress());
        finishPage(activity);
        // Once the page has finished, the close container and the progress bar are both expected
        // to be GONE.
        assertEquals(View.GONE, bar.getCloseViewContainer().getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
        // performClick calls the listener whatever the view's visibility, so the click still
        // finishes the activity although its container is hidden.
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badColourFallsBackAndNoBarWithoutFlags() throws Exception {
        // "red" is not in # form, so the default background colour is expected;
        // statusBarDarkFont=no gives a white status bar with the light-status flag cleared.
        WebActivity activity = open("x-backgroundColor=red&x-statusBarDarkFont=no").get();
        assertEquals(activity.getResources().getColor(R.color.defaultBackgroundColor),
                ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        assertEquals(Color.WHITE, activity.getWindow().getStatusBarColor());
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertNull(child(activity, RightBar.class));
        // An empty colour value and no statusBarDarkFont option leave the light-status flag set,
        // so dark status text is expected when the option is absent.
        WebActivity dark = open("x-backgroundColor=").get();
        assertTrue((dark.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        // A progress colour that cannot be parsed must neither finish the activity nor stop the
        // bar from being added.
        WebActivity badBar = open("x-progressBar=yes&x-progressBarPgColor=orange").get();
        assertFalse(badBar.isFinishing());
        assertNotNull(child(badBar, RightBar.class));
    }

    @Test
    public void placeholderFromDrawableAssetOrServerGoesWithTheFinishedPage() throws Exception {
        WebActivity fromDrawable = open("x-placeholderImageResourceName=mad_close").get();
        // placeholderView is private and read by reflection, so renaming that field breaks these
        // checks.
        ImageView placeholder = ReflectionHelpers.getField(fromDrawable, "placeholderView");
        assertEquals(R.drawable.mad_close, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
        finishPage(fromDrawable);
        // After the page finishes, the placeholder must be detached from its parent.
        assertNull(placeholder.getParent());

        WebActivity fromAsset = open("x-placeholderImageName=shift.png").get();
        assertNotNull(((ImageView) ReflectionHelpers.getField(fromAsset, "placeholderView")).getDrawable());

        try (TestServer server = new TestServer()) {
            // The server answers with the app's own close PNG bytes, so the download decodes into
            // a real image.
            server.answers.put("/ph.png", java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/drawable/mad_close.png")));
            // The URL is encoded so that it travels as a single query value.
            WebActivity fromServer = open("x-placeholderImage=" + java.net.URLEncoder.encode(server.url("/ph.png"), "utf-8")).get();
            ImageView remote = ReflectionHelpers.getField(fromServer, "placeholderView");
            // The remote image arrives asynchronously, so the test waits on getDrawable rather
            // than reading it at once.
            assertNotNull(Wait.until(remote::getDrawable));
            // server.await gives the text of the request, which must contain " web ".
            assertTrue(server.await("/ph.png").contains(" web "));
            finishPage(fromServer);
            assertNull(remote.getParent());
        }
    }

    @Test
    public void pageEventsAndBack() throws Exception {
        ActivityController<WebActivity> controller = open("x-a=1");
        WebActivity activity = controller.get();
        finishPage(activity);
        // Finishing the page dispatches the appear event into the page.
        assertEquals("window.dispatchEvent(context.eventAppear)", shadowOf(web(activity)).getLastEvaluatedJavascript());
        controller.pause();
        // Pausing dispatches the disappear event.
        assertEquals("window.dispatchEvent(context.eventDisappear)", shadowOf(web(activity)).getLastEvaluatedJavascript());
        controller.resume();
        // Two history entries make going back possible, so back must dispatch eventBack and call
        // goBack exactly once.
        shadowOf(web(activity)).pushEntryToHistory("file:///1");
        shadowOf(web(activity)).pushEntryToHistory("file:///2");
        activity.onBackPressed();
        assertEquals("window.dispatchEvent(context.eventBack)", shadowOf(web(activity)).getLastEvaluatedJavascript());
        assertEquals(1, shadowOf(web(activity)).getGoBackInvocations());
        // With the session flag __handleBackEvent set to "yes" on Engine's static worker and no
        // history left, back is left to the page and the activity stays.
        ReflectionHelpers.<worker.ServiceWorker>getStaticField(Engine.class, "worker").sessionSetString("__handleBackEvent", "yes");
        shadowOf(web(activity)).setCanGoBack(false);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // With the flag set to "no" and still no history, back finishes the activity.
        ReflectionHelpers.<worker.ServiceWorker>getStaticField(Engine.class, "worker").sessionSetString("__handleBackEvent", "no");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadNeedsTheStoragePermission() throws Exception {
        WebActivity activity = open("x-a=1").get();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(DownloadManager.class);
        // Without storage permissions, the download start (content length 3) must enqueue nothing.
        shadowOf(web(activity)).getDownloadListener().onDownloadStart("http://127.0.0.1:1/f.pdf", "ua", "", "application/pdf", 3);
        assertEquals(0, shadowOf(downloads).getRequestCount());
        // Once both storage permissions are granted, the same call must enqueue exactly one
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(web(activity)).getDownloadListener().onDownloadStart("http://127.0.0.1:1/f.pdf", "ua", "", "application/pdf", 3);
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void configurationChangeKeepsTheContextAndLeavingReleases() throws Exception {
        ActivityController<WebActivity> controller = open("x-a=1");
        android.os.Bundle extras = controller.get().getIntent().getExtras();
        // The configuration-change broadcast is sent and delivered by idling before the activity
        // is recreated.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        WebActivity recreated = controller.get();
        assertFalse(recreated.isFinishing());
        // The context pool, keyed by the intent extras, must still hold an entry after recreation.
        assertNotNull(ContextPool.sharedPool().get(extras));
        MADWebView web = web(recreated);
        // Full teardown must destroy the web view, drop the pool entry and unregister every
        // receiver.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertNull(ContextPool.sharedPool().get(extras));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }
}
