package app.notch;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/** Restores the saved-state provider when its owner is created, then stops observing. */
public final class SavedStateHandleAttacher implements LifecycleEventObserver {
    public final SavedStateController provider;

    public SavedStateHandleAttacher(SavedStateController provider) {
        this.provider = provider;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event != Lifecycle.Event.ON_CREATE) {
            throw new IllegalStateException("Next event must be ON_CREATE, it was " + event);
        }
        source.getLifecycle().removeObserver(this);
        provider.performRestore();
    }
}
