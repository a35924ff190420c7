package fox.core.event;

import fox.core.ICallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Posts native events to the JS layer: every registered listener (a page) gets the handler's
 * answer for the event.
 */
public class YUEventBus {
    private static final YUEventBus INSTANCE = new YUEventBus();
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    public interface EventHandler {
        void handle(Object eventObject, ICallback callback);
    }

    public interface EventListener {
        void onEvent(String eventName, String code, String msg, Object data);
    }

    public static YUEventBus getInstance() {
        return INSTANCE;
    }

    public void register(EventListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void postEvent(YUEventType type, EventHandler handler) {
        for (EventListener listener : listeners) {
            handler.handle(type, (code, msg, data) -> listener.onEvent(type.getEventName(), code, msg, data));
        }
    }
}
