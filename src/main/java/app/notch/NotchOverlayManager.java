/*
 * Draws a notch-anchored expand and retract animation in an accessibility overlay window across
 * the top of the screen. tryShow checks the preconditions with canShow, gets the notch and
 * side-window rectangles from buildBounds and starts the show animation through animateShow, while
 * animateRetract plays the reverse toward a given rectangle. All state is static and shared:
 * getOverlayView creates the overlay view, its window manager and its owning service lazily, and
 * reset drops them together. Each new animation takes the single animator slot after
 * cancelAnimator has stopped the previous one. hideIfIdle and retryRetract post follow-up tasks on
 * the main-thread handler while their wait has not yet run out.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Surface;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

public abstract class NotchOverlayManager {

    public static AccessibilityService svc;
    public static FocusHighlightView overlayView; // full-width top band, 15% of the screen height
    public static WindowManager wm;
    public static ValueAnimator animator;
    /**
     * True while a retract is shown; refreshAllLayouts runs each time this flag changes.
     */
    public static boolean isRetracting;
    public static boolean isExpanded;
    public static long expandedAt;            // uptimeMillis when the show animation started; drives the auto-hide timeout
    public static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Rectangle of the last successful show, or null after reset.
     */
    public static RectF bounds;
    /**
     * Value that findBackBounds wrote to its height out-parameter, carried in IconStyle.radius.
     */
    public static float boundsHeight;
    public static boolean isSuppressed;
    /**
     * Deadline in uptimeMillis for retryRetract; 0 means no retract is waiting.
     */
    public static long retractAt;
    /**
     * Whether hideTask is posted; reset removes the callback only when this is set.
     */
    public static boolean hideScheduled;
    /**
     * Set by reset when teardown is deferred because a show animation is still running.
     */
    public static boolean hidePending;
    /**
     * When true, hideIfIdle clears the expanded state at once instead of waiting out the timeout.
     */
    public static boolean expandBlocked;

    public static int notchColor = Color.BLACK;
    public static int defaultColor = Color.BLACK;

    public static IslandWidthRunnable hideTask;

    // How long after tryShow the expanded state is kept before hideIfIdle clears it.
    private static final long EXPANDED_AUTO_HIDE_MS = 1200;

    /**
     * Returns null when findBackBounds finds no notch rectangle. Otherwise it returns the main
     * rectangle, with the height out-value stored as radius. With withSideWindows it adds the
     * bounds of each of the two side windows that is attached, visible, not animating and has a
     * positive iconSize.
     */
    public static IconStyle buildBounds(boolean withSideWindows) {

        IconStyle out = new IconStyle();
        float[] h = new float[1];
        // extra is the returned object's own list, so findBackBounds and the loop below both fill
        // it directly.
        ArrayList<RectF> extra = out.rects;
        if (!NotchOrientation.findBackBounds(out.rect, h, extra, withSideWindows)) return null;
        out.radius = h[0];
        if (withSideWindows) {
            SideWindowManager siw = SideWindowManager.instance.get();
            if (siw != null && !siw.closed) {
                for (int i = 0; i < 2; i++) {
                    if (!siw.sideAttached[i] || !siw.isSideVisible(i)) continue;
                    SideWindow siv = siw.sideWindows[i];
                    if (siv.animator != null || siv.iconSize <= 0) continue;
                    extra.add(siw.sideBounds(i));
                }
            }
        }
        return out;
    }

    /**
     * Showing needs a context, a live service, an interactive screen, animations enabled, rotation
     * 0 and no island overlay attached or active.
     */
    public static boolean canShow(Context ctx) {
        if (ctx == null) return false;
        if (AppHolder.getService() == null) return false;
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        if (pm == null || !pm.isInteractive()) return false;
        // Skip when animations are turned off.
        if (Settings.Global.getFloat(ctx.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f) <= 0f) return false;
        if (NotchOrientation.currentRotation() != Surface.ROTATION_0) return false;
        // Any RuntimeException from the owner check or the island overlay queries counts as not
        // allowed.
        try {
            AppHolder.requireOrientationOwner();
            if (IslandOverlayController.overlayAttached || IslandOverlayController.isOverlayActive()) return false;
        } catch (RuntimeException e) { return false; }
        return true;
    }

    /**
     * Returns false without changing state when there is no overlay or the rectangle fails
     * isBoundsValid. Otherwise stopShow clears any running animation and retract state, and a 360
     * ms linear 0 to 1 animation starts.
     */
    public static boolean animateShow(IconStyle in, int color) {

        FocusHighlightView view = getOverlayView();
        if (view == null) return false;
        if (!isBoundsValid(view, in.rect)) return false;
        stopShow();
        view.startAnimation(false, in, color);
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        // Kept in the shared slot so cancelAnimator, reset and postShowWhenReady can see or stop
        // it.
        animator = anim;
        anim.setDuration(360L);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new FloatAnimUpdater(anim, view, 1));
        anim.addListener(new AnimatorActionListener(anim, 4, view));
        anim.start();
        return true;
    }

    // Returns the attached overlay; creates and attaches it when missing or detached.
    public static FocusHighlightView getOverlayView() {
        AccessibilityService s = AppHolder.getService();
        if (s == null) return null;
        // Reused only when it belongs to the current service and is attached; a changed service or
        // a view without a parent is torn down by reset.
        if (overlayView != null && svc == s && overlayView.isAttachedToWindow()) return overlayView;
        if (overlayView != null && (svc != s || overlayView.getParent() == null)) reset();
        if (overlayView == null) {
            try {
                WindowManager w = (WindowManager) s.getSystemService(Context.WINDOW_SERVICE);
                // The band is 15% of the display height, e.g. 2400 px gives 360 px.
                int overlayH = Math.round(s.getResources().getDisplayMetrics().heightPixels * 0.15F);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT, overlayH,
                        WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.TOP | Gravity.LEFT;
                // The view draws its own retract/reveal animation, so no window transition.
                params.windowAnimations = 0;
                // The cutout mode is set through CompatHelper2 only on API 28 and above, with a
                // different value from API 30.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) CompatHelper2.setCutoutMode(params, 3);
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) CompatHelper2.setCutoutMode(params, 1);
                params.setTitle("CookIslandRetract");
                FocusHighlightView v = new FocusHighlightView(s, overlayH);
                w.addView(v, params);
                overlayView = v;
                wm = w;
                svc = s;
            } catch (RuntimeException e) {
                overlayView = null; wm = null; svc = null;
            }
        }
        // A view that has been added but is not yet attached still has a parent, so it is returned
        // here rather than recreated.
        return overlayView != null && svc == s && overlayView.getParent() != null ? overlayView : null;
    }

    /**
     * Rejects rectangles 2 px or less in either dimension and those whose bottom is not below the
     * view's mode value; e.g. a width of 1.5 fails.
     */
    public static boolean isBoundsValid(FocusHighlightView v, RectF b) {
        return b.width() > 2f && b.height() > 2f && b.bottom < v.mode;
    }

    /**
     * When there is no overlay or the target is invalid, it only clears a set retract flag.
     * Otherwise it cancels the current animation, drops any pending retry deadline and runs a 420
     * ms linear animation toward the target, with targetHeight carried as the anchor's radius.
     */
    public static void animateRetract(RectF target, float targetHeight, int color) {
        FocusHighlightView view = getOverlayView();
        if (view == null || !isBoundsValid(view, target)) {
            if (isRetracting) { isRetracting = false; NotchOrientation.refreshAllLayouts(); }
            return;
        }
        cancelAnimator();
        retractAt = 0L;
        boolean wasRetracting = isRetracting;
        IconStyle anchor = new IconStyle();
        anchor.rect.set(target);
        anchor.radius = targetHeight;
        isRetracting = true;
        // Layouts are refreshed only when retracting switches from off to on, so chained retracts
        // do not relayout again.
        if (!wasRetracting) NotchOrientation.refreshAllLayouts();
        view.startAnimation(true, anchor, color);
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        animator = anim;
        anim.setDuration(420L);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new FloatAnimUpdater(anim, view, 0));
        anim.addListener(new RectAnimationEndListener(anim, view, anchor));
        anim.start();
    }

    /**
     * Listeners are removed before cancel so the old animator's end and cancel callbacks never
     * run. The slot is cleared first, and a view left mid-animation is marked idle and redrawn.
     */
    public static void cancelAnimator() {
        ValueAnimator prev = animator;
        animator = null;
        if (prev != null) {
            prev.removeAllListeners();
            prev.cancel();
        }
        FocusHighlightView view = overlayView;
        if (view != null && view.animating) {
            view.animating = false;
            view.invalidate();
        }
    }

    public static void stopShow() {
        cancelAnimator();
        retractAt = 0L;
        if (isRetracting) {
            isRetracting = false;
            NotchOrientation.refreshAllLayouts();
        }
    }

    /**
     * Within 1200 ms of expandedAt, and while not blocked, it posts a check 32 ms later and keeps
     * the expanded state. E.g. with expandedAt 1000, a call at 1500 waits (500 < 1200), while a
     * call at 2300 clears it (1300).
     */
    public static void hideIfIdle() {

        if (!isExpanded) return;
        if (SystemClock.uptimeMillis() - expandedAt < EXPANDED_AUTO_HIDE_MS
                && !expandBlocked) {
            handler.postDelayed(new SessionOptions(7), 32);
            return;
        }
        isExpanded = false;
        NotchOrientation.refreshAllLayouts();
    }

    /**
     * Acts only while no animator runs and the view is animating in inverted mode. It polls each
     * animation frame until the current bounds reach 90% of targetWidth (180 for 200) or the
     * deadline passes, then posts one InvalidateRunnable.
     */
    public static void postShowWhenReady(FocusHighlightView view, float targetWidth, long deadline) {

        ValueAnimator anim = animator;
        if (anim != null || !view.animating || !view.inverted) return;
        RectF currentBounds = new RectF();
        boolean ready = NotchOrientation.findBackBounds(currentBounds, new float[1], null, true)
                && currentBounds.width() >= targetWidth * 0.90f;
        if (ready || SystemClock.uptimeMillis() >= deadline) {
            view.postOnAnimation(new InvalidateRunnable(view, 1));
            return;
        }
        view.postOnAnimation(() -> postShowWhenReady(view, targetWidth, deadline));
    }

    /**
     * Clears all shown and retract state. If a non-inverted animation is still running, it only
     * sets hidePending and leaves the view attached; otherwise the view is removed at once,
     * removal errors are ignored, and the references are dropped.
     */
    public static void reset() {
        retractAt = 0L;
        if (hideScheduled) { hideScheduled = false; handler.removeCallbacks(hideTask); }
        isRetracting = false;
        isExpanded = false;
        bounds = null;
        isSuppressed = false;
        if (animator != null && overlayView != null && overlayView.animating && !overlayView.inverted) {
            hidePending = true;
            return;
        }
        cancelAnimator();
        hidePending = false;
        if (overlayView != null && wm != null) {
            try { wm.removeViewImmediate(overlayView); } catch (RuntimeException ignored) {}
        }
        overlayView = null; wm = null; svc = null;
    }

    /**
     * Does nothing unless a deadline is set. Bounds without side windows are looked up only when
     * an overlay is available; if found, it retracts to them in defaultColor. Before the deadline
     * it retries after 16 ms, and after the deadline it gives up and clears the retract state.
     */
    public static void retryRetract() {
        if (retractAt == 0L) return;
        IconStyle in = getOverlayView() == null ? null : buildBounds(false);
        if (in != null) {
            retractAt = 0L;
            animateRetract(in.rect, in.radius, defaultColor);
            return;
        }
        if (SystemClock.uptimeMillis() < retractAt) {
            handler.postDelayed(new SessionOptions(9), 16);
            return;
        }
        retractAt = 0L;
        if (isRetracting) { isRetracting = false; NotchOrientation.refreshAllLayouts(); }
    }

    // Expands the overlay from the notch when showing is allowed, then records the shown bounds and colour.
    public static void tryShow() {
        Context ctx = NotchOrientation.appContext;
        if (!canShow(ctx)) return;
        IconStyle in = buildBounds(true);
        if (in == null) return;
        int color = getNotchColor(ctx);
        if (!animateShow(in, color)) return;
        bounds = new RectF(in.rect);
        boundsHeight = in.radius;
        notchColor = getNotchColor(ctx);
        isExpanded = true;   // cleared again by hideIfIdle
        expandBlocked = false;
        // Taken after the animation started; hideIfIdle measures its 1200 ms timeout from here.
        expandedAt = SystemClock.uptimeMillis();
        NotchOrientation.refreshAllLayouts();
    }

    // Notch colour from the preferences; black when missing or invalid.
    public static int getNotchColor(Context ctx) {
        try {
            String colorHex = ctx.getSharedPreferences("mySmartPreference", Context.MODE_PRIVATE)
                    .getString("NotchColor", "#000000");
            // A malformed string makes parseColor throw IllegalArgumentException, and a null
            // context throws too; the catch below handles both.
            return Color.parseColor(colorHex);
        } catch (RuntimeException e) {
            return Color.BLACK;
        }
    }
}
