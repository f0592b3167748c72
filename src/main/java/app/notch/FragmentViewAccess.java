package app.notch;

import android.view.View;

public final class FragmentViewAccess extends ContextHelper {

    public final FragmentRecord fragment;

    public FragmentViewAccess(FragmentRecord fragment) {
        this.fragment = fragment;
    }

    @Override
    public final View findViewById(int id) {
        // Throws when the fragment has no view. Calling hasView() first avoids the exception.
        View fragmentView = fragment.view;
        if (fragmentView == null) {
            throw new IllegalStateException("Fragment " + fragment + " does not have a view");
        }
        return fragmentView.findViewById(id);
    }

    @Override
    public final boolean hasView() {
        return (fragment.view != null);
    }
}
