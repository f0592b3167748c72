/*
 * Callback interface with one method that receives an int index.
 */
package app.notch;

public interface IndexListener2 {
    void onIndexChanged(int i);
}
