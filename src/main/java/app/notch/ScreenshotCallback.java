/*
 * Receives an accessibility screenshot for a backdrop capture and turns it into
 * BackdropPhotometry. onSuccess drops captures that are late, taken at another rotation or sized
 * differently from cropRect. Otherwise it crops the frameRect area, blurs the owner's clipRect
 * when one is set, and checks an 8x8 sample for visible pixels. onFailure and both exits of
 * onSuccess post a runnable to the main handler, with null photometry when nothing usable was
 * produced.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;

public final class ScreenshotCallback
   implements AccessibilityService.TakeScreenshotCallback {
   public final BackdropCapture owner;
   public final Rect cropRect;
   public final int rotation;
   public final Rect frameRect;
   public final Display keyHashes;
   public final boolean allowMissing;

   public ScreenshotCallback(BackdropCapture owner, Rect cropRect, Display keyHashes, int rotation, Rect frameRect, boolean allowMissing) {
      this.owner = owner;
      this.cropRect = cropRect;
      this.keyHashes = keyHashes;
      this.rotation = rotation;
      this.frameRect = frameRect;
      this.allowMissing = allowMissing;
   }

   public void onFailure(int code) {
      Log.d("CookSiriBackdrop", "capture API failure code=".concat(String.valueOf(code)));
      SceneTracker.mainHandler.post(new MultiTaskRunnable(this, 7));
   }

   public void onSuccess(AccessibilityService.ScreenshotResult result) {
      HardwareBuffer buffer = result.getHardwareBuffer();
      int bufferWidth = buffer.getWidth();
      int bufferHeight = buffer.getHeight();
      int expectedWidth = this.cropRect.width();
      int expectedHeight = this.cropRect.height();
      // elapsedMs counts from deadline minus timeoutMs, the capture start as derived from the
      // owner.
      Log.d("CookSiriBackdrop", "capture buffer=" + bufferWidth + "x" + bufferHeight + " expected=" + expectedWidth + "x" + expectedHeight + " elapsedMs=" + (SystemClock.uptimeMillis() - (this.owner.deadline - this.owner.timeoutMs)));
      Bitmap wrapped = null;
      Bitmap cropped = null;
      BackdropPhotometry photometry = null;
      try {
         // Only a capture that is still current and matches the expected geometry is used
         if (!this.owner.done && SystemClock.uptimeMillis() <= this.owner.deadline && this.keyHashes.getRotation() == this.rotation && result.getTimestamp() <= this.owner.deadline && buffer.getWidth() == this.cropRect.width() && buffer.getHeight() == this.cropRect.height()) {
            // The bitmap is wrapped around the hardware buffer; a null result skips all processing
            // and leads to null photometry.
            wrapped = Bitmap.wrapHardwareBuffer(buffer, result.getColorSpace());
            if (wrapped != null) {
               // Crop offsets are relative to cropRect: with cropRect.left 0 and frameRect.left 40
               // the crop starts at x = 40, sized to frameRect's width and height.
               cropped = Bitmap.createBitmap(wrapped, this.frameRect.left - this.cropRect.left, this.frameRect.top - this.cropRect.top, this.frameRect.width(), this.frameRect.height());
               // The copy is mutable only when a clip rect exists, because only then are pixels
               // written back with setPixels.
               Bitmap copy = cropped.copy(Bitmap.Config.ARGB_8888, this.owner.clipRect != null);
               if (copy != null && this.owner.clipRect != null) {
                  int width = copy.getWidth();
                  int height = copy.getHeight();
                  int[] pixels = new int[width * height];
                  copy.getPixels(pixels, 0, width, 0, 0, width, height);
                  if (CookUiHelper.blurPixelsInRect(pixels, width, height, this.frameRect.left, this.frameRect.top, this.owner.clipRect)) {
                     copy.setPixels(pixels, 0, width, 0, 0, width, height);
                  }
               }

               if (copy != null) {
                  // Sample an 8x8 grid and count pixels that are not almost fully transparent
                  int opaqueSamples = 0;
                  for(int row = 0; row < 8; ++row) {
                     for(int column = 0; column < 8; ++column) {
                        // Sample positions run from 0 to size - 1 in seven steps; with width 101,
                        // column 3 reads x = 300 / 7 = 42. A pixel counts when its alpha, the top
                        // byte, is above 8.
                        if (copy.getPixel((copy.getWidth() - 1) * column / 7, (copy.getHeight() - 1) * row / 7) >>> 24 > 8) {
                           ++opaqueSamples;
                        }
                     }
                  }

                  Log.d("CookSiriBackdrop", "crop=" + this.frameRect + " nontransparentSamples=" + opaqueSamples + "/64");
                  // When any sample is visible, the copy is handed to the photometry. A fully
                  // transparent copy is recycled and photometry stays null.
                  if (opaqueSamples > 0) {
                     photometry = new BackdropPhotometry(copy, this.frameRect, this.allowMissing);
                  } else {
                     copy.recycle();
                  }
               }
            }
         }
      } catch (Throwable e) {
         try {
            Log.w("CookSiriBackdrop", "capture copy failed: " + e.getClass().getSimpleName());
         } finally {
            // createBitmap can return its own source, so cropped is recycled only when it is a
            // separate bitmap.
            if (cropped != null && cropped != wrapped) {
               cropped.recycle();
            }

            if (wrapped != null) {
               wrapped.recycle();
            }

            // The buffer and the intermediate bitmaps are released before the null result is
            // posted.
            buffer.close();
         }

         SceneTracker.mainHandler.post(new DispatchRunnable3(this, 3, null));
         return;
      }

      if (cropped != null && cropped != wrapped) {
         cropped.recycle();
      }

      if (wrapped != null) {
         wrapped.recycle();
      }

      buffer.close();
      SceneTracker.mainHandler.post(new DispatchRunnable3(this, 3, photometry));
   }
}
