package com.zentenix.notchscreenview.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import app.notch.AssistantDetector;
import cook.siri.CookVoiceAssistantAdapter;
import app.notch.ChargeIslandHelper;
import app.notch.ConnectivityReceiver;
import app.notch.IslandOverlayController;
import app.notch.LruMap;
import app.notch.NamedDaemonThreadFactory;
import app.notch.NativeWindowOwner;
import app.notch.NotchLayoutType;
import app.notch.NotchSettings;
import app.notch.ResidentInputHandler;
import app.notch.SwitchTask;
import app.notch.AccessibilityWindowTask;

import com.telrevia.cook.R;
import com.zentenix.notchscreenview.customviews.GradientBorderAnimation;
import com.zentenix.notchscreenview.customviews.RoundedClipLayout;
import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The accessibility service that owns the island: it builds the five overlay windows through
 * NativeWindowOwner while the island switch is on, tracks the foreground window for it, and hands
 * assistant windows to IslandOverlayController.
 */
public class MyAccesibilityService extends AccessibilityService {
    private static final String TAG = "CookAccessibility";

    /** The connected service, or null before onServiceConnected and after unbind. */
    public static volatile MyAccesibilityService instance;
    /** Resolves window packages off the main thread (thread "CookWindowPackage"). */
    public static final ExecutorService executor =
            Executors.newSingleThreadExecutor(new NamedDaemonThreadFactory(12));
    /** Run on the main thread after the island windows were started or torn down. */
    public static Runnable onTeardown;
    /** True while the home's switch applies a change: it redraws itself, so onTeardown is not run. */
    public static boolean switchWriting;

    /** Static access in companion form for the Kotlin-style callers. */
    public static final ServiceCompanion Companion = new ServiceCompanion();

    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Package name by window id (kind 14 keeps an LruMap of 64 in target). */
    public final ResidentInputHandler windowPackages = new ResidentInputHandler(14);
    public NativeWindowOwner nativeWindows;
    public int lastWindowId = -1;
    public boolean refreshScheduled;
    public boolean destroyed;
    private SharedPreferences islandPrefs;
    private final SharedPreferences.OnSharedPreferenceChangeListener islandSwitchListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    // Writes made by setIslandEnabled are applied there, with their errors.
                    if ("isIslandEnabled".equals(key) && !switchWriting) {
                        applyIslandSwitch(prefs.getBoolean(key, false));
                    }
                }
            };

    /** The connected service that is not being destroyed. */
    public static MyAccesibilityService activeInstance() {
        MyAccesibilityService service = instance;
        return service != null && !service.destroyed ? service : null;
    }

    /** The window owner of the active service, unless it was released. */
    public static NativeWindowOwner activeNativeWindows() {
        MyAccesibilityService service = activeInstance();
        NativeWindowOwner owner = service == null ? null : service.nativeWindows;
        return owner != null && !owner.released ? owner : null;
    }

    public static NativeWindowOwner getWindowOwner() {
        return activeNativeWindows();
    }

    /** True while the active service shows its overlay windows (added, as attachWindows checks them). */
    public static boolean hasLiveWindows() {
        NativeWindowOwner owner = activeNativeWindows();
        return owner != null && owner.hasAttachedWindows();
    }

    public static boolean isRunning() {
        return activeInstance() != null;
    }

    public static boolean isServiceEnabled() {
        return hasLiveWindows();
    }

    public static MyAccesibilityService current() {
        return activeInstance();
    }

    public static boolean isServiceRunning() {
        return isRunning();
    }

    public static DynamicNotchScroller getNotchScroller() {
        NativeWindowOwner owner = activeNativeWindows();
        return owner == null ? null : owner.views.smallScroller;
    }

    /** The clip layout of the empty small window that the notification border follows. */
    public static RoundedClipLayout clipLayout() {
        NativeWindowOwner owner = activeNativeWindows();
        return owner == null ? null
                : (RoundedClipLayout) owner.views.emptySmallLayout.findViewById(R.id.backParentEmptySmall);
    }

    public static GradientBorderAnimation primaryBorderAnimation() {
        NativeWindowOwner owner = activeNativeWindows();
        return owner == null ? null
                : (GradientBorderAnimation) owner.views.emptySmallLayout.findViewById(R.id.viewGradientBorder);
    }

    public static GradientBorderAnimation secondaryBorderAnimation() {
        NativeWindowOwner owner = activeNativeWindows();
        return owner == null ? null
                : (GradientBorderAnimation) owner.views.realSmallLayout.findViewById(R.id.newViewGradientBorder);
    }

    /**
     * Persists the island switch and starts or stops the windows of the running service. Returns
     * the switch result name: ENABLED, DISABLED, ACCESSIBILITY_REQUIRED or FAILED.
     */
    public static String setIslandEnabled(Activity activity, boolean enabled) {
        requireMainThread();
        SharedPreferences prefs = (SharedPreferences) new NotchSettings(activity).primary;
        switchWriting = true;
        try {
            prefs.edit().putBoolean("isIslandEnabled", enabled).commit();
            MyAccesibilityService service = activeInstance();
            if (!enabled) {
                if (service != null) {
                    service.cleanupOrThrow();
                }
                return "DISABLED";
            }
            if (service == null || !IslandOverlayController.isAccessibilityAuthorized(activity)) {
                return "ACCESSIBILITY_REQUIRED";
            }
            return service.startIsland() ? "ENABLED" : "FAILED";
        } finally {
            switchWriting = false;
        }
    }

    private static void requireMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Island windows belong to the main thread");
        }
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        destroyed = false;
        instance = this;
        IslandOverlayController.init(this);
        registerChargeWatch();
        islandPrefs = (SharedPreferences) new NotchSettings(this).primary;
        islandPrefs.registerOnSharedPreferenceChangeListener(islandSwitchListener);
        if (islandPrefs.getBoolean("isIslandEnabled", false)) {
            try {
                startIsland();
            } catch (RuntimeException e) {
                Log.e(TAG, "island windows could not start", e);
            }
        }
    }

    /** Lets ChargeIslandHelper hide the system charging island when charging starts. */
    private void registerChargeWatch() {
        if (ChargeIslandHelper.service != null && ChargeIslandHelper.service != this) {
            ChargeIslandHelper.onServiceStopped(ChargeIslandHelper.service);
        }
        if (ChargeIslandHelper.receiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        ConnectivityReceiver receiver = new ConnectivityReceiver(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        ChargeIslandHelper.service = this;
        ChargeIslandHelper.receiver = receiver;
    }

    /**
     * Builds and attaches the island windows when none are live. Returns whether they are attached.
     */
    public boolean startIsland() {
        requireMainThread();
        if (destroyed) {
            return false;
        }
        if (nativeWindows != null && !nativeWindows.released) {
            return nativeWindows.hasAttachedWindows();
        }
        nativeWindows = null;
        NativeWindowOwner owner = new NativeWindowOwner(this);
        // attachWindows closes the owner itself when a window cannot be added.
        if (!owner.attachWindows()) {
            return false;
        }
        nativeWindows = owner;
        lastWindowId = -1;
        scheduleRefresh();
        notifyTeardown();
        return true;
    }

    /** The retry after a delayed first launch: builds the windows again when the switch is on. */
    public void cookRetryIslandInitialization() {
        if (new NotchSettings(this).isIslandEnabled()) {
            startIsland();
        }
    }

    /**
     * Closes the window owner. Failures collected while closing are rethrown after the owner is
     * dropped, so a second call does not close it twice.
     */
    public void cleanupOrThrow() {
        requireMainThread();
        NativeWindowOwner owner = nativeWindows;
        nativeWindows = null;
        lastWindowId = -1;
        ((LruMap) windowPackages.target).clear();
        try {
            if (owner != null) {
                owner.close();
            }
        } finally {
            notifyTeardown();
        }
    }

    private void applyIslandSwitch(boolean enabled) {
        try {
            if (enabled) {
                startIsland();
            } else {
                cleanupOrThrow();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "island switch could not be applied", e);
        }
    }

    private void notifyTeardown() {
        Runnable hook = onTeardown;
        if (hook != null && !switchWriting) {
            hook.run();
        }
    }

    /** Posts one foreground-window scan; further calls before it runs are merged into it. */
    public void scheduleRefresh() {
        if (refreshScheduled) {
            return;
        }
        refreshScheduled = true;
        if (!handler.post(new AccessibilityWindowTask(this, 2))) {
            refreshScheduled = false;
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null || destroyed) {
            return;
        }
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED: {
                CharSequence pkg = event.getPackageName();
                String packageName = pkg == null ? null : pkg.toString();
                if (packageName != null && CookVoiceAssistantAdapter.isAssistantPackage(packageName)
                        && IslandOverlayController.isEnabled(this)) {
                    boolean freshOpen;
                    synchronized (AssistantDetector.lock) {
                        freshOpen = !packageName.equals(AssistantDetector.lastPackage);
                        AssistantDetector.lastPackage = packageName;
                    }
                    IslandOverlayController.onAssistantSignal(this, freshOpen);
                }
                int windowId = event.getWindowId();
                if (windowId >= 0 && packageName != null) {
                    // Kind 15 caches the package for the window and schedules the scan.
                    new SwitchTask(this, windowId, packageName, 15).run();
                } else {
                    scheduleRefresh();
                }
                return;
            }
            case AccessibilityEvent.TYPE_WINDOWS_CHANGED:
                if ((event.getWindowChanges() & AccessibilityEvent.WINDOWS_CHANGE_REMOVED) != 0) {
                    ((LruMap) windowPackages.target).remove(event.getWindowId());
                    if (lastWindowId == event.getWindowId()) {
                        lastWindowId = -1;
                    }
                }
                scheduleRefresh();
                return;
            default:
                return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NativeWindowOwner owner = activeNativeWindows();
        if (owner == null) {
            return;
        }
        SharedPreferences timePrefs = (SharedPreferences) owner.preferences.secondary;
        boolean landscapeNotch = owner.preferences.isNotchShownInLandscape()
                && timePrefs.getBoolean("key_show_fixed_notch_in_landscape", true);
        owner.applyConfiguration(this, landscapeNotch);
    }

    @Override
    public void onInterrupt() {
        // The island gives no spoken or haptic feedback, so there is nothing to interrupt.
    }

    @Override
    public boolean onUnbind(Intent intent) {
        shutdown();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        shutdown();
        super.onDestroy();
    }

    private void shutdown() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        if (islandPrefs != null) {
            islandPrefs.unregisterOnSharedPreferenceChangeListener(islandSwitchListener);
        }
        IslandOverlayController.release(this);
        ChargeIslandHelper.onServiceStopped(this);
        try {
            cleanupOrThrow();
        } catch (RuntimeException e) {
            Log.e(TAG, "island windows were not fully released", e);
        }
        handler.removeCallbacksAndMessages(null);
        if (instance == this) {
            instance = null;
        }
    }

    /** The service's static state as companion members. */
    public static final class ServiceCompanion {
        public MyAccesibilityService currentService() {
            return activeInstance();
        }

        public MyAccesibilityService getCurrentInstance() {
            return activeInstance();
        }

        public boolean isConnected() {
            return isRunning();
        }

        public Context getAppContext() {
            MyAccesibilityService service = activeInstance();
            return service == null ? null : service.getApplicationContext();
        }

        public WindowManager getWindowManager() {
            NativeWindowOwner owner = activeNativeWindows();
            return owner == null ? null : owner.windowManager;
        }

        public DynamicNotchScroller notchScroller() {
            return getNotchScroller();
        }

        /** The notifications the listener service last reported as active (empty while it is off). */
        public List<StatusBarNotification> activeNotifications() {
            return FloatingNotifService.state.notifications;
        }

        /** The quick island's small page, or null while unbound. */
        public View islandView() {
            NativeWindowOwner owner = activeNativeWindows();
            return owner == null ? null : owner.visibilityOwner.smallSlot(NotchLayoutType.QUICK).view;
        }

        public void setIslandVisibility(int visibility) {
            View island = islandView();
            if (island != null) island.setVisibility(visibility);
        }

        // The five island windows of the active owner, in the order they are attached: the
        // shield, the rounded, empty and real small layouts, and the big layout.
        public View getFirstOverlayView() {
            NativeWindowOwner owner = activeNativeWindows();
            return owner == null ? null : owner.shieldView;
        }

        public WindowManager.LayoutParams getFirstOverlayParams() {
            NativeWindowOwner owner = activeNativeWindows();
            return owner == null ? null : owner.shieldParams;
        }

        public View getSecondOverlayView() {
            NativeWindowOwner owner = activeNativeWindows();
            return owner == null ? null : owner.views.roundedSmallLayout;
        }

        public WindowManager.LayoutParams getSecondOverlayParams() {
            NativeWindowOwner owner = activeNativeWindows();
            return owner == null ? null : owner.roundParams;
        }

        public View getThirdOverlayView() {
            NativeWindowOwner owner = activeNativeWindows();
            return owner == null ? null : owner.views.emptySmallLayout;
        }

        public WindowManager.LayoutParams getThirdOverlayParams() {
            NativeWindowOwner owner = activeNativeWindows();
            return owner == null ? null : owner.emptyParams;
        }

        public View getFourthOverlayView() {
            NativeWindowOwner owner = activeNativeWindows();
            return owner == null ? null : owner.views.realSmallLayout;
        }

        public WindowManager.LayoutParams getFourthOverlayParams() {
            NativeWindowOwner owner = activeNativeWindows();
            return owner == null ? null : owner.realParams;
        }

        public View getFifthOverlayView() {
            NativeWindowOwner owner = activeNativeWindows();
            return owner == null ? null : owner.views.bigLayout;
        }

        public WindowManager.LayoutParams getFifthOverlayParams() {
            NativeWindowOwner owner = activeNativeWindows();
            return owner == null ? null : owner.bigParams;
        }
    }
}
