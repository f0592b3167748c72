/*
 * Defines a factory that builds a cancelable action from a completion callback.
 */
package app.notch;

public interface ActionFactory2 {
    Cancelable create(TaskCompletionCallback callback);
}
