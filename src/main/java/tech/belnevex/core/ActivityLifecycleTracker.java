/*
 * Registered as the application's activity lifecycle callbacks, it adds each activity to
 * AppManagerDelegate when it is created and removes it when it is destroyed. The other callbacks
 * do nothing. The ServiceWorker is stored by the constructor or the setter, but nothing here reads
 * it.
 */
package tech.belnevex.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import worker.ServiceWorker;

/** Keeps AppManagerDelegate's stack in step with the activities' lifecycle. */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private ServiceWorker worker;

    public ActivityLifecycleTracker(ServiceWorker worker) {
        this.worker = worker;
    }

    public void setServiceWorker(ServiceWorker worker) {
        this.worker = worker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Activities are added in creation order, so the list holds them oldest first.
        AppManagerDelegate.getInstance().addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing the activity on destroy keeps the list from holding finished activities and
        // their contexts.
        AppManagerDelegate.getInstance().removeActivity(activity);
    }
}
