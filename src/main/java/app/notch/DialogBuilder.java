package app.notch;

/**
 * Outcome of resolving a lease key: status 1 unchanged, 2 moved to the newer key, 3 pending (retry
 * later with the same key), 4 stale (no key).
 */
public final class DialogBuilder {
    public final int status;
    public final Object key;

    public DialogBuilder(int status, Object key) {
        this.status = status;
        this.key = key;
    }

    /** Pending while a durable write is unconfirmed or the key failed validation. */
    public static DialogBuilder pending(ScopedKey key) {
        return new DialogBuilder(3, key);
    }

    public static DialogBuilder fromWindow(WindowKey key) {
        return new DialogBuilder(3, key);
    }

    /** A key that could not be resolved is kept pending, so it is tried again later. */
    public static DialogBuilder fallbackFor(Object payload) {
        return new DialogBuilder(3, payload);
    }
}
