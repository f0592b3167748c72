/*
 * Callback contract that takes a call name and a message string.
 */
package app.notch;

public interface KeyValueCallback {
    void accept(String callName, String message);
}
