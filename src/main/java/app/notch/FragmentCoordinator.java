package app.notch;

import android.content.Context;

/**
 * The fragment manager side of the lifecycle callbacks: the host it runs in, the fragment whose
 * child manager it is (null at the top level) and the dispatcher reporting its fragments' steps.
 */
public final class FragmentCoordinator {
    /** A fragment that owns a child manager. */
    public interface ParentFragment {
        /** The manager the fragment itself is added to. */
        FragmentCoordinator parentCoordinator();
    }

    /** What the manager's fragments are attached to. */
    public static final class Host {
        public final Context context;

        public Host(Context context) {
            this.context = context;
        }
    }

    public final Host host;
    public final ParentFragment parent;
    public final TaggedHolder lifecycleDispatcher;

    public FragmentCoordinator(Host host, ParentFragment parent) {
        this.host = host;
        this.parent = parent;
        this.lifecycleDispatcher = new TaggedHolder(this);
    }
}
