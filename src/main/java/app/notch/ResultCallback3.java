/*
 * Callback that receives either an error or a result value.
 */
package app.notch;

public interface ResultCallback3 {
    void onError(Exception error);

    void onResult(Object value);
}
