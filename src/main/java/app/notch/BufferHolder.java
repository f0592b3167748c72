package app.notch;

import android.graphics.HardwareBufferRenderer;
import android.hardware.HardwareBuffer;

/**
 * One of the pinned surface's frame buffers: a GPU-rendered hardware buffer and its renderer. idle
 * while it may take a new frame; closed once released.
 */
public final class BufferHolder {
    public final HardwareBuffer buffer;
    public final HardwareBufferRenderer renderer;
    public boolean idle = true;
    public boolean closed;

    public BufferHolder(int width, int height) {
        this.buffer = HardwareBuffer.create(width, height, HardwareBuffer.RGBA_8888, 1,
                HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE | HardwareBuffer.USAGE_GPU_COLOR_OUTPUT
                        | HardwareBuffer.USAGE_COMPOSER_OVERLAY);
        try {
            this.renderer = new HardwareBufferRenderer(buffer);
        } catch (RuntimeException e) {
            buffer.close();
            throw e;
        }
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        idle = false;
        renderer.close();
        buffer.close();
    }
}
