package app.notch;

/**
 * Base of a job's state holders: a holder is locked once it has been taken out of use, after
 * which it must not be changed any more.
 */
public abstract class BaseFixedState {
    public volatile boolean locked;

    public boolean isLocked() {
        return this.locked;
    }
}
