/*
 * Waits on ViewStateTracker.mainHandler for the collapsed notch view to settle, then runs the
 * automatic small-notch expand animation. The constructor snapshots the tracker token, the
 * orientation transition generation, the scroller's current page and the accessibility service.
 * Each run stops if any of these has changed, clearing ViewStateTracker.pending except on a token
 * mismatch. Once the view is settled, it builds an ExpandCurve from a damped spring and registers
 * a ViewSizeOverride for the view. It then drives a linear ValueAnimator whose update listener
 * receives the curve. Until then it reposts itself every 16 ms.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

/**
 * Polls the notch anchor view until its laid-out size is the same on two consecutive polls,
 * then starts the small-notch expand animation. Gives up after 24 polls.
 */
public final class NotchExpandWaiter implements Runnable {

    public final long token;
    public final long startEpoch;
    public final FlexibleRelativeLayout pageView;
    public final AccessibilityService service;
    public View lastView;
    public int lastWidth;
    public int lastHeight;
    public int stableCount;
    public int retryCount;

    public NotchExpandWaiter(long token) {
        this.token = token;
        this.startEpoch = NotchOrientation.transitionState.generation;
        DynamicNotchScroller scroller = AppHolder.getScroller();
        this.pageView = scroller == null ? null : scroller.getCurrentPageView();
        this.service = AppHolder.getService();
    }

    @Override
    public final void run() {
        // A token that no longer matches ViewStateTracker.version ends this waiter without
        // clearing pending.
        if (token != ViewStateTracker.version) {
            return;
        }
        if (startEpoch != NotchOrientation.transitionState.generation || service != AppHolder.getService()) {
            ViewStateTracker.pending = false;
            return;
        }
        DynamicNotchScroller scroller = AppHolder.getScroller();
        if (pageView != (scroller == null ? null : scroller.getCurrentPageView())) {
            ViewStateTracker.pending = false;
            return;
        }
        View view = NotchOrientation.findCollapsedView();
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            final boolean layoutStable = params != null
                    && params.width > 0
                    && params.height > 0
                    && view.getWidth() == params.width
                    && view.getHeight() == params.height;
            final boolean animating = SizeAnimator.findFor(view) != null;
            // stableCount goes up only when the view has its fixed layout size applied, has no
            // SizeAnimator, and matches the previous poll's view and size. Any difference resets
            // it to 0.
            stableCount = layoutStable && !animating && view == lastView && lastWidth == params.width && lastHeight == params.height
                    ? stableCount + 1 : 0;
            lastView = view;
            if (params != null) {
                lastWidth = params.width;
                lastHeight = params.height;
            }
            // Because lastView starts null, the first poll can never pass; e.g. poll 1 records
            // 300x90 and poll 2 seeing 300x90 again proceeds.
            if (stableCount >= 1) {
                ViewStateTracker.pending = false;
                final long acceptedToken = token;
                final FlexibleRelativeLayout acceptedPage = pageView;
                // pending is already cleared, so this gives up for good when the token changed or
                // the system has animators disabled, e.g. with an animator duration scale of 0.
                if (acceptedToken != ViewStateTracker.version || !ValueAnimator.areAnimatorsEnabled()) return;

                final Context acceptedContext = view.getContext();
                ExpandCurve expandCurve = null;
                // Any RuntimeException from the preferences or the spring leaves expandCurve null,
                // so the waiter ends without animating.
                try {
                    // The auto-expand preference defaults to true; the initial width comes from
                    // the mySmartPreference notchWidth value, falling back to the configured notch
                    // width.
                    if (acceptedContext != null && ((SharedPreferences) AppHolder.requireOrientationOwner().preferences.secondary)
                            .getBoolean("key_auto_small_notch_expand", true)) {
                        final int initialWidth = acceptedContext
                                .getSharedPreferences("mySmartPreference", 0)
                                .getInt("notchWidth", AppHolder.requireOrientationOwner().getNotchWidthFromConfig());
                        // expandDistance is the growth needed to reach computeMinWidth, e.g. min
                        // 360 and width 300 give 60; zero or negative means there is nothing to
                        // expand.
                        final int expandDistance = AppHolder.requireOrientationOwner().computeMinWidth() - initialWidth;
                        if (initialWidth > 0 && expandDistance > 0) {
                            final DampedSpringInterpolator spring = new DampedSpringInterpolator(200.0f, 0.75f);
                            final long durationMillis = spring.getDurationMillis();
                            if (durationMillis > 0L) {
                                float lower = 0.0f;
                                // Samples the spring at 256 even steps looking for the first value
                                // above 1.0, while lower keeps the last sample at or below 1.0.
                                for (int sample = 1; sample <= 256; sample++) {
                                    float upper = sample / 256.0f;
                                    if (spring.getInterpolation(upper) > 1.0f) {
                                        // Narrow the first overshoot past 1.0 down between the last two samples.
                                        for (int iteration = 0; iteration < 20; iteration++) {
                                            final float middle = (lower + upper) * 0.5f;
                                            if (spring.getInterpolation(middle) > 1.0f) upper = middle;
                                            else lower = middle;
                                        }
                                        // The midpoint of the final bracket is passed to
                                        // ExpandCurve as the overshoot point. Twenty halvings
                                        // shrink the 1/256 bracket about a millionfold. A spring
                                        // that never exceeds 1.0 leaves expandCurve null, and
                                        // nothing animates.
                                        expandCurve = new ExpandCurve(
                                                spring, durationMillis, (lower + upper) * 0.5f, expandDistance);
                                        break;
                                    }
                                    lower = upper;
                                }
                            }
                        }
                    }
                } catch (RuntimeException ignored) {}
                if (expandCurve == null) return;

                AccessibilityService svc = AppHolder.getService();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Skips when the layout size is unset or the view already has an active
                // ViewHelperCache entry, so an active override is never replaced.
                if (layoutParams == null || layoutParams.width <= 0 || layoutParams.height <= 0 || ViewHelperCache.isActive(view)) {
                    return;
                }
                final int initialW = layoutParams.width;
                final int initialH = layoutParams.height;
                ViewSizeOverride holder = ViewHelperCache.getOrCreate(view, initialW, initialH);
                if (holder == null) return;
                ViewStateTracker.pendingTask = holder;
                final ExpandCurve curve = expandCurve;
                // The animator runs from 0 to 1 linearly over the spring's duration; the spring
                // shape reaches the view through the curve handed to NotchExpandListener.
                final ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
                ViewStateTracker.animator = va;
                va.setDuration(curve.durationMillis);
                va.setInterpolator(new LinearInterpolator());
                va.addUpdateListener(new NotchExpandListener(
                        acceptedToken, va, holder, svc, acceptedPage, view,
                        initialW, curve, initialH));
                va.addListener(new AnimatorActionListener(va, 5, holder));
                va.start();
                return;
            }
        }
        // Reached when no collapsed view was found or it has not settled yet. The 24th run clears
        // pending instead of reposting, after about 23 × 16 ms ≈ 368 ms of retries.
        retryCount++;
        if (retryCount < 24) {
            ViewStateTracker.mainHandler.postDelayed(this, 16L);
        } else {
            ViewStateTracker.pending = false;
        }
    }
}
