/*
 * Runs one expand or collapse transition of a call island page for a single CallLayoutType
 * direction. The constructor snapshots two counters from the host's CallOverlayController as
 * tokens. isSessionCurrent compares those tokens and the host's per-direction motions map, so work
 * from a stale session is dropped. applyViews resolves islandLayout, motionLayout and contentView
 * from NativeCallViews2. showIsland then either calls runTransition directly or builds an
 * animation and tracks its cancelable, and runTransition prepares the MotionLayout, posts guarded
 * runnables and a 2000 ms watchdog. Every posted runnable and every cancelable is recorded so
 * teardown, which runs once, can undo them and report through callback at most once via
 * completeWith.
 */
package app.notch;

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

public final class IslandTransitionSession implements Cancelable {
  public final ArtworkMotionController host;
  /**
   * Snapshots of teardowns and epoch taken at construction; if either counter changes later, the
   * session stops being current.
   */
  public final long sessionTokenA;
  public final long sessionTokenB;
  /**
   * Raw lists: cancelables hold Cancelable objects and pendingRunnables hold FloatingViewRunnable
   * wrappers, as the casts in teardown require.
   */
  public final ArrayList cancelables = new ArrayList();
  public final ArrayList pendingRunnables = new ArrayList();
  public final CallLayoutType direction;
  public final boolean expanded;
  public final ResultCallback12 callback;
  public FlexibleRelativeLayout islandLayout;
  public MotionLayout motionLayout;
  public View contentView;
  public HostBridge transitionListener;
  /**
   * finished is set only by teardown. errorReported is set by completeWith and can become true
   * earlier, because the collapse path completes while the session is still live.
   */
  public boolean finished;
  public boolean errorReported;
  /**
   * Filled during collapse from the small slot's visibility for direction.label.
   */
  public int savedOffset;

  public IslandTransitionSession(
      ArtworkMotionController host,
      CallLayoutType direction,
      boolean expanded,
      ResultCallback12 callback) {
    this.host = host;
    CallOverlayController callbacks = (CallOverlayController)host.callbacks;
    this.sessionTokenA = callbacks.teardowns;
    this.sessionTokenB = callbacks.epoch;
    this.direction = direction;
    this.expanded = expanded;
    // A null callback fails fast here with NullPointerException.
    this.callback = Objects.requireNonNull(callback);
  }

  // True while this session is still the one registered for its direction.
  public boolean isSessionCurrent() {
    // A closed host or a finished session is never current, and this check runs before the
    // controller is consulted.
    if (host.closed || finished) {
      return false;
    }
    CallOverlayController callbacks = (CallOverlayController)host.callbacks;
    // The map check is by identity, so registering a newer session for the same direction makes
    // this one stale.
    return callbacks.isActive()
        && callbacks.teardowns == sessionTokenA
        && callbacks.epoch == sessionTokenB
        && ((EnumMap)host.motions).get(direction) == this;
  }

  /**
   * Stale sessions skip the action silently. An Exception from the action goes to reportFailure,
   * which notifies the host and tears down; Errors are not caught.
   */
  public void runIfCurrent(Runnable action) {
    if (!isSessionCurrent()) {
      return;
    }
    try {
      action.run();
    } catch (Exception exception) {
      reportFailure(exception);
    }
  }

  public void postGuarded(View target, long delayMs, Runnable action) {
    FloatingViewRunnable guarded = new FloatingViewRunnable(this, target, action);
    // Recorded before posting so teardown can remove it from the same queue later.
    pendingRunnables.add(guarded);
    // A null target posts on the host's main handler instead of the view's queue.
    boolean accepted = target == null
        ? host.mainHandler.postDelayed(guarded, delayMs)
        : target.postDelayed(guarded, delayMs);
    // Handler and View posting return false when the message cannot be queued, which is turned
    // into an exception here.
    if (!accepted) {
      throw new IllegalStateException("Native call post rejected");
    }
  }

  /**
   * With create true the page is built through ensure...Page; otherwise the existing page is read
   * after checkNotClosed. Returns false and leaves the fields unchanged when the page is null.
   */
  public boolean applyViews(boolean create) {
    // Every direction other than INCOMING uses the ongoing page.
    if (direction == CallLayoutType.INCOMING) {
      CallLayoutHolder holder;
      if (create) {
        holder = ((NativeCallViews2)host.source).ensureIncomingPage();
      } else {
        NativeCallViews2 source = (NativeCallViews2)host.source;
        source.checkNotClosed();
        holder = source.incomingPage;
      }
      if (holder != null) {
        islandLayout = (FlexibleRelativeLayout)holder.root;
        motionLayout = (MotionLayout)holder.motionLayout;
        contentView = (View)holder.visibleLayout;
        return true;
      }
    } else {
      CallNotchViews views;
      if (create) {
        views = ((NativeCallViews2)host.source).ensureOngoingPage();
      } else {
        NativeCallViews2 source = (NativeCallViews2)host.source;
        source.checkNotClosed();
        views = source.ongoingPage;
      }
      if (views != null) {
        islandLayout = views.layout;
        motionLayout = views.motionLayout;
        contentView = views.visibleLayout;
        return true;
      }
    }
    return false;
  }

  /**
   * Hides both return views on the views and in the state, refreshes the notch position, and only
   * then applies deltaX to both views.
   */
  public void shiftViews(float deltaX) {
    View primary = ((IslandContext)host.viewRequests).state.getMusicReturnView();
    View secondary = ((IslandContext)host.viewRequests).state.getNotificationReturnView();
    primary.setVisibility(View.INVISIBLE);
    secondary.setVisibility(View.INVISIBLE);
    ((IslandContext)host.viewRequests).state.setMusicReturnVisibility(View.INVISIBLE);
    ((IslandContext)host.viewRequests).state.setNotificationReturnVisibility(View.INVISIBLE);
    ((IslandAnimationController)host.targets).refreshNotchPosition();
    primary.setTranslationX(deltaX);
    secondary.setTranslationX(deltaX);
  }

  public void runTransition() {
    ((IslandAnimationController)host.targets).bindLayout(motionLayout, this);
    // The expanded path does nothing to the layout when there is no root layout.
    if (expanded) {
      if (((IslandAnimationController)host.targets).getRootLayout() != null) {
        // Reset every other visible page before this one expands.
        for (int pageId : ResourceUtils.copyIdPrefix(29)) {
          NotchSettings pageState = ((IslandAnimationController)host.targets).createPageSpec(pageId);
          // Ids 1, 2, 23, 24 and 25 always count as candidates; any other id counts only when its
          // secondary supplier returns non-zero, so id 7 with 0 is skipped.
          boolean visible = pageId == 1
              || pageId == 2
              || pageId == 23
              || pageId == 24
              || pageId == 25
              || ((IntSupplier)pageState.secondary).getAsInt() != 0;
          // A page is reset only if its holder is VISIBLE and it is not this session's own motion
          // layout.
          if (visible && (View)pageState.holder != null && ((View)pageState.holder).getVisibility() == View.VISIBLE
              && (MotionLayout)pageState.primary != motionLayout) {
            Runnable cleanup = (Runnable)pageState.tertiary;
            // Page 13 is reset only when its motion layout is itself visible; other pages are
            // reset unconditionally, and resetLayout ignores null.
            if (pageId == 13) {
              if ((MotionLayout)pageState.primary != null && ((MotionLayout)pageState.primary).getVisibility() == View.VISIBLE) {
                resetLayout((MotionLayout)pageState.primary);
                cleanup.run();
              }
            } else {
              resetLayout((MotionLayout)pageState.primary);
              cleanup.run();
            }
          }
        }
        // Translation is reset only when the controller is not frozen; the layout is made visible
        // either way.
        if (!((IslandAnimationController)host.targets).isFrozen()) {
          islandLayout.setTranslationX(0.0f);
          islandLayout.setTranslationY(0.0f);
        }
        islandLayout.setVisibility(View.VISIBLE);
        ((IslandContext)host.viewRequests).config.shieldView.setVisibility(View.VISIBLE);
        ((IslandContext)host.viewRequests).shortcutOwner.getClass();
        ((IslandContext)host.viewRequests).shortcutOwner.lastShownAt = SystemClock.elapsedRealtime();
        ViewStateTracker.refreshView(motionLayout);
        // Prepares start to end at progress 0 with a 300 ms duration.
        motionLayout.setTransition(R.id.start, R.id.end);
        ((IslandContext)host.viewRequests).shortcutOwner.getClass();
        motionLayout.setProgress(0.0f);
        motionLayout.setTransitionDuration(300);
      }
    } else {
      ((IslandContext)host.viewRequests).restricted = true;
      ((IslandContext)host.viewRequests).shortcutOwner.lastHiddenAt = SystemClock.elapsedRealtime();
      ((IslandAnimationController)host.targets).hideIfEmpty();
      ((IslandAnimationController)host.targets).release();
      // Cancels any running contentView animation before starting the 100 ms fade to 0.
      ResourceUtils.cancelViewAnimation(contentView, null);
      ViewPropertyAnimator collapse = contentView.animate().alpha(0.0f);
      ((IslandContext)host.viewRequests).shortcutOwner.getClass();
      collapse.setDuration(100L).start();
      // The collapse runs the same scene in reverse, end to start, over 250 ms.
      motionLayout.setTransition(R.id.end, R.id.start);
      ((IslandContext)host.viewRequests).shortcutOwner.getClass();
      motionLayout.setProgress(0.0f);
      motionLayout.setTransitionDuration(250);
      savedOffset = ((IslandContext)host.viewRequests).state.smallSlot(direction.label).visibility;
      ViewStateTracker.onViewShown(motionLayout);
    }

    // The listener is created for both paths but tracked by ViewStateTracker only when collapsing;
    // teardown stops tracking it whenever it exists.
    transitionListener = new HostBridge(this, 0);
    if (!expanded) {
      ViewStateTracker.trackView(transitionListener, motionLayout);
    }
    motionLayout.setTransitionListener(transitionListener);
    // Skipped only for an expanded session that has no root layout.
    if (!expanded || ((IslandAnimationController)host.targets).getRootLayout() != null) {
      postGuarded(motionLayout, 0L, new CacheFetch(this, 3));
    }

    long startMs = SystemClock.elapsedRealtime();
    if (expanded) {
      // Removes any callback already scheduled through the shared state before the new watchdog is
      // installed.
      DataSourceHolder data = ((IslandAnimationController)host.targets).sharedState;
      if (data.callbackHandler != null && data.callbackRunnable != null) {
        data.callbackHandler.removeCallbacks(data.callbackRunnable);
      }
    }
    // Watchdog posted on the main handler in case the transition never finishes.
    FloatingViewRunnable guarded = new FloatingViewRunnable(
        this, null, new DispatchTask3(24, startMs, this));
    // Recorded so teardown removes the watchdog. For expanded sessions it is also stored in the
    // shared state, which teardown clears only if it still points at this runnable.
    pendingRunnables.add(guarded);
    if (expanded) {
      ((IslandAnimationController)host.targets).setCallbacks(host.mainHandler, guarded);
    }
    if (!host.mainHandler.postDelayed(guarded, 2000L)) {
      throw new IllegalStateException("Native watchdog rejected");
    }

    // A collapse reports success at once while staying live until teardown; an expand starts a
    // MainThreadCancellable and tracks it for cancellation.
    if (!expanded) {
      completeWith(null);
    } else {
      MainThreadCancellable animation = new MainThreadCancellable(
          (NativeScene)host.viewRequests,
          new FeatureFlagSupplier(this, 14),
          new CallbackDispatcher3(this, 7));
      cancelables.add(animation);
      animation.runSafely();
    }
  }

  @Override
  public void cancel() {
    // Checks the calling context through requireMainForCallMotion, then tears down with a
    // CancellationException.
    ArtworkMotionController.requireMainForCallMotion();
    teardown(new CancellationException("Native call motion cancelled"));
  }

  /**
   * Guarantees the callback receives at most one result, whichever path reaches it first.
   */
  public void completeWith(Exception error) {
    if (errorReported) {
      return;
    }
    errorReported = true;
    callback.onResult(null, error);
  }

  /**
   * The finally block ensures teardown runs even if onError throws, and the exception is passed on
   * as the result.
   */
  public void reportFailure(Exception exception) {
    try {
      ((CallOverlayController)host.callbacks).onError(exception);
    } finally {
      teardown(exception);
    }
  }

  /**
   * Each cleanup step below has its own try, so one failure does not stop the rest; failures are
   * merged into mutableError.
   */
  public void teardown(Exception error) {
    if (finished) {
      return;
    }
    finished = true;

    // Captured before completeWith. If the callback already received a result on the collapse
    // path, cleanup failures can only reach the host through onError below.
    boolean wasCompleted = errorReported;
    Exception mutableError = null;

    // Iterates over a copy because the original list is cleared afterwards.
    ArrayList pendingSnapshot = new ArrayList(pendingRunnables);
    int index = 0;
    int size = pendingSnapshot.size();
    while (index < size) {
      FloatingViewRunnable runnable = (FloatingViewRunnable)pendingSnapshot.get(index++);
      try {
        // A null view means the runnable was posted on the main handler, so it is removed there.
        if (runnable.view == null) {
          runnable.owner.host.mainHandler.removeCallbacks(runnable);
        } else {
          runnable.view.removeCallbacks(runnable);
        }
      } catch (Exception exception) {
        mutableError = ArtworkMotionController.mergeMotionError(mutableError, exception);
      }
      try {
        // Clears the shared callbacks only while they still point at this runnable, leaving
        // another session's registration intact.
        if (((IslandAnimationController)host.targets).sharedState.callbackRunnable == runnable) {
          ((IslandAnimationController)host.targets).setCallbacks(null, null);
        }
      } catch (Exception exception) {
        mutableError = ArtworkMotionController.mergeMotionError(mutableError, exception);
      }
    }
    pendingRunnables.clear();

    ArrayList cancelSnapshot = new ArrayList(cancelables);
    int cancelIndex = 0;
    int cancelSize = cancelSnapshot.size();
    while (cancelIndex < cancelSize) {
      Cancelable cancelable = (Cancelable)cancelSnapshot.get(cancelIndex++);
      try {
        cancelable.cancel();
      } catch (Exception exception) {
        mutableError = ArtworkMotionController.mergeMotionError(mutableError, exception);
      }
    }
    cancelables.clear();

    // View cleanup runs only while the shortcut owner still maps this motion layout to this
    // session.
    if (motionLayout != null && ((IslandContext)host.viewRequests).shortcutOwner.ownerByLayout.get(motionLayout) == this) {
      try {
        motionLayout.setTransitionListener(null);
      } catch (Exception exception) {
        mutableError = ArtworkMotionController.mergeMotionError(mutableError, exception);
      }
      try {
        ((IslandAnimationController)host.targets).unbindMotionLayout(motionLayout, this);
      } catch (Exception exception) {
        mutableError = ArtworkMotionController.mergeMotionError(mutableError, exception);
      }
      if (!expanded) {
        ((IslandContext)host.viewRequests).restricted = false;
      }
      try {
        // Clears the end action and cancels the animators on both views in separate tries.
        islandLayout.animate().withEndAction(null).cancel();
      } catch (Exception exception) {
        mutableError = ArtworkMotionController.mergeMotionError(mutableError, exception);
      }
      try {
        contentView.animate().withEndAction(null).cancel();
      } catch (Exception exception) {
        mutableError = ArtworkMotionController.mergeMotionError(mutableError, exception);
      }
    }

    try {
      if (transitionListener != null) {
        ViewStateTracker.stopTracking(transitionListener);
      }
    } catch (Exception exception) {
      mutableError = ArtworkMotionController.mergeMotionError(mutableError, exception);
    }

    // Without cleanup failures the given error is passed unchanged; otherwise it is merged with
    // them.
    completeWith(mutableError == null ? error : ArtworkMotionController.mergeMotionError(error, mutableError));
    if (wasCompleted && mutableError != null) {
      ((CallOverlayController)host.callbacks).onError(mutableError);
    }
  }

  public boolean isLayoutBound() {
    return motionLayout != null && ((IslandAnimationController)host.targets).isBoundTo(motionLayout, this);
  }

  /**
   * Binds a throwaway owner for the reset, and the finally block unbinds it even if setTransition
   * or setProgress throws.
   */
  public void resetLayout(MotionLayout layout) {
    if (layout == null) {
      return;
    }
    Object cleanupOwner = new Object();
    ((IslandAnimationController)host.targets).bindLayout(layout, cleanupOwner);
    try {
      layout.setTransitionListener(null);
      layout.setTransition(R.id.start, R.id.end);
      layout.setProgress(0.0f);
    } finally {
      ((IslandAnimationController)host.targets).unbindMotionLayout(layout, cleanupOwner);
    }
  }

  public void fadeIn() {
    ((IslandContext)host.viewRequests).shortcutOwner.lastFadeInAt = SystemClock.elapsedRealtime();
    ResourceUtils.cancelViewAnimation(contentView, null);
    // Alpha is zeroed before the view is made visible, so it fades in from transparent.
    contentView.setAlpha(0.0f);
    contentView.setVisibility(View.VISIBLE);
    contentView.animate()
        .alpha(1.0f)
        .setDuration(100L)
        .setInterpolator(new AccelerateInterpolator2(1))
        .start();
  }

  public void fadeOut(long durationMs) {
    // Cancels any previous island animation before fading to 0 over durationMs, then runs
    // CacheFetch(this, 2).
    islandLayout.animate().withEndAction(null).cancel();
    islandLayout.animate()
        .alpha(0.0f)
        .setDuration(durationMs)
        .setInterpolator(new AccelerateInterpolator2(1))
        .withEndAction(new CacheFetch(this, 2))
        .start();
  }

  public void showIsland() {
    RelativeLayout backParent;
    // An expanded session in layoutMode 1 and orientationState 1 with no active SizeAnimator uses
    // the small back layout; every other case uses the empty small layout.
    if (!expanded) {
      backParent = ((IslandAnimationController)host.targets).getEmptySmallLayout();
    } else if (((IslandAnimationController)host.targets).host.layoutMode == 1
        && ((IslandAnimationController)host.targets).host.orientationState == 1
        && !SizeAnimator.hasActiveAnimation()) {
      backParent = ((IslandAnimationController)host.targets).getSmallBackLayout();
    } else {
      backParent = ((IslandAnimationController)host.targets).getEmptySmallLayout();
    }

    // The id is chosen by identity comparison with the small back layout.
    int backParentId = backParent == ((IslandAnimationController)host.targets).getSmallBackLayout()
        ? R.id.backParentRealSmall
        : R.id.backParentEmptySmall;
    // With the flag on, the animation builder is bypassed: expanded visibility is set and
    // runTransition runs directly.
    if (((IslandAnimationController)host.targets).isFlagEnabled()) {
      ((IslandContext)host.viewRequests).state.setExpandedVisibility(direction.notice, expanded ? View.VISIBLE : View.GONE);
      runTransition();
      return;
    }

    // afterMotion is nested inside afterIntro, which is the only callback handed to build.
    CacheFetch afterMotion = new CacheFetch(this, 1);
    CallbackDispatcher2 afterIntro = new CallbackDispatcher2(this, 7, afterMotion);
    NotificationLoad animation = ((AnimationBuilder)host.resources).build(
        ((IslandContext)host.viewRequests).service,
        islandLayout,
        null,
        motionLayout,
        backParent,
        direction.layoutId,
        direction.backgroundLayoutId,
        0,
        backParentId,
        0,
        R.dimen._61sdp,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        expanded,
        0,
        expanded ? 1 : 2,
        null,
        ((IslandAnimationController)host.targets).isFlexibleNotch(),
        afterIntro);
    // If the session went stale during build, the new animation is cancelled at once instead of
    // being tracked.
    if (isSessionCurrent()) {
      cancelables.add(animation);
    } else {
      animation.cancel();
    }
  }
}
