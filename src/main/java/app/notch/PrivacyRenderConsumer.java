/*
 * Handles a finished hardware-buffer render for the privacy indicator. The result is discarded
 * when the renderer is closed, the layer no longer matches the drawer's generation, or the surface
 * is gone. With nothing requested to show, it is also discarded. A failed render or a failing
 * surface transaction falls back to window drawing and re-shows the window at the drawer's color,
 * size and position. A successful render places the buffer on the surface on top of other layers
 * and removes the window. Every path that ends without handing the fence to a transaction closes
 * it, and runs `onDone` here unless `FenceConsumer2` received it.
 */
package app.notch;

import android.graphics.HardwareBufferRenderer;
import android.hardware.HardwareBuffer;
import android.hardware.SyncFence;
import android.view.SurfaceControl;

import java.util.function.Consumer;

public final class PrivacyRenderConsumer implements Consumer {
   public final SurfaceDrawer owner;
   public final int layer;
   public final DispatchTask5 onDone;
   public final HardwareBuffer buffer;

   public PrivacyRenderConsumer(SurfaceDrawer owner, int layer, DispatchTask5 onDone, HardwareBuffer buffer) {
      this.owner = owner;
      this.layer = layer;
      this.onDone = onDone;
      this.buffer = buffer;
   }

   @Override
   public final void accept(Object value) {
      HardwareBuffer buffer = this.buffer;
      HardwareBufferRenderer.RenderResult result = (HardwareBufferRenderer.RenderResult)value;
      SurfaceDrawer drawer = this.owner;
      SyncFence fence = result.getFence();
      PrivacyIndicator renderer = drawer.owner;
      DispatchTask5 onDone = this.onDone;
      // stale results (closed renderer, newer generation, released surface) are dropped
      if (!renderer.closed && this.layer == drawer.generation && drawer.surfaceControl != null) {
         // A zero `showRequest` means the indicator is no longer wanted, so the frame is dropped.
         if (renderer.showRequest == 0) {
            if (fence != null) {
               fence.close();
            }

            onDone.run();
         } else {
            // `pending` is cleared for both success and failure of the render.
            drawer.pending = false;
            // A non-zero status counts as a failed render.
            if (result.getStatus() != 0) {
               if (fence != null) {
                  fence.close();
               }

               onDone.run();
               renderer.fallBackToWindow(new IllegalStateException("privacy render failed"));
               // The window is shown only if the renderer is still open and showing is still
               // requested after the fallback.
               if (!renderer.closed && renderer.showRequest != 0) {
                  renderer.showWindow(drawer.color, drawer.size, drawer.positionX, drawer.positionY);
                  renderer.postHide();
               }
            } else {
               try {
                  try {
                     SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();

                     try {
                        // The fence lets the compositor wait for rendering. `onDone` is passed to
                        // `FenceConsumer2` here rather than run directly.
                        transaction.setBuffer(drawer.surfaceControl, buffer, fence, new FenceConsumer2(drawer, onDone))
                           .setPosition(drawer.surfaceControl, (float)drawer.positionX, (float)drawer.positionY)
                           .setLayer(drawer.surfaceControl, Integer.MAX_VALUE)
                           .setVisibility(drawer.surfaceControl, true)
                           .apply();
                        // The window is removed only after `apply` returns without error, so a
                        // failure keeps the window path available.
                        drawer.drawing = true;
                        renderer.removeWindow();
                        renderer.postHide();
                     } catch (Throwable error) {
                        try {
                           transaction.close();
                        } catch (Throwable closeError) {
                           error.addSuppressed(closeError);
                        }

                        throw error;
                     }

                     transaction.close();
                  } catch (RuntimeException error) {
                     onDone.run();
                     renderer.fallBackToWindow(error);
                     if (!renderer.closed && renderer.showRequest != 0) {
                        renderer.showWindow(drawer.color, drawer.size, drawer.positionX, drawer.positionY);
                        renderer.postHide();
                     }
                  }
               } finally {
                  // The fence is closed on both the success and exception paths once the
                  // transaction has finished with it.
                  if (fence != null) {
                     fence.close();
                  }
               }

            }
         }
      } else {
         if (fence != null) {
            fence.close();
         }

         onDone.run();
      }
   }
}
