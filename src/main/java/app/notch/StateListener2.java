/*
 * Callback interface whose one method receives a StateListener2 as its argument.
 */
package app.notch;

public interface StateListener2 {
    void onStateChanged(StateListener2 model);
}
