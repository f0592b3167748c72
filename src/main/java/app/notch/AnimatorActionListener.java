/*
 * Reacts to animator lifecycle callbacks with one of many behaviours, chosen by the integer kind
 * fixed at construction. Each kind reads target and payload as the types it expects. Most
 * end-of-animation kinds first check that an owner field, static field or map still holds this
 * same animator or state before clearing it, so an end callback from a replaced animator does
 * nothing. Kinds 2 and 10 also act on cancel, and kinds 6, 9 and 10 act on start; other callbacks
 * fall through to the empty adapter methods.
 */
package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.notchscreenview.customviews.ProgressDotIndicator;
import com.zentenix.notchscreenview.customviews.SnapHorizontalScrollView;

import java.util.Objects;
import java.util.WeakHashMap;

import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.collection.SimpleArrayMap;

public final class AnimatorActionListener extends AnimatorListenerAdapter {
    /**
     * Selects the branch in every callback; because target and payload are cast per kind, pairing
     * a kind with the wrong objects fails with ClassCastException only when the callback fires.
     */
    public final int kind;
    public final Object target;
    /**
     * Left mutable so kind 2 can null it once its end action has run.
     */
    public Object payload;

    public AnimatorActionListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * The boolean only tells this overload apart from the first one; its value is not stored.
     */
    public AnimatorActionListener(Object payload, Object target, boolean marker, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    public AnimatorActionListener(ViewPropertyAnimator animator, DispatchTask7 endAction) {
        this.kind = 2;
        // Rejects a null animator at construction rather than when a later callback casts and uses
        // it.
        Objects.requireNonNull(animator);
        this.target = animator;
        this.payload = endAction;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationCancel(Animator animator) {
        switch (this.kind) {
            case 2:
                DispatchTask7 listener = (DispatchTask7) this.payload;
                // Nulling the payload and detaching this listener before running makes the action
                // one-shot: cancel runs it, and the end callback that Android delivers after a
                // cancel finds null and returns.
                if (listener != null) {
                    this.payload = null;
                    ((ViewPropertyAnimator) this.target).setListener(null);
                    listener.run();
                    return;
                }
                return;
            case 10:
                ((RunStep) this.payload).reset();
                return;
            default:
                super.onAnimationCancel(animator);
                return;
        }
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        WeakHashMap<View, WobbleState> weakHashMap;
        switch (this.kind) {
            case 0:
                View host = (View) this.target;
                ViewGroup.LayoutParams layoutParams = host.getLayoutParams();
                // -2 is WRAP_CONTENT, so the host drops the fixed height the animation drove and
                // sizes to its content; the adapter, if any, is then told its data changed so the
                // list rebinds.
                layoutParams.height = -2;
                host.setLayoutParams(layoutParams);
                RecyclerView.Adapter<?> adapter = ((RecyclerView) this.payload).getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                return;
            case 1:
                ChargingPanel2 panel = (ChargingPanel2) this.payload;
                // Acts only if the panel still points at this animator; if a newer animation
                // replaced it, this end callback leaves the panel alone.
                if (panel.animator == ((ValueAnimator) this.target)) {
                    panel.animator = null;
                    // The pending target is taken and cleared before the dismiss, so it is posted
                    // at most once.
                    TouchInterceptLayout pending = panel.secondaryPanel;
                    panel.secondaryPanel = null;
                    panel.dismiss();
                    if (pending != null) {
                        ViewStateTracker.postDeferred(pending);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                DispatchTask7 listener = (DispatchTask7) this.payload;
                if (listener != null) {
                    this.payload = null;
                    ((ViewPropertyAnimator) this.target).setListener(null);
                    listener.run();
                    return;
                }
                return;
            case 3:
                weakHashMap = LockScreenDotAnimator.activeStates;
                synchronized (weakHashMap) {
                    // Under the map's lock, the entry is removed only if it still maps the view to
                    // this exact state, so a newer wobble registered for the same view survives;
                    // the position reset runs after the lock is released.
                    if (weakHashMap.get((View) this.target) != ((WobbleState) this.payload)) {
                        return;
                    }
                    weakHashMap.remove((View) this.target);
                }
                LockScreenDotAnimator.resetPosition((WobbleState) this.payload);
                return;
            case 4:
                if (NotchOverlayManager.animator == ((ValueAnimator) this.target)) {
                    NotchOverlayManager.animator = null;
                    FocusHighlightView highlightView = (FocusHighlightView) this.payload;
                    if (highlightView.animating) {
                        highlightView.animating = false;
                        highlightView.invalidate();
                    }
                    // A pending hide takes precedence over the expanded check: the overlay is
                    // removed with runtime failures ignored, and the static references are cleared
                    // whether or not removal succeeded.
                    if (NotchOverlayManager.hidePending) {
                        NotchOverlayManager.hidePending = false;
                        if (NotchOverlayManager.overlayView != null && NotchOverlayManager.wm != null) {
                            try {
                                NotchOverlayManager.wm.removeViewImmediate(NotchOverlayManager.overlayView);
                            } catch (RuntimeException unused) {
                            }
                        }
                        NotchOverlayManager.overlayView = null;
                        NotchOverlayManager.wm = null;
                        NotchOverlayManager.svc = null;
                        return;
                    } else if (NotchOverlayManager.isExpanded) {
                        NotchOverlayManager.hideIfIdle();
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 5:
                if (ViewStateTracker.animator == ((ValueAnimator) this.target)) {
                    ViewStateTracker.animator = null;
                    ViewSizeOverride viewSizeOverride = ViewStateTracker.pendingTask;
                    Object override = this.payload;
                    // The shared pending task is cleared only when it is this same override, but
                    // restore runs on the override either way once the animator matched.
                    if (viewSizeOverride == override) {
                        ViewStateTracker.pendingTask = null;
                    }
                    ((ViewSizeOverride) override).restore();
                    return;
                }
                return;
            case 6:
                NotchBinder binder = (NotchBinder) this.payload;
                SlideAnimationState slide = (SlideAnimationState) this.target;
                // Both the end step here and the view setup on start happen only for the slide the
                // binder still treats as current.
                if (binder.isCurrentSlide(slide)) {
                    binder.finishSlide(slide);
                    return;
                }
                return;
            case 7:
                View drawerView = (View) this.payload;
                DrawerLayout parent = (DrawerLayout) this.target;
                // Closes the drawer without animation, then sets the scrim color on the layout.
                parent.closeDrawer(drawerView, false);
                parent.setScrimColor(0x99000000);
                return;
            case 8:
                ValueAnimator progressAnimator = (ValueAnimator) this.target;
                // A paused or stopped animator never advances the page, even at full progress.
                if (progressAnimator.isRunning() && !progressAnimator.isPaused()) {
                    ProgressDotIndicator progressDotIndicator = (ProgressDotIndicator) this.payload;
                    // Written as not-less-than, so progress at or above 0.99, or NaN, counts as a
                    // completed dot; for example 0.995 goes on to snap, while 0.98 returns.
                    if (!(progressDotIndicator.currentDotProgress < 0.99f)) {
                        Describable completedListener = progressDotIndicator.onDotCompletedListener;
                        if (completedListener != null) {
                            // The completion listener is cast to a MultiActionAdapter whose target
                            // is the scroll view; the snap to the next page is skipped while a
                            // relayout is pending.
                            SnapHorizontalScrollView scrollView = (SnapHorizontalScrollView) ((MultiActionAdapter) completedListener).target;
                            if (!scrollView.pendingRelayout) {
                                scrollView.snapToPage(scrollView.currentPage + 1);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 9:
                ((SimpleArrayMap) this.target).remove(animator);
                ((Transition2) this.payload).activeAnimators.remove(animator);
                return;
            case 10:
                ((RunStep) this.payload).invalidate();
                return;
            default:
                ((WindowInsetsAnimationCompat) this.payload).setFraction(1.0f);
                InsetsAnimationHelper.resetTranslation((View) this.target);
                return;
        }
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animator) {
        switch (this.kind) {
            case 6:
                NotchBinder binder = (NotchBinder) this.payload;
                SlideAnimationState slide = (SlideAnimationState) this.target;
                if (binder.isCurrentSlide(slide)) {
                    binder.showSlideViews(slide);
                    return;
                }
                return;
            case 9:
                ((Transition2) this.payload).activeAnimators.add(animator);
                break;
            case 10:
                ((RunStep) this.payload).update();
                return;
            default:
                super.onAnimationStart(animator);
                return;
        }
    }
}
