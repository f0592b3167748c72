/*
 * Runs one show or hide motion of an incoming or ongoing call page, owned by an
 * ArtworkMotionController and keyed by direction. loadViews binds the page's views, and
 * startTransition either applies the layout at once or builds a NotificationLoad whose dispatcher
 * continues the sequence. applyLayout configures the MotionLayout, posts the next step and arms a
 * 2 second watchdog. Each posted task and cancellable is recorded so release can undo them, and
 * callback gets at most one result through complete. isCurrent drops work once a newer session or
 * a changed call session supersedes this one.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.function.IntSupplier;

public final class TransitionSession implements Cancelable {
   public final ArtworkMotionController host;
   public NotifController transitionListener;
   public final boolean showing;
   public final NotchLayoutType2 direction;
   public MotionLayout motionLayout;
   public FlexibleRelativeLayout contentLayout;
   /**
    * Holds every RemoveAndRunTask2 posted, the watchdog included, so release can remove each from
    * the view or main handler it went to.
    */
   public final ArrayList pendingTasks;
   /**
    * ownerSerial and generation of the call session at construction; isCurrent treats the session
    * as stale once either changes.
    */
   public final long startStamp;
   public final long endStamp;
   /**
    * Visibility of this direction's small slot, recorded only when hiding.
    */
   public int previousValue;
   public final ResultCallback12 callback;
   /**
    * Cancelables started for this session, the NotificationLoad and the MainThreadCancellable, all
    * cancelled by release.
    */
   public final ArrayList pendingAnimators;
   public View backView;
   /**
    * Set by the first complete call so callback receives a single result.
    */
   public boolean errorReported;
   /**
    * Set on entering release so cleanup runs once; isCurrent is false from then on.
    */
   public boolean closed;

   public TransitionSession(ArtworkMotionController host, NotchLayoutType2 direction, boolean showing, ResultCallback12 callback) {
      this.host = host;
      NativeCallSession callSession = (NativeCallSession) host.callbacks;
      this.startStamp = callSession.ownerSerial;
      this.endStamp = callSession.generation;
      this.pendingAnimators = new ArrayList();
      this.pendingTasks = new ArrayList();
      this.direction = direction;
      this.showing = showing;
      Objects.requireNonNull(callback);
      this.callback = callback;
   }

   /**
    * Reads the incoming page for INCOMING and the ongoing page for any other direction; with
    * create false it only reads an existing page after checkNotClosed, and a missing page returns
    * false with the view fields untouched.
    */
   public final boolean loadViews(boolean create) {
      NotchLayoutType2 incoming = NotchLayoutType2.INCOMING;
      NotchLayoutType2 direction = this.direction;
      ArtworkMotionController host = this.host;
      if (direction == incoming) {
         CallNotchViews views;
         if (create) {
            views = ((NativeCallViews) host.source).ensureIncomingPage();
         } else {
            NativeCallViews source = (NativeCallViews) host.source;
            source.checkNotClosed();
            views = source.incomingPage;
         }

         if (views != null) {
            this.contentLayout = views.layout;
            this.motionLayout = views.motionLayout;
            this.backView = views.visibleLayout;
            return true;
         }
      } else {
         CallLayoutHolder holder;
         if (create) {
            holder = ((NativeCallViews) host.source).ensureOngoingPage();
         } else {
            NativeCallViews source = (NativeCallViews) host.source;
            source.checkNotClosed();
            holder = source.ongoingPage;
         }

         if (holder != null) {
            this.contentLayout = (FlexibleRelativeLayout) holder.root;
            this.motionLayout = (MotionLayout) holder.motionLayout;
            this.backView = (View) holder.visibleLayout;
            return true;
         }
      }

      return false;
   }

   public final void startTransition() {
      int showMode = 1;
      boolean showing = this.showing;
      ArtworkMotionController host = this.host;
      RelativeLayout layout;
      // Hiding always animates against the empty small layout; showing uses the real small back
      // layout only when layoutMode and orientationState are both 1 and SizeAnimator has no active
      // animation.
      if (!showing) {
         layout = ((IslandAnimationController) host.targets).getEmptySmallLayout();
      } else {
         NativeWindowOwner owner = ((IslandAnimationController) host.targets).host;
         int layoutMode = owner.layoutMode;
         IslandAnimationController targets = (IslandAnimationController) host.targets;
         if (layoutMode == 1 && owner.orientationState == 1 && !SizeAnimator.hasActiveAnimation()) {
            layout = targets.getSmallBackLayout();
         } else {
            layout = targets.getEmptySmallLayout();
         }
      }

      // The back-parent id is chosen to match whichever small layout was picked.
      int backParentId = layout == ((IslandAnimationController) host.targets).getSmallBackLayout() ? R.id.backParentRealSmall : R.id.backParentEmptySmall;
      boolean skipAnimation = ((IslandAnimationController) host.targets).isFlagEnabled();
      NotchLayoutType2 direction = this.direction;
      // With isFlagEnabled set, no NotificationLoad is built: the expanded visibility is set
      // directly and applyLayout runs synchronously.
      if (skipAnimation) {
         ((IslandContext) host.viewRequests).state.setExpandedVisibility(direction.systemEvent, showing ? View.VISIBLE : View.GONE);
         this.applyLayout();
         return;
      }

      TransitionStepRunnable onReady = new TransitionStepRunnable(this, 2);
      CallbackDispatcher2 dispatcher = new CallbackDispatcher2(this, 1, onReady);
      AnimationBuilder builder = (AnimationBuilder) host.resources;
      AccessibilityService service = ((IslandContext) host.viewRequests).service;
      FlexibleRelativeLayout content = this.contentLayout;
      MotionLayout motion = this.motionLayout;
      int layoutRes = direction.layoutRes;
      boolean show = this.showing;
      int mode = !show ? 2 : showMode;
      boolean flexible = ((IslandAnimationController) host.targets).isFlexibleNotch();
      NotificationLoad load = builder.build(service, content, null, motion, layout, layoutRes, direction.bgRes, 0, backParentId, 0, R.dimen._61sdp, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, show, 0, mode, null, flexible, dispatcher);
      // If the session stopped being current while the load was built, the load is cancelled at
      // once rather than tracked.
      if (this.isCurrent()) {
         this.pendingAnimators.add(load);
         return;
      }

      load.cancel();
   }

   public final void fadeOutContent(long duration) {
      // Clearing the old end action before cancelling means only the new fade's
      // TransitionStepRunnable with mode 3 runs when it ends.
      this.contentLayout.animate().withEndAction(null).cancel();
      this.contentLayout.animate().alpha(0.0F).setDuration(duration).setInterpolator(new AccelerateInterpolator2(1)).withEndAction(new TransitionStepRunnable(this, 3)).start();
   }

   @Override
   public final void cancel() {
      ArtworkMotionController.requireMainForCall();
      this.release(new CancellationException("Native call motion cancelled"));
   }

   public final void fail(Exception error) {
      // The call session hears of the error first; the finally block still releases even if
      // reporting throws, and release forwards the error to callback.
      try {
         ((NativeCallSession) this.host.callbacks).reportError(error);
      } finally {
         this.release(error);
      }
   }

   public final void applyLayout() {
      ((IslandAnimationController) this.host.targets).bindLayout(this.motionLayout, this);
      if (this.showing) {
         if (((IslandAnimationController) this.host.targets).getRootLayout() != null) {
            // reset every other visible page so only this one stays expanded
            for (int pageId : ResourceUtils.copyIdPrefix(29)) {
               NotchSettings page = ((IslandAnimationController) this.host.targets).createPageSpec(pageId);
               // Pages 1, 2, 23, 24 and 25 are always examined, others only when their supplier
               // returns non-zero; a visible one driven by a different motion layout is reset and
               // its runnable run, page 13 also requiring that motion layout itself to be visible.
               if (pageId == 1 || pageId == 2 || pageId == 23 || pageId == 24 || pageId == 25 || ((IntSupplier) page.secondary).getAsInt() != 0) {
                  View pageView = (View) page.holder;
                  if (pageView != null && pageView.getVisibility() == View.VISIBLE) {
                     MotionLayout own = this.motionLayout;
                     MotionLayout other = (MotionLayout) page.primary;
                     if (other != own) {
                        Runnable onReset = (Runnable) page.tertiary;
                        if (pageId != 13) {
                           this.resetLayout(other);
                           onReset.run();
                        } else if (other != null && other.getVisibility() == View.VISIBLE) {
                           this.resetLayout(other);
                           onReset.run();
                        }
                     }
                  }
               }
            }

            if (!((IslandAnimationController) this.host.targets).isFrozen()) {
               this.contentLayout.setTranslationX(0.0F);
               this.contentLayout.setTranslationY(0.0F);
            }

            this.contentLayout.setVisibility(View.VISIBLE);
            ((IslandContext) this.host.viewRequests).config.shieldView.setVisibility(View.VISIBLE);
            ((IslandContext) this.host.viewRequests).shortcutOwner.lastShownAt = SystemClock.elapsedRealtime();
            ViewStateTracker.refreshView(this.motionLayout);
            // Showing plays start to end over 300 ms from progress 0; hiding, below, plays end to
            // start over 250 ms.
            this.motionLayout.setTransition(R.id.start, R.id.end);
            this.motionLayout.setProgress(0.0F);
            this.motionLayout.setTransitionDuration(300);
         }
      } else {
         IslandContext island = (IslandContext) this.host.viewRequests;
         // Hiding marks the island restricted; release clears the flag again for hide sessions
         // that still own the layout.
         island.restricted = true;
         island.shortcutOwner.lastHiddenAt = SystemClock.elapsedRealtime();
         ((IslandAnimationController) this.host.targets).hideIfEmpty();
         ((IslandAnimationController) this.host.targets).release();
         ResourceUtils.cancelViewAnimation(this.backView, null);
         ViewPropertyAnimator animator = this.backView.animate().alpha(0.0F);
         animator.setDuration(100L).start();
         this.motionLayout.setTransition(R.id.end, R.id.start);
         this.motionLayout.setProgress(0.0F);
         this.motionLayout.setTransitionDuration(250);
         this.previousValue = ((IslandContext) this.host.viewRequests).state.smallSlot(this.direction.notchType).visibility;
         ViewStateTracker.onViewShown(this.motionLayout);
      }

      // The listener is made for both directions but only hide sessions register it with
      // ViewStateTracker; release stops tracking it in either case.
      NotifController listener = this.transitionListener = new NotifController(this);
      if (!this.showing) {
         ViewStateTracker.trackView(listener, this.motionLayout);
      }

      this.motionLayout.setTransitionListener(this.transitionListener);
      // The first step is posted on the motion layout unless a show finds no root layout, in which
      // case only the watchdog is armed.
      if (!this.showing || ((IslandAnimationController) this.host.targets).getRootLayout() != null) {
         this.postTask(this.motionLayout, 0L, new TransitionStepRunnable(this, 1));
      }

      long startedAt = SystemClock.elapsedRealtime();
      if (this.showing) {
         DataSourceHolder sharedState = ((IslandAnimationController) this.host.targets).sharedState;
         Handler handler = sharedState.callbackHandler;
         Runnable runnable = sharedState.callbackRunnable;
         // Before registering its own watchdog, a show removes the runnable the shared state last
         // left on its handler.
         if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
         }
      }

      // watchdog that finishes the transition if it never completes
      RemoveAndRunTask2 watchdog = new RemoveAndRunTask2(this, null, new DispatchTask3(21, startedAt, this));
      this.pendingTasks.add(watchdog);
      // Only a show registers the watchdog with the shared callbacks; release clears them if their
      // runnable is still one of this session's tasks.
      if (this.showing) {
         ((IslandAnimationController) this.host.targets).setCallbacks(this.host.mainHandler, watchdog);
      }

      // The watchdog is already in pendingTasks when a rejected post throws, so release can still
      // remove it.
      if (!this.host.mainHandler.postDelayed(watchdog, 2000L)) {
         throw new IllegalStateException("Native watchdog rejected");
      }

      // A show completes later through the MainThreadCancellable; a hide reports success right
      // away while its posted step and watchdog stay pending until release.
      if (this.showing) {
         MainThreadCancellable cancellable = new MainThreadCancellable((NativeScene) this.host.viewRequests, new FeatureFlagSupplier(this, 7), new CallbackDispatcher3(this, 3));
         this.pendingAnimators.add(cancellable);
         cancellable.runSafely();
         return;
      }

      this.complete(null);
   }

   /**
    * True only while host and session are open, the call session is active with the serial and
    * generation seen at construction, and the host's motions map still holds this session for its
    * direction, so starting a newer session for the same direction makes this one stale.
    */
   public final boolean isCurrent() {
      ArtworkMotionController host = this.host;
      if (!host.closed && !this.closed) {
         NativeCallSession callSession = (NativeCallSession) host.callbacks;
         if (callSession.isActive() && callSession.ownerSerial == this.startStamp && callSession.generation == this.endStamp && ((EnumMap) host.motions).get(this.direction) == this) {
            return true;
         }
      }

      return false;
   }

   public final boolean isAttached() {
      MotionLayout layout = this.motionLayout;
      return layout != null && ((IslandAnimationController) this.host.targets).isBoundTo(layout, this);
   }

   /**
    * Each task is recorded before posting so release can remove it from the view, or from the main
    * handler when view is null.
    */
   public final void postTask(View view, long delay, Runnable runnable) {
      RemoveAndRunTask2 task = new RemoveAndRunTask2(this, view, runnable);
      this.pendingTasks.add(task);
      if (view == null ? !this.host.mainHandler.postDelayed(task, delay) : !view.postDelayed(task, delay)) {
         throw new IllegalStateException("Native call post rejected");
      }
   }

   /**
    * Binds the layout to a throwaway token while clearing its listener and setting it to the start
    * of the start-to-end transition; the finally block unbinds the token even if a call throws, so
    * the layout is not left bound.
    */
   public final void resetLayout(MotionLayout layout) {
      if (layout == null) {
         return;
      }

      Object token = new Object();
      ArtworkMotionController host = this.host;
      ((IslandAnimationController) host.targets).bindLayout(layout, token);

      try {
         layout.setTransitionListener(null);
         layout.setTransition(R.id.start, R.id.end);
         layout.setProgress(0.0F);
      } finally {
         ((IslandAnimationController) host.targets).unbindMotionLayout(layout, token);
      }
   }

   /**
    * Records the fade-in time, cancels any running animation on the back view, then fades it from
    * 0 to 1 over 100 ms.
    */
   public final void fadeInBack() {
      ((IslandContext) this.host.viewRequests).shortcutOwner.lastFadeInAt = SystemClock.elapsedRealtime();
      ResourceUtils.cancelViewAnimation(this.backView, null);
      this.backView.setAlpha(0.0F);
      this.backView.setVisibility(View.VISIBLE);
      this.backView.animate().alpha(1.0F).setDuration(100L).setInterpolator(new AccelerateInterpolator2(1)).start();
   }

   /**
    * Steps of a stale session are skipped; an exception from a current step goes to fail, which
    * reports it and releases.
    */
   public final void runIfCurrent(Runnable runnable) {
      if (this.isCurrent()) {
         try {
            runnable.run();
         } catch (Exception e) {
            this.fail(e);
         }
      }
   }

   /**
    * Both rounded back views and their return states become invisible before the notch position is
    * refreshed, and the translation is applied to the two views afterwards.
    */
   public final void hideEdgeViews(float translationX) {
      ArtworkMotionController host = this.host;
      View primary = ((IslandContext) host.viewRequests).views.roundedNotifBack;
      IslandContext island = (IslandContext) host.viewRequests;
      View secondary = island.views.roundedMusicBack;
      primary.setVisibility(View.INVISIBLE);
      secondary.setVisibility(View.INVISIBLE);
      island.state.setNotificationReturnVisibility(View.INVISIBLE);
      island.state.setMusicReturnVisibility(View.INVISIBLE);
      ((IslandAnimationController) host.targets).refreshNotchPosition();
      primary.setTranslationX(translationX);
      secondary.setTranslationX(translationX);
   }

   public final void complete(Exception error) {
      // A later call is ignored: for example a hide that completed with null at the end of
      // applyLayout does not report again when release runs.
      if (this.errorReported) {
         return;
      }

      this.errorReported = true;
      this.callback.onResult(null, error);
   }

   /**
    * Cleanup order: posted tasks are removed, then tracked cancelables are cancelled. Only if
    * shortcutOwner still maps the motion layout to this session are its listener cleared, binding
    * dropped, hide restriction lifted and view animations cancelled. Each step's exception is
    * merged instead of stopping the rest.
    */
   public final void release(Exception error) {
      if (!this.closed) {
         this.closed = true;
         // Read before complete so the branch at the end knows whether callback already had its
         // result.
         boolean reported = this.errorReported;
         ArrayList tasks = this.pendingTasks;
         ArrayList taskSnapshot = new ArrayList(tasks);
         Exception cleanupError = null;
         ArtworkMotionController host = this.host;

         for (Object item : taskSnapshot) {
            RemoveAndRunTask2 task = (RemoveAndRunTask2) item;

            try {
               View view = task.view;
               if (view == null) {
                  task.owner.host.mainHandler.removeCallbacks(task);
               } else {
                  view.removeCallbacks(task);
               }
            } catch (Exception e) {
               cleanupError = ArtworkMotionController.mergeCallError(cleanupError, e);
            }

            try {
               IslandAnimationController targets = (IslandAnimationController) host.targets;
               if (targets.sharedState.callbackRunnable == task) {
                  targets.setCallbacks(null, null);
               }
            } catch (Exception e) {
               cleanupError = ArtworkMotionController.mergeCallError(cleanupError, e);
            }
         }

         tasks.clear();
         ArrayList animators = this.pendingAnimators;
         ArrayList animatorSnapshot = new ArrayList(animators);

         for (Object item : animatorSnapshot) {
            Cancelable cancelable = (Cancelable) item;

            try {
               cancelable.cancel();
            } catch (Exception e) {
               cleanupError = ArtworkMotionController.mergeCallError(cleanupError, e);
            }
         }

         animators.clear();
         MotionLayout layout = this.motionLayout;
         // Ownership is checked so that a newer session now using the same motion layout keeps its
         // listener and binding.
         if (layout != null && ((IslandContext) host.viewRequests).shortcutOwner.ownerByLayout.get(layout) == this) {
            try {
               this.motionLayout.setTransitionListener(null);
            } catch (Exception e) {
               cleanupError = ArtworkMotionController.mergeCallError(cleanupError, e);
            }

            try {
               ((IslandAnimationController) host.targets).unbindMotionLayout(this.motionLayout, this);
            } catch (Exception e) {
               cleanupError = ArtworkMotionController.mergeCallError(cleanupError, e);
            }

            if (!this.showing) {
               ((IslandContext) host.viewRequests).restricted = false;
            }

            try {
               this.contentLayout.animate().withEndAction(null).cancel();
            } catch (Exception e) {
               cleanupError = ArtworkMotionController.mergeCallError(cleanupError, e);
            }

            try {
               this.backView.animate().withEndAction(null).cancel();
            } catch (Exception e) {
               cleanupError = ArtworkMotionController.mergeCallError(cleanupError, e);
            }
         }

         try {
            NotifController listener = this.transitionListener;
            if (listener != null) {
               ViewStateTracker.stopTracking(listener);
            }
         } catch (Exception e) {
            cleanupError = ArtworkMotionController.mergeCallError(cleanupError, e);
         }

         // When callback has no result yet, cleanup failures are merged into the error it
         // receives; e.g. a cancel whose listener removal throws delivers the
         // CancellationException merged with that failure.
         this.complete(cleanupError != null ? ArtworkMotionController.mergeCallError(error, cleanupError) : error);
         // the callback already got its result, so cleanup failures are reported separately
         if (reported && cleanupError != null) {
            ((NativeCallSession) host.callbacks).reportError(cleanupError);
         }
      }
   }
}
