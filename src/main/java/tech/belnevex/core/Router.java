/*
 * A process-wide map from a route name to either an Activity class or a RouterCallback. open looks
 * up the name, then either runs the callback with the stored context or starts the activity with
 * the extras. setContext must be called before open, because both branches use the context.
 * Mapping a name a second time replaces the earlier route.
 */
package tech.belnevex.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tech.belnevex.core.utils.MADPLogger;

/** Maps a module name to the activity that shows it, or to a callback that handles it. */
public class Router {
    private static final Router INSTANCE = new Router();
    private final Map<String, Object> routes = new ConcurrentHashMap<>();
    /**
     * Any Context can start activities here, because open adds FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;

    public interface RouterCallback {
        void run(Context context, Bundle extras);
    }

    public static Router sharedRouter() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void map(String name, Class<? extends Activity> activityClass) {
        routes.put(name, activityClass);
    }

    public void map(String name, RouterCallback callback) {
        routes.put(name, callback);
    }

    public void open(String name, Bundle extras) {
        Object route = routes.get(name);
        // Callbacks are tested first because the map holds both kinds of route as Object.
        if (route instanceof RouterCallback) {
            ((RouterCallback) route).run(context, extras);
        } else if (route != null) {
            Intent intent = new Intent(context, (Class<?>) route);
            // putExtras copies every entry into the Intent, including the page context id.
            intent.putExtras(extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // An unknown name is only logged, and nothing opens.
            MADPLogger.e("Router: no route for " + name);
        }
    }
}
