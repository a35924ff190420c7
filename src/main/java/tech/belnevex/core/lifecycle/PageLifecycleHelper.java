package tech.belnevex.core.lifecycle;

/**
 * Turns the page's lifecycle into its JS events: appear when it is resumed and loaded,
 * disappear when a loaded page pauses, and back.
 */
public class PageLifecycleHelper {
    public static final int RESUMED = 0;
    private PageEventListener listener;
    private boolean loaded;
    private boolean resumed;

    public void attach(PageEventListener listener) {
        this.listener = listener;
    }

    public void onLifecycleChanged(int state) {
        resumed = state == RESUMED;
        if (listener == null || !loaded) {
            return;
        }
        if (resumed) {
            listener.onEventAppear();
        } else {
            listener.onEventDisappear();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** A page that finishes loading while resumed appears at once. */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
        if (loaded && resumed && listener != null) {
            listener.onEventAppear();
        }
    }

    public void dispatchBack() {
        if (listener != null) {
            listener.onEventBack();
        }
    }

    public void release() {
        listener = null;
    }
}
