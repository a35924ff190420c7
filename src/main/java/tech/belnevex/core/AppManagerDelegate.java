/*
 * A single synchronized list of the app's live activities in the order they were added, fed by
 * ActivityLifecycleTracker. Removing by class finishes each match as well as dropping it. The
 * destroy callback that follows then tries to remove the activity again and finds nothing.
 */
package tech.belnevex.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The stack of the app's live activities. */
public class AppManagerDelegate {
    private static final AppManagerDelegate INSTANCE = new AppManagerDelegate();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManagerDelegate getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes and drops every live activity of that class. */
    public synchronized void removeActivity(Class<? extends Activity> activityClass) {
        // Walks a copy, so removing from the list inside the loop cannot throw
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            // Matches the exact class only. For example, WeexActivity.class does not match a
            // TranslucentActivity, which is a subclass.
            if (activity.getClass() == activityClass) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }
}
