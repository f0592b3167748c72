/*
 * Computes the width and scale of the big notch overlay window from the display configuration and
 * two SharedPreferences stores, caches them, and writes them into the window's layout params.
 * Construction must happen on the main thread: it computes the initial width, registers one
 * preference listener on both stores and one attach listener on four overlay views, then pushes a
 * first layout. If any of that fails, the object closes and the exception is rethrown. Once
 * closed, the getters that call checkNotClosed throw, and close undoes only the registrations its
 * flags recorded.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import java.util.Objects;
import java.util.function.Supplier;

public final class NotchGeometryOwner implements NotchLayoutInfo, AutoCloseable {
    public final NativeWindowOwner geometrySource;
    public final NotchSettings prefs;
    public final Supplier viewRef;
    /**
     * Last width from computeBigWidth; getIndex returns it.
     */
    public volatile int cachedWidth;
    /**
     * Written only on the folded-and-wide path of computeBigWidth, so it stays null otherwise, and
     * getThreshold may return null. Readers then fall back to getScale.
     */
    public volatile Float cachedScale;
    /**
     * Null until the preference is first read successfully; after that, computeBigWidth uses this
     * value instead of reading the preference.
     */
    public volatile Integer cachedExtraWidth;
    /**
     * Cached by readFoldScalePercent on its first call, including when the value came from a
     * fallback.
     */
    public volatile Integer cachedFoldPercent;
    public volatile boolean closed;
    /**
     * Set after the secondary store's registration, while registeredSecondary tracks the primary
     * store's. close unregisters only the stores whose flag is set.
     */
    public boolean registeredMain;
    public boolean registeredSecondary;
    /**
     * Run after a layout update when the single-notification slot is visible. If it is unset then,
     * the requireNonNull failure is swallowed by updateBigViewLayout. close clears it.
     */
    public PanelTask remeasureAction;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Listeners are created once so the same instances can be unregistered in close.
     */
    public final DispatchRunnable2 delayedTask = new DispatchRunnable2(this, 29);
    public final PreferenceChangeListener prefsListener = new PreferenceChangeListener(this, 18);
    public final ViewAttachListener attachListener = new ViewAttachListener(this, 14);

    public NotchGeometryOwner(NativeWindowOwner geometrySource, Supplier viewRef) {
        ensureMainThread();
        this.geometrySource = geometrySource;
        this.prefs = Objects.requireNonNull(geometrySource.preferences, "actual native preferences");
        this.viewRef = viewRef;
        // Computed before any listener is registered, so getIndex has a value from the start.
        this.cachedWidth = computeBigWidth();
        try {
            ((android.content.SharedPreferences) this.prefs.secondary).registerOnSharedPreferenceChangeListener(this.prefsListener);
            registeredMain = true;
            ((android.content.SharedPreferences) this.prefs.primary).registerOnSharedPreferenceChangeListener(this.prefsListener);
            registeredSecondary = true;
            android.view.View[] views = new android.view.View[]{geometrySource.views.emptySmallLayout, geometrySource.views.realSmallLayout, geometrySource.views.roundedSmallLayout, geometrySource.views.bigLayout};
            // A null view throws NullPointerException here, which reaches the catch below; close
            // skips null views when detaching.
            for (android.view.View view : views) view.addOnAttachStateChangeListener(this.attachListener);
            updateBigViewLayout();
        } catch (RuntimeException exception) {
            // Undoes whatever registrations succeeded before the failure, using the flags.
            this.close();
            throw exception;
        }
    }

    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Native geometry requires Main");
        }
    }

    public final void checkNotClosed() {
        if (this.closed) {
            throw new IllegalStateException("Notification geometry owner closed");
        }
    }

    public final int computeBigWidth() {
        NotchInfo state = this.getState();
        // Folded and wide: base is the full width when isLandscapeRotation is true, otherwise the
        // shorter side, times 0.5 + percent/100 × 0.45. For example, percent 66 gives 0.797, so
        // base 1000 becomes 797. Any failure uses 65% of the width.
        if (state.isWide && state.isFolded) {
            try {
                int base = this.isLandscapeRotation() ? state.width : Math.min(state.width, state.height);
                float scale;
                this.cachedScale = scale = this.readFoldScalePercent() / 100.0f * 0.45f + 0.5f;
                return (int) ((float) base * scale);
            } catch (Exception e) {
                return (int) ((float) state.width * 0.65f);
            }
        }
        // Otherwise the width is base minus twice a padding taken from a dimen named after sdpVal
        // = 25 − extra × 0.2, truncated. For example, extra 100 gives "_5sdp" and extra 50 gives
        // "_15sdp".
        try {
            int base = this.isLandscapeRotation() ? state.width : Math.min(state.width, state.height);
            android.content.Context context = this.geometrySource.service;
            Integer cachedExtra = this.cachedExtraWidth;
            int extra = 100;
            if (cachedExtra != null) {
                extra = cachedExtra;
            } else {
                try {
                    extra = ((android.content.SharedPreferences) this.prefs.secondary).getInt("key_big_view_width_extra", 100);
                    this.cachedExtraWidth = extra;
                } catch (Exception ignored) {}
            }
            int resId = 0;
            if (context != null) {
                int sdpVal = (int) ((float) extra / 100.0f * -20.0f + 25.0f);
                // At sdpVal 0, for example extra 125, and whenever getIdentifier finds no
                // resource, resId stays 0 and the _8sdp fallback applies.
                if (sdpVal != 0) {
                    try {
                        android.content.res.Resources res = context.getResources();
                        int id = res.getIdentifier("_" + sdpVal + "sdp", "dimen", context.getPackageName());
                        resId = id;
                    } catch (Exception e) {
                        // Only an exception from the resource lookup switches to _35sdp; a lookup
                        // that simply finds nothing gives 0.
                        resId = R.dimen._35sdp;
                    }
                }
            }
            if (resId == 0) resId = R.dimen._8sdp;
            int paddingPx = this.geometrySource.service.getResources().getDimensionPixelSize(resId);
            return base - paddingPx * 2;
        } catch (Exception e) {
            // On any failure: the full state width minus two _8sdp paddings.
            return state.width - this.geometrySource.service.getResources().getDimensionPixelSize(R.dimen._8sdp) * 2;
        }
    }

    public final int readFoldScalePercent() {
        Integer cached = this.cachedFoldPercent;
        if (cached != null) {
            return cached;
        }
        int result = 66;
        try {
            android.content.SharedPreferences prefs = (android.content.SharedPreferences) this.prefs.secondary;
            try {
                // The clamp leaves 33 unchanged, so a missing preference gives 33, while a read
                // failure gives 66.
                int defDefault = Math.max(0, Math.min(100, 33));
                result = prefs.getInt("key_fold_status_big_view_width_extra", defDefault);
            } catch (Exception e) {
                result = 66;
            }
        } catch (Exception ignored) {}
        this.cachedFoldPercent = result;
        return result;
    }

    @Override
    public int getIndex() {
        this.checkNotClosed();
        return this.cachedWidth;
    }

    /** Same test as getState, answered instead of thrown: open, with a display configuration. */
    public boolean isAvailable() {
        // Never throws, unlike the getters that call checkNotClosed.
        return !this.closed && this.geometrySource.configuration != null;
    }

    @Override
    public NotchInfo getState() {
        this.checkNotClosed();
        return Objects.requireNonNull(this.geometrySource.configuration, "actual t1.h configuration");
    }

    public boolean isExpandedLayout() {
        NotchInfo state = this.getState();
        return state.isFolded && state.isWide;
    }

    @Override
    public void close() {
        ensureMainThread();
        if (this.closed) {
            return;
        }
        this.closed = true;
        this.handler.removeCallbacks(this.delayedTask);
        this.remeasureAction = null;
        if (this.registeredMain) {
            ((android.content.SharedPreferences) this.prefs.secondary).unregisterOnSharedPreferenceChangeListener(this.prefsListener);
            this.registeredMain = false;
        }
        if (this.registeredSecondary) {
            ((android.content.SharedPreferences) this.prefs.primary).unregisterOnSharedPreferenceChangeListener(this.prefsListener);
            this.registeredSecondary = false;
        }
        android.view.View[] views = new android.view.View[]{this.geometrySource.views.emptySmallLayout, this.geometrySource.views.realSmallLayout, this.geometrySource.views.roundedSmallLayout, this.geometrySource.views.bigLayout};
        for (android.view.View view : views) {
            if (view != null) {
                view.removeOnAttachStateChangeListener(this.attachListener);
            }
        }
    }

    @Override
    public float getScale() {
        this.checkNotClosed();
        try {
            int percent = this.readFoldScalePercent();
            // Same formula as the folded path of computeBigWidth, but this does not store
            // cachedScale.
            return 0.5f + percent / 100.0f * 0.45f;
        } catch (Exception e) {
            return 0.65f;
        }
    }

    @Override
    public android.widget.TextView getTitleView() {
        this.checkNotClosed();
        return (android.widget.TextView) this.viewRef.get();
    }

    @Override
    public Float getThreshold() {
        this.checkNotClosed();
        return this.cachedScale;
    }

    public int computeDensityAdjusted() {
        this.checkNotClosed();
        NotchInfo state = this.getState();
        float density = this.geometrySource.service.getResources().getDisplayMetrics().density;
        return CompatHelper.computeNotchHeight(this.prefs, state, density);
    }

    public boolean isLandscapeRotation() {
        this.checkNotClosed();
        try {
            // The display rotation is judged by CompatHelper.isEligibleMode; any failure, such as
            // a missing window manager, counts as true.
            int rotation = this.geometrySource.windowManager.getDefaultDisplay().getRotation();
            return CompatHelper.isEligibleMode(rotation);
        } catch (Exception e) {
            return true;
        }
    }

    public void applyLayoutTo(FlexibleRelativeLayout layout) {
        ensureMainThread();
        this.checkNotClosed();
        NotchInfo state = this.getState();
        this.checkNotClosed();
        Float threshold = this.cachedScale;
        // Prefers the scale cached by computeBigWidth and computes it from preferences only when
        // none is cached.
        float scale = threshold == null ? this.getScale() : threshold.floatValue();
        Objects.requireNonNull(layout).updateFoldState(state.isFolded, state.isWide, scale, this.prefs.getNotchStyle());
    }

    public void updateBigViewLayout() {
        ensureMainThread();
        this.checkNotClosed();
        // Every failure is swallowed, including layout update errors and a missing remeasure
        // action.
        try {
            int width = this.computeBigWidth();
            // The width is cached even when one of the early returns below skips the window
            // update.
            this.cachedWidth = width;
            NativeWindowOwner owner = this.geometrySource;
            if (!owner.isResidentServiceInstalled() || owner.windowManager == null) {
                return;
            }
            android.view.View[] views = new android.view.View[]{this.geometrySource.views.emptySmallLayout, this.geometrySource.views.realSmallLayout, this.geometrySource.views.roundedSmallLayout, this.geometrySource.views.bigLayout};
            // The window is updated only when all four overlay views exist and are attached.
            for (android.view.View view : views) {
                if (view == null || !view.isAttachedToWindow()) {
                    return;
                }
            }
            WindowManager.LayoutParams params = Objects.requireNonNull(this.geometrySource.bigParams, "actual BIG parameters");
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.width = this.cachedWidth;
            // y is written only when isLandscapeRotation is true; otherwise the params keep their
            // previous y.
            if (this.isLandscapeRotation()) {
                int y = 0;
                // Style 2 lifts the window by the scaled 2sdp offset plus the container's top
                // padding. For example, 5 px plus 10 px of padding gives y = −15.
                if (this.prefs.getNotchStyle() == 2) {
                    NativeWindowOwner owner2 = this.geometrySource;
                    android.view.View bigLayout = owner2.views.bigLayout;
                    int px = this.scaleRounded(owner2.service.getResources().getDimensionPixelSize(R.dimen._2sdp));
                    android.view.View container = bigLayout == null ? null : bigLayout.findViewById(R.id.containerBig);
                    int top = Math.max(0, container == null ? 0 : container.getPaddingTop());
                    int offset = Math.max(0, px);
                    y = -(offset + top);
                }
                params.y = y;
            }
            NativeWindowOwner owner3 = this.geometrySource;
            owner3.windowManager.updateViewLayout(owner3.views.bigLayout, params);
            // Remeasurement happens only when the single-notification slot is VISIBLE (visibility
            // 0).
            boolean isSuppressed = this.geometrySource.visibilityOwner.expandedSlot(LayoutType.SINGLE_NOTIFICATION).visibility != 0;
            if (!isSuppressed) {
                Runnable action = this.remeasureAction;
                Objects.requireNonNull(action, "Unbound actual jb.a2/ob.b/j5.d width-change remeasurement");
                action.run();
            }
        } catch (Exception ignored) {}
    }

    public int scaleRounded(int value) {
        this.checkNotClosed();
        float scale = 1.0f;
        // The scale is 1 unless the layout is folded and wide. There the cached or preference
        // scale applies: for example, 10 px × 0.797 rounds to 8.
        if (this.isExpandedLayout()) {
            this.checkNotClosed();
            Float threshold = this.cachedScale;
            scale = threshold != null ? threshold.floatValue() : this.getScale();
        }
        float result = (float) value * scale;
        if (Float.isNaN(result)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Math.round(result);
    }
}
