/*
 * Routes task creation for the notch: screen and voice recording children get a RecordingTask on
 * this object's handler, and every other type goes to the delegate. Each task made here is kept in
 * activeTasks, so close can cancel whatever is still registered and then close the screen and slot
 * controllers. The constructor and close must run on the main thread.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public final class RecordingBindings implements TaskLauncher, AutoCloseable {
   /**
    * A synchronized set; close still locks it explicitly while copying, because copying iterates
    * the set.
    */
   public final Set activeTasks = Collections.synchronizedSet(new HashSet());
   public final IslandContext host;
   public final Handler handler;
   public final DownloadRouter delegate;
   public final ScreenRecordController screenBindings;
   public final RecordingOwner slotBindings;
   public volatile boolean closed;
   public ListenerRegistration subscription;
   public boolean initialized;

   public RecordingBindings(IslandContext host, Handler handler, DownloadRouter delegate) {
      requireMain();
      this.host = host;
      this.handler = handler;
      this.delegate = delegate;
      this.screenBindings = new ScreenRecordController((NativeScene) host, handler);
      this.slotBindings = new RecordingOwner((NativeScene) host, handler);
   }

   public static void requireMain() {
      if(Looper.myLooper() != Looper.getMainLooper()) {
         throw new IllegalStateException("Recording bindings require Main");
      }
   }

   @Override
   public final Cancelable createChild(NotificationType type, NotificationRecord5 record, FeatureFlagSupplier flags, ProgressListener2 listener) {
      // Recording children are posted with a zero delay rather than run inline.
      if(type != NotificationType.SCREEN_RECORDING && type != NotificationType.VOICE_RECORDING) {
         return this.delegate.createChild(type, record, flags, listener);
      } else {
         RecordingTask task = this.createTask(new ConditionCheck3(this, 11, flags), listener);
         task.postDelayed(new DispatchTask5(this, task, type, record, 17), 0L);
         return task;
      }
   }

   public final boolean isAvailable() {
      return !this.closed && this.host.isActiveService(this.host.service);
   }

   @Override
   public final void close() {
      requireMain();
      if(!this.closed) {
         this.closed = true;
         ListenerRegistration registration = this.subscription;
         RuntimeException failure = null;
         // A failed registration close is logged, not thrown, and the field is cleared either way.
         if(registration != null) {
            try {
               ResourceUtils.closeExecutorOrCloseable(registration);
            } catch (Exception e) {
               this.host.logActionFailure(e);
            } finally {
               this.subscription = null;
            }
         }

         HashSet tasks;
         // The set is copied and emptied under its lock, and the tasks are cancelled outside it.
         synchronized(this.activeTasks) {
            tasks = new HashSet(this.activeTasks);
            this.activeTasks.clear();
         }

         // Cancel every task and close both bindings, then rethrow the first failure
         for(RecordingTask task : (HashSet<RecordingTask>)tasks) {
            try {
               task.cancel();
            } catch (RuntimeException e) {
               if(failure == null) {
                  failure = e;
               } else {
                  failure.addSuppressed(e);
               }
            }
         }

         try {
            this.screenBindings.close();
         } catch (RuntimeException e) {
            if(failure == null) {
               failure = e;
            } else {
               failure.addSuppressed(e);
            }
         }

         try {
            this.slotBindings.close();
         } catch (RuntimeException e) {
            if(failure == null) {
               failure = e;
            } else {
               failure.addSuppressed(e);
            }
         }

         if(failure != null) {
            // Later failures ride along as suppressed exceptions on the first, so one failing task
            // does not stop the two controllers from closing.
            throw failure;
         }
      }
   }

   public final void scheduleWhen(BooleanSupplier condition, Consumer consumer) {
      RecordingTask task = this.createTask(condition, null);
      task.runSafely(new ConsumerRunnable(consumer, task, 0));
   }

   public final RecordingPage slotFor(LayoutType type) {
      int ordinal = type.ordinal();
      // Depends on LayoutType's declaration order: ordinal 18 maps to the screen overlay and 19 to
      // the slot view binder; any other value throws IllegalArgumentException.
      if(ordinal != 18) {
         if(ordinal != 19) {
            throw new IllegalArgumentException("Actual recording slot required");
         }

         return this.slotBindings.viewBinder;
      }

      return this.screenBindings.overlayController;
   }

   public final RecordingTask createTask(BooleanSupplier condition, ProgressListener2 listener) {
      // The one-element array lets the callback, which is built before the task exists, reach the
      // task once holder[0] is filled.
      RecordingTask[] holder = new RecordingTask[1];
      TaskCallback3 callback = new TaskCallback3(this, holder, listener, 6);
      Handler handler = this.handler;
      RecordingTask task = new RecordingTask((NativeScene) this.host, handler, condition, callback);
      holder[0] = task;
      // Registering here is what lets close cancel the task; it is added before being returned to
      // any caller.
      this.activeTasks.add(task);
      return task;
   }
}
