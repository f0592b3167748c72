package app.notch;

import android.os.Bundle;

import androidx.lifecycle.ViewModelStoreOwner;

/**
 * The saved-state provider registered under "androidx.lifecycle.internal.SavedStateHandlesProvider":
 * it takes its bundle from the registry once, when the owner is created, and hands it back on save.
 */
public final class SavedStateController implements StateProvider {
    public final CompoundButtonHelper registry;
    public final ViewModelStoreOwner storeOwner;
    public boolean restored;
    public Bundle restoredState;

    public SavedStateController(CompoundButtonHelper registry, ViewModelStoreOwner storeOwner) {
        this.registry = registry;
        this.storeOwner = storeOwner;
    }

    @Override
    public Bundle saveState() {
        Bundle out = new Bundle();
        if (restoredState != null) {
            out.putAll(restoredState);
        }
        // After a save the next restore reads the registry again.
        restored = false;
        return out;
    }

    /** Merges the registry's bundle for this provider into what was restored before; runs once. */
    public void performRestore() {
        if (restored) {
            return;
        }
        Bundle newState = registry.consumeRestoredState("androidx.lifecycle.internal.SavedStateHandlesProvider");
        Bundle merged = new Bundle();
        if (restoredState != null) {
            merged.putAll(restoredState);
        }
        if (newState != null) {
            merged.putAll(newState);
        }
        restoredState = merged;
        restored = true;
    }
}
