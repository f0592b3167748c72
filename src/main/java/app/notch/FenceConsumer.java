/*
 * Takes a SyncFence and posts a kind-28 TaskRunnable4 carrying it to PinnedSurface's static
 * handler, so the fence is handled on that handler's thread.
 */
package app.notch;

import android.hardware.SyncFence;

import java.util.function.Consumer;

public final class FenceConsumer implements Consumer {
    public final FrameRenderCallback owner;

    public FenceConsumer(FrameRenderCallback frameRenderCallback) {
        this.owner = frameRenderCallback;
    }

    @Override
    public final void accept(Object obj) {
        SyncFence syncFence = (SyncFence) obj;
        PinnedSurface.handler.post(new TaskRunnable4(this, 28, syncFence));
    }
}
