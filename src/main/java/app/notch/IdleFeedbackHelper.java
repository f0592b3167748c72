/*
 * Gives the collapsed notch view press feedback. dispatchTouch first checks that the view is the
 * collapsed layout, is directly hosted in a window and has no visible overlay indicator. A short
 * press picks scales and a duration from how long it was held. A long press uses the maximum
 * scales and can also play haptics, as the preferences allow. animateSize keeps one animator per
 * root view and hands the timeline to ResizeAnimator and ScaleEndListener. Three WeakHashMaps
 * keyed by root view hold the running animator, the base icon size and the base window y. They are
 * guarded by synchronizing on animatorsByView and cleared when the baseline goes stale or
 * animators are off.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import java.util.WeakHashMap;

public abstract class IdleFeedbackHelper {
    /**
     * Weak keys let a root view that is no longer referenced drop out of the map without explicit
     * removal.
     */
    public static final WeakHashMap animatorsByView = new WeakHashMap();

    /**
     * Holds the icon's {width, height} captured before the first animation. Later presses scale
     * from this baseline, not from an already enlarged size.
     */
    public static final WeakHashMap sizesByView = new WeakHashMap();
    /**
     * Holds the window's params.y from the first press, so repeated presses return to the same
     * position.
     */
    public static final WeakHashMap offsetsByView = new WeakHashMap();

    public static final OvershootInterpolator overshoot = new OvershootInterpolator(0.72f);

    // Views that, when visible, suppress the idle feedback
    public static final String[] hiddenCheckIds = new String[]{
            "relSmallMicDotLayout",
            "relSmallCameraDotLayout",
            "imgScreenLock",
            "lottieLockUnlock",
    };

    /**
     * Resolves an id name in the app's own package at run time. Returns null when the name is
     * unknown (identifier 0) or when anything throws, including a null source.
     */
    public static View findViewByName(View source, String viewId) {
        try {
            Context context = source.getContext();
            int id = source.getResources().getIdentifier(viewId, "id", context.getPackageName());
            return id == 0 ? null : source.findViewById(id);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static boolean dispatchTouch(View rootView, MotionEvent event, boolean longPress) {
        if (rootView == null || event == null || !rootView.isAttachedToWindow() || !rootView.isShown() || rootView.getAlpha() <= 0.01f)
            return false;

        View collapseView = findViewByName(rootView, "layoutEmptyCollapsed");
        // findViewById can return the view itself, so this passes only when rootView carries the
        // collapsed-layout id.
        if (rootView != collapseView)
            return false;

        // Walk up to the view attached directly to the window
        View animRoot = rootView;
        ViewParent parent;
        while ((parent = animRoot.getParent()) instanceof View) {
            animRoot = (View) parent;
        }

        // Only a view added directly through WindowManager has these params. Any other root is
        // left alone.
        if (!(animRoot.getLayoutParams() instanceof WindowManager.LayoutParams))
            return false;

        WindowManager windowManager = (WindowManager) rootView.getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) animRoot.getLayoutParams();
        if (longPress) {
            Context context = rootView.getContext();
            if (!ActivityPolicy.isPartitionEnabled(context)) {
                boolean animationEnabled = ActivityPolicy.isIdleFeedbackEnabled(context);
                // Haptics default to on when the preference has never been written.
                boolean hapticEnabled = context != null && context.getApplicationContext()
                        .getSharedPreferences("cook_idle_feedback_settings", 0)
                        .getBoolean("idle_long_haptic_enabled", true);
                if ((animationEnabled || hapticEnabled) && windowManager != null && params != null) {
                    View icon = findCollapsedIcon(rootView);
                    if (icon != null) {
                        // A visible overlay stops the feedback before any haptic plays.
                        if (hasVisibleOverlay(rootView)) {
                            return false;
                        }
                        if (hapticEnabled) {
                            boolean handled = rootView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            Log.d("CookIdleFeedback", "default long-press haptic=" + handled);
                        }
                        if (animationEnabled) {
                            // The long press uses the end scales 1.14 and 1.15 and the 460 ms that
                            // a short press reaches at full progress.
                            animateSize(rootView, icon, windowManager, animRoot, params, 1.14f, 1.15f, 460L);
                        }
                        return true;
                    }
                }
            }
            // Reached when partition mode is on, both options are off, the window handles are
            // missing or no icon is laid out.
            return false;
        }

        // Clamped at zero so a malformed event cannot give a negative hold time.
        long duration = Math.max(0L, event.getEventTime() - event.getDownTime());
        // Short presses depend only on the animation setting. The haptic preference is not read on
        // this path.
        if (!ActivityPolicy.isIdleFeedbackEnabled(rootView.getContext()) || ActivityPolicy.isPartitionEnabled(rootView.getContext()) || windowManager == null || params == null)
            return false;

        View icon = findCollapsedIcon(rootView);
        if (icon == null || hasVisibleOverlay(rootView)) return false;

        // Scale grows with the press duration between 90 ms and 360 ms
        float progress;
        if (duration <= 90L) {
            progress = 0.0f;
        } else if (duration >= 360L) {
            progress = 1.0f;
        } else {
            float phase = (duration - 90L) / 270.0f;
            progress = StringFormatter.ease(phase, 2.0f, 3.0f, phase * phase);
        }
        float widthScale = lerpScale(1.06f, 1.14f, progress);
        float heightScale = lerpScale(1.055f, 1.15f, progress);
        // 440 ms at progress 0, 450 ms at 0.5 and 460 ms at 1.
        long durationMs = 440L + Math.round(progress * 20.0f);
        animateSize(rootView, icon, windowManager, animRoot, params, widthScale, heightScale, durationMs);
        return true;
    }

    /**
     * Counts a null root as covered, so callers back out. A name that resolves to no view is
     * skipped.
     */
    public static boolean hasVisibleOverlay(View rootView) {
        if (rootView == null) return true;
        for (String name : hiddenCheckIds) {
            View child = findViewByName(rootView, name);
            if (child != null && child.getVisibility() == View.VISIBLE && child.getAlpha() > 0.01f) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callers pass the unscaled start bound and the full-press end bound, with fraction taken from
     * press progress in [0, 1].
     */
    public static float lerpScale(float start, float end, float fraction) {
        return MathHelper.blend(end, start, fraction, start);
    }

    /**
     * Cancels any earlier animator for the root and refreshes or reuses the baseline size and y
     * under the lock. It then builds a millisecond timeline with three phases: delay, rest and
     * settle.
     */
    public static void animateSize(View rootView, View iconView, WindowManager windowManager, View animRoot, WindowManager.LayoutParams params, float finalWidthScale, float finalHeightScale, long duration) {
        int[] baseSize;
        int baseY;
        synchronized (animatorsByView) {
            ValueAnimator previous = (ValueAnimator) animatorsByView.remove(rootView);
            if (previous != null) previous.cancel();
            // When the icon's override is not active, the stored baseline counts as stale. It is
            // dropped so the next lines measure it again.
            if (!ViewHelperCache.isActive(iconView)) {
                sizesByView.remove(rootView);
                offsetsByView.remove(rootView);
            }
            baseSize = (int[]) sizesByView.get(rootView);
            if (baseSize == null) {
                ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
                // A positive layout width is a fixed size. MATCH_PARENT and WRAP_CONTENT are
                // negative, so for them the measured width is used.
                int width = layoutParams == null || layoutParams.width <= 0 ? iconView.getWidth() : layoutParams.width;
                int height = layoutParams == null || layoutParams.height <= 0 ? iconView.getHeight() : layoutParams.height;
                baseSize = new int[]{width, height};
                sizesByView.put(rootView, baseSize);
            }
            Integer storedOffset = (Integer) offsetsByView.get(rootView);
            if (storedOffset == null) {
                storedOffset = params.y;
                offsetsByView.put(rootView, storedOffset);
            }
            baseY = storedOffset;
        }

        // With animators disabled, for example at a zero duration scale, the size is restored at
        // once and the baselines are forgotten.
        if (!ValueAnimator.areAnimatorsEnabled()) {
            restoreWindowY(rootView, iconView, baseSize, windowManager, animRoot, params, baseY);
            synchronized (animatorsByView) {
                sizesByView.remove(rootView);
                offsetsByView.remove(rootView);
            }
            return;
        }

        float startWidth = iconView.getWidth();
        float startWidthRatio = startWidth / (float) baseSize[0];
        // Ratios outside 0.85 to 1.25 are reset to 1. That covers NaN or infinity from a zero base
        // size. For example, width 120 over base 100 keeps 1.2, while 140 gives 1.4 and is reset.
        if (!(startWidthRatio >= 0.85f) || !(startWidthRatio <= 1.25f))
            startWidthRatio = 1.0f;
        float startHeight = iconView.getHeight();
        float startHeightRatio = startHeight / (float) baseSize[1];
        if (!(startHeightRatio >= 0.85f) || !(startHeightRatio <= 1.25f))
            startHeightRatio = 1.0f;

        // The target never falls below the current ratio, so an icon that is already grown does
        // not shrink first.
        float targetWidthRatio = Math.max(startWidthRatio, finalWidthScale);
        float targetHeightRatio = Math.max(startHeightRatio, finalHeightScale);
        float widthRange = targetWidthRatio - 1.0f;
        // Shows how far the icon already is toward the target, from 0 to 1. A range near zero
        // counts as already there.
        float widthBlend = widthRange <= 0.0001f ? 1.0f : Math.min(1.0f, Math.max(0.0f, (startWidthRatio - 1.0f) / widthRange));
        float heightRange = targetHeightRatio - 1.0f;
        float heightBlend = heightRange <= 0.0001f ? 1.0f : Math.min(1.0f, Math.max(0.0f, (startHeightRatio - 1.0f) / heightRange));
        float startBlend = Math.max(widthBlend, heightBlend);

        // Example with a 460 ms duration and an icon at rest (startBlend 0): fastStop 184, delay
        // 184, rest 116, settle 276, end 576. If the icon is fully grown (startBlend 1), the delay
        // is 0 and the rest is 300, giving the same 576.
        long fastStopDuration = Math.max(1L, Math.round(duration * 0.4f));
        long delayMs = Math.max(0L, Math.round(fastStopDuration * (1.0f - startBlend)));
        long restMs = Math.max(0L, 300L - delayMs);
        long settleDuration = Math.max(1L, duration - fastStopDuration);
        long animationEnd = Math.max(1L, delayMs + restMs + settleDuration);

        // Sets up the icon's size override at the base size before the animation starts.
        // restoreWindowY reads that override later.
        ViewHelperCache.getOrCreate(iconView, baseSize[0], baseSize[1]);
        // A linear animator whose value runs from 0 to its own duration, so the animated value
        // acts as a millisecond clock for the phase lengths given to ResizeAnimator.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, animationEnd);
        animator.setInterpolator(new android.view.animation.LinearInterpolator());
        animator.setDuration(animationEnd);
        ResizeAnimator listener = new ResizeAnimator(rootView, iconView, delayMs, startWidthRatio, targetWidthRatio, startHeightRatio, targetHeightRatio, restMs, settleDuration, baseSize, windowManager, animRoot, params, baseY);
        animator.addUpdateListener(listener);
        animator.addListener(new ScaleEndListener(rootView, animator, iconView, baseSize, windowManager, animRoot, params, baseY));

        // The animator is registered before start, so a concurrent call can find and cancel it.
        synchronized (animatorsByView) {
            animatorsByView.put(rootView, animator);
        }
        animator.start();
    }

    /**
     * Puts the window back to baseY only if it still sits where centering the override's saved
     * height would have moved it. For example, baseY 100, base height 40 and saved height 46 give
     * an expected y of 97. The override's restore runs either way, and a layout is requested when
     * restore returns true.
     */
    public static void restoreWindowY(View rootView, View iconView, int[] baseSize, WindowManager windowManager, View animRoot, WindowManager.LayoutParams params, int baseY) {
        if (iconView.getLayoutParams() == null || baseSize.length < 2)
            return;
        boolean restoreWindow = false;
        ViewSizeOverride override = (ViewSizeOverride) ViewHelperCache.cache.get(iconView);
        int h;
        // A saved height counts only when its stamp matches the current transition generation.
        // Otherwise h stays at −1 and the window is not moved.
        if (override != null && override.stamp == NotchOrientation.transitionState.generation) {
            h = override.savedHeight;
        } else {
            h = -1;
        }
        if (h > 0) {
            int expectedY = baseY - Math.round(0.5f * (h - baseSize[1]));
            restoreWindow = params.y == expectedY;
        }
        ViewSizeOverride activeOverride = (ViewSizeOverride) ViewHelperCache.cache.get(iconView);
        if (activeOverride != null && activeOverride.restore())
            rootView.requestLayout();
        if (!restoreWindow) return;
        params.y = baseY;
        try {
            // The window is updated only while attached, and any failure is swallowed, so a window
            // torn down mid-animation does not throw.
            if (animRoot.isAttachedToWindow())
                windowManager.updateViewLayout(animRoot, params);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the icon only when the root is visible and shown and the icon has a laid-out nonzero
     * size. animateSize divides by these sizes.
     */
    public static View findCollapsedIcon(View rootView) {
        if (rootView == null || rootView.getVisibility() != View.VISIBLE || !rootView.isShown())
            return null;
        View iconView = findViewByName(rootView, "collapsed_empty_iv");
        return iconView != null && iconView.getWidth() > 0 && iconView.getHeight() > 0 ? iconView : null;
    }
}
