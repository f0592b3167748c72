package app.notch;

/**
 * One asynchronous step of a music source: dispatch starts it, reports its outcome to callback
 * and returns the handle that stops it.
 */
public interface ServiceTaskBase {
    Cancelable dispatch(ResultCallback12 callback);
}
