/*
 * Builds a Cancelable from a VoidResultHandler callback.
 */
package app.notch;

public interface TaskFactory3 {
    Cancelable create(VoidResultHandler voidResultCallback);
}
