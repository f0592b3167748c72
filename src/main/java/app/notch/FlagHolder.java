/*
 * Holds a single process-wide AtomicBoolean, starting false, shared through a static field.
 */
package app.notch;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FlagHolder {
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
}
