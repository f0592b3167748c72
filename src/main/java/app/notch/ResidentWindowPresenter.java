/*
 * Keeps the resident notch windows placed and sized while a given accessibility service stays
 * current. Position work runs directly on the main thread or is sent to a single background
 * thread, and a generation counter under lock lets cancelPending invalidate older work. Chosen
 * coordinates are kept as overrides and copied into the window parameters. close marks the
 * presenter destroyed, after which isActive and every method that checks it do nothing.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ResidentWindowPresenter implements AutoCloseable {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so background position tasks run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedDaemonThreadFactory(6));
    /**
     * Guards generation, pendingFuture and pendingRunnable between the main thread and the
     * executor.
     */
    public final Object lock = new Object();
    public final NotchViews residentViews;
    public final NativeWindowOwner notchState;
    public final NativeWindowOwner windowState;
    public final MyAccesibilityService accessibilityService;
    public final NotchSettingSupplier viewAnimator;
    public final CallbackDispatcher positionListener;
    /**
     * Bumped on every cancel; a task carrying an older value fails isCurrent.
     */
    public long generation;
    public Future pendingFuture;
    public DelayedTask3 pendingRunnable;
    public volatile boolean destroyed;

    /**
     * Once set, these replace the x and y passed to applyPosition.
     */
    public volatile Integer overrideX;
    public volatile Integer overrideY;

    public ResidentWindowPresenter(NotchViews residentViews, NativeWindowOwner notchState, NativeWindowOwner windowState,
                                   NotchSettingSupplier viewAnimator, CallbackDispatcher positionListener) {
        this.residentViews = Objects.requireNonNull(residentViews, "actual resident views");
        this.notchState = notchState;
        this.windowState = windowState;
        this.viewAnimator = viewAnimator;
        this.positionListener = positionListener;

        this.accessibilityService = Objects.requireNonNull(notchState.service, "actual service");
        Objects.requireNonNull(windowState.windowManager, "actual window manager");
        // Both owners must refer to the same view instances as residentViews, or construction
        // fails.
        if (windowState.views.emptySmallLayout != residentViews.emptySmallLayout
                || windowState.views.realSmallLayout != residentViews.realSmallLayout
                || windowState.views.roundedSmallLayout != residentViews.roundedSmallLayout
                || windowState.views.bigLayout != residentViews.bigLayout
                || notchState.views.emptySmallLayout != residentViews.emptySmallLayout
                || notchState.views.bigLayout != residentViews.bigLayout) {
            throw new IllegalArgumentException("Resident window owner mismatch");
        }
        // Each window's layout parameters must exist before any positioning.
        requireParams(windowState.emptyParams);
        requireParams(windowState.realParams);
        requireParams(windowState.roundParams);
    }

    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Resident window presentation requires the main thread");
        }
    }

    public static WindowManager.LayoutParams requireParams(WindowManager.LayoutParams params) {
        if (params == null) {
            throw new IllegalArgumentException("Actual WindowManager parameters are required");
        }
        return params;
    }

    public final boolean isDetached() {
        // Counts as detached when inactive, without a window manager, or when any of the four
        // resident layouts is not attached.
        return !isActive() || windowState.windowManager == null
                || !residentViews.emptySmallLayout.isAttachedToWindow()
                || !residentViews.realSmallLayout.isAttachedToWindow()
                || !residentViews.roundedSmallLayout.isAttachedToWindow()
                || !residentViews.bigLayout.isAttachedToWindow();
    }

    public final void cancelPending() {
        synchronized (lock) {
            // The generation is bumped first, so work already running sees itself as stale even if
            // its future cannot be cancelled.
            generation += 1L;
            if (pendingFuture != null) {
                pendingFuture.cancel(true);
            }
            pendingFuture = null;
            if (pendingRunnable != null) {
                mainHandler.removeCallbacks(pendingRunnable);
            }
            pendingRunnable = null;
        }
    }

    @Override
    public final void close() {
        ensureMainThread();
        // A second close returns at once.
        if (destroyed) {
            return;
        }
        destroyed = true;
        cancelPending();
        executor.shutdownNow();
    }

    public final boolean isActive() {
        // Active only while not destroyed and the service recorded at construction is still both
        // the notch owner's service and the one AppHolder returns.
        return !destroyed && notchState.service == accessibilityService
                && AppHolder.getService() == accessibilityService;
    }

    /**
     * The resident panel can show a popup while it is active and its windows are attached;
     * includeDetached lets a detached but active panel count too.
     */
    public final boolean canShowPopup(boolean includeDetached) {
        ensureMainThread();
        return isActive() && (includeDetached || !isDetached());
    }

    public final boolean isCurrent(long expectedGeneration) {
        // Also fails once the calling thread is interrupted, which cancel(true) on the pending
        // future causes.
        return expectedGeneration == generation && isActive() && !Thread.currentThread().isInterrupted();
    }

    public final void applyPosition(int x, int y) {
        ensureMainThread();
        if (isDetached()) {
            return;
        }
        // Example: overrideX 10 with x 50 gives x 10; a null override uses the argument.
        int effectiveX = overrideX != null ? overrideX : x;
        int effectiveY = overrideY != null ? overrideY : y;
        WindowManager.LayoutParams emptyParams = requireParams(windowState.emptyParams);
        WindowManager.LayoutParams realParams = requireParams(windowState.realParams);
        WindowManager.LayoutParams roundParams = requireParams(windowState.roundParams);
        emptyParams.x = effectiveX;
        emptyParams.y = effectiveY;
        realParams.x = effectiveX;
        realParams.y = effectiveY;
        // The rounded window follows only y; its x stays unchanged.
        roundParams.y = effectiveY;
        ViewManager windowManager = windowState.windowManager;
        windowManager.updateViewLayout(residentViews.emptySmallLayout, emptyParams);
        windowManager.updateViewLayout(residentViews.realSmallLayout, realParams);
        windowManager.updateViewLayout(residentViews.roundedSmallLayout, roundParams);
    }

    public final void reposition(Context context, boolean resetOverride) {
        ensureMainThread();
        if (isDetached()) {
            return;
        }
        Context effectiveContext = context != null ? context : accessibilityService;
        cancelPending();
        // With resetOverride false the position is computed on the executor under the current
        // generation, and this call returns at once.
        if (!resetOverride) {
            synchronized (lock) {
                long expectedGeneration = generation;
                pendingFuture = executor.submit(new DispatchTask3(this, effectiveContext, expectedGeneration));
            }
            return;
        }
        ensureMainThread();
        if (!isActive()) {
            return;
        }
        Context positionContext = effectiveContext != null ? effectiveContext : accessibilityService;
        // autoExpand is computed before the geometry and passed to the listener after the windows
        // move.
        boolean autoExpand = viewAnimator.getAsBoolean() && notchState.notchState == -1;
        ViewBounds bounds = notchState.computeNotchGeometry();
        int baseX = bounds.left;
        int baseY = bounds.top;
        Integer previousX = overrideX;
        Integer previousY = overrideY;
        int[] finalPosition;
        // The previous override is kept only while the remembered target is unchanged.
        synchronized (AppHolder.class) {
            // AppHolder.lastTarget is static, so it is read and changed under the class lock.
            boolean enabled = false;
            if (positionContext != null) {
                try {
                    enabled = positionContext.getSharedPreferences("time_pref_key", 0)
                            .getBoolean("key_auto_small_notch_expand", true);
                } catch (RuntimeException ignored) {
                    // A failed preference read counts as enabled.
                    enabled = true;
                }
            }
            if (!enabled) {
                AppHolder.lastTarget = null;
                finalPosition = new int[]{baseX, baseY};
            } else {
                String targetKey = AppHolder.describeNotchGeometry(positionContext);
                // Example: overrides (10, 20) and an unchanged target key keep (10, 20); a changed
                // key, or either override still null, uses the geometry's left and top and stores
                // the new key.
                if (previousX == null || previousY == null || AppHolder.lastTarget == null
                        || !AppHolder.lastTarget.equals(targetKey)) {
                    AppHolder.lastTarget = targetKey;
                    finalPosition = new int[]{baseX, baseY};
                } else {
                    finalPosition = new int[]{previousX, previousY};
                }
            }
        }
        // The chosen position becomes the override for later applyPosition calls.
        overrideX = finalPosition[0];
        overrideY = finalPosition[1];
        applyPosition(finalPosition[0], finalPosition[1]);
        positionListener.accept(autoExpand);
    }

    public final void resizeNotch() {
        ensureMainThread();
        // A negative notch state leaves the icon size as it is.
        if (!isActive() || notchState.notchState < 0) {
            return;
        }
        int rotation = windowState.windowManager.getDefaultDisplay().getRotation();
        // Landscape if the rotation is eligible or the notch mode is not Fixed.
        boolean landscape = CompatHelper.isEligibleMode(rotation) || notchState.notchMode != VisibilityMode.Fixed;
        int configWidth = ((SharedPreferences) notchState.preferences.primary)
                .getInt("notchWidth", notchState.getNotchWidthFromConfig());
        int fallbackSize = notchState.computeDensityHeight();
        // Width and height swap with orientation: a saved width of 300 and a density height of 40
        // give 300 by 40 in landscape and 40 by 300 otherwise.
        int width = landscape ? configWidth : fallbackSize;
        int height = landscape ? fallbackSize : configWidth;
        ViewGroup.LayoutParams layoutParams = residentViews.emptyIcon.getLayoutParams();
        // An icon with no layout parameters yet is left alone.
        if (layoutParams == null) {
            return;
        }
        layoutParams.width = width;
        layoutParams.height = height;
        residentViews.emptyIcon.setLayoutParams(layoutParams);
        residentViews.emptyIcon.requestLayout();
    }
}
