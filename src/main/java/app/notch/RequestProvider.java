package app.notch;

/** Starts the delayed work for an action task; the handle cancels it. */
public interface RequestProvider {
    Cancelable create(ActionTask task);
}
