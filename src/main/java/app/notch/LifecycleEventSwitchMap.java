/*
 * Builds the ordinal-to-case table once, in a static initializer at class load. Each entry is set
 * in its own try, so a constant missing from the Lifecycle library at run time leaves only that
 * entry 0 instead of failing class initialization.
 */
package app.notch;

import androidx.lifecycle.Lifecycle;

/**
 * Maps Lifecycle.Event ordinals to case numbers from 1 to 7. Ordinals without an entry stay 0.
 */
public abstract class LifecycleEventSwitchMap {
    /**
     * Index it with event.ordinal(); for example, ON_RESUME gives 3 and ON_ANY gives 7.
     */
    public static final int[] $SwitchMap$app$notch$LifecycleEvent;

    static {
        // Sized from values() at run time, so every ordinal of the loaded library fits.
        int[] mapping = new int[Lifecycle.Event.values().length];
        try {
            mapping[Lifecycle.Event.ON_CREATE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[Lifecycle.Event.ON_START.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[Lifecycle.Event.ON_RESUME.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[Lifecycle.Event.ON_PAUSE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[Lifecycle.Event.ON_STOP.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[Lifecycle.Event.ON_DESTROY.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[Lifecycle.Event.ON_ANY.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$app$notch$LifecycleEvent = mapping;
    }
}
