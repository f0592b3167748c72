package app.notch;

/**
 * Merge-paths shape of an animation layer: mode is 1-based (merge, add, subtract, intersect,
 * exclude intersections); when enabled is set the shape is hidden and merges to an empty path.
 */
public final class MergeMode {
    public final String name;
    public final int mode;
    public final boolean enabled;

    public MergeMode(String name, int mode, boolean enabled) {
        this.name = name;
        this.mode = mode;
        this.enabled = enabled;
    }
}
