/*
 * Runs one action on a NativeScene, chosen by a kind code fixed at construction. Codes 0 to 3 skip
 * tracks or seek, 4 takes a wake lock and toggles the time label between total and remaining time,
 * and 5 logs the close event. Codes 6 to 12 tear down the executor, the wake lock, the preference
 * listeners, the pre-draw listeners and the handler's queue. Codes 13 to 17 open the hotspot page,
 * post follow-up SceneTasks or pick what the notch shows next. Any other code falls to the default
 * branch, and each branch returns at once without storing anything between runs.
 */
package app.notch;

import android.content.SharedPreferences;
import android.os.PowerManager;
import android.widget.TextView;

public final class IslandTask2 implements Runnable {
    public final int kind;
    public final NativeScene owner;

    public IslandTask2(NativeScene owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The kind never changes, so running the same instance again repeats the same action.
        switch (this.kind) {
            case 0:
                this.owner.skipTrack(true);
                return;
            case 1:
                this.owner.skipTrack(false);
                return;
            case 2:
                this.owner.seekTenSeconds(true);
                return;
            case 3:
                this.owner.seekTenSeconds(false);
                return;
            case 4:
                {
                    NativeScene scene = this.owner;
                    // The wake lock is taken before the player is read; case 8 releases it only
                    // while it is still held.
                    scene.acquireWakeLock(true);
                    MusicPresenter progress = scene.musicOwner;
                    MusicPresenter.checkMainThread();
                    if (progress.isActive()) {
                        // Any exception from the player or the label is swallowed; one thrown
                        // after the flag flip leaves the mode switched but the text not updated.
                        try {
                            long duration = progress.getDuration();
                            long position = progress.getPosition();
                            // Fall back to the seek bar when the player reports no times.
                            if (duration <= 0L) {
                                if (progress.songProgress == null) {
                                    duration = 0L;
                                } else {
                                    // Seek bar values are multiplied by 1000 to match the player's
                                    // units: a seek bar max of 200 gives a duration of 200000.
                                    duration = progress.songProgress.getMax() * 1000L;
                                }
                            }
                            if (position <= 0L) {
                                if (progress.songProgress == null) {
                                    position = 0L;
                                } else {
                                    // The position is scaled the same way; with no seek bar, a
                                    // missing duration or position stays 0.
                                    position = progress.songProgress.getProgress() * 1000L;
                                }
                            }
                            // Toggles between remaining and total time.
                            boolean showingRemaining = MusicPresenter.showRemainingTime;
                            // The flag is static, so one tap flips the mode for every
                            // MusicPresenter, not just this one. The text shows the new mode.
                            MusicPresenter.showRemainingTime = !showingRemaining;
                            TextView timeText = progress.totalTimeView;
                            if (timeText != null) {
                                // The label shows the newly chosen mode: with duration 200000 and
                                // position 50000, switching to remaining shows a minus sign before
                                // formatTime(150000), and switching back shows formatTime(200000).
                                timeText.setText(!showingRemaining
                                        ? "-" + MusicPresenter.formatTime(duration - position)
                                        : MusicPresenter.formatTime(duration));
                            }
                        } catch (Exception ignored) {}
                    }
                    return;
                }
            case 5:
                this.owner.logEvent("scene-close");
                return;
            case 6:
                {
                    // shutdownNow interrupts the running task and drops queued ones on the scene's
                    // single executor.
                    this.owner.singleExecutor.shutdownNow();
                    return;
                }
            case 7:
                {
                    // Performs the same executor shutdown as case 6.
                    this.owner.singleExecutor.shutdownNow();
                    return;
                }
            case 8:
                {
                    NativeScene scene = this.owner;
                    PowerManager.WakeLock lock = scene.wakeLock;
                    // Releasing a wake lock that is not held can throw, so the release is guarded
                    // by the held check; a null lock is skipped.
                    if (lock != null && lock.isHeld()) {
                        scene.wakeLock.release();
                    }
                    return;
                }
            case 9:
                {
                    NativeScene scene = this.owner;
                    NotchSettings preferences = scene.prefs;
                    SharedPreferences primary = (SharedPreferences) preferences.primary;
                    PreferenceChangeListener listener = scene.prefsListener;
                    // The same listener is removed from both preference stores before
                    // prefsRegistered is cleared, so the flag reads false only after both are
                    // detached.
                    primary.unregisterOnSharedPreferenceChangeListener(listener);
                    ((SharedPreferences) preferences.secondary).unregisterOnSharedPreferenceChangeListener(listener);
                    scene.prefsRegistered = false;
                    return;
                }
            case 10:
                {
                    NativeScene scene = this.owner;
                    NotchViews views = scene.views;
                    // Removing a listener through a ViewTreeObserver that is no longer alive
                    // throws, so aliveness is checked first.
                    if (views.smallScroller.getViewTreeObserver().isAlive()) {
                        views.smallScroller.getViewTreeObserver().removeOnPreDrawListener(scene.preDrawListener);
                    }
                    return;
                }
            case 11:
                {
                    NativeScene scene = this.owner;
                    NotchViews views = scene.views;
                    // Same guarded removal, here for the expanded container's observer.
                    if (views.expandedContainer.getViewTreeObserver().isAlive()) {
                        views.expandedContainer.getViewTreeObserver().removeOnPreDrawListener(scene.preDrawListener);
                    }
                    return;
                }
            case 12:
                // A null token removes every pending callback and message on the main handler.
                this.owner.mainHandler.removeCallbacksAndMessages(null);
                return;
            case 13:
                {
                    ProviderKind page = ProviderKind.HOTSPOT_SETTING;
                    this.owner.openSetting(page);
                    return;
                }
            case 14:
                {
                    NativeScene scene = this.owner;
                    // Nothing is posted once the scene is closed.
                    if (!scene.closed) {
                        scene.mainHandler.post(new SceneTask(scene, 1));
                    }
                    return;
                }
            case 15:
                {
                    NativeScene scene = this.owner;
                    // Target 8 is shown only while the scene is open, at least one notification is
                    // pending and the screen is unlocked.
                    if (!scene.closed && NotifIntake.pendingNotifs.size() > 0 && !scene.screen.isLocked()) {
                        scene.transition.showTarget(scene.service, 8, null, true, null);
                    }
                    return;
                }
            case 16:
                {
                    NativeScene scene = this.owner;
                    if (!scene.closed) {
                        scene.mainHandler.post(new SceneTask(scene, 2));
                    }
                    return;
                }
            case 17:
                {
                    NativeScene scene = this.owner;
                    if (scene.config.areWindowsAttached()) {
                        int count = NotifIntake.pendingNotifs.size();
                        ScreenState screen = scene.screen;
                        // Pending notifications on an unlocked screen take priority and show
                        // target 6; otherwise the small notch is shown only when not suppressed,
                        // not fullscreen and in portrait.
                        if (count > 0 && !screen.isLocked()) {
                            scene.transition.showTarget(scene.service, 6, null, false, null);
                        } else if (!scene.isOverlaySuppressed() && !screen.isFullscreen(false) && screen.isPortrait()) {
                            // The auto-expand preference, true by default, selects mode 2; turning
                            // it off selects mode 1.
                            int mode = scene.getPrefBoolean("key_auto_small_notch_expand", true) ? 2 : 1;
                            scene.transition.showTarget(scene.service, mode, null, true, null);
                        }
                    }
                    return;
                }
            default:
                {
                    NativeScene scene = this.owner;
                    // Reached by any kind outside 0 to 17, including negative ones; SceneTask 6 is
                    // posted only while the windows are attached.
                    if (scene.config.areWindowsAttached()) {
                        SceneTask task = new SceneTask(scene, 6);
                        scene.mainHandler.post(task);
                    }
                    return;
                }
        }
    }
}
