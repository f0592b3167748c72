/*
 * Callback interface notified with a LifecycleListener2 when something opens and again when it
 * closes.
 */
package app.notch;

public interface StateListener3 {

    void onOpened(LifecycleListener2 lime);

    void onClosed(LifecycleListener2 lime);

}
