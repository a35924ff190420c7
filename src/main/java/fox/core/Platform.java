package fox.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fox.core.event.YUEventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Holds the application, the main activity and the stack of live activities.
 */
public class Platform {
    private static final Platform INSTANCE = new Platform();
    private Application application;
    private Activity baseActivity;
    private final List<Activity> activities = new ArrayList<>();
    private Executor uiEventExecutor;

    public static Platform getInstance() {
        return INSTANCE;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Context getApplicationContext() {
        return application;
    }

    public void setBaseActivity(Activity activity) {
        baseActivity = activity;
    }

    public void cleanBaseActivity() {
        baseActivity = null;
    }

    /** Drops the JS-layer listeners of destroyed activities, such as the main screen now closing. */
    public void cleanExtensionRegistry() {
        YUEventBus.getInstance().clearDestroyedOwners();
    }

    /** Events for the UI are run on the main thread through this executor. */
    public void initUIEventExecutor() {
        if (uiEventExecutor == null) {
            Handler handler = new Handler(Looper.getMainLooper());
            uiEventExecutor = handler::post;
        }
    }

    public Executor getUIEventExecutor() {
        initUIEventExecutor();
        return uiEventExecutor;
    }

    public synchronized void registerActivity(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void unRegisterActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The most recently created live activity, or the main activity when none is recorded. */
    public synchronized Activity getTopRecordActivity() {
        return activities.isEmpty() ? baseActivity : activities.get(activities.size() - 1);
    }
}
