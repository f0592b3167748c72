package app.notch;

import android.graphics.Canvas;
import android.graphics.HardwareBufferRenderer;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RenderNode;
import android.hardware.HardwareBuffer;
import android.view.SurfaceControl;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SurfaceDrawer {
    public int generation;
    public int color;
    public int size;
    public boolean released;
    public int positionX;
    public int positionY;
    public SurfaceControl surfaceControl;
    public SurfaceParent renderer;
    public final PrivacyIndicator owner;
    public boolean drawing;
    public boolean pending;

    public SurfaceDrawer(PrivacyIndicator owner) {
        this.owner = owner;
    }

    /**
     * hide keeps the surface and renderer for reuse. It only resets the pending and drawing flags,
     * increments the generation and, when a surface exists, applies a hide-and-reset transaction.
     */
    public final void hide() {
        generation++;
        pending = false;
        drawing = false;
        if (surfaceControl != null) {
            try (SurfaceControl.Transaction transaction = PlatformCompat.newSurfaceTransaction()) {
                SurfaceCompat.resetSurface(PlatformCompat.hideSurfaceChained(transaction, surfaceControl), surfaceControl).apply();
            }
        }
    }

    public final void release() {
        generation++;
        pending = false;
        drawing = false;
        SurfaceControl control = surfaceControl;
        if (control != null) {
            // released guards the detach transaction, so it is applied at most once per surface.
            // It is reset to false after the control is released, so the next surface starts with
            // the flag clear.
            if (!released) {
                try (SurfaceControl.Transaction transaction = PlatformCompat.newSurfaceTransaction()) {
                    SurfaceControl.Transaction detachChained = PlatformCompat.detachSurface(SurfaceCompat.resetSurface(PlatformCompat.hideSurfaceChained(transaction, control), control), control);
                    detachChained.apply();
                }
                released = true;
            }
            control.release();
            surfaceControl = null;
            released = false;
        }
        // The SurfaceParent is closed after the surface is gone, so the next draw attaches a new
        // one.
        SurfaceParent current = renderer;
        if (current != null) {
            current.close();
            renderer = null;
        }
    }

    public final boolean draw(int newColor, int newSize, int positionX, int positionY) {
        this.positionX = positionX;
        this.positionY = positionY;
        if (renderer == null) {
            renderer = SurfaceParent.attach(owner.host.service, new DelayedRunnable(this, 12), new CallbackDispatcher(this, 18));
        }
        SurfaceParent current = renderer;
        SurfaceParent.checkMainThread();
        // No draw happens when the parent has been released or its registry is disabled; false
        // tells the caller nothing was shown.
        if (current.released || !current.registry.enabled) {
            return false;
        }
        // The surface is created once with a square buffer of the first requested size and
        // reparented under the renderer; later size changes reuse that surface.
        if (surfaceControl == null) {
            surfaceControl = SurfaceCompat.configureBuilder(PlatformCompat.makeOpaqueFalse(SurfaceHelper.namePrivacyIndicator(PlatformCompat.newSurfaceControlBuilder()).setBufferSize(newSize, newSize))).build();
            renderer.reparentTo(surfaceControl);
        }
        // If a render with the same colour and size is drawing or pending, only the position and
        // top layer are updated and no new buffer is made.
        if ((drawing || pending) && color == newColor && size == newSize) {
            try (SurfaceControl.Transaction transaction = PlatformCompat.newSurfaceTransaction()) {
                SurfaceControl.Transaction position = transaction.setPosition(surfaceControl, this.positionX, this.positionY);
                SurfaceHelper.setTopLayer(position, surfaceControl).apply();
            }
            return true;
        }
        color = newColor;
        size = newSize;
        pending = true;
        // Each new render takes a fresh generation. With generation 4, this render expects 5, and
        // a hide before it completes moves the counter to 6.
        int expectedGeneration = ++generation;
        HardwareBuffer buffer = HardwareBuffer.create(size, size, 1, 1, 768L);
        HardwareBufferRenderer hardwareRenderer;
        try {
            WindowCompat.placeholder();
            // Failures close whatever was already opened before rethrowing: only the buffer if the
            // renderer cannot be created, and both renderer and buffer if the node fails.
            hardwareRenderer = WindowCompat.createRenderer(buffer);
        } catch (RuntimeException error) {
            buffer.close();
            throw error;
        }
        RenderNode node;
        try {
            PlatformCompat.noopBefore();
            node = SurfaceHelper.createPrivacyPointNode();
        } catch (RuntimeException error) {
            try {
                hardwareRenderer.close();
            } finally {
                buffer.close();
            }
            throw error;
        }
        AtomicBoolean drawn = new AtomicBoolean();
        // From here on, cleanup closes the renderer, buffer and node; it runs directly on failure
        // and is handed to the consumer otherwise.
        DispatchTask5 cleanup = new DispatchTask5(drawn, hardwareRenderer, buffer, node, 14);
        try {
            RenderNodeBounds.setBounds(node, size, size);
            Canvas canvas = node.beginRecording(size, size);
            try {
                // The canvas is cleared first, and the circle then fills the square: for size 24,
                // the radius is 12 and the centre is (12, 12).
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                Paint paint = new Paint(1);
                paint.setColor(color);
                float radius = (float) size * 0.5F;
                canvas.drawCircle(radius, radius, radius, paint);
            } finally {
                // endRecording runs in finally, so recording is ended even if drawing throws.
                node.endRecording();
            }
            hardwareRenderer.setContentRoot(node);
            // The render result is delivered on the service's main executor; the consumer receives
            // the expected generation, the cleanup task and the buffer.
            hardwareRenderer.obtainRenderRequest().draw(owner.host.service.getMainExecutor(), new PrivacyRenderConsumer(this, expectedGeneration, cleanup, buffer));
            return true;
        } catch (RuntimeException error) {
            cleanup.run();
            throw error;
        }
    }
}
