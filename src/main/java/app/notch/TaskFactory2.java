package app.notch;

/** Starts a piece of work that reports to the given dispatcher, and returns its cancel handle. */
public interface TaskFactory2 {
    Cancelable createTask2(ResultDispatcher dispatcher);
}
