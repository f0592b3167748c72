/*
 * Binds a settings screen to the "key_small_charging_connect_popup" preference: setEnabled writes
 * it, and every change to it runs refreshAction on the main thread. The activity and view are held
 * only weakly, and isActive requires both to be live, attached and shown, with the observer not
 * released and not marked inactive. Change callbacks that arrive off the main looper are reposted
 * to mainHandler. close unregisters the listener, cancels the pending task, clears posted
 * callbacks and drops both references; it runs its steps once.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;

public final class ChargingSettingObserver implements AutoCloseable, SharedPreferences.OnSharedPreferenceChangeListener {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final WeakReference<Activity> activityRef;
    public final WeakReference<View> viewRef;
    public final BillingPrefs store;
    public final DeferredAction refreshAction;
    public final SharedPreferences prefs;
    public volatile boolean released;
    /**
     * Incremented on every handled change and on close.
     */
    public long version;
    public CallbackJob pendingTask;
    public boolean inactive = true;

    public ChargingSettingObserver(Activity activity, View view, BillingPrefs store, DeferredAction refreshAction) {
        assertMainThread();
        this.activityRef = new WeakReference(activity);
        this.viewRef = new WeakReference(view);
        this.store = store;
        this.refreshAction = refreshAction;
        this.prefs = activity.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE);
        this.prefs.registerOnSharedPreferenceChangeListener(this);
    }

    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Charging setting requires Main");
    }

    public final boolean isActive() {
        Activity activity = this.activityRef.get();
        View view = this.viewRef.get();
        // Any missing or finishing activity, or a detached or hidden view, makes this false.
        return !this.released && !this.inactive && activity != null && !activity.isFinishing() && !activity.isDestroyed() && view != null && view.isAttachedToWindow() && view.isShown();
    }

    public final void setEnabled(boolean enabled) {
        boolean old = this.store.isSmallPopupEnabled();
        NotchPageManager.applyManualGeometry(old, enabled);
        SettingsHelper.recordEvent(1);
        SharedPreferences.Editor edit = this.store.prefs.edit().putBoolean("key_small_charging_connect_popup", enabled);
        // Disabling also removes the stored restore key.
        if (!enabled) edit.remove("cook_restore_key_small_charging_connect_popup");
        edit.apply();
        // Pages are dispatched only when the value actually changed.
        if (old != enabled) NotchFocusController.dispatchPage(3, enabled);
        this.refreshAction.run();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Changes from other preference files, other keys, or after release are ignored. A null
        // key, which Android sends after clear() on newer versions, still gets through.
        if (prefs != this.prefs || key != null && !"key_small_charging_connect_popup".equals(key) || this.released) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (this.released) {
                return;
            }
            // A change bumps the version and cancels any pending task before the refresh runs.
            this.version++;
            SettingsHelper.recordEvent(1);
            CallbackJob t = this.pendingTask;
            this.pendingTask = null;
            if (t != null) {
                t.cancel();
            }
            this.refreshAction.run();
            return;
        }
        // Calls from other threads are handed to the main looper as kind 17.
        this.mainHandler.post(new DeferredAction(this, 17));
    }

    @Override
    public final void close() {
        assertMainThread();
        if (this.released) {
            return;
        }
        this.released = true;
        assertMainThread();
        this.inactive = true;
        this.version++;
        CallbackJob t = this.pendingTask;
        this.pendingTask = null;
        if (t != null) {
            t.cancel();
        }
        // Removes every queued callback, including reposted change handling.
        this.mainHandler.removeCallbacksAndMessages(null);
        this.prefs.unregisterOnSharedPreferenceChangeListener(this);
        this.activityRef.clear();
        this.viewRef.clear();
    }
}
