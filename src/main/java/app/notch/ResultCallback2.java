/*
 * Callback that receives the TimedRequest that produced a result, its TaskState and an untyped
 * details object.
 */
package app.notch;

public interface ResultCallback2 {
    void onResult(TimedRequest caller, TaskState state, Object details);
}
