/*
 * Contract for a single action that takes no arguments and returns nothing.
 */
package app.notch;

public interface Action3 {
    void invoke();
}
