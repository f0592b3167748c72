package app.notch;

/**
 * The download island's completed reading and dismissal; the key of the notification that owns the
 * island is RenderHelper.cachedTag.
 */
public final class LiveState {
    /** The progress recorded the first time progress equalled max; 0 until then. */
    public int completedProgress;
    public boolean dismissed;
}
