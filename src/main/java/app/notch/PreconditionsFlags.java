package app.notch;

/**
 * Per-reason rate limit of the notch presenter's block reports: whether a reason was reported and
 * when (elapsed realtime). Slots 0-6 are bluetooth blocks, 7-13 other blocks.
 */
public final class PreconditionsFlags {
    public static final boolean[] flags = new boolean[14];
    public static final long[] timestamps = new long[14];

    private PreconditionsFlags() {
    }
}
