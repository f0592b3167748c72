/*
 * Drives a charging screen: it starts and stops several helper controllers, feeds a
 * CustomNotchChargingView a charge state and battery percent, and tears everything down once.
 * startObserving reactivates the settings observer, reminder view and panel, registers a
 * battery-change receiver and reads the current level. stopObserving undoes the observing and
 * receiver parts, each guarded by a null or flag check. close calls stopObserving, releases the
 * list binding and every helper, drops all references, and also runs when the root view is
 * detached from its window. After close, startObserving returns at once.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.notchscreenview.customviews.CustomNotchChargingView;

public final class ChargingNotchController2 implements AutoCloseable, View.OnAttachStateChangeListener {
    public Activity activity;
    public ProgressController alphaController;
    public EventReceiver batteryReceiver;
    public ChargingPanel displayController;
    public ChargingReminderView foldableController;
    public NotchBinder chargeMonitor;
    public BillingPrefs statusHolder;
    public View rootView;
    public NotchBinding listBinding;
    /**
     * True from startObserving until stopObserving; while it is true, a second start returns
     * early.
     */
    public boolean chargingVisible;
    /**
     * Last percent from 0 to 100, taken from the sticky broadcast or BatteryManager, or null when
     * neither gave one.
     */
    public Integer lastBatteryLevel;
    public int chargeState = 0;
    public boolean closed;
    public CustomNotchChargingView chargingView;
    /**
     * True only while batteryReceiver is registered with activity, so unregisterReceiver is called
     * at most once per registration.
     */
    public boolean receiverRegistered;

    /**
     * Turns the level and scale extras of a battery broadcast into a rounded percent. It returns
     * null for no intent, a missing or negative level, a scale of 0 or less, or a level above
     * scale. Example: level 57 and scale 200 give 28.5, which Math.round makes 29.
     */
    public static Integer batteryPercent(Intent intent) {
        if (intent == null) {
            return null;
        }
        int level = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);
        if (level < 0 || scale <= 0 || level > scale) {
            return null;
        }
        int percent = Math.round((level * 100.0f) / scale);
        if (percent < 0 || percent > 100) {
            return null;
        }
        return percent;
    }

    public final void startObserving() {
        if (this.closed || this.chargingVisible) {
            return;
        }
        // Reactivating the observer clears inactive, bumps version and cancels any pending
        // CallbackJob before refreshing, the reverse of what stopObserving does.
        NotchBinder binder = this.chargeMonitor;
        if (binder != null) {
            NotchBinder.requireChargingMain();
            if (!binder.closed) {
                ChargingSettingObserver observer = (ChargingSettingObserver) binder.helper;
                ChargingSettingObserver.assertMainThread();
                if (!observer.released) {
                    observer.inactive = false;
                    observer.version++;
                    CallbackJob pendingTask = observer.pendingTask;
                    observer.pendingTask = null;
                    if (pendingTask != null) {
                        pendingTask.cancel();
                    }
                    SettingsHelper.refresh((Context) observer.activityRef.get(), false);
                    observer.refreshAction.run();
                }
            }
        }
        ChargingReminderView reminder = this.foldableController;
        if (reminder != null && !reminder.closed) {
            reminder.active = true;
            // The screen profile is recomputed from the current display and the foldable flag in
            // preferences before refreshState runs.
            SharedPreferences prefs = reminder.activity.getSharedPreferences("mySmartPreference", 0);
            Activity activity = reminder.activity;
            reminder.screenProfile = NotchInfo.fromDisplay(activity, (WindowManager) activity.getSystemService("window"), prefs.getBoolean("ConfigurationFoldable", false));
            reminder.refreshState();
        }
        ChargingPanel panel = this.displayController;
        if (panel != null && !panel.closed) {
            panel.buildPanel();
        }
        // Set before the receiver is registered, so a failed registration still leaves the page
        // marked visible and stopObserving still runs its cleanup branch.
        this.chargingVisible = true;
        
        Intent batteryIntent = null;
        if (this.activity != null) {
            this.batteryReceiver = new EventReceiver(this, 3);
            IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
            try {
                // On Android 13 and later the receiver is registered with flag 4,
                // Context.RECEIVER_NOT_EXPORTED. Because BATTERY_CHANGED is sticky, the call
                // returns the last broadcast intent, which gives an immediate reading.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    batteryIntent = this.activity.registerReceiver(this.batteryReceiver, filter, 4);
                } else {
                    batteryIntent = this.activity.registerReceiver(this.batteryReceiver, filter);
                }
                this.receiverRegistered = true;
            } catch (RuntimeException e) {
                this.batteryReceiver = null;
                this.receiverRegistered = false;
                Log.w("CookChargingPage", "Could not observe system battery updates", e);
            }
        }

        Integer capacityPercent = null;
        if (this.activity != null) {
            try {
                BatteryManager manager = (BatteryManager) this.activity.getSystemService("batterymanager");
                if (manager != null) {
                    // Property 4 is BatteryManager.BATTERY_PROPERTY_CAPACITY; values outside 0 to
                    // 100 are dropped.
                    int capacity = manager.getIntProperty(4);
                    if (capacity >= 0 && capacity <= 100) {
                        capacityPercent = capacity;
                    }
                }
            } catch (RuntimeException e) {
                Log.w("CookChargingPage", "Could not read system battery capacity", e);
            }
        }

        Integer intentPercent = batteryPercent(batteryIntent);
        // The broadcast percent wins, capacity is the fallback, and if both are missing the level
        // stays null.
        this.lastBatteryLevel = intentPercent != null ? intentPercent : capacityPercent;
        
        // The view gets the state with no level before start, then the same state with the real
        // level after start.
        this.chargingView.setModel(this.chargeState, null);
        this.chargingView.start();
        this.chargingView.setModel(this.chargeState, this.lastBatteryLevel);
    }

    @Override
    public final void close() {
        // Runs once; later calls return at once.
        if (this.closed) {
            return;
        }
        // Observing stops before the closed flag is set and before references are dropped, because
        // stopObserving needs activity, batteryReceiver and chargingView to unregister and stop.
        stopObserving();
        this.closed = true;
        View view = this.rootView;
        if (view != null) {
            view.removeOnAttachStateChangeListener(this);
        }
        NotchBinding binding = this.listBinding;
        if (binding != null) {
            // Click listeners are cleared on every attached NotchViewHolder. The adapter is
            // detached only if the RecyclerView still uses this same adapter, so an adapter set
            // elsewhere is kept. Nothing here runs when secondary is null.
            RecyclerView recyclerView = (RecyclerView) binding.primary;
            BatteryAnimationAdapter secondary = (BatteryAnimationAdapter) binding.secondary;
            if (secondary != null) {
                if (recyclerView != null) {
                    for (int i = 0; i < recyclerView.getChildCount(); i++) {
                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                        if (holder instanceof NotchViewHolder) {
                            ((NotchViewHolder) holder).rootLayout.setOnClickListener(null);
                        }
                    }
                    if (recyclerView.getAdapter() == secondary) {
                        recyclerView.setAdapter(null);
                    }
                }
                secondary.listener = null;
                secondary.context = null;
                binding.secondary = null;
                binding.primary = null;
            }
        }
        // Each helper is closed, then every field is nulled so the closed controller holds no
        // view, activity or helper.
        ProgressController alpha = this.alphaController;
        if (alpha != null) {
            alpha.close();
        }
        NotchBinder binder = this.chargeMonitor;
        if (binder != null) {
            binder.close();
        }
        ChargingReminderView reminder = this.foldableController;
        if (reminder != null) {
            reminder.close();
        }
        ChargingPanel panel = this.displayController;
        if (panel != null) {
            panel.close();
        }
        this.listBinding = null;
        this.alphaController = null;
        this.chargeMonitor = null;
        this.foldableController = null;
        this.displayController = null;
        this.statusHolder = null;
        this.chargingView = null;
        this.rootView = null;
        this.activity = null;
        this.lastBatteryLevel = null;
    }

    /**
     * Mirrors startObserving: it marks the settings observer inactive, bumps its version, cancels
     * its pending job, then turns the reminder off and cancels its demo task.
     */
    public final void stopObserving() {
        if (this.chargeMonitor != null) {
            NotchBinder.requireChargingMain();
            if (!this.chargeMonitor.closed) {
                ChargingSettingObserver observer = (ChargingSettingObserver) this.chargeMonitor.helper;
                ChargingSettingObserver.assertMainThread();
                observer.inactive = true;
                observer.version++;
                CallbackJob pendingTask = observer.pendingTask;
                observer.pendingTask = null;
                if (pendingTask != null) {
                    pendingTask.cancel();
                }
            }
        }
        ChargingReminderView reminder = this.foldableController;
        if (reminder != null) {
            reminder.active = false;
            CancelableDeadline demoTask = reminder.demoTask;
            reminder.demoTask = null;
            if (demoTask != null) {
                demoTask.cancel();
            }
        }
        // The receiver is unregistered only if it was registered and both the activity and the
        // receiver are still present. An IllegalArgumentException, which unregisterReceiver throws
        // for an unknown receiver, is ignored.
        if (this.chargingVisible || this.receiverRegistered) {
            this.chargingVisible = false;
            if (this.receiverRegistered && this.activity != null && this.batteryReceiver != null) {
                try {
                    this.activity.unregisterReceiver(this.batteryReceiver);
                } catch (IllegalArgumentException ignore) {
                }
            }
            this.receiverRegistered = false;
            this.batteryReceiver = null;
            if (this.chargingView != null) {
                this.chargingView.stop();
                return;
            }
            return;
        }
        // Even when nothing was being observed, the view is still stopped.
        if (this.chargingView != null) {
            this.chargingView.stop();
        }
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    /**
     * Detaching the root view closes the whole controller; close removes this listener, so this
     * fires once.
     */
    @Override
    public final void onViewDetachedFromWindow(View view) {
        close();
    }
}
