/*
 * Waits on the main thread until a root layout and a target view can actually be drawn, then hooks
 * the next frame commit once. start adds pre-draw and attach-state listeners and invalidates the
 * root to force a draw pass. Each onPreDraw checks readiness; the first ready pass pins the frame
 * through PinnedReceipts or, on Android Q and later with hardware acceleration, registers a
 * frame-commit callback. Detach, a false enabledCheck or any runtime failure ends in release,
 * which removes the listeners and cancels the pinned handle.
 */
package app.notch;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import cook.display.CookOrientationRootLayout;

public final class DrawReadyWatcher implements Cancelable, ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
   /**
    * Bound to the main looper; release removes timeoutTask from it.
    */
   public final Handler handler;
   public final GuardedCondition enabledCheck;
   public final View targetView;
   public final View anchorView;
   /**
    * Handle returned by PinnedReceipts.pin; cancelled and cleared on release.
    */
   public PinnedReceipt drawHandle;
   /**
    * Set on the first ready pre-draw pass so the frame hook is registered at most once.
    */
   public boolean scheduled;
   /**
    * Once true, onPreDraw does nothing and cancel skips a second release.
    */
   public boolean released;
   public ViewTreeObserver observer;
   public final CookOrientationRootLayout root;
   public final FrameCallbackA timeoutTask;
   public final FrameCallbackA frameCommitTask;
   /**
    * Holds the isPinnable result of the ready pass, not the view's own hardware flag.
    */
   public boolean hardwareAccelerated;

   public DrawReadyWatcher(CookOrientationRootLayout root, View targetView, View anchorView, GuardedCondition enabledCheck) {
      this.handler = new Handler(Looper.getMainLooper());
      this.timeoutTask = new FrameCallbackA(this, 1);
      this.frameCommitTask = new FrameCallbackA(this, 2);
      this.root = root;
      this.targetView = targetView;
      this.anchorView = anchorView;
      this.enabledCheck = enabledCheck;
   }

   public void start() {
      // All three views must be present and enabledCheck true; otherwise the watcher is released
      // at once.
      if (this.root != null && this.targetView != null && this.anchorView != null && this.enabledCheck.getAsBoolean()) {
         try {
            this.root.addOnAttachStateChangeListener(this);
            this.observer = this.root.getViewTreeObserver();
            // A dead observer cannot take listeners, so the watcher gives up.
            if (!this.observer.isAlive()) {
               this.cancel();
            } else {
               this.observer.addOnPreDrawListener(this);
               // The invalidate ensures at least one pre-draw callback even when nothing else
               // redraws.
               this.root.invalidate();
            }
         } catch (RuntimeException e) {
            this.cancel();
         }
      } else {
         this.cancel();
      }
   }

   public boolean isReady() {
      if (!this.released && this.enabledCheck.getAsBoolean()) {
         // Ready means the root is attached, shown, window-visible and above 0.01 alpha, and the
         // target is shown, above 0.01 alpha and at least 1 px wide and high; e.g. a target at
         // alpha 0.005 or with height 0 keeps the watcher waiting.
         if (!this.root.isAttachedToWindow() || !this.root.isShown() || this.root.getWindowVisibility() != View.VISIBLE || this.root.getAlpha() <= 0.01F) {
            return false;
         } else if (this.targetView.isShown() && this.targetView.getAlpha() > 0.01F && this.targetView.getWidth() > 0) {
            if (this.targetView.getHeight() <= 0) {
               return false;
            } else {
               return true;
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Always returns true so this listener never cancels a draw.
    */
   @Override
   public boolean onPreDraw() {
      if (!this.released && !this.released) {
         if (!this.enabledCheck.getAsBoolean()) {
            this.cancel();
            return true;
         } else {
            if (!this.scheduled && this.isReady()) {
               this.scheduled = true;

               boolean pinnable;
               try {
                  pinnable = PinnedReceipts.isPinnable(this.root);
                  this.hardwareAccelerated = pinnable;
               } catch (RuntimeException e) {
                  this.cancel();
                  return true;
               }

               FrameCallbackA commitTask = this.frameCommitTask;

               try {
                  if (pinnable) {
                     // Pinnable roots go through PinnedReceipts; otherwise the platform
                     // frame-commit callback is used where available, and any other case releases
                     // the watcher.
                     this.drawHandle = PinnedReceipts.pin(this.root, new ConditionCheck(this, 18), commitTask, new FrameCallbackA(this, 0));
                  } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && this.root.isHardwareAccelerated()) {
                     this.observer.registerFrameCommitCallback(commitTask);
                  } else {
                     this.cancel();
                  }
               } catch (RuntimeException e) {
                  this.cancel();
               }
            }

            return true;
         }
      } else {
         return true;
      }
   }

   @Override
   public void onViewAttachedToWindow(View view) {
   }

   /**
    * Detaching is terminal: reattaching does nothing, since onViewAttachedToWindow is empty.
    */
   @Override
   public void onViewDetachedFromWindow(View view) {
      this.cancel();
   }

   @Override
   public void cancel() {
      if (!this.released) {
         this.release();
      }
   }

   public void release() {
      // released is set first so a pre-draw callback arriving during cleanup returns early.
      this.released = true;
      this.handler.removeCallbacks(this.timeoutTask);
      // Listener removal needs a live observer; the frame-commit removal goes through
      // PlatformCompat and only on Q and later, matching where it was registered.
      if (this.observer != null && this.observer.isAlive()) {
         this.observer.removeOnPreDrawListener(this);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PlatformCompat.removeFrameCommitCallback(this.observer, this.frameCommitTask);
         }
      }

      if (this.drawHandle != null) {
         this.drawHandle.cancel();
      }

      this.drawHandle = null;
      if (this.root != null) {
         this.root.removeOnAttachStateChangeListener(this);
      }
   }
}
