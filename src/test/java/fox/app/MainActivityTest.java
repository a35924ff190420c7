package fox.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void splashGoesAndTheStartPageShows() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.splashContainer));
        for (int i = 0; i < 100 && activity.getSupportFragmentManager().findFragmentById(R.id.splashContainer) != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        }
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.splashContainer));
        WebView web = (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.webViewContainer).getView();
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/apps/www/index.html"));
        assertTrue(new java.io.File(url.substring("file://".length())).exists());
    }
}
