/*
 * Single-method callback that receives a NotchBinding as its result.
 */
package app.notch;

public interface ExpansionCallback {
    void onResult(NotchBinding binding);
}
