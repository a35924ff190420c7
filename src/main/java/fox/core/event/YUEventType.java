/*
 * Lifecycle and push event kinds, each with the name posted to the page layer.
 */
package fox.core.event;

public enum YUEventType {
    FOREG_ROUND("foreground"),
    BACK_GROUND("background"),
    PUSH_MESSAGE("pushMessage");

    private final String eventName;

    YUEventType(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
