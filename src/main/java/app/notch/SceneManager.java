package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

/**
 * Entry bookkeeping of the small island pages (the scene's notifOwner): the notification page's
 * first animated entry, when the notification and weather pages last came in and how, and what a
 * page that comes back must not displace. NotchResizer walks slotTypes with it after a resize.
 * Main thread only; built and closed by NativeScene.
 */
public final class SceneManager implements AutoCloseable {
    /** The small page slots a resize brings back, in the order of NotchLayoutType (no return views). */
    public static final NotchLayoutType[] slotTypes = {
            NotchLayoutType.INCOMING_SYSTEM_CALL, NotchLayoutType.INCOMING_OTHER_CALL,
            NotchLayoutType.ONGOING_SYSTEM_CALL, NotchLayoutType.ONGOING_OTHER_CALL,
            NotchLayoutType.SCREEN_RECORDING, NotchLayoutType.SCREEN_LOCK, NotchLayoutType.FACE_UNLOCK_ANIMATION,
            NotchLayoutType.MAP, NotchLayoutType.MUSIC, NotchLayoutType.ALARM, NotchLayoutType.HOTSPOT,
            NotchLayoutType.STOPWATCH, NotchLayoutType.TIMER, NotchLayoutType.FLASHLIGHT,
            NotchLayoutType.VOICE_RECORDING, NotchLayoutType.CRICKET_SCORE, NotchLayoutType.FOOTBALL_SCORE,
            NotchLayoutType.DOWNLOAD_UPLOAD, NotchLayoutType.NOTIFICATION, NotchLayoutType.CAMERA_INDICATOR,
            NotchLayoutType.MICROPHONE_INDICATOR, NotchLayoutType.CHARGING_ANIMATION, NotchLayoutType.WEATHER,
            NotchLayoutType.QUICK, NotchLayoutType.BLUETOOTH, NotchLayoutType.MEMBER_OFFER};

    /**
     * The notification page's first animated entry (DelayedTask3): whether it came in for the lock
     * screen, and when (elapsedRealtime).
     */
    public static boolean lastFlag;
    public static long lastTime;
    /** The weather page's last entry (update): when, and whether it was asked for directly. */
    public static long weatherStamp;
    public static Boolean weatherFlag;

    public final NativeScene scene;
    public final Context context;
    public final ViewVisibilityOwner visibilityOwner;
    /** The small island's pager, which the pages come back through. */
    public final DynamicNotchScroller panelController;
    /** Set once the notification page made its first animated entry. */
    public boolean started;
    public boolean disposed;

    public SceneManager(NativeScene scene) {
        this.scene = scene;
        this.context = scene.service;
        this.visibilityOwner = scene.state;
        this.panelController = scene.views.smallScroller;
    }

    public static void verifyMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Scene manager requires Main");
        }
    }

    /** Marks the notification page's first animated entry; the caller records lastFlag and lastTime. */
    public void start() {
        verifyMainThread();
        started = true;
    }

    /** True until the notification page made its first animated entry. */
    public boolean isIdle() {
        return !started;
    }

    /**
     * Whether the notification page has come in and shows now: a page that comes back is then
     * added without taking its place.
     */
    public boolean isActive() {
        return started && !disposed
                && visibilityOwner.smallSlot(NotchLayoutType.NOTIFICATION).visibility == View.VISIBLE;
    }

    /** The weather page came in now; requested tells whether it was asked for directly. */
    public void update(boolean requested) {
        verifyMainThread();
        weatherStamp = SystemClock.elapsedRealtime();
        weatherFlag = requested;
    }

    /** Disposes this manager once its scene is closed or its service is no longer the connected one. */
    public void refreshState() {
        if (scene.closed || !scene.isActiveService(scene.service)) {
            disposed = true;
        }
    }

    /** key_is_small_notch_weather_enabled (island settings), on by default. */
    public boolean isWeatherEnabled() {
        return ((SharedPreferences) scene.prefs.secondary).getBoolean("key_is_small_notch_weather_enabled", true);
    }

    /** The notification switch (isNotifEnabled), off by default. */
    public boolean isNotificationEnabled() {
        return ((SharedPreferences) scene.prefs.primary).getBoolean("isNotifEnabled", false);
    }

    /** Whether the view is the page the small island shows now. */
    public boolean isSlotBusy(View view) {
        int index = panelController.visiblePages.indexOf(view);
        return index >= 0 && index == panelController.currentIndex;
    }

    @Override
    public void close() {
        disposed = true;
    }
}
