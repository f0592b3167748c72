package app.notch;

/**
 * A prepared action that runs once its owner is ready: run starts it, then adds a step to run after
 * it, cancel drops it.
 */
public interface PendingAction extends Runnable, Cancelable {
    void then(Runnable next);
}
