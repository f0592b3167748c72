package app.notch;

import android.graphics.PixelFormat;
import android.hardware.HardwareBuffer;
import android.hardware.SyncFence;
import android.view.SurfaceControl;

import java.time.Duration;

/** SurfaceControl and fence calls of the pinned physical surface. */
public final class SurfaceCompat {

    private SurfaceCompat() {
    }

    /** True once the fence has signaled; never blocks. */
    public static boolean isFenceSignaled(SyncFence fence) {
        return fence.await(Duration.ZERO);
    }

    /** The surface takes the RGBA_8888 buffers it is given and starts hidden until a frame is presented. */
    public static SurfaceControl.Builder configureBuilder(SurfaceControl.Builder builder) {
        return builder.setFormat(PixelFormat.RGBA_8888).setHidden(true);
    }

    /** The surface sits at its parent's origin; offsets are drawn into the buffer. */
    public static SurfaceControl.Transaction prepareSurface(SurfaceControl.Transaction transaction, SurfaceControl surface) {
        return transaction.setPosition(surface, 0f, 0f);
    }

    /** Kept hidden until the first present shows it. */
    public static SurfaceControl.Transaction commitSurface(SurfaceControl.Transaction transaction, SurfaceControl surface) {
        return transaction.setVisibility(surface, false);
    }

    /** Drops the surface's current buffer. */
    public static SurfaceControl.Transaction resetSurface(SurfaceControl.Transaction transaction, SurfaceControl surface) {
        return transaction.setBuffer(surface, (HardwareBuffer) null);
    }
}
