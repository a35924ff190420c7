/*
 * Receives a page's appear, disappear and back events, as PageLifecycleHelper dispatches them.
 */
package tech.belnevex.core.lifecycle;

public interface PageEventListener {
    void onEventAppear();

    void onEventDisappear();

    void onEventBack();
}
