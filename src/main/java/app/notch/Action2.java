/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package app.notch;

public interface Action2 {
    void execute();
}
