/*
 * handleEvent acts only on the launchStage command and logs any other. It gathers the x-* keys
 * from the stage's central config, then every query parameter of the path, which wins on a shared
 * key. It stores these as a page context and posts Router.open to the main thread. In gray mode
 * the listener hears each stage name before the stage opens.
 */
package tech.belnevex.core.event;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import tech.belnevex.core.ContextPool;
import tech.belnevex.core.Router;
import tech.belnevex.core.gray.GrayUIListener;
import tech.belnevex.core.utils.MADPLogger;

import worker.Environ;
import worker.Event;
import worker.ServiceWorker;

/**
 * Handles the worker's events. A launched stage opens through Router: ".vue" pages as "weex",
 * others as "web", with a page context holding the stage's x-* params from the central config
 * (an object under the stage's name) and from its query.
 */
public class EventManager {
    private static final EventManager INSTANCE = new EventManager();
    /**
     * Only init, the setter and the getter touch this field; handleEvent never changes it.
     */
    private int eventCount;
    private boolean gray;
    private GrayUIListener grayListener;

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        eventCount = 0;
    }

    public void setup(boolean gray, GrayUIListener listener) {
        this.gray = gray;
        this.grayListener = listener;
    }

    public int getEventCount() {
        return eventCount;
    }

    public void setEventCount(int eventCount) {
        this.eventCount = eventCount;
    }

    public void handleEvent(Application application, ServiceWorker worker, Event event, Environ env) {
        if (!"launchStage".equals(event.getCommand())) {
            MADPLogger.d("EventManager: unhandled command " + event.getCommand());
            return;
        }
        String name = event.getName();
        if (gray && grayListener != null) {
            grayListener.onShowGrayUI(name);
        }
        Map<String, String> params = new HashMap<>();
        try {
            String central = worker.getCentralString(name);
            // A missing config reads as an empty object, which gives no x-* params.
            JSONObject stageConfig = new JSONObject(central == null ? "{}" : central);
            for (Iterator<String> keys = stageConfig.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // For example, {"x-title":"Home","color":"red"} yields only x-title=Home.
                if (key.startsWith("x-")) {
                    // getString turns numbers into text. A failure stops the loop but keeps the
                    // keys already read.
                    params.put(key, stageConfig.getString(key));
                }
            }
        } catch (Exception e) {
            MADPLogger.e("EventManager: bad central config for " + name + ": " + e.getMessage());
        }
        Uri uri = Uri.parse(event.getPath());
        Bundle extras = new Bundle();
        // Every query parameter is added, not only the x-* ones. For example, ?x-title=Hi&id=3
        // sets x-title to Hi, over the config's value, and adds id=3. Each parameter goes into
        // both the params and the extras.
        for (String key : uri.getQueryParameterNames()) {
            params.put(key, uri.getQueryParameter(key));
            extras.putString(key, uri.getQueryParameter(key));
        }
        // The ".vue" suffix of the stage name alone chooses the Weex route over the web one.
        boolean weex = name.endsWith(".vue");
        extras.putString("__Name", name);
        // Weex pages keep the raw path, which WeexActivity maps itself. Web pages get the mapped
        // URL now.
        extras.putString("__Path", weex ? event.getPath() : worker.getMappedUrl(event.getPath()));
        // Must run before open, so that the extras carry the context id into the Intent.
        ContextPool.sharedPool().put(extras, params, worker);
        // Posted so that the route opens on the main thread, whichever thread delivered the event.
        new Handler(Looper.getMainLooper()).post(() -> Router.sharedRouter().open(weex ? "weex" : "web", extras));
    }
}
