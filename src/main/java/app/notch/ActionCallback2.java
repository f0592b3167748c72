/*
 * Callback with one method, called when an action has finished.
 */
package app.notch;

public interface ActionCallback2 {
    void onFinished();
}
