/*
 * Drives spring-timed size changes of notch views and decides when those animations may still act.
 * animateSize resolves a target size from the view and may hand a shrinking collapsed view to the
 * layout's scroll state. It then either writes the saved size straight back when nothing differs,
 * or starts a 0 to 1 ValueAnimator whose listeners hold this instance. cancel and finish both end
 * the work, remove the static map entry only if it still points at this instance, and lead to
 * releaseOnce, so onReleased runs at most once. animateSize and applyFinalSize first check the
 * condition supplier and isOwnerValid, which ties the instance to the active owner, the live
 * accessibility service and the orientation generation captured at construction.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

import cook.display.CookOrientationRootLayout;

import java.util.Collection;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Animates one notch view's layout width and height towards a target size.
 * At most one animator is registered per view.
 */
public final class SizeAnimator {

    public final View view;
    public final NotchBinding owner;
    /**
     * Holds the orientation generation captured at construction for notch views, or -1 otherwise.
     * isOwnerValid skips the generation test when this is -1.
     */
    public final long startStamp;
    public ValueAnimator animator;
    public boolean layerTypeSet;
    /**
     * Resolved by animateSize from the layout params first, then the laid-out size, then the
     * measured size.
     */
    public int targetWidth;
    public int targetHeight;
    /**
     * Written back by applyFinalSize and compared with the target to detect an unchanged size.
     */
    public int savedWidth;
    public int savedHeight;
    public Runnable onUnchanged;
    public Consumer doneCallback;
    public boolean stopping;
    public boolean skipFlag;
    public Runnable onCancelled;
    public BooleanSupplier condition;
    public Runnable onReleased;
    public int progress;
    /**
     * Default spring settings fed to DampedSpringInterpolator, which also yields the animation
     * duration.
     */
    public float stiffness = 200.0F;
    public float damping = 0.75F;
    /**
     * Set by cancel and finish. Once it is true, cancel only releases, and animateSize only
     * releases, and only when the resizer's sizeState is 1.
     */
    public volatile boolean finished;
    /**
     * Guards onReleased so that it runs at most once per instance.
     */
    public volatile boolean releaseDone;

    /**
     * Registry keyed by view with weak keys, so a collected view drops its entry. Every removal
     * here first checks that the entry is this instance, so a newer animator for the same view
     * survives.
     */
    public static final WeakHashMap animators = new WeakHashMap();
    /**
     * Only instances whose owner is this exact binding pass isOwnerValid.
     */
    public static volatile NotchBinding activeOwner;

    public SizeAnimator(View view, NotchBinding owner) {
        this.view = view;
        this.owner = owner;
        long captured = -1L;
        if (view != null) {
            View root = view;
            while (root.getParent() instanceof View) root = (View) root.getParent();
            // The two collapsed image views are found by name on that root. Any other view gets a
            // stamp only if NotchOrientation.isNotchView accepts it.
            if (root instanceof CookOrientationRootLayout
                    && (view == ((CookOrientationRootLayout) root).findViewByName("collapsed_empty_iv")
                        || view == ((CookOrientationRootLayout) root).findViewByName("collapsed_real_iv"))) {
                captured = NotchOrientation.transitionState.generation;
            } else if (NotchOrientation.isNotchView(view)) {
                captured = NotchOrientation.transitionState.generation;
            }
        }
        this.startStamp = captured;
    }

    public static SizeAnimator findFor(View view) {
        return (SizeAnimator) animators.get(view);
    }

    /**
     * Counts an animation as active while it runs and either its fraction is below 0.9 or its
     * owner's resizer is not in sizeState 2. A stopped animator never counts.
     */
    public static boolean hasActiveAnimation() {
        for (SizeAnimator sizeAnimator : (Collection<SizeAnimator>) animators.values()) {
            ValueAnimator va = sizeAnimator.animator;
            if (va != null
                    && (va.getAnimatedFraction() < 0.9
                        || ((NotchResizer) ((FeatureRoute) sizeAnimator.owner.secondary).target).sizeState != 2)
                    && va.isRunning()) {
                return true;
            }
        }
        return false;
    }

    public static void animateSize(SizeAnimator sizeAnimator) {
        // A failing condition returns here, because checkCondition has already cancelled the
        // instance if it is the registered one.
        if (!sizeAnimator.checkCondition()) return;
        if (!sizeAnimator.isOwnerValid()) { sizeAnimator.cancel(false); return; }
        int tw;
        int th;
        // A finished instance never animates again. It can only trigger the one-time release when
        // the resizer reports sizeState 1.
        if (sizeAnimator.finished) {
            if (((NotchResizer) ((FeatureRoute) sizeAnimator.owner.secondary).target).sizeState != 1) return;
            sizeAnimator.releaseOnce();
            return;
        }
        View view = sizeAnimator.view;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int lpW = lp != null ? lp.width : 0;
        ViewGroup.LayoutParams lp2 = view.getLayoutParams();
        int lpH = lp2 != null ? lp2.height : 0;
        tw = view.getWidth(); int curW = tw;
        th = view.getHeight(); int curH = th;
        int mW = view.getMeasuredWidth();
        int mH = view.getMeasuredHeight();
        // The first positive source wins. For example, layout width -1, laid-out width 0 and
        // measured width 240 give a target of 240, and all non-positive sources give 0.
        tw = lpW > 0 ? lpW : (curW > 0 ? curW : (mW > 0 ? mW : 0));
        sizeAnimator.targetWidth = tw;
        th = lpH > 0 ? lpH : (curH > 0 ? curH : (mH > 0 ? mH : 0));
        sizeAnimator.targetHeight = th;
        CookOrientationRootLayout notchRoot = NotchLayoutHelper.findRootLayout(sizeAnimator.view);
        // Applies only to the collapsed real image in layout mode 2. The page is always detached
        // first, and a scroll state is installed only when the panel is disabled or not ready, no
        // overlay blocks, the transition state is 1, and the saved size is positive and larger
        // than the target in some dimension.
        if (notchRoot != null && notchRoot.layoutMode == 2
                && sizeAnimator.view == notchRoot.findViewByName("collapsed_real_iv")) {
            PanelState2 state = NotchLayoutHelper.getState(notchRoot);
            NotchLayoutHelper.detachPage(notchRoot, state);
            if (!state.enabled || !NotchLayoutHelper.isLayoutReady(notchRoot)) {
                boolean blocked = NotchLayoutHelper.hasBlockingOverlay(view);
                if (!blocked) {
                    int mode = NotchOrientation.transitionState.state;
                    if (mode == 1) {
                        int startW = sizeAnimator.savedWidth;
                        if (startW > 0) {
                            int startH = sizeAnimator.savedHeight;
                            if (startH > 0 && (startW > sizeAnimator.targetWidth || startH > sizeAnimator.targetHeight)) {
                                View scrollerView = notchRoot.findViewByName("smallViewScroller");
                                DynamicNotchScroller sv = scrollerView instanceof DynamicNotchScroller
                                        ? (DynamicNotchScroller) scrollerView : null;
                                if (sv != null) {
                                    View smallPage = sv.getCurrentPageView();
                                    if (smallPage != null) {
                                        state.config = new NotchScrollState(sizeAnimator, sv);
                                        // Invalidating both the scroller and the root makes them
                                        // redraw with the newly installed scroll state.
                                        ++NotchLayoutHelper.invalidateCount;
                                        sv.invalidate();
                                        notchRoot.invalidate();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        int dw = sizeAnimator.targetWidth - sizeAnimator.savedWidth;
        int absDw = dw >= 0 ? dw : -dw;
        int dh = sizeAnimator.targetHeight - sizeAnimator.savedHeight;
        int absDh = dh >= 0 ? dh : -dh;
        // Sizes are ints, so values below 1 mean both differences are exactly 0. For example,
        // saved 120x40 against a target of 120x40 skips animation.
        if (absDw < 1 && absDh < 1) {
            Runnable unchanged = sizeAnimator.onUnchanged;
            if (unchanged != null) unchanged.run();
            sizeAnimator.applyFinalSize();
            // Without a condition the instance finishes at once. With one, it finishes only if it
            // is still registered for its view and not already finished.
            if (sizeAnimator.condition == null) { sizeAnimator.finish(); return; }
            WeakHashMap map = animators;
            if (map.get(sizeAnimator.view) != sizeAnimator) return;
            if (sizeAnimator.finished) return;
            sizeAnimator.finish();
            return;
        }
        boolean layerSet = sizeAnimator.layerTypeSet;
        // Value 2 is View.LAYER_TYPE_HARDWARE. layerTypeSet records that this instance switched
        // it, so that cancel and finish act only on their own change.
        if (!layerSet && sizeAnimator.view.getLayerType() != 2) {
            sizeAnimator.view.setLayerType(2, null);
            sizeAnimator.layerTypeSet = true;
        }
        DampedSpringInterpolator interp =
                new DampedSpringInterpolator(sizeAnimator.stiffness, sizeAnimator.damping);
        // The duration comes from the spring model, so changing stiffness or damping changes the
        // timing.
        long duration = interp.getDurationMillis();
        sizeAnimator.stopping = false;
        ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
        va.setDuration(duration);
        va.setInterpolator(interp);
        sizeAnimator.progress = 0;
        // Per-frame updates go to AnimationUpdateListener, built with the value 3, and lifecycle
        // events go to ViewAnimatorListener, both holding this instance.
        ValueAnimator.AnimatorUpdateListener updateListener = new AnimationUpdateListener(sizeAnimator, 3);
        Animator.AnimatorListener animatorListener = new ViewAnimatorListener(sizeAnimator);
        va.addUpdateListener(updateListener);
        va.addListener(animatorListener);
        va.start();
        // Stored after start so that cancel can later strip its listeners and stop it.
        sizeAnimator.animator = va;
    }

    public static boolean isAnimating() {
        for (SizeAnimator sizeAnimator : (Collection<SizeAnimator>) animators.values()) {
            ValueAnimator va = sizeAnimator.animator;
            if (va != null && va.isRunning()) return true;
        }
        return false;
    }

    /**
     * Throws when called from any thread other than the main looper's.
     */
    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Native size animation ownership requires the main thread");
        }
    }

    public final void applyFinalSize() {
        // Writes the saved size into the layout params only while the condition holds and the
        // owner is valid. Missing layout params leave the view untouched.
        if (!checkCondition()) return;
        if (!isOwnerValid()) { cancel(false); return; }
        View view = this.view;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) return;
        lp.width = this.savedWidth;
        lp.height = this.savedHeight;
        view.setLayoutParams(lp);
    }

    public final void cancel(boolean callOnReleased) {
        // Off the main thread, the whole cancel is reposted to the main looper and this call
        // returns without changing state.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new DispatchTask4(this, callOnReleased, 1));
            return;
        }
        CookOrientationRootLayout root = NotchLayoutHelper.findRootLayout(this.view);
        PanelState2 clearable = (PanelState2) NotchLayoutHelper.stateMap.get(root);
        // A scroll state installed by this instance is detached before any other teardown.
        if (clearable != null && clearable.config != null
                && clearable.config.config == this) {
            NotchLayoutHelper.detachPage(root, clearable);
        }
        boolean finishedByNotchLayout = this.finished;
        // A repeated cancel does no teardown, but it can still deliver the release if asked.
        if (finishedByNotchLayout) {
            if (callOnReleased) this.releaseOnce();
            return;
        }
        this.finished = true;
        this.stopping = true;
        Animator runningAnimator = this.animator;
        if (runningAnimator != null) {
            // Listeners are removed before cancel so that the animator's cancel and end callbacks
            // do not reach this instance during teardown.
            runningAnimator.removeAllListeners();
            this.animator.removeAllUpdateListeners();
            this.animator.cancel();
        }
        this.animator = null;
        // The hardware layer is dropped only if this instance set it and the view still uses it.
        if (this.layerTypeSet && this.view.getLayerType() == View.LAYER_TYPE_HARDWARE) {
            this.view.setLayerType(View.LAYER_TYPE_NONE, null);
            this.layerTypeSet = false;
        }
        WeakHashMap animatorsRef = animators;
        if (animatorsRef.get(this.view) == this) {
            animatorsRef.remove(this.view);
        }
        Runnable canceledNotifier = this.onCancelled;
        if (canceledNotifier != null) {
            canceledNotifier.run();
        }
        boolean callRelease = callOnReleased;
        if (callRelease) {
            this.releaseOnce();
        }
        // Callbacks are cleared last, so onCancelled and onReleased above still run before their
        // references are dropped.
        this.doneCallback = null;
        this.onUnchanged = null;
        this.onReleased = null;
        this.onCancelled = null;
    }

    public final void finish() {
        WeakHashMap animatorsRef = animators;
        if (animatorsRef.get(this.view) == this) {
            animatorsRef.remove(this.view);
        }
        this.animator = null;
        if (this.layerTypeSet) {
            View v = this.view;
            // Layer handling is posted 16 ms later through DispatchRunnable2. Clearing
            // layerTypeSet now keeps a later finish or cancel from handling the layer again.
            v.postDelayed(new DispatchRunnable2(this, 20), 16L);
            this.layerTypeSet = false;
        }
        this.finished = true;
        this.releaseOnce();
        CookOrientationRootLayout root = NotchLayoutHelper.findRootLayout(this.view);
        PanelState2 state = (PanelState2) NotchLayoutHelper.stateMap.get(root);
        // A scroll state owned by this instance is flagged isAnimating, and the root is
        // invalidated to redraw it.
        if (state != null && state.config != null
                && state.config.config == this) {
            state.config.isAnimating = true;
            root.invalidate();
        }
    }

    public final boolean checkCondition() {
        BooleanSupplier conditionSupplier = this.condition;
        // With no supplier, the animator is always allowed to run.
        if (conditionSupplier == null || conditionSupplier.getAsBoolean()) {
            return true;
        }
        WeakHashMap animatorsRef = animators;
        if (animatorsRef.get(this.view) == this) {
            cancel(false);
        }
        return false;
    }

    public final boolean isOwnerValid() {
        NotchBinding current = activeOwner;
        // Fails when another binding has become active, when the route is inactive or released, or
        // when the live accessibility service differs from the instance the route holds.
        if (current != this.owner) return false;
        FeatureRoute oc = (FeatureRoute) this.owner.secondary;
        View notchView = this.view;
        long captured = this.startStamp;
        if (!oc.active || oc.released) return false;
        AccessibilityService as = AppHolder.getService();
        AccessibilityService service = (AccessibilityService) oc.host;
        if (as != service) return false;
        // Unstamped views skip the orientation check. Stamped ones need an unchanged generation
        // and must still be notch views.
        if (captured < 0L) {
            return true;
        }
        long currentStamp = NotchOrientation.transitionState.generation;
        if (captured != currentStamp) return false;
        return NotchOrientation.isNotchView(notchView);
    }

    public final synchronized void releaseOnce() {
        // An invalid owner returns without setting releaseDone, so a later call can still release.
        // synchronized keeps two threads from both running onReleased.
        if (!isOwnerValid()) return;
        if (this.releaseDone) return;
        this.releaseDone = true;
        Runnable onReleased = this.onReleased;
        if (onReleased != null) onReleased.run();
    }
}
