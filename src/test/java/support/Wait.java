package support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;

import tech.belnevex.core.Engine;

public class Wait {
    /** Runs the main looper and waits up to 10 s until the value is there. */
    public static <T> T until(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Waits until the engine's worker for this application is running. */
    public static void forWorker() throws InterruptedException {
        String mapped = "file://" + new File(RuntimeEnvironment.getApplication().getFilesDir(), "a").getAbsolutePath();
        until(() -> mapped.equals(Engine.getMappedUrl("a")));
    }

    /** The next activity the application was asked to start. */
    public static Intent startedActivity() throws InterruptedException {
        return until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
