package notch;

/**
 * The frame guard a duo view keeps for its lifetime; kind tells which view created it (4: the
 * duo capsule). Nothing reads it yet.
 */
public final class FrameGuard {
    public final int kind;

    public FrameGuard(int kind) {
        this.kind = kind;
    }
}
