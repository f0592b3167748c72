/*
 * Callback that receives an operation's result value together with an exception, which may be
 * null.
 */
package app.notch;

public interface ResultCallback12 {
    void onResult(Object value, Exception exception);
}
