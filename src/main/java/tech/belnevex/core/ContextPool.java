/*
 * Keeps page contexts in a concurrent map under random UUID keys. put writes the key into the
 * Bundle that becomes the page's intent extras, and get reads it back from there. get(Activity)
 * also binds the activity into the context so that finish can close it. remove drops the entry,
 * which WeexActivity does in onDestroy. A context without a worker answers "" for mapped URLs and
 * session values.
 */
package tech.belnevex.core;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import worker.ServiceWorker;

/** The page contexts of opened stages, found again through the id kept in the page's extras. */
public class ContextPool {
    public static final String CONTEXT_ID = "__ContextId";
    private static final ContextPool INSTANCE = new ContextPool();
    private final Map<String, MADContext> contexts = new ConcurrentHashMap<>();

    public static ContextPool sharedPool() {
        return INSTANCE;
    }

    /** Makes a context with the stage's x-* params and records its id in the page extras. */
    public MADContext put(Bundle extras, Map<String, String> params, ServiceWorker worker) {
        String id = UUID.randomUUID().toString();
        // The extras must go into the Intent after this call, so that the id travels with the
        // page.
        extras.putString(CONTEXT_ID, id);
        MADContext context = new MADContext(params, worker);
        // The entry stays until remove is called with the page's activity.
        contexts.put(id, context);
        return context;
    }

    public MADContext get(Activity activity) {
        MADContext context = get(activity.getIntent().getExtras());
        if (context != null) {
            // Binding here means finish closes the activity that most recently looked the context
            // up.
            context.mActivity = activity;
        }
        return context;
    }

    public MADContext get(Bundle extras) {
        String id = extras == null ? null : extras.getString(CONTEXT_ID);
        // Null when the extras are missing, when they hold no id, or when the entry was already
        // removed.
        return id == null ? null : contexts.get(id);
    }

    public void remove(Activity activity) {
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null && extras.getString(CONTEXT_ID) != null) {
            contexts.remove(extras.getString(CONTEXT_ID));
        }
    }

    public static class MADContext {
        /**
         * Null until get(Activity) binds it; finish does nothing while it is null.
         */
        public Activity mActivity;
        private final Map<String, String> params;
        private final ServiceWorker worker;

        MADContext(Map<String, String> params, ServiceWorker worker) {
            this.params = params;
            this.worker = worker;
        }

        public String getParam(String key) {
            return params.get(key);
        }

        public String getMappedUrl(String path) {
            return worker == null ? "" : worker.getMappedUrl(path);
        }

        /** "" when the session has no such value. */
        public String sessionGetString(String key) {
            String value = worker == null ? null : worker.sessionGetString(key);
            return value == null ? "" : value;
        }

        public void finish() {
            if (mActivity != null) {
                mActivity.finish();
            }
        }
    }
}
