package app.notch;

/**
 * Base of the models a ModelStore keeps; clear runs once the owner is gone for good.
 */
public abstract class ModelBase {
    public volatile boolean cleared;

    /** Releases what the model holds; called once from clear. */
    protected void onCleared() {
    }

    public final void clear() {
        cleared = true;
        onCleared();
    }
}
