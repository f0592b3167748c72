/*
 * Single-method callback that receives an int index when it changes.
 */
package app.notch;

public interface IndexListener {
    void onIndexChanged(int index);
}
