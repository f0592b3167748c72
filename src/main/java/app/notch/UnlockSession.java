/*
 * Runs the face-unlock Lottie animation for a NativeScene and tracks it with a generation counter.
 * startUnlock needs an active session. It releases any earlier run and publishes itself to
 * ScriptInfo when the scene's service matches the current accessibility service. It then shows the
 * slot and plays once with a listener tagged by generation. release bumps the generation, detaches
 * the tracked listener and reports the old generation to ScriptInfo.releaseUnlock. finishUnlock
 * releases, jumps to the final frame when unlocked and hides the slot.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import java.util.Objects;

/**
 * kind 0 wraps a NativeScene and its face-unlock Lottie view and is main-thread only. kind 1 wraps
 * a RenderCacheKey and envelope fields and only forwards close to the key.
 */
public final class UnlockSession implements AutoCloseable {
   public final int kind;
   /**
    * This is a NativeScene for kind 0 and a RenderCacheKey for kind 1. finishUnlock, isActive,
    * release and startUnlock all cast it to NativeScene, so they work only on kind 0.
    */
   public final AutoCloseable owner;
   public final Object view;
   public Object listener;
   /**
    * Incremented on every release, and each new listener is built with the value current after
    * that release.
    */
   public long generation;
   public boolean closed;

   public UnlockSession(NativeScene scene) {
      this.kind = 0;
      checkMainThread();
      Objects.requireNonNull(scene, "actual unlock Scene");
      this.owner = scene;
      // The slot view must already be a LottieAnimationView, or construction fails. A kind 0
      // session starts with a null listener, generation 0 and closed false.
      View slotView = scene.state.smallSlot(NotchLayoutType.FACE_UNLOCK_ANIMATION).view;
      if (slotView instanceof LottieAnimationView) {
         this.view = (LottieAnimationView)slotView;
      } else {
         throw new IllegalStateException("Original lottieLockUnlock View is missing");
      }
   }

   public UnlockSession(RenderCacheKey key, CacheEnvelope envelope, boolean closed) {
      this.kind = 1;
      this.owner = key;
      this.view = envelope.payload;
      this.listener = envelope.attachment;
      this.generation = envelope.sequence;
      this.closed = closed;
   }

   public static void checkMainThread() {
      if (Looper.myLooper() == Looper.getMainLooper()) {
      } else {
         throw new IllegalStateException("Screen unlock requires Main");
      }
   }

   @Override
   public final void close() {
      switch(this.kind) {
      case 0:
         checkMainThread();
         // Setting closed before releasing makes a second close a no-op. release itself has no
         // such guard.
         if (!this.closed) {
            this.closed = true;
            this.release();
         }
         return;
      // Kind 1 forwards every close to the key without checking closed.
      default:
         ((RenderCacheKey)this.owner).close();
      }
   }

   public void finishUnlock() {
      checkMainThread();
      this.release();
      // Activity is checked after release. The final frame is shown only if the keyguard is
      // unlocked, while hiding happens whenever the session is active.
      boolean active = this.isActive();
      NativeScene scene = (NativeScene)this.owner;
      if (active && !scene.isKeyguardLocked()) {
         ((LottieAnimationView)this.view).setProgress(1.0F);
      }

      if (this.isActive()) {
         scene.hideFaceUnlock();
      }
   }

   public boolean isActive() {
      if (!this.closed) {
         NativeScene scene = (NativeScene)this.owner;
         // Active means the session is not closed and the scene reports its own service as active.
         if (scene.isActiveService(scene.service)) {
            return true;
         }
      }

      return false;
   }

   public void release() {
      long generation = this.generation;
      // The field is bumped first and the old value is reported, so a generation of 4 becomes 5
      // and releaseUnlock receives 4.
      this.generation = 1L + generation;

      // the unlock tracker is notified even when cleanup fails
      FaceAnimListener animListener;
      try {
         animListener = (FaceAnimListener)this.listener;
      } catch (Throwable error) {
         ScriptInfo.releaseUnlock(generation, this);
         throw error;
      }

      LottieAnimationView animationView = (LottieAnimationView)this.view;
      try {
         if (animListener != null) {
            animationView.removeAnimatorListener(animListener);
            // The listener field is cleared only when a listener was attached, but cancel and
            // clear run every time.
            this.listener = null;
         }
         animationView.cancelAnimation();
         animationView.clearAnimation();
      } catch (Throwable error) {
         ScriptInfo.releaseUnlock(generation, this);
         throw error;
      }

      // Each path out of release, normal or thrown, calls releaseUnlock exactly once.
      ScriptInfo.releaseUnlock(generation, this);
   }

   public void startUnlock() {
      Object animation = this.view;
      checkMainThread();
      if (this.isActive()) {
         this.release();
         // This is read after release, so it is the new value. If it was 4 before, both ScriptInfo
         // and the listener get 5.
         long generation = this.generation;
         NativeScene scene = (NativeScene)this.owner;
         AccessibilityService service = scene.service;
         // ScriptInfo is updated only when the scene's service is the one Preconditions returns.
         // The animation still plays otherwise.
         if (service != null && service == Preconditions.getAccessibilityService()) {
            Handler mainHandler = MainThreadUtils.handler;
            NotchUtils.dismissIsland(null, null);
            ScriptInfo.activeSession = this;
            ScriptInfo.activeService = service;
            ScriptInfo.activeGeneration = generation;
            ScriptInfo.startTick = ScriptInfo.currentTick;
            CompatHelper.setRuntimeHidden(true);
            View scroller = Preconditions.getResidentScroller();
            if (scroller != null) {
               scroller.invalidate();
            }
         }

         scene.setNotifIconVisibility(View.GONE);
         NotchLayoutType type = NotchLayoutType.FACE_UNLOCK_ANIMATION;
         scene.state.setSmallVisibility(type, View.VISIBLE);
         NativeWindowOwner config = scene.config;
         boolean autoExpand = config.shouldAutoExpand();
         LottieAnimationView animationView = (LottieAnimationView)animation;
         // The animated showTarget path runs only with auto-expand, auto-hide unused and a
         // negative notchState. Otherwise the view is made visible directly.
         if (autoExpand && config.isAutoHideUnused() && config.notchState < 0) {
            LottieAnimationView target = (LottieAnimationView)animation;
            scene.transition.showTarget(scene.service, 2, target, false, null);
         } else {
            animationView.setAlpha(1.0F);
            animationView.setVisibility(View.VISIBLE);
         }

         // All listeners are removed, not only the tracked one, so any listener added elsewhere is
         // dropped too.
         animationView.removeAllAnimatorListeners();
         animationView.cancelAnimation();
         animationView.clearAnimation();
         animationView.setRepeatCount(0);
         // With repeat count 0 and speed 1.3, the animation plays once at 1.3 times its normal
         // speed.
         animationView.setSpeed(1.3F);
         FaceAnimListener animListener = new FaceAnimListener(1, generation, this);
         this.listener = animListener;
         animationView.addAnimatorListener(animListener);
         animationView.playAnimation();
      } else {
         // Reached when the session is closed or the scene's service is no longer active.
         throw new IllegalStateException("Unlock owner was replaced");
      }
   }
}
