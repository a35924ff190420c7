package fox.core.event;

import android.app.Activity;

import fox.core.ICallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Posts native events to the JS layer: every registered listener (a page) gets the handler's
 * answer for the event. Each listener is kept with the activity that owns it.
 */
public class YUEventBus {
    private static final YUEventBus INSTANCE = new YUEventBus();
    private final Map<EventListener, Activity> listeners = new ConcurrentHashMap<>();

    public interface EventHandler {
        void handle(Object eventObject, ICallback callback);
    }

    public interface EventListener {
        void onEvent(String eventName, String code, String msg, Object data);
    }

    public static YUEventBus getInstance() {
        return INSTANCE;
    }

    public void register(Activity owner, EventListener listener) {
        listeners.put(listener, owner);
    }

    public void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    /** Drops the listeners whose owning activity has been destroyed. */
    public void clearDestroyedOwners() {
        listeners.values().removeIf(Activity::isDestroyed);
    }

    public void postEvent(YUEventType type, EventHandler handler) {
        for (EventListener listener : listeners.keySet()) {
            handler.handle(type, (code, msg, data) -> listener.onEvent(type.getEventName(), code, msg, data));
        }
    }
}
