/*
 * Single-method contract that turns a ResultDispatcher into a cancelable task.
 */
package app.notch;

public interface TaskFactory {
    Cancelable createTask(ResultDispatcher t);
}
