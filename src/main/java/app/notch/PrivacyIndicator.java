/*
 * Shows a coloured dot beside the notch for a non-zero request and hides it for zero. On API 34
 * and up it first tries a SurfaceDrawer compositor; a RuntimeException from it sets
 * compositorFailed, which nothing here clears, releases the compositor and sends every later show
 * through an accessibility-overlay View added to the window manager. show derives the dot's size
 * and position from display metrics, rotation, the saved notch width and the slot view's offset
 * inside the notch layout. Both preference files are listened to from construction until close,
 * which undoes every setup step and gathers all failures into one exception.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.R;

/**
 * Shows the privacy indicator dot beside the notch, drawn by a compositor where
 * available and by an overlay window otherwise.
 */
public final class PrivacyIndicator implements AutoCloseable {
    private static final String T = "CookPrivacyIndicator";
    private static final int GREEN = 0xFF3DDC84;
    private static final int ORANGE = 0xFFFFB000;

    public final NativeWindowOwner host;
    /**
     * Bound to the main looper; close removes everything queued here, including runnables posted
     * by postHide.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final ModeRunnable2 dismissTask = new ModeRunnable2(this, 0);

    public final PreferenceChangeListener prefsListener = new PreferenceChangeListener(this, 19);
    /**
     * Each flag is cleared only after a successful unregister, so a retried close skips the files
     * already done.
     */
    public boolean firstPrefsRegistered;
    public boolean secondPrefsRegistered;
    /**
     * Set at the start of close and never cleared, so show returns false from then on even if
     * cleanup later throws.
     */
    public boolean closed;

    public WindowManager.LayoutParams layoutParams;
    public View indicatorView;
    public final SurfaceDrawer compositor;
    public boolean compositorFailed;
    public boolean released;
    /**
     * Last accepted request; 0 means hidden, and isShowing reports false for it.
     */
    public int showRequest;

    public PrivacyIndicator(NativeWindowOwner host) {
        this.host = host;
        // Below API 34 there is no compositor, so show always goes through the window path.
        this.compositor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? new SurfaceDrawer(this) : null;
        // Listen to changes in both preference files.
        NotchSettings notchPreferences = host.preferences;
        ((SharedPreferences) notchPreferences.primary).registerOnSharedPreferenceChangeListener(prefsListener);
        firstPrefsRegistered = true;
        ((SharedPreferences) notchPreferences.secondary).registerOnSharedPreferenceChangeListener(prefsListener);
        secondPrefsRegistered = true;
    }

    /**
     * The compositor counts only while it has not failed and is drawing; otherwise the window view
     * must be both visible and attached.
     */
    public boolean isShowing() {
        if (closed || showRequest == 0) {
            return false;
        }
        SurfaceDrawer drawer = compositor;
        if (drawer != null && !compositorFailed && drawer.drawing) {
            return true;
        }
        return indicatorView != null && indicatorView.getVisibility() == View.VISIBLE
                && AvatarCache.isAttached(indicatorView);
    }

    @Override
    public void close() {
        if (released) {
            return;
        }
        // Cleared before cleanup starts, so the indicator reports hidden even if a step below
        // throws.
        closed = true;
        showRequest = 0;
        RuntimeException first = null;
        // Each step has its own guard so one failure does not skip the rest; the first error is
        // kept and later ones are attached to it as suppressed.
        if (firstPrefsRegistered) {
            try {
                MyAccesibilityService service = host.service;
                ((SharedPreferences) host.preferences.primary).unregisterOnSharedPreferenceChangeListener(prefsListener);
                firstPrefsRegistered = false;
            } catch (RuntimeException e) {
                first = e;
            }
        }
        if (secondPrefsRegistered) {
            try {
                MyAccesibilityService service = host.service;
                ((SharedPreferences) host.preferences.secondary).unregisterOnSharedPreferenceChangeListener(prefsListener);
                secondPrefsRegistered = false;
            } catch (RuntimeException e) { first = mergeErrors(first, e); }
        }
        try {
            // A null token removes every pending callback and message on this handler.
            mainHandler.removeCallbacksAndMessages(null);
        } catch (RuntimeException e) { first = mergeErrors(first, e); }
        try {
        SurfaceDrawer drawer = compositor;
        if (drawer != null) {
            drawer.release();
        }
        } catch (RuntimeException e) { first = mergeErrors(first, e); }
        try {
            // removeWindow returns its error instead of throwing it, so it is merged here; the
            // catch covers anything it throws directly.
            first = mergeErrors(first, removeWindow());
        } catch (RuntimeException e) { first = mergeErrors(first, e); }
        if (first != null) {
            throw new IllegalStateException("Privacy indicator cleanup incomplete", first);
        }
        // Reached only when every step succeeded; after a failure the references stay so a later
        // close can try again.
        indicatorView = null;
        layoutParams = null;
        released = true;
    }

    /**
     * Returns the non-null one when only one is set; with two different errors, next is added to
     * first as suppressed, e.g. (a, b) gives a with b suppressed. The identity check avoids adding
     * an exception to itself, which addSuppressed rejects.
     */
    public static RuntimeException mergeErrors(RuntimeException first,
                                                RuntimeException next) {
        if (next == null) {
            return first;
        }
        if (first == null) {
            return next;
        }
        if (first != next) {
            first.addSuppressed(next);
        }
        return first;
    }

    /**
     * Nothing is rethrown: a release failure is attached to the original failure, which is only
     * logged.
     */
    public void fallBackToWindow(RuntimeException failure) {
        compositorFailed = true;
        try {
            SurfaceDrawer drawer = compositor;
            if (drawer != null) {
                drawer.release();
            }
        } catch (RuntimeException releaseFailure) {
            failure.addSuppressed(releaseFailure);
        }
        Log.w(T, "privacy compositor unavailable; native window fallback", failure);
    }

    public void postHide() {
        // The queued runnable is dropped if close runs before it executes.
        mainHandler.post(new ModeRunnable2(this, 1));
    }

    /**
     * Returns null when the view ends up detached, even if setVisibility threw; otherwise returns
     * the error, or a new IllegalStateException when removal threw nothing but the view stayed
     * attached.
     */
    public RuntimeException removeWindow() {
        if (indicatorView == null) {
            return null;
        }
        RuntimeException error = null;
        try {
            indicatorView.setVisibility(View.GONE);
        } catch (RuntimeException failure) {
            error = failure;
        }
        if (!AvatarCache.isAttached(indicatorView)) {
            return null;
        }
        try {
            host.windowManager.removeViewImmediate(indicatorView);
        } catch (RuntimeException failure) {
            error = mergeErrors(error, failure);
        }
        // Success is judged by attachment after removal, not by whether removeViewImmediate threw.
        if (!AvatarCache.isAttached(indicatorView)) {
            return null;
        }
        RuntimeException incomplete = error != null
                ? error
                : new IllegalStateException("Privacy window remains attached after removal");
        Log.w(T, "privacy window cleanup failed", incomplete);
        return incomplete;
    }

    /**
     * Shows the dot for the given request (1 = green, any other non-zero value = orange)
     * or hides it for 0 or when showing is not possible. Returns whether the dot is shown.
     */
    public boolean show(int request) {
        if (closed) {
            return false;
        }
        // With no PowerManager the interactive check is skipped.
        PowerManager powerManager = host.service.getSystemService(PowerManager.class);
        SurfaceDrawer drawer = compositor;
        if (request == 0
                || !host.isNotchReady()
                || !host.isResidentServiceInstalled()
                || !host.isModeAllowed(true)
                || powerManager != null && !powerManager.isInteractive()) {
            // Cleared before hiding so isShowing reports false even if the compositor hide throws.
            showRequest = 0;
            try {
                if (drawer != null) {
                    drawer.hide();
                }
            } catch (RuntimeException failure) {
                fallBackToWindow(failure);
            } finally {
                // Runs whether the compositor hide succeeded, failed or there is no compositor, so
                // no overlay window is left behind.
                removeWindow();
            }
            return false;
        }
        showRequest = request;
        int colorCode = request == 1 ? GREEN : ORANGE;
        Context context = host.service;
        // The dot is at least one pixel wide.
        int sizePx = Math.max(1, context.getResources().getDimensionPixelSize(R.dimen._5sdp));
        DisplayMetrics metrics = CallLabels.getRealDisplayMetrics(context);
        int rotation = host.windowManager.getDefaultDisplay().getRotation();
        boolean padLandscape = CompatHelper.shouldShowFixedNotchInLandscape(context);
        int displayWidth = metrics.widthPixels;
        int displayHeight = metrics.heightPixels;
        // Sideways rotation: swap the sides to match the rotation passed to the layout.
        if (padLandscape && (rotation & 1) != 0) {
            displayWidth = metrics.heightPixels;
            displayHeight = metrics.widthPixels;
        }
        NotchViews views = host.views;
        View slotv = views.emptyIcon;
        ViewGroup.LayoutParams cm = slotv.getLayoutParams();
        // A positive layout width is used as the default, otherwise the configured width (e.g.
        // width -2 falls back to the config); a saved notchWidth preference overrides either.
        int fxw = cm != null && cm.width > 0 ? cm.width : host.getNotchWidthFromConfig();
        int cmw = ((SharedPreferences) host.preferences.primary).getInt("notchWidth", fxw);
        // When the notch is set to grow, place the dot against the grown width.
        if (host.shouldAutoExpand() && host.featureController.enlargeWidth.isEnabled()) {
            cmw = Math.max(cmw, host.computeMinWidth());
        }
        // Vertical offset of the slot inside the notch layout.
        View discn = slotv;
        int slotDy = 0;
        // Sums each view's top minus its scroll up the parent chain, stopping before
        // emptySmallLayout or at the first parent that is not a View.
        while (discn != null && discn != views.emptySmallLayout) {
            slotDy += discn.getTop() - discn.getScrollY();
            ViewParent nvhslot = discn.getParent();
            discn = nvhslot instanceof View ? (View) nvhslot : null;
        }
        ViewBounds notchgeom = host.computeNotchGeometry();
        // The dot's centre sits 22% across the notch width: left 400, width 300, size 14 gives 400
        // + round(66 - 7) = 459. Vertically it is centred in the density height: height 40, size
        // 14 adds 13.
        int anchorRightX = notchgeom.left + Math.round(cmw * 0.22f - sizePx * 0.5f);
        int anchorTopY = notchgeom.top + slotDy
                + (host.computeDensityHeight() - sizePx) / 2;

        // The rotation is passed only when landscape padding applies; otherwise 0. position[0] is
        // x and position[1] is y.
        int[] position = CompatHelper.computeSlotOffsets(
                !padLandscape ? 0 : rotation, displayWidth, displayHeight, sizePx, sizePx, anchorRightX, anchorTopY);

        // If draw returns false, the window path is used without marking the compositor failed.
        if (drawer != null && !compositorFailed) {
            try {
                if (drawer.draw(colorCode, sizePx, position[0], position[1])) {
                    if (drawer.drawing) {
                        // The window is removed only while the compositor draws, so a single dot
                        // shows at a time.
                        removeWindow();
                    }
                    return drawer.drawing;
                }
            } catch (RuntimeException failure) {
                fallBackToWindow(failure);
            }
        }
        return showWindow(colorCode, sizePx, position[0], position[1]);
    }

    /**
     * The view and its layout params are created once and reused; each call updates tint, size and
     * position, adds the view when detached and updates it otherwise. Any RuntimeException is
     * logged and reported as false.
     */
    public boolean showWindow(int colorCode, int sizePx, int x, int y) {
        try {
        if (indicatorView == null) {
            indicatorView = new View(host.service);
            indicatorView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // mutate keeps the tint applied below from changing other users of the same drawable
            // resource.
            indicatorView.setBackground(host.service.getDrawable(R.drawable.bg_oval).mutate());

            layoutParams = new WindowManager.LayoutParams(
                    sizePx, sizePx,
                    WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    -3);
            layoutParams.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
            layoutParams.setTitle(T);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                CompatHelper2.setCutoutMode(layoutParams, 1);
            }
            // On API 30 and up both calls run, so the value 3 is the one applied last.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                CompatHelper2.setCutoutMode(layoutParams, 3);
            }
        }

        indicatorView.setBackgroundTintList(ColorStateList.valueOf(colorCode));
        indicatorView.setVisibility(View.VISIBLE);
        layoutParams.height = sizePx;
        layoutParams.width = sizePx;
        layoutParams.x = x;
        layoutParams.y = y;

        if (!AvatarCache.isAttached(indicatorView)) {
            host.windowManager.addView(indicatorView, layoutParams);
        } else {
            host.windowManager.updateViewLayout(indicatorView, layoutParams);
        }
        // Reports attachment after the call instead of assuming addView or updateViewLayout took
        // effect.
        return AvatarCache.isAttached(indicatorView);
        } catch (RuntimeException e) {
            Log.w(T, "privacy window unavailable", e);
            return false;
        }
    }
}
