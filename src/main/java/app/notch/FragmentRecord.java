package app.notch;

import java.util.UUID;

/** A fragment as the fragment store sees it: its unique id, its flags and its child fragments. */
public class FragmentRecord {
    public String who = UUID.randomUUID().toString();
    public boolean retainInstance;
    public boolean added;
    public final ChildManager childManager = new ChildManager();

    /** The manager of the fragment's own child fragments. */
    public static final class ChildManager {
        // Code 15 sets up the store's added list and active map.
        public final NotchSettings fragmentStore = new NotchSettings(15);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this)) + "} (" + this.who + ")";
    }
}
