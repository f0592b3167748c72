/*
 * Callback interface that receives a ResultDispatcher through its single onEvent method.
 */
package app.notch;

public interface PinnedListener {
    void onEvent(ResultDispatcher arg1);
}
