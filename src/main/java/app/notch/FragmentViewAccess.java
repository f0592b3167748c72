/*
 * Finds views inside a fragment's root view. It calls getView() on every lookup, so it always uses
 * the fragment's current view.
 */
package app.notch;

import android.view.View;
import androidx.fragment.app.Fragment;

public final class FragmentViewAccess extends ContextHelper {

    public final Fragment fragment;

    public FragmentViewAccess(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final View findViewById(int id) {
        View fragmentView = fragment.getView();
        if (fragmentView == null) {
            // Throws if the fragment has no view, such as before it is created or after it is
            // destroyed. Callers can check hasView first.
            throw new IllegalStateException("Fragment " + fragment + " does not have a view");
        }
        return fragmentView.findViewById(id);
    }

    @Override
    public final boolean hasView() {
        return (fragment.getView() != null);
    }
}
