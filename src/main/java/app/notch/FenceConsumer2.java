/*
 * Takes the SyncFence handed to this Consumer, closes it if one arrived, then runs the stored
 * DispatchTask5 on the main executor of the fence owner's host service.
 */
package app.notch;

import android.hardware.SyncFence;

import java.util.function.Consumer;

public final class FenceConsumer2 implements Consumer {
        public final SurfaceDrawer fenceOwner;
        public final DispatchTask5 callback;

        public FenceConsumer2(SurfaceDrawer fenceOwner, DispatchTask5 callback) {
            this.fenceOwner = fenceOwner;
            this.callback = callback;
        }

        @Override
        public final void accept(Object ignored) {
            SyncFence fence;
            fence = (SyncFence) ignored;
            if (fence != null) {
                fence.close();
            }
            // The callback is posted only after the fence is closed, and it is posted even when no
            // fence arrived.
            this.fenceOwner.owner.host.service.getMainExecutor().execute(this.callback);
        }
    }
