/*
 * Keeps the fill and border of two RoundedClipLayouts in step with the NotchColor,
 * isNotchBorderEnabled and notchBorderColorKey preferences. The constructor registers itself on
 * the primary preferences and paints once. A change to one of those keys, or a null key, repaints
 * at once on the main thread, or through a single coalesced handler post from other threads.
 * refresh makes the right layout transparent and borderless while a call state is visible and the
 * scroller shows the matching call function. close unregisters, removes the pending post and drops
 * every reference.
 */
package app.notch;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.customviews.RoundedClipLayout;

import java.util.Objects;

public final class ResidentAppearance implements AutoCloseable, SharedPreferences.OnSharedPreferenceChangeListener {
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted only for preference changes that arrive off the main thread; close removes it.
     */
    public final DelayedRunnable refreshTask = new DelayedRunnable(this, 20);
    public RoundedClipLayout leftLayout;
    public RoundedClipLayout rightLayout;
    public DynamicNotchScroller scroller;
    public IntSupplierAdapter leftState;
    public IntSupplierAdapter rightState;
    public SharedPreferences prefs;
    /**
     * volatile because the preference listener reads it on whichever thread the change arrives.
     */
    public volatile boolean closed;

    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Resident appearance ownership requires the main thread");
        }
    }

    /**
     * Reads all three preferences afresh each time; the defaults are a black fill and no border.
     * Color.parseColor throws IllegalArgumentException on a malformed string, and refresh swallows
     * it, so a bad value stops the whole refresh.
     */
    public final void applyAppearance(RoundedClipLayout target) {
        boolean stroke = this.prefs.getBoolean("isNotchBorderEnabled", false);
        String strokeColor = this.prefs.getString("notchBorderColorKey", "#FFFF00FF");
        target.setBackgroundColor(Color.parseColor(this.prefs.getString("NotchColor", "#000000")));
        // The border color is parsed only when borders are on, and the width is either 1 or 0.
        if (stroke) {
            target.setBorderColor(Color.parseColor(strokeColor));
            target.setBorderWidth(1.0f);
        } else {
            target.setBorderWidth(0.0f);
        }
    }

    /**
     * Main thread only, and does nothing after close.
     */
    public final void refresh() {
        ResidentAppearance.ensureMainThread();
        if (this.closed) {
            return;
        }
        try {
            this.applyAppearance(this.leftLayout);
            boolean callActive = false;
            try {
                // Visibility 0 is View.VISIBLE. The left state is paired with OtherOngoingCall and
                // the right state with SystemOngoingCall, but either match changes only the right
                // layout.
                callActive = this.leftState.source.getOngoingOtherCallVisibility() == 0 && this.scroller.getCurrentDynamicFunction() == IslandType.OtherOngoingCall
                        || this.rightState.source.getOngoingSystemCallVisibility() == 0 && this.scroller.getCurrentDynamicFunction() == IslandType.SystemOngoingCall;
            }
            catch (Exception ignored) {
                // A failed check falls back to the normal appearance.
            }
            if (!callActive) {
                this.applyAppearance(this.rightLayout);
                return;
            }
            // An ongoing call owns the real layout, so it stays transparent.
            this.rightLayout.setBackgroundColor(0);
            this.rightLayout.setBorderWidth(0.0f);
        }
        catch (Exception alternate2) {
            return;
        }
    }

    @Override
    public final void close() {
        ResidentAppearance.ensureMainThread();
        if (this.closed) {
            return;
        }
        this.closed = true;
        this.prefs.unregisterOnSharedPreferenceChangeListener(this);
        this.handler.removeCallbacks(this.refreshTask);
        this.prefs = null;
        this.leftLayout = null;
        this.rightLayout = null;
        this.scroller = null;
        this.leftState = null;
        this.rightState = null;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Ignored after close, for any other SharedPreferences instance, and for unrelated keys. A
        // null key, which Android reports when preferences are cleared, still repaints.
        if (this.closed || preferences != this.prefs || key != null && !"NotchColor".equals(key) && !"isNotchBorderEnabled".equals(key) && !"notchBorderColorKey".equals(key)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.refresh();
            return;
        }
        // Removing before posting means a burst of changes leaves at most one pending refresh.
        this.handler.removeCallbacks(this.refreshTask);
        this.handler.post(this.refreshTask);
    }

    /**
     * Main thread only. The two layouts, the settings and the scroller are null-checked.
     * Registration happens before the first paint.
     */
    public ResidentAppearance(RoundedClipLayout emptyLayout, RoundedClipLayout realLayout, NotchSettings settings, DynamicNotchScroller scroller, IntSupplierAdapter leftState, IntSupplierAdapter rightState) {
        ResidentAppearance.ensureMainThread();
        this.leftLayout = Objects.requireNonNull(emptyLayout, "actual EMPTY RoundedClipLayout");
        this.rightLayout = Objects.requireNonNull(realLayout, "actual REAL RoundedClipLayout");
        this.prefs = (SharedPreferences) Objects.requireNonNull(settings, "actual preferences").primary;
        this.scroller = Objects.requireNonNull(scroller, "actual resident scroller");
        this.leftState = leftState;
        this.rightState = rightState;
        this.prefs.registerOnSharedPreferenceChangeListener(this);
        this.refresh();
    }
}
