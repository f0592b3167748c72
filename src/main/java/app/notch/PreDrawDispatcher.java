/*
 * Runs one of several per-frame tasks just before a view tree draws, chosen by an int mode fixed
 * at construction, with the target object cast to a different type in each branch. Mode 0 hides
 * views while island suppression is on and records their original visibility and alpha in a shared
 * map. Mode 1 invalidates a jelly slider only when its blur source, the window positions, the
 * scroll offsets or a hash over tracked views changes. Mode 2 runs a chain of steps on an
 * orientation root layout: transition gating, count layout measurement, page scroll retry, panel
 * state, haptics, surface and popup commit callbacks, and touch cancellation. Several of these
 * steps return false to cancel the frame after requesting a layout. Mode 3 calls
 * CoordinatorLayout's non-public pre-draw handler by reflection, mode 4 refreshes a presenter, and
 * any other mode starts a shimmer once and unregisters itself.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.telrevia.cook.R;

import cook.display.CookOrientationRootLayout;
import cook.navigation.CookJellySliderView;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * The mode value selects the switch branch that onPreDraw runs, and the target must be of the type
 * that branch casts to, or a ClassCastException is thrown on the first frame this listener
 * receives.
 */
public final class PreDrawDispatcher implements ViewTreeObserver.OnPreDrawListener {
    public final int mode;

    /**
     * For mode 0 this is a View, for 1 a CookJellySliderView, for 2 a CookOrientationRootLayout,
     * for 3 a CoordinatorLayout, for 4 a Presenter, and for any other mode a ShimmerLayout; it is
     * held by a strong reference for the listener's lifetime.
     */
    public final Object target;

    /**
     * No check ties mode to the target's type here, so a mismatch only shows up when onPreDraw
     * first runs.
     */
    public PreDrawDispatcher(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onPreDraw() {
        // Returning true lets the frame draw. Only mode 2 can return false, which makes Android
        // cancel the current drawing pass so that a layout the branch has just requested runs
        // before anything is drawn.
        switch (mode) {
            case 0:
            {
                // Nothing happens unless suppression is on. This branch only hides views and never
                // restores their alpha or visibility itself.
                if (IslandSuppressor.suppressed) {
                    View v = (View) target;
                    // The island root is exempt only while drawAllowed is set. Every other view,
                    // and the root when drawing is not allowed, is hidden.
                    if (!(v == IslandSuppressor.islandRoot && IslandSuppressor.drawAllowed)) {
                        // A view is hidden if it is VISIBLE or still has some alpha. For example,
                        // a GONE view at alpha 0.005 is left alone, while an INVISIBLE view at
                        // alpha 0.5 is still recorded and zeroed.
                        if (v.getVisibility() == View.VISIBLE || v.getAlpha() > 0.01f) {
                            // Only the first snapshot is stored. A later frame sees alpha 0 and
                            // must not overwrite the visibility and alpha that were recorded
                            // before the view was hidden.
                            if (!IslandSuppressor.hiddenViews.containsKey(v)) {
                                IslandSuppressor.hiddenViews.put(v, new IndexedWeight(v.getVisibility(), v.getAlpha()));
                            }
                            // Running view and property animations are stopped first; otherwise
                            // they would keep writing alpha and undo the zero on a later frame.
                            v.animate().cancel();
                            v.clearAnimation();
                            // Only alpha is forced to 0 and the visibility flag is untouched, so
                            // the view keeps its place and size in layout.
                            v.setAlpha(0f);
                        }
                    }
                }
                return true;
            }
            case 1:
            {
                CookJellySliderView jsv = (CookJellySliderView) target;
                // Skipped while the window or any ancestor is not showing, which avoids location
                // queries and redraws for a slider nobody can see.
                if (jsv.getWindowVisibility() != View.VISIBLE || !jsv.isShown()) return true;
                Context ctx = jsv.getContext();
                // Blur tracking runs only on Android 13 (API 33) or later and only when the
                // navigation effect mode for this context is 1.
                if (!ViewEffectUtils.isTiramisuOrLater()) return true;
                if (AppSupport.getNavigationEffectMode(ctx) != 1) return true;

                // Null means there is no backdrop to sample this frame. The cached fields keep
                // their old values, so a source that reappears later is compared against the last
                // one seen.
                View src = jsv.findBlurTarget();
                if (src == null) return true;

                // jsv.sliderLocation gets the slider's window position and jsv.targetLocation gets the
                // blur source's. These arrays are reused so no allocation happens per frame.
                int[] sourceLoc = jsv.sliderLocation;
                jsv.getLocationInWindow(sourceLoc);
                int[] myLoc = jsv.targetLocation;
                src.getLocationInWindow(myLoc);
                View root = jsv.getRootView();
                // Signature over the positions and scroll offsets of the tracked views.
                int sig = 17;
                // Each tracked id adds to the hash in array order. A missing or hidden view still
                // multiplies by 31, so its slot shifts every later value, and a view appearing or
                // disappearing changes the result.
                for (int id : CookJellySliderView.blurTargetIds) {
                    View child = root == null ? null : root.findViewById(id);
                    if (child != null && child.isShown()) {
                        // backdropLocation is overwritten for every child. Only its values are
                        // folded into sig, so reusing the array across iterations loses nothing.
                        int[] cl = jsv.backdropLocation;
                        child.getLocationInWindow(cl);
                        // The +1 marks a present view, so one shown at (0,0) with no scroll still
                        // differs from an absent one. With one such child: 17*31+1 = 528, then
                        // 528*31 = 16368, then 507408, 15729648 and 487619088. An absent child
                        // gives only 17*31 = 527. Larger values wrap silently in int arithmetic,
                        // which only changes the hash value.
                        sig = sig * 31 + 1;
                        sig = sig * 31 + cl[0];
                        sig = sig * 31 + cl[1];
                        sig = sig * 31;
                        sig += child.getScrollX();
                        sig = sig * 31;
                        sig += child.getScrollY();
                    } else {
                        sig = sig * 31;
                    }
                }

                // A change in the source view, in either window position, in the source scroll or
                // in the signature refreshes the cache and invalidates the slider. When everything
                // matches, this listener requests no redraw, so a still scene costs only the
                // location reads.
                if (src != jsv.blurSource
                        || sourceLoc[0] != jsv.cachedWidth
                        || sourceLoc[1] != jsv.cachedHeight
                        || myLoc[0] != jsv.lastTargetX
                        || myLoc[1] != jsv.lastTargetY
                        || src.getScrollX() != jsv.cachedScrollX
                        || src.getScrollY() != jsv.cachedScrollY
                        || sig != jsv.cachedVisibility) {
                    // The cache is written before invalidate so that the next frame compares
                    // against exactly the values this frame saw.
                    jsv.blurSource = src;
                    jsv.cachedWidth = sourceLoc[0];
                    jsv.cachedHeight = sourceLoc[1];
                    jsv.lastTargetX = myLoc[0];
                    jsv.lastTargetY = myLoc[1];
                    jsv.cachedScrollX = src.getScrollX();
                    jsv.cachedScrollY = src.getScrollY();
                    jsv.cachedVisibility = sig;
                    jsv.invalidate();
                }
                return true;
            }
            case 2:
            {
                // All steps of this branch use the same target and run in order within one frame.
                // A return false cancels the frame and also skips every later step until the next
                // pre-draw.
                CookOrientationRootLayout layout0 = (CookOrientationRootLayout) target;
                Handler main0 = NotchOrientation.mainHandler;
                // This runs on every frame of this branch, before the appContext check below.
                NotchUtils.refreshActiveIsland();
                // Labeled block: break orientation leaves the transition gating and moves on to
                // the count layout step instead of returning, so the later per-frame steps still
                // run while a transition waits.
                orientation:
                {
                    if (NotchOrientation.appContext == null) {
                        break orientation;
                    }
                    // In fixed orientation mode the settle step runs once. The first frame where a
                    // mode-1 layout has no layout pending sets settled and restores the unused
                    // notch. applyFixedLayout then runs on every frame.
                    if (NotchOrientation.fixedOrientationActive) {
                        if (!NotchOrientation.settled && layout0.layoutMode == 1 && !layout0.isLayoutRequested()) {
                            NotchOrientation.settled = true;
                            NotchOrientation.restoreUnusedNotch();
                        }
                        NotchOrientation.applyFixedLayout(layout0);
                    } else if (NotchOrientation.handleRotationUpdate(layout0)) {
                        // Without a current configuration, a display change is reported and
                        // nothing else in the gating runs this frame.
                        if (NotchOrientation.currentConfig == null) {
                            NotchOrientation.onDisplayChanged(NotchOrientation.appContext, true);
                        } else if (NotchOrientation.transitioning) {
                            // During a transition, only the primary layout that is fully laid out
                            // with a nonzero width and height reports the screen change. Secondary
                            // layouts and half-measured frames cannot trigger it.
                            if (layout0 == NotchOrientation.findPrimaryLayout()
                                    && !layout0.isLayoutRequested()
                                    && layout0.getWidth() > 0
                                    && layout0.getHeight() > 0) {
                                NotchOrientation.onScreenChanged(NotchOrientation.appContext, true);
                            }
                        } else {
                            // The service reference is fetched once on first need and then reused
                            // from the layout field.
                            if (layout0.accessibilityService == null) layout0.accessibilityService = AppHolder.getService();
                            // The combined lock condition is compared with touchLocked, and the
                            // layout is reapplied only when the two disagree. Frames where nothing
                            // changed skip applyLayoutSafely.
                            if ((!NotchOrientation.enabled || NotchOrientation.isTransitionBlocked(layout0)
                                    || NotchOrientation.transitionState.isActive() || !layout0.isCollapsedViewVisible()) != layout0.touchLocked) NotchOrientation.applyLayoutSafely(layout0);
                            boolean collapsed = layout0.isCollapsedViewVisible();
                            // A change in the collapsed view's visibility is stored first and then
                            // reported, so each change is reported once, not every frame.
                            if (collapsed != layout0.collapsed) {
                                layout0.collapsed = collapsed;
                                NotchOrientation.onScreenChanged(NotchOrientation.appContext, false);
                            }
                            TransitionState rt = NotchOrientation.transitionState;
                            // Completion is attempted only when the state is 3, the pending id
                            // equals the current generation, and this layout is the primary one.
                            // Other layouts go on to the later steps without touching the
                            // transition.
                            if (rt.state == 3 && NotchOrientation.pendingTransitionId == rt.generation && layout0 == NotchOrientation.findPrimaryLayout()) {
                                ThemeSnapshot resolved = CallLabels.computeNotchLayout(NotchOrientation.appContext, layout0);
                                // If the freshly computed layout is missing or its config differs
                                // from the pending one, the screen change is reported again
                                // instead of completing with stale geometry.
                                if (resolved == null || !resolved.config.equals(NotchOrientation.pendingConfig.config)) {
                                    NotchOrientation.onScreenChanged(NotchOrientation.appContext, false);
                                } else {
                                    // Every shown layout must be measured with a nonzero size and,
                                    // unless in mode 4, sit at its default window position.
                                    // Otherwise the primary layout schedules another frame and the
                                    // same checks run again.
                                    for (Object item : NotchOrientation.layouts) {
                                        CookOrientationRootLayout layout = (CookOrientationRootLayout) item;
                                        if (layout.isShownOnWindow()) {
                                            if (layout.isLayoutRequested() || layout.getWidth() <= 0 || layout.getHeight() <= 0) {
                                                layout0.postInvalidateOnAnimation();
                                                break orientation;
                                            }
                                            ViewGroup.LayoutParams lp = layout.getLayoutParams();
                                            if (lp instanceof WindowManager.LayoutParams
                                                    && layout.layoutMode != 4
                                                    && !NotchOrientation.isAtDefaultPosition(layout, (WindowManager.LayoutParams) lp)) {
                                                // Moving a layout resets layoutPass, so the
                                                // two-frame count below starts over after the move.
                                                NotchOrientation.layoutPass = 0;
                                                NotchOrientation.applyLayoutSafely(layout);
                                                layout0.postInvalidateOnAnimation();
                                                break orientation;
                                            }
                                        }
                                    }
                                    // Starting from 0, the first frame that passes the checks
                                    // above only schedules another frame, and the second one goes
                                    // on. This requires two consecutive clean frames before
                                    // completion.
                                    if (++NotchOrientation.layoutPass < 2) {
                                        layout0.postInvalidateOnAnimation();
                                        break orientation;
                                    }
                                    // While switching, each layout that was visible before the
                                    // switch, is shown now, and has not committed this generation
                                    // holds completion back. Each such layout is armed once per
                                    // generation.
                                    if (NotchOrientation.switching) {
                                        boolean pinnedReady = true;
                                        for (Object item : NotchOrientation.layouts) {
                                            CookOrientationRootLayout layout = (CookOrientationRootLayout) item;
                                            long gen = NotchOrientation.transitionState.generation;
                                            // Layouts that were not visible before the switch, are not showing,
                                            // or have already committed this generation need no
                                            // wait.
                                            if (!layout.wasVisible || !layout.isShownOnWindow() || layout.committedGeneration == gen) continue;
                                            // lastDrawGeneration makes the arming happen once per
                                            // generation. Later frames only keep pinnedReady false
                                            // until committedGeneration catches up.
                                            if (layout.lastDrawGeneration != gen) {
                                                // Any earlier pending draw callback is cancelled
                                                // before a new FrameCallbackB for this generation
                                                // replaces preDrawRunnable.
                                                layout.cancelPendingDraw();
                                                layout.lastDrawGeneration = gen;
                                                layout.preDrawRunnable = new FrameCallbackB(layout, gen);
                                                // Frame commit callbacks exist from API 29 and only
                                                // for hardware-accelerated views. Otherwise drawBlocked
                                                // stays false and drawFallback posts the callback.
                                                layout.drawBlocked = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && layout.isHardwareAccelerated();
                                                if (layout.drawBlocked) {
                                                    // If registration throws, drawBlocked is cleared so
                                                    // the layout takes the same path as one without
                                                    // commit callback support.
                                                    try { layout.getViewTreeObserver().registerFrameCommitCallback(layout.preDrawRunnable); }
                                                    catch (RuntimeException e) { layout.drawBlocked = false; }
                                                }
                                                // invalidate forces a new frame so the registered
                                                // commit callback, or the fallback, can actually
                                                // run.
                                                layout.invalidate();
                                            }
                                            pinnedReady = false;
                                        }
                                        if (!pinnedReady) {
                                            layout0.postInvalidateOnAnimation();
                                            break orientation;
                                        }
                                    }
                                    // While switching with the feature enabled, completion waits
                                    // until the recorded display size equals the resolved config
                                    // and 160 ms of uptime have passed since it was recorded. For
                                    // example, with a recording at 1000 ms, a frame at 1100 ms
                                    // redraws and one at 1160 ms goes on.
                                    if (NotchOrientation.switching && NotchOrientation.enabled) {
                                        if (NotchOrientation.lastDisplaySize == null || !NotchOrientation.lastDisplaySize.equals(resolved.config)
                                                || SystemClock.uptimeMillis() - NotchOrientation.lastDisplaySizeTime < 160L) {
                                            layout0.postInvalidateOnAnimation();
                                            break orientation;
                                        }
                                    }
                                    // gen is read once here and used by both the target lookup and
                                    // the completion below, so they act on the same generation.
                                    TransitionState ts = NotchOrientation.transitionState;
                                    long gen = ts.generation;
                                    // A deferred pending change needs an opening target. The first
                                    // choice is a mode-2 layout whose scroller is active, and the
                                    // fallback is the first shown mode-1 layout.
                                    if (ts.state == 3 && ts.pendingChange && ts.deferred) {
                                        CookOrientationRootLayout pinnedLayout = null;
                                        for (Object item : NotchOrientation.layouts) {
                                            CookOrientationRootLayout layout = (CookOrientationRootLayout) item;
                                            if (layout.layoutMode == 2 && layout.isScrollerActive()) {
                                                pinnedLayout = layout;
                                                break;
                                            }
                                        }
                                        if (pinnedLayout == null) {
                                            for (Object item : NotchOrientation.layouts) {
                                                CookOrientationRootLayout layout = (CookOrientationRootLayout) item;
                                                if (layout.layoutMode == 1 && layout.isShownOnWindow()) { pinnedLayout = layout; break; }
                                            }
                                        }
                                        targetLookup:
                                        {
                                            if (pinnedLayout != null) {
                                                // The view that is measured depends on the role:
                                                // mode 2 uses backParentRealSmall and mode 1 uses
                                                // backParentEmptySmall.
                                                View boundsView = pinnedLayout.findViewByName(pinnedLayout.layoutMode == 2 ? "backParentRealSmall" : "backParentEmptySmall");
                                                RectF measured = pinnedLayout.tmpRect;
                                                // mapRectToAncestor fills measured. If it fails,
                                                // nothing is stored and the frame counts toward the
                                                // retry limit below.
                                                if (CookUiHelper.mapRectToAncestor(pinnedLayout, boundsView, measured)) {
                                                    RectF stableBounds = pinnedLayout.viewBounds;
                                                    // Bounds are accepted only when two measurements in
                                                    // the same generation agree exactly on root width,
                                                    // root height and all four edges. The first
                                                    // measurement becomes the reference, and a later
                                                    // frame must reproduce it.
                                                    if (pinnedLayout.boundsGeneration == gen && pinnedLayout.boundsWidth == pinnedLayout.getWidth()
                                                            && pinnedLayout.boundsHeight == pinnedLayout.getHeight()
                                                            && stableBounds.left == measured.left && stableBounds.top == measured.top
                                                            && stableBounds.right == measured.right && stableBounds.bottom == measured.bottom) {
                                                        pinnedLayout.lastGeneration = gen;
                                                        Log.d("CookOrientation", "opening target generation=" + gen + " role=" + pinnedLayout.layoutMode
                                                                + " bounds=" + stableBounds + " root=" + pinnedLayout.getWidth() + "x" + pinnedLayout.getHeight());
                                                        // The chosen layout is published and the lookup ends
                                                        // early, bypassing the retry counter and the
                                                        // deferral reset.
                                                        NotchOrientation.pinnedLayout = pinnedLayout;
                                                        break targetLookup;
                                                    }
                                                    // This measurement, with the generation and root
                                                    // size, becomes the reference that the next frame's
                                                    // measurement must match.
                                                    pinnedLayout.boundsGeneration = gen;
                                                    pinnedLayout.boundsWidth = pinnedLayout.getWidth();
                                                    pinnedLayout.boundsHeight = pinnedLayout.getHeight();
                                                    stableBounds.set(measured.left, measured.top, measured.right, measured.bottom);
                                                }
                                            }
                                            // Starting from 0, counts 1 to 3 schedule another
                                            // frame. Count 4 falls through, drops the deferral and
                                            // lets completion go on without a pinned target.
                                            if (++NotchOrientation.stateCounter < 4) {
                                                layout0.postInvalidateOnAnimation();
                                                break orientation;
                                            }
                                            TransitionState current = NotchOrientation.transitionState;
                                            // The deferral is cleared only if the live state still
                                            // matches gen and is 3, so a newer transition is not
                                            // altered.
                                            if (current.matchesGeneration(gen) && current.state == 3) current.deferred = false;
                                            NotchOrientation.pinnedLayout = null;
                                            Log.w("CookOrientation", "opening geometry unavailable; restoring native content generation=" + gen);
                                        }
                                    }
                                    TransitionState t = NotchOrientation.transitionState;
                                    // complete(gen) gates all cleanup. When it returns false,
                                    // nothing below runs and the next frame goes through the whole
                                    // gating again.
                                    if (t.complete(gen)) {
                                        // Clearing the pending id, the switching flag and the
                                        // recorded size keeps the gates above from matching the
                                        // finished transition on later frames.
                                        NotchOrientation.pendingTransitionId = -1L;
                                        NotchOrientation.switching = false;
                                        NotchOrientation.lastDisplaySize = null;
                                        NotchOrientation.scheduleRefresh();
                                        Log.d("CookOrientation", "layout ready generation=" + gen + " rotation="
                                                + NotchOrientation.currentConfig.config.rotation + " phase="
                                                + EnumNames.islandStateName(t.state));
                                        // Every registered layout is reapplied and invalidated so
                                        // all of them redraw with the final configuration.
                                        for (Object item : NotchOrientation.layouts) {
                                            CookOrientationRootLayout layout = (CookOrientationRootLayout) item;
                                            NotchOrientation.applyLayoutSafely(layout);
                                            layout.invalidate();
                                        }
                                        // If the state reads 4 after completion, a 650 ms opening
                                        // animation runs from 0 to 1 with a follow-up action for
                                        // this generation. Otherwise onServiceRestored runs.
                                        if (NotchOrientation.transitionState.state == 4)
                                            NotchOrientation.startOpeningAnimation(gen, 0f, 1f, 650L, true,
                                                    new TransitionAction(4, gen));
                                        else NotchOrientation.onServiceRestored();
                                    }
                                }
                            }
                        }
                    }
                }
                // Count layout step: it runs after the gating on every frame of this branch, and
                // only for layouts in mode 1 or 2.
                CookOrientationRootLayout countRoot = (CookOrientationRootLayout) target;
                countLayout:
                {
                    if (NotchOrientation.appContext == null) {
                        break countLayout;
                    }
                    if (countRoot.layoutMode == 1 || countRoot.layoutMode == 2) {
                        ThemeSnapshot config = NotchOrientation.currentConfigOrDefault();
                        if (config != null) {
                            NativeWindowOwner state = AppHolder.requireOrientationOwner();
                            // When a resize is needed and resizeCollapsedViews reports a change,
                            // the frame is cancelled so the new sizes are laid out before anything
                            // is drawn.
                            if (NotchOrientation.needsResize(countRoot, state) && NotchOrientation.resizeCollapsedViews(countRoot, config, state)) {
                                return false;
                            }
                            // Controllers are looked up per root layout. A root without one skips
                            // straight to the page scroll step.
                            CountDisplayController controller = (CountDisplayController) CountDisplayController.geometryWriters.get(countRoot);
                            if (controller != null) {
                                // An inactive controller that was applied is reset only when it is
                                // not attached and showing, and no orientation work, size
                                // animation or scroller attachment is in progress. Listeners are
                                // told "inactive" on every inactive frame.
                                if (!controller.isActive()) {
                                    if (controller.applied && !controller.isAttachedAndShowing() && !NotchOrientation.isBusy()
                                            && !SizeAnimator.isAnimating() && !NotchViewRegistry.isAttached(controller.scroller)) controller.reset();
                                    controller.notifyListeners("inactive");
                                } else if (controller.isReadyToShow()) {
                                    ThemeSnapshot ready = NotchOrientation.currentConfigOrDefault();
                                    CookOrientationRootLayout host = controller.rootLayout;
                                    // The key names the geometry the measurements belong to:
                                    // natural with the portrait width for fixed-mode hosts,
                                    // otherwise window with width, height and rotation. For
                                    // example, width 1080, height 2400 and rotation 0 give
                                    // window:1080:2400:0.
                                    String nextKey = NotchOrientation.isFixedModeLayout(host)
                                            ? "natural:" + (NotchOrientation.isFixedModeLayout(controller.rootLayout)
                                                ? NotchOrientation.portraitWidth
                                                : NotchOrientation.currentConfigOrDefault().config.width)
                                            : "window:" + ready.config.width + ":" + ready.config.height + ":" + ready.config.rotation;
                                    // A changed key discards the snapshot and transform and marks
                                    // the controller fresh, which forces a full re-measure below.
                                    if (controller.label != null && !controller.label.equals(nextKey)) {
                                        controller.hasSnapshot = false;
                                        controller.fresh = true;
                                        controller.viewTransform = null;
                                    }
                                    controller.label = nextKey;
                                    int count = controller.scaledCount(controller.getNotchHeight());
                                    String stateKey = controller.stateSignature();
                                    int measureMode;
                                    // WIDTH mode is used only for a steady controller: not fresh,
                                    // not paused, the same count as last time, and an explicit
                                    // width. Any other case uses HEIGHT.
                                    if (!controller.fresh && !controller.paused && count == controller.lastCount && controller.explicitWidth) {
                                        measureMode = 2;
                                    } else {
                                        measureMode = 1;
                                    }
                                    // The stamp fixes every input of one measurement. For example,
                                    // label window:1080:2400:0, count 3, state s, x 10, y 20,
                                    // width 300 and HEIGHT give
                                    // window:1080:2400:0|3|s|10|20|300|HEIGHT.
                                    String stamp = controller.label + "|" + count + "|" + stateKey + "|"
                                            + controller.settings.getXCoordinate() + "|" + controller.settings.getYCoordinate() + "|"
                                            + controller.settings.getNotchWidth(controller.scaleConfig.width) + "|"
                                            + (measureMode != 1 ? measureMode != 2 ? "null" : "WIDTH" : "HEIGHT");
                                    FlagSet check = controller.flagSet;
                                    // A new stamp resets the flags that trySetFlag checks and
                                    // drops the pending tag. Each relayout below is guarded by its
                                    // own flag value from 1 to 4.
                                    if (!stamp.equals(check.name)) {
                                        check.name = stamp;
                                        check.flags = 0;
                                        controller.pendingTag = null;
                                    }
                                    // On first apply or a state change, all derived geometry is
                                    // dropped. The predicate result then decides whether to
                                    // request a layout and cancel this frame.
                                    if (!controller.applied || !stateKey.equals(controller.stateKey)) {
                                        boolean expanded = controller.countPredicate.test(count);
                                        controller.lastShownCount = count;
                                        controller.applied = true;
                                        controller.basis = null;
                                        controller.viewTransform = null;
                                        controller.pendingTag = null;
                                        // stateKey is stored here only when expanded. Otherwise it
                                        // is set when the basis is built further down.
                                        if (expanded) {
                                            controller.stateKey = stateKey;
                                            if (check.trySetFlag(1)) {
                                                host.requestLayout();
                                                return false;
                                            }
                                        }
                                    }
                                    View parent = controller.smallNotifLayout;
                                    // Measurement goes on only when none of the three containers
                                    // has a layout pending, because bounds read in the middle of a
                                    // layout would be stale.
                                    if (!parent.isLayoutRequested()) {
                                        View iconHolder = controller.notifIconLayout;
                                        if (!iconHolder.isLayoutRequested()) {
                                            View rightHolder = controller.rightSmallIconParent;
                                            if (!rightHolder.isLayoutRequested()) {
                                                View first = controller.leftIconParent;
                                                RectF leftRect = controller.getBoundsOnScreen(first);
                                                View last = controller.rightIconCard;
                                                RectF rightRect = controller.getBoundsOnScreen(last);
                                                View backParent = controller.backgroundView;
                                                RectF parentRect = controller.getBoundsOnScreen(backParent);
                                                RectF largeRect = controller.getBoundsOnScreen(controller.paddedView);
                                                // All four bounds must be known and at least one
                                                // item shown. A count of 0 would make ratio 0 and
                                                // turn the basis divisions infinite.
                                                if (leftRect != null && rightRect != null && parentRect != null && largeRect != null
                                                        && controller.lastShownCount > 0) {
                                                    RectF leftCombined = new RectF(leftRect);
                                                    RectF rightCombined = new RectF(rightRect);
                                                    // The right extent covers the right icon card plus
                                                    // the padded view. The left extent grows to include
                                                    // the app icon card only when that card is visible.
                                                    rightCombined.union(largeRect);
                                                    View smallNotifCard = controller.appIconCard;
                                                    if (smallNotifCard.getVisibility() == View.VISIBLE) {
                                                        RectF smallRect = controller.getBoundsOnScreen(smallNotifCard);
                                                        // A visible card without bounds abandons the whole
                                                        // count step for this frame.
                                                        if (smallRect == null) {
                                                            break countLayout;
                                                        }
                                                        leftCombined.union(smallRect);
                                                    }
                                                    NotificationBasis basis = controller.basis;
                                                    Context service = controller.service;
                                                    // The basis is built once and then reused until a
                                                    // key or state change clears it.
                                                    if (basis == null) {
                                                        float shownCount = controller.lastShownCount;
                                                        int maxCountWidth = controller.maxCountWidth;
                                                        // shownCount is a float, so this is not integer
                                                        // division. Offsets from each icon center to its
                                                        // extent edges are divided by ratio and widened by
                                                        // one unit outward. For example, count 2 and
                                                        // maxCountWidth 4 give ratio 0.5, and a left edge 10
                                                        // px left of center gives floor(-20) - 1 = -21.
                                                        float ratio = shownCount / maxCountWidth;
                                                        controller.basis = new NotificationBasis(
                                                            maxCountWidth,
                                                            (float) Math.floor((leftCombined.left - leftRect.centerX()) / ratio) - 1f,
                                                            (float) Math.ceil((leftCombined.right - leftRect.centerX()) / ratio) + 1f,
                                                            (float) Math.floor((rightCombined.left - rightRect.centerX()) / ratio) - 1f,
                                                            (float) Math.ceil((rightCombined.right - rightRect.centerX()) / ratio) + 1f,
                                                            service.getResources().getDimensionPixelSize(R.dimen._1sdp),
                                                            service.getResources().getDimensionPixelSize(R.dimen._2sdp)
                                                        );
                                                        controller.stateKey = stateKey;
                                                        controller.fresh = true;
                                                    }
                                                    // A new transform is built on every frame. It
                                                    // replaces the stored one only when none is stored
                                                    // or the pending tag was cleared.
                                                    TransformState transform = new TransformState();
                                                    transform.bounds = parentRect;
                                                    transform.baseHeight = controller.lastShownCount;
                                                    transform.metrics = new FrameProjection(
                                                        NotchOrientation.isFixedModeLayout(controller.rootLayout) ? NotchOrientation.portraitWidth : NotchOrientation.currentConfigOrDefault().config.width,
                                                        backParent.getWidth(),
                                                        NotchOrientation.isFixedModeLayout(host) ? host.containerWidth : host.getWidth(),
                                                        parentRect.centerX(),
                                                        NotchOrientation.isFixedModeLayout(host),
                                                        CompatHelper.computeSizesForConfiguration(controller.scaleConfig).third
                                                    );
                                                    // The assignment sits inside the condition. A null
                                                    // parent matrix skips the rest of the step and
                                                    // leaves transform.matrix null.
                                                    if ((transform.matrix = controller.computeMatrix((View) iconHolder.getParent())) != null) {
                                                        // Each pivot is the view's center mapped through the
                                                        // matrix to its holder. For example, a 40x40 view
                                                        // starts from (20,20) before mapping. A null matrix
                                                        // leaves the pivot null and skips everything below.
                                                        Matrix leftMatrix = CountDisplayController.matrixBetween(first, iconHolder);
                                                        float[] leftPivot;
                                                        if (leftMatrix == null) {
                                                            leftPivot = null;
                                                        } else {
                                                            leftPivot = new float[] { first.getWidth() * 0.5f, first.getHeight() * 0.5f };
                                                            leftMatrix.mapPoints(leftPivot);
                                                        }
                                                        Matrix rightMatrix = CountDisplayController.matrixBetween(last, rightHolder);
                                                        float[] rightPivot;
                                                        if (rightMatrix == null) {
                                                            rightPivot = null;
                                                        } else {
                                                            rightPivot = new float[] { last.getWidth() * 0.5f, last.getHeight() * 0.5f };
                                                            rightMatrix.mapPoints(rightPivot);
                                                        }
                                                        if (leftPivot != null && rightPivot != null) {
                                                            transform.iconPivotX = leftPivot[0];
                                                            transform.iconPivotY = leftPivot[1];
                                                            transform.rightPivotX = rightPivot[0];
                                                            transform.rightPivotY = rightPivot[1];
                                                            if (controller.viewTransform == null || controller.pendingTag == null) {
                                                                controller.viewTransform = transform;
                                                                controller.pendingTag = stamp;
                                                            }
                                                            // On the first measured frame, when lastCount is 0,
                                                            // the current centers become the reference positions
                                                            // that later frames are compared against.
                                                            if (controller.lastCount == 0) {
                                                                controller.lastIconTransX = leftRect.centerX();
                                                                controller.lastIconTransY = leftRect.centerY();
                                                                controller.lastRightTransY = rightRect.centerX();
                                                                controller.lastRightTransX = rightRect.centerY();
                                                                controller.lastCount = controller.lastShownCount;
                                                            }
                                                            // From the sizes for the scale height, first is the
                                                            // maximum count and third the target width.
                                                            // findMaxCount gives the count that actually fits
                                                            // that width.
                                                            IntTriple sizes = CompatHelper.computeSizesForWidth(controller.scaleConfig.height);
                                                            int targetWidth = sizes.third;
                                                            int maxCount = sizes.first;
                                                            int naturalCount = controller.findMaxCount(maxCount, targetWidth);
                                                            // Listeners get one colon-separated message per
                                                            // frame carrying the fitted count, the position
                                                            // settings, the width and the state signature.
                                                            controller.notifyListeners("count:" + naturalCount + ":" + controller.settings.getXCoordinate() + ":" + controller.settings.getYCoordinate() + ":" + controller.settings.getNotchWidth(controller.scaleConfig.width) + ":" + stateKey);
                                                            // Layout is planned only when the fitted count
                                                            // reaches the maximum. A smaller fitted count ends
                                                            // the step with the current layout kept.
                                                            if (naturalCount >= maxCount) {
                                                                // A stored height above the fitted count is lowered
                                                                // to it and written under notchHeight, and a move
                                                                // hint is shown. apply() writes the preference
                                                                // asynchronously.
                                                                if (controller.getNotchHeight() > naturalCount) {
                                                                    ((SharedPreferences) controller.settings.primary).edit().putInt("notchHeight", naturalCount).apply();
                                                                    CountDisplayController.showMoveHint(service);
                                                                    if (check.trySetFlag(2)) {
                                                                        host.requestLayout();
                                                                        return false;
                                                                    }
                                                                }
                                                                int notchWidth = controller.settings.getNotchWidth(controller.scaleConfig.width);
                                                                // In owner notch state 1, the width is raised to at
                                                                // least computeMinWidth. For example, a width of 250
                                                                // with a minimum of 300 gives 300.
                                                                int ownerWidth = AppHolder.requireOrientationOwner().notchState == 1
                                                                        ? Math.max(notchWidth, AppHolder.requireOrientationOwner().computeMinWidth()) : notchWidth;
                                                                // An explicit width on an unpaused controller uses
                                                                // the setting directly and skips the owner minimum.
                                                                LayoutSpec layoutPlan = controller.planLayout(
                                                                        controller.explicitWidth && !controller.paused ? controller.settings.getNotchWidth(controller.scaleConfig.width) : ownerWidth,
                                                                        controller.scaledCount(controller.getNotchHeight()));
                                                                if (layoutPlan != null) {
                                                                    LayoutSpec appliedSpec = controller.applyLayout(layoutPlan);
                                                                    if (appliedSpec != null) {
                                                                        int planWidth = layoutPlan.start;
                                                                        int planCount = layoutPlan.end;
                                                                        boolean resized = controller.resizeViews(planWidth, planCount);
                                                                        // An expanded spec or resized views request a new
                                                                        // layout under flag 3 and cancel the frame before
                                                                        // the final bounds are read.
                                                                        if ((appliedSpec.expanded || resized) && check.trySetFlag(3)) {
                                                                            host.requestLayout();
                                                                            return false;
                                                                        }
                                                                        RectF leftFinal = controller.getBoundsOnScreen(first);
                                                                        RectF rightFinal = controller.getBoundsOnScreen(last);
                                                                        if (leftFinal != null && rightFinal != null) {
                                                                            // In the steady case, a drift above 0.03 px in any
                                                                            // center coordinate from the reference re-places
                                                                            // both holders so the icons stay still. Otherwise
                                                                            // the reference is replaced by the new centers.
                                                                            if (!controller.fresh && !controller.paused && controller.lastCount == planCount && controller.explicitWidth) {
                                                                                if (Math.abs(leftFinal.centerX() - controller.lastIconTransX) > 0.03f || Math.abs(rightFinal.centerX() - controller.lastRightTransY) > 0.03f || Math.abs(leftFinal.centerY() - controller.lastIconTransY) > 0.03f || Math.abs(rightFinal.centerY() - controller.lastRightTransX) > 0.03f) {
                                                                                    Matrix parentMatrix = controller.computeMatrix((View) iconHolder.getParent());
                                                                                    // Without a parent matrix, nothing can be placed and
                                                                                    // the count step ends for this frame.
                                                                                    if (parentMatrix == null) {
                                                                                        break countLayout;
                                                                                    }
                                                                                    boolean leftMoved = CountDisplayController.placeView(controller.notifIconLayout, parentMatrix, controller.lastIconTransX, controller.lastIconTransY, leftPivot[0], leftPivot[1]);
                                                                                    // The right placement is evaluated before the || and
                                                                                    // leftMoved was computed earlier, so both holders
                                                                                    // are always placed before the flag is checked.
                                                                                    if ((CountDisplayController.placeView(controller.rightSmallIconParent, parentMatrix, controller.lastRightTransY, controller.lastRightTransX, rightPivot[0], rightPivot[1])
                                                                                            || leftMoved) && check.trySetFlag(4)) {
                                                                                        host.requestLayout();
                                                                                        return false;
                                                                                    }
                                                                                }
                                                                            } else {
                                                                                controller.lastIconTransX = leftFinal.centerX();
                                                                                controller.lastIconTransY = leftFinal.centerY();
                                                                                controller.lastRightTransY = rightFinal.centerX();
                                                                                controller.lastRightTransX = rightFinal.centerY();
                                                                            }
                                                                            // The measurement is committed: the count is
                                                                            // recorded, fresh and paused are cleared, and the
                                                                            // window offset is saved.
                                                                            controller.lastCount = planCount;
                                                                            controller.fresh = false;
                                                                            controller.paused = false;
                                                                            controller.saveWindowOffset();
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Page scroll step: it acts only for the current scroller whose root view is this
                // layout.
                CookOrientationRootLayout root = (CookOrientationRootLayout) target;
                DynamicNotchScroller scroller = NotchPageManager.getCurrentScroller();
                if (scroller != null && scroller.getRootView() == root) {
                    NotchState2 pageState = NotchPageManager.getOrCreateState(scroller);
                    // A pending page scroll is retried only when the page is idle: canAct is
                    // false, display mode is 0, and the page is not expanded, not touch-exploring
                    // and has no pending work.
                    if (pageState != null && !NotchFocusController.canAct(scroller)) {
                        NotchCounter tracker = NotchPageManager.getValidTransition(pageState, scroller);
                        if (tracker != null && pageState.displayMode == 0 && !pageState.expanded && !pageState.touchExplored
                                && !NotchPageManager.hasPendingWork(pageState)) {
                            NotchPageManager.requireEnvironment();
                            if (!NotchState.isSuppressed() && pageState.feedbackEnabled) {
                                // Without a connected service, the pending scroll is dropped right
                                // away instead of being retried.
                                if (!pageState.serviceConnected) {
                                    pageState.pendingScroll = null;
                                } else {
                                    // A result of 0 or more clears the pending scroll, and 1 also
                                    // cancels this frame. A negative result counts as a failure,
                                    // and starting from 0 the third failure drops the pending
                                    // scroll.
                                    int result = NotchPageManager.tryScrollToPage(pageState, scroller);
                                    if (result >= 0) {
                                        pageState.pendingScroll = null;
                                        if (result == 1) return false;
                                    } else if (++tracker.count >= 3) {
                                        pageState.pendingScroll = null;
                                    }
                                }
                            }
                        }
                    }
                }
                CookOrientationRootLayout panelLayout = (CookOrientationRootLayout) target;
                WeakHashMap panelStates = NotchLayoutHelper.stateMap;
                // Mode-2 panel refresh. Without a config, enabled follows readiness and an active
                // scroller. A config that cannot animate, or an animating one whose root size no
                // longer matches, detaches the page and disables the panel.
                if (panelLayout.layoutMode == 2) {
                    PanelState2 runtime = NotchLayoutHelper.getState(panelLayout);
                    NotchScrollState config = runtime.config;
                    runtime.visible = NotchLayoutHelper.isLayoutReady(panelLayout);
                    if (config == null) {
                        runtime.enabled = NotchLayoutHelper.isLayoutReady(panelLayout) && panelLayout.isScrollerActive();
                    } else if (!NotchLayoutHelper.canAnimate(panelLayout, config)) {
                        NotchLayoutHelper.detachPage(panelLayout, runtime);
                        runtime.enabled = false;
                    } else {
                        ViewGroup.LayoutParams lp = config.rootView.getLayoutParams();
                        boolean animating = config.isAnimating;
                        // The stored gravity and flags are compared as width and height. A missing
                        // LayoutParams counts as a mismatch while animating.
                        if (animating && (lp == null || lp.width != config.gravity || lp.height != config.flags)) {
                            NotchLayoutHelper.detachPage(panelLayout, runtime);
                            runtime.enabled = false;
                        } else {
                            // isDragging holds only while animating with sizes that match.
                            config.isDragging = animating && NotchLayoutHelper.sizesMatch(panelLayout, config);
                        }
                    }
                }
                CookOrientationRootLayout hapticsLayout = (CookOrientationRootLayout) target;
                if (hapticsLayout.layoutMode == 2) {
                    // Haptics settings are refreshed on every frame for mode-2 layouts.
                    HapticsHelper.refreshHaptics(hapticsLayout.getContext());
                }
                ((CookOrientationRootLayout) target).renderState.update();
                // Surface step: when the render surface is closed or fully idle, a scroll state
                // that is not yet visible gets an animation task that runs after the frame commits
                // when that is possible.
                CookOrientationRootLayout surfaceLayout = (CookOrientationRootLayout) target;
                PinnedSurface surface = surfaceLayout.renderState;
                commitCallback:
                {
                    if (surface.closed || !surface.active && surface.control == null && !surface.pending) {
                        PanelState2 panelState = (PanelState2) NotchLayoutHelper.stateMap.get(surfaceLayout);
                        NotchScrollState scrollState = panelState == null ? null : panelState.config;
                        if (scrollState != null && !scrollState.isVisible) {
                            MultiTaskRunnable2 callback = NotchLayoutHelper.createAnimationTask(surfaceLayout);
                            if (callback != null) {
                                // isVisible is set before registration so that later frames do not
                                // create a second task.
                                scrollState.isVisible = true;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && surfaceLayout.isHardwareAccelerated()) {
                                    try {
                                        surfaceLayout.getViewTreeObserver().registerFrameCommitCallback(callback);
                                        break commitCallback;
                                    } catch (RuntimeException e) {
                                        // registration failed; fall through to the immediate path
                                    }
                                }
                                // This path is reached below API 29, without hardware
                                // acceleration, or after a failed registration, and it sets
                                // isTouched instead of waiting for a commit.
                                scrollState.isTouched = true;
                            }
                        }
                    }
                }
                CookOrientationRootLayout popupLayout = (CookOrientationRootLayout) target;
                popupCommit:
                {
                    // Popups are handled only for layouts that are not in fixed mode.
                    if (!NotchOrientation.isFixedModeLayout(popupLayout)) {
                        WeakHashMap pending = PopupRegistry.pending;
                        if (!pending.isEmpty()) {
                            ShowSuccessTask callback = PopupRegistry.findCandidates(popupLayout);
                            if (callback != null) {
                                boolean pressed = false;
                                // A copy of the values is iterated so the map can change during
                                // the loop without breaking the iteration.
                                for (Object item : new ArrayList<>(pending.values())) {
                                    AnchorState popup = (AnchorState) item;
                                    // Each hosted popup that is not yet pressed is marked once.
                                    // The commit callback is registered only if this frame marked
                                    // at least one.
                                    if (PopupRegistry.isHostedBy(popupLayout, popup.anchorView)
                                            && !popup.isPressed) {
                                        popup.isPressed = true;
                                        pressed = true;
                                    }
                                }
                                if (pressed) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && popupLayout.isHardwareAccelerated()) {
                                        try {
                                            popupLayout.getViewTreeObserver().registerFrameCommitCallback(callback);
                                            break popupCommit;
                                        } catch (RuntimeException e) {
                                            // registration failed; finish the popups right away
                                        }
                                    }
                                    // The immediate path finishes every hosted popup, including
                                    // ones marked on earlier frames.
                                    for (Object item : new ArrayList<>(pending.values())) {
                                        AnchorState popup = (AnchorState) item;
                                        if (PopupRegistry.isHostedBy(popupLayout, popup.anchorView)) PopupRegistry.finish(popup, false);
                                    }
                                }
                            }
                        }
                    } else {
                        Handler popupHandler = PopupRegistry.mainHandler;
                    }
                }
                CookOrientationRootLayout clipLayout = (CookOrientationRootLayout) target;
                // For mode 2, a dirty touch record is cancelled when the layout cannot show, is
                // the active view, or the last touch point no longer hits backParentRealSmall.
                if (clipLayout.layoutMode == 2) {
                    ClipHitTester hit = clipLayout.touchTracker;
                    View small = clipLayout.findViewByName("backParentRealSmall");
                    boolean showing = NotchOrientation.canLayoutShow((CookOrientationRootLayout) target);
                    if (hit.dirty && (!showing || NotchUtils.isActiveView(clipLayout)
                            || !hit.hitTest(clipLayout, small, hit.lastX, hit.lastY))) {
                        // dirty is cleared before cancelling, so each recorded touch is cancelled
                        // at most once.
                        hit.dirty = false;
                        ((CookOrientationRootLayout) target).cancelTouchEvent();
                    }
                }
                return true;
            }
            case 3:
            {
                // The library's own pre-draw step (onChildViewsChanged(EVENT_PRE_DRAW)) is not
                // public, so it is reached by name.
                try {
                    // The method is looked up again on every frame. getDeclaredMethod finds only
                    // methods declared on CoordinatorLayout itself, not on a subclass.
                    Method method = CoordinatorLayout.class.getDeclaredMethod("onChildViewsChanged", int.class);
                    method.setAccessible(true);
                    // The argument 0 matches CoordinatorLayout's EVENT_PRE_DRAW value. The target
                    // must be a CoordinatorLayout instance for invoke to accept it.
                    method.invoke(target, 0);
                } catch (ReflectiveOperationException e) {
                    // Reflection failures are rethrown unchecked, so they propagate out of
                    // onPreDraw instead of the update being skipped silently.
                    throw new IllegalStateException(e);
                }
                return true;
            }
            case 4:
            {
                ((Presenter) target).refresh();
                return true;
            }
            default:
            {
                ShimmerLayout shimmer = (ShimmerLayout) target;
                // The listener removes itself before starting, so the shimmer is started on one
                // frame only. Later frames no longer reach this branch.
                shimmer.getViewTreeObserver().removeOnPreDrawListener(this);
                shimmer.startShimmerAnimation();
                return true;
            }
        }
    }

}
