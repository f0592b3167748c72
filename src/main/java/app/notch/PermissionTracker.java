/*
 * Tracks a permission screen through two process-wide weak references: activeInstance for the
 * tracker awaiting a result and visibleInstance for the one on screen. dispatchEvent posts work
 * for each of them to the main looper. It passes along the active tracker's generation as it was
 * at dispatch time, and invalidate raises that counter, so work posted earlier no longer matches.
 */
package app.notch;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zentenix.notchscreenview.activity.PermissionActivity;
import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.lang.ref.WeakReference;

public final class PermissionTracker implements AutoCloseable {
   /**
    * Weak references keep a static slot from holding a finished tracker alive; slots are emptied
    * by swapping in a new reference to null.
    */
   public static WeakReference activeInstance = new WeakReference((Object)null);
   public static WeakReference visibleInstance = new WeakReference((Object)null);
   public static final Handler mainHandler = new Handler(Looper.getMainLooper());
   public PermissionActivity activity;
   public Runnable callbackHolder;
   public int state;
   public long generation;
   public long resumeTime;
   public long lastEvent;
   public long startTime;

   public static void dispatchEvent(int event) {
      PermissionTracker visible = (PermissionTracker)visibleInstance.get();
      Handler handler = mainHandler;
      if(visible != null) {
         handler.post(new DelayedRunnable(visible, 7));
      }

      PermissionTracker active = (PermissionTracker)activeInstance.get();
      if(active == null) {
         return;
      }

      long currentGeneration = active.generation;
      handler.post(new PermissionReturnTask(active, event, currentGeneration));
   }

   public final void invalidate() {
      ++this.generation;
      this.state = 0;
      // Clears the static slot only if it still points at this tracker, so closing an old tracker
      // leaves a newer one registered.
      if(activeInstance.get() == this) {
         activeInstance = new WeakReference((Object)null);
      }

   }

   @Override
   public final void close() {
      this.invalidate();
      this.resumeTime = 0L;
      this.activity = null;
      this.callbackHolder = null;
      if(visibleInstance.get() == this) {
         visibleInstance = new WeakReference((Object)null);
      }
   }

   public final boolean isServiceReady(int type) {
      // Type 1 needs the accessibility setting on and a live service instance. Type 2 needs the
      // notification listener enabled and its instance present and connected. Any other type gives
      // false.
      if(type == 1) {
         return AppSupport.isAccessibilityEnabled(this.activity) && MyAccesibilityService.activeInstance() != null;
      } else {
         if(type == 2 && AppSupport.isNotifServiceEnabled(this.activity) && FloatingNotifService.instance != null && FloatingNotifService.state.connected) {
            return true;
         }

         return false;
      }
   }

   public final boolean isActivityAlive() {
      Activity current = this.activity;
      return current != null && !current.isFinishing() && !this.activity.isDestroyed();
   }
}
