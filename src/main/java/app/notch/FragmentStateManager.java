package app.notch;

/** The fragment store's entry for one active fragment. */
public final class FragmentStateManager {
    public final FragmentRecord fragment;

    public FragmentStateManager(FragmentRecord fragment) {
        this.fragment = fragment;
    }
}
