/*
 * Waits for the notch's notification page to be drawn and then schedules delayed work on the
 * owner's executor. It cancels itself as soon as the layout, its first notification, the lock
 * token or the scroller captured at construction change. onPreDraw decides whether to schedule,
 * reset re-arms it, cancel ends it for good, and fail routes errors to the layout on the main
 * thread. A generation counter guarded by lock ties each posted runnable and future to one
 * scheduling round, so bumping it makes every older one stale.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PreDrawScheduler implements Cancelable, ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
   public final AtomicBoolean cancelled = new AtomicBoolean();
   public final Object lock = new Object();
   public final NotificationPresenter owner;
   public final Object expectedMode;
   public final NotchFeatureHelper layout;
   public final DynamicNotchScroller scroller;
   public final NotificationItem target;
   public volatile boolean finished;
   public ViewTreeObserver observer;
   public DispatchTask3 timeoutRunnable;
   public CallErrorUpdate postRunnable;
   public volatile Future pendingFuture;
   public volatile ScheduledFuture delayedFuture;
   public long lastTime;
   public long generation;
   public boolean scheduled;
   public Object contextSource;
   public Object contextToken;

   public PreDrawScheduler(NotificationPresenter owner, NotchFeatureHelper layout) {
      this.owner = owner;
      this.expectedMode = NotchFocusController.lockToken;
      this.scroller = NotchPageManager.getCurrentScroller();
      this.lastTime = -1L;
      this.layout = layout;
      List notifications = layout.getNotifications();
      NotificationItem first;
      // With no notifications the target is null, which makes matchesCurrentLayout false, so the
      // first pre-draw cancels this scheduler.
      if(NotificationPresenter.isNullOrEmpty(notifications)) {
         first = null;
      } else {
         first = (NotificationItem)notifications.get(0);
      }

      this.target = first;
   }

   public final boolean isNotificationVisible() {
      RelativeLayout notifLayout = this.owner.service.rootLayout;
      return NotificationPresenter.isVisibleEnough(notifLayout) || NotificationPresenter.isVisibleEnough(this.owner.visibilityState.expandedSlot(LayoutType.NOTIFICATION).view);
   }

   public final boolean isCurrent(long expectedGeneration) {
      // A runnable or future carrying an older generation fails this check, as does any check
      // after cancel or once finished.
      return !this.cancelled.get() && !this.finished && this.generation == expectedGeneration;
   }

   public final boolean shouldContinue() {
      // Returns false only when the recorded context came from the current page token, the same
      // accessibility service is live, and the focus is gone, invalid or still waiting on the
      // timeout token it had when scheduled; otherwise returns true.
      if(this.contextSource == NotchFocusController.pageToken) {
         Object token = this.contextToken;
         AccessibilityService service = NotchFocusController.service;
         if(service != null && service == NotchPageManager.getAccessibilityService()) {
            NotificationFocusTracker focus = NotchFocusController.activeFocus;
            if(!NotchFocusController.notifActive || focus == null || !focus.isFocusValid() || focus.pendingTimeout != null && focus.timeoutToken == token) {
               return false;
            }
         }
      }

      return true;
   }

   @Override
   public final void cancel() {
      // Listeners are detached before taking the lock, and futures are cancelled with interruption
      // after releasing it.
      this.detachListeners();
      synchronized(this.lock) {
         // compareAndSet makes cancel one-shot: a second call, or one after the work finished,
         // returns here with no further work.
         if(!this.finished && this.cancelled.compareAndSet(false, true)) {
            ++this.generation;
            if(this.timeoutRunnable != null) {
               this.owner.mainHandler.removeCallbacks(this.timeoutRunnable);
            }

            if(this.postRunnable != null) {
               this.owner.mainHandler.removeCallbacks(this.postRunnable);
            }
         } else {
            return;
         }
      }

      Future pending = this.pendingFuture;
      if(pending != null) {
         pending.cancel(true);
      }

      Future delayed = this.delayedFuture;
      if(delayed != null) {
         delayed.cancel(true);
      }

   }

   public final void detachListeners() {
      if(this.observer != null && this.observer.isAlive()) {
         this.observer.removeOnPreDrawListener(this);
      }

      this.observer = null;
      if(this.scroller != null) {
         this.scroller.removeOnAttachStateChangeListener(this);
      }

   }

   public final void reset() {
      Future pending;
      Future delayed;
      synchronized(this.lock) {
         // Unlike cancel, reset leaves the cancelled flag alone, so the scheduler can schedule
         // again on a later pre-draw.
         ++this.generation;
         if(this.timeoutRunnable != null) {
            this.owner.mainHandler.removeCallbacks(this.timeoutRunnable);
         }

         if(this.postRunnable != null) {
            this.owner.mainHandler.removeCallbacks(this.postRunnable);
         }

         this.timeoutRunnable = null;
         this.postRunnable = null;
         // The futures are taken and nulled under lock but cancelled outside it.
         pending = this.pendingFuture;
         delayed = this.delayedFuture;
         this.pendingFuture = null;
         this.delayedFuture = null;
      }

      if(pending != null) {
         pending.cancel(true);
      }

      if(delayed != null) {
         delayed.cancel(true);
      }

      this.scheduled = false;
      this.contextSource = null;
      this.contextToken = null;
      this.lastTime = -1L;
   }

   public final void fail(Exception error, long expectedGeneration) {
      boolean posted;
      synchronized(this.lock) {
         if(!this.isCurrent(expectedGeneration)) {
            return;
         }

         CallErrorUpdate update = this.postRunnable = new CallErrorUpdate(this, expectedGeneration, error, 10);
         posted = this.owner.mainHandler.post(update);
      }

      if(!posted) {
         // The main thread rejected the post, so deliver the failure here
         synchronized(this.lock) {
            if(this.isCurrent(expectedGeneration)) {
               try {
                  // finished is set in the finally block, so the error is handed over at most once
                  // even if handleException throws.
                  this.layout.handleException(error);
               } finally {
                  this.finished = true;
               }
            }
         }
      }
   }

   public final boolean matchesCurrentLayout() {
      NotchFeatureHelper current = this.owner.host;
      NotchFeatureHelper layout = this.layout;
      // Requires that the owner still hosts this layout and its controller reports resident, a
      // target exists, and the lock token and scroller are unchanged. The first notification must
      // also have the same arrival as the target.
      if(current == layout && layout.controller.getResidentState() && this.target != null && this.expectedMode == NotchFocusController.lockToken && this.scroller == NotchPageManager.getCurrentScroller()) {
         List notifications = this.layout.getNotifications();
         if(!NotificationPresenter.isNullOrEmpty(notifications) && NotificationItem.sameArrival((NotificationItem)notifications.get(0), this.target)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final boolean onPreDraw() {
      // Every path returns true, so this listener never holds back a frame.
      if(!(!this.cancelled.get() && !this.finished && this.matchesCurrentLayout())) {
         this.cancel();
         return true;
      } else {
         // A round that is already scheduled is reset when shouldContinue allows it, making room
         // for a new one below.
         if(this.scheduled && this.shouldContinue()) {
            this.reset();
         }

         // Scheduling needs no round pending, the notification views not visible enough, the small
         // notification slot visible (0), and the full-screen page check to pass.
         if(!this.scheduled && !this.isNotificationVisible() && this.owner.visibilityState.smallSlot(NotchLayoutType.NOTIFICATION).visibility == 0 && NotchFocusController.isFullscreenPage6()) {
            NotificationPresenter presenter = this.owner;
            if(!presenter.popupShown || presenter.stateOwner.isCurrent(this.target)) {
               AccessibilityService service = NotchFocusController.service;
               if(service != null && service == NotchPageManager.getAccessibilityService()) {
                  NotificationFocusTracker focus = NotchFocusController.activeFocus;
                  long focusStart;
                  // focusStart is a sentinel. It is -2 when no focus is active, and -1 when the
                  // focus is no longer the active one after its own pre-draw or has no pending
                  // timeout. Otherwise it holds the focus start time; -1 skips scheduling.
                  if(focus != null && NotchFocusController.notifActive) {
                     focus.onPreDraw();
                     if(NotchFocusController.activeFocus == focus && focus.pendingTimeout != null) {
                        focusStart = focus.focusStartTime;
                     } else {
                        focusStart = -1L;
                     }
                  } else {
                     focusStart = -2L;
                  }

                  if(focusStart != -1L) {
                     // Example: with no focus (-2), the round starts now and lastTime keeps its
                     // previous value, -1 after a reset. With a focus started at 5000, the round
                     // starts at 5000 and lastTime takes the focus duration.
                     long startTime = focusStart < 0L ? SystemClock.elapsedRealtime() : focusStart;
                     if(focusStart >= 0L) {
                        NotificationFocusTracker active = NotchFocusController.activeFocus;
                        this.lastTime = active != null && active.pendingTimeout != null ? active.focusDuration : -1L;
                     }

                     NotificationFocusTracker active = NotchFocusController.activeFocus;
                     this.contextToken = active == null ? null : active.timeoutToken;
                     this.contextSource = NotchFocusController.pageToken;
                     this.scheduled = true;
                     long duration = this.lastTime;
                     long nextGeneration;
                     DispatchTask3 timeout;
                     // The generation is reserved and the timeout runnable is built under lock
                     // before submitting, so the task and its timeout share one round.
                     synchronized(this.lock) {
                        nextGeneration = this.generation + 1L;
                        this.generation = nextGeneration;
                        timeout = this.timeoutRunnable = new DispatchTask3(10, nextGeneration, this);
                     }

                     try {
                        Future future = this.owner.executor.submit(new DelayedScheduleTask(this, duration, nextGeneration, timeout, startTime));
                        synchronized(this.lock) {
                           // If cancel or reset ran during the submit, the generation has moved
                           // on, and the new future is cancelled rather than stored.
                           if(this.isCurrent(nextGeneration)) {
                              this.pendingFuture = future;
                           } else {
                              future.cancel(true);
                           }

                           return true;
                        }
                     } catch (Exception e) {
                        this.fail(e, nextGeneration);
                     }
                  }
               }
            }
         }

         return true;
      }
   }

   @Override
   public final void onViewAttachedToWindow(View view) {
   }

   @Override
   public final void onViewDetachedFromWindow(View view) {
      // The scroller leaving its window ends the scheduler for good.
      this.cancel();
   }
}
