/*
 * Supplies a saved-state Bundle in one of two modes fixed by the constructor. Kind 0 wraps a
 * StateHost and returns an empty Bundle. Kind 1 keeps an insertion-ordered set of class names,
 * registers itself with the registry under the androidx.savedstate.Restarter key, and saves the
 * set as the string list classes_to_restore.
 */
package app.notch;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class RestartableSavedState implements StateProvider {
    public final int kind;
    public final Object source;

    public RestartableSavedState(StateHost host) {
        kind = 0;
        this.source = host;
    }

    @Override
    public final Bundle saveState() {
        switch (kind) {
            case 0:
                Bundle bundle = new Bundle();
                ((StateHost) source).getState().getClass();
                return bundle;
            default:
                Bundle bundle2 = new Bundle();
                // Copying the LinkedHashSet into an ArrayList keeps the order in which names were
                // added.
                bundle2.putStringArrayList("classes_to_restore", new ArrayList((LinkedHashSet) source));
                return bundle2;
        }
    }

    public RestartableSavedState(CompoundButtonHelper compoundButtonHelper) {
        kind = 1;
        // A null registry fails here, before anything is registered.
        Preconditions.checkParameterNonNull(compoundButtonHelper, "registry");
        source = new LinkedHashSet();
        // The provider registers itself from inside its constructor. kind and source are assigned
        // first, so a saveState call made during registration already sees a complete object.
        compoundButtonHelper.registerProvider("androidx.savedstate.Restarter", this);
    }
}
