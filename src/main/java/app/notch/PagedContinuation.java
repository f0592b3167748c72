/*
 * Guards a multi-picture load tied to one notification on the current pager page. It registers
 * itself in the owner's `target` list. It posts delayed steps to the pager and chains one
 * background task submitted through the notification session. `runGuarded` runs a step only while
 * the same pager still shows the same notification; otherwise it cancels. `fail` reports to the
 * callback at most once. `cancel` removes posted steps, cancels the chained task and reports a
 * `CancellationException` if nothing was reported yet.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;

import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CancellationException;

public final class PagedContinuation implements Cancelable {
   public final ArrayList pending;
   public final NotificationItem request;
   public final ResultCallback12 callback;
   public final ViewPager2 view;
   public final ScopedResources owner;
   /**
    * `generation` is bumped by `loadAsync` and `cancel`. A background task is kept as `chained`
    * only if no bump happened during its submission.
    */
   public long generation;
   public String key;
   public Cancelable chained;
   /**
    * Set by the first `fail` call. Later calls do nothing.
    */
   public boolean completed;
   public boolean cancelled;

   /**
    * The pager captured here is the one `isActive` later compares against. If the host replaces
    * its pager, the continuation counts as inactive.
    */
   public PagedContinuation(ScopedResources owner, NotificationItem request, ResultCallback12 callback) {
      this.owner = owner;
      this.pending = new ArrayList();
      this.request = request;
      this.callback = callback;
      this.view = ((NotificationController)owner.source).host.multiPage.pager;
      String packageName;
      if (request == null) {
         packageName = null;
      } else {
         packageName = request.packageName;
      }

      // A null request leaves `key` null, which `loadAsync` then passes on as the package key.
      this.key = packageName;
      ((ArrayList) owner.target).add(this);
   }

   /**
    * Active means not cancelled, the owner is active, the host's pager is still the captured one,
    * and the notification at the current index matches the request.
    */
   public final boolean isActive() {
      return !this.cancelled
         && this.owner.isActive()
         && ((NotificationController)this.owner.source).host.multiPage.pager == this.view
         && ScopedResources.isSameNotification(this.owner.getNotificationAt(this.owner.getCurrentIndex()), this.request);
   }

   public final void fail(Exception error) {
      if (!this.completed) {
         this.completed = true;
         if (this.callback != null) {
            this.callback.onResult(null, error);
         } else if (error != null && !(error instanceof CancellationException)) {
            // without a callback the failure is not reported
         }

         // The entry leaves the owner's list here only when no posted steps or chained task
         // remain. Otherwise `cancel` removes it.
         if (this.completed && this.pending.isEmpty() && this.chained == null) {
            ((ArrayList) this.owner.target).remove(this);
         }
      }
   }

   public final void postWithDelay(Runnable task, long delay) {
      if (this.view == null) {
         // Without a pager nothing can be posted, so the callback gets a null error.
         this.fail((Exception)null);
      } else {
         TaskRunnable4 guarded = new TaskRunnable4(this, 15, task);
         this.pending.add(guarded);
         // If the pager refuses the post, the IllegalStateException goes to the callback first.
         // The following `cancel` then finds `completed` set and reports nothing more. Finally the
         // exception is thrown to the caller.
         if (!this.view.postDelayed(guarded, delay)) {
            this.pending.remove(guarded);
            IllegalStateException error = new IllegalStateException("Original multi page rejected its post");

            try {
               this.fail(error);
            } finally {
               this.cancel();
            }

            throw error;
         }
      }
   }

   @Override
   public final void cancel() {
      // Repeated calls do nothing.
      if (!this.cancelled) {
         this.cancelled = true;
         this.generation++;

         for(Object pendingTask : this.pending) {
            if (this.view != null) {
               this.view.removeCallbacks((Runnable)pendingTask);
            }
         }

         this.pending.clear();
         Cancelable previous = this.chained;
         this.chained = null;
         ((ArrayList) this.owner.target).remove(this);
         CancellationException error = new CancellationException("Multi picture continuation cancelled");
         if (previous != null) {
            // A failure from the chained task's cancel is attached to the cancellation error
            // rather than thrown.
            try {
               previous.cancel();
            } catch (RuntimeException cancelError) {
               error.addSuppressed(cancelError);
            }
         }

         // The callback gets the cancellation only if no earlier result was reported.
         this.fail(error);
         if (this.completed && error.getSuppressed().length != 0) {
            Exception suppressed = (Exception)error.getSuppressed()[0];
            if (suppressed != null) {
               boolean wasCancelled = suppressed instanceof CancellationException;
            }
         }
      }
   }

   public final void runGuarded(Runnable task) {
      // A stale page cancels the whole continuation instead of running the step.
      if (!this.isActive()) {
         this.cancel();
      } else {
         try {
            task.run();
         } catch (Exception error) {
            try {
               // A step's exception is reported first and the continuation is cancelled
               // afterwards, so the callback sees the real error, not a cancellation.
               this.fail(error);
            } finally {
               this.cancel();
            }
         }
      }
   }

   public final void loadAsync(boolean immediate, Runnable task) {
      ContinuationStep step = new ContinuationStep(this, immediate, task, 0);
      this.generation++;
      long requestGeneration = this.generation;
      ResultDispatcher dispatcher = new ResultDispatcher(this, requestGeneration, step, 5);
      NotificationController controller = (NotificationController)this.owner.source;
      String key = this.key;
      NotificationSession session = controller.host;
      AccessibilityService service = session.currentService();
      // Without a current service this throws `NullPointerException` before anything is submitted.
      Objects.requireNonNull(service, "actual multi picture context");
      CancellableNativeTask nativeTask = NotificationSession.submitTask(session, new BackgroundCallable(controller, key, service), dispatcher);
      // A cancel that happened during submission cancels the new task at once. A newer `loadAsync`
      // call leaves this task unstored.
      if (this.cancelled) {
         nativeTask.cancel();
      } else if (requestGeneration == this.generation) {
         this.chained = nativeTask;
      }
   }
}
