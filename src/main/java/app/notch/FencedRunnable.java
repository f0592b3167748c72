/*
 * Runnable that captures a surface, a buffer holder, a sync fence and an index, so the static
 * PinnedSurface.onFenceReady can run later with exactly these arguments.
 */
package app.notch;

import android.hardware.SyncFence;

public final class FencedRunnable
        implements Runnable {

    public final PinnedSurface owner;
    public final BufferHolder target;
    public final SyncFence fence;
    public final int fenceIndex;

    public FencedRunnable(PinnedSurface owner, BufferHolder target,
                          SyncFence fence, int fenceIndex) {
        this.owner = owner;
        this.target = target;
        this.fence = fence;
        this.fenceIndex = fenceIndex;
    }

    @Override
    public final void run() {
        PinnedSurface.onFenceReady(owner, target, fence, fenceIndex);
    }
}
