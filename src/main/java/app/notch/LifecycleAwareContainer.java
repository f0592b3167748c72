/*
 * An observer entry that always counts as active, whatever state its lifecycle is in.
 */
package app.notch;

public final class LifecycleAwareContainer extends ObserverEntry {

    public LifecycleAwareContainer(androidx.lifecycle.b lifecycle, ResidentInputHandler owner) {
        super(lifecycle, owner);
    }

    @Override
    public final boolean shouldBeActive() {
        return true;
    }
}
