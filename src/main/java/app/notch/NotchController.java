/*
 * Keeps a notch view, its layout and its scroller in step with status preferences. applyState
 * recomputes the enabled, permitted, active and alert flags from preferences and platform checks.
 * When a flag flips, it resets timers and cached state, starts or releases the membership watcher
 * and network listener, and shows or hides the notch layout. tick feeds the current wifiState into
 * the TapStateMachine, presents or caches a state through NotchPresenter, and reposts itself at
 * the machine's pending time. Preference callbacks either post refreshTask, update the style,
 * apply the lockscreen setting, or re-run applyState. After stop, the released flag makes most
 * entry points return early.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.os.UserManager;
import android.view.View;
import android.view.ViewGroup;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import cook.duo.CookDuoView;

public final class NotchController implements SharedPreferences.OnSharedPreferenceChangeListener {

    public int lastLevel;
    /**
     * Result of isFeatureEnabled from the previous applyState. A change triggers a full state
     * reset.
     */
    public boolean lastEnabled;
    /**
     * Slot first starts as the initial BatteryState. tick reads slot second for actions 1 and 2
     * and slot third for any other action.
     */
    public final AuthorityNode styles;
    /**
     * A pendingTime, state and candidate of -1 mark the machine as reset. This reset is written
     * here and again whenever the enabled or alert flag flips.
     */
    public final TapStateMachine stageTimer;
    public final PhaseState phaseState;
    public BatteryState cachedState;
    public boolean alertActive;
    /**
     * True while the view is a NetworkStateMonitor listener. It guards against adding or removing
     * the listener twice.
     */
    public boolean registered;
    /**
     * nextActive from the previous applyState. applyState compares against it to detect a change
     * of activity.
     */
    public boolean wasActive;
    /**
     * While true, the style is forced to 0, and leaving the active state restores the saved width
     * and height.
     */
    public boolean inPresentation;
    /**
     * Captured once from the construction-time layout params. -2 (WRAP_CONTENT) is used when the
     * view had none.
     */
    public final int defaultWidth;
    public final int defaultHeight;
    public boolean permitted;
    public boolean released;
    /**
     * Reentrancy guard. isVisibleNow can call applyState, and while this flag is set it returns
     * the stored permitted flag instead.
     */
    public boolean updating;

    public BatteryState currentState;
    /**
     * The last pendingTime seen by tick, or -1 after a reset. tick uses it to detect a new
     * deadline.
     */
    public long nextDeadline;

    /**
     * Set when lockscreen display is turned off, or when a needed show is deferred because the
     * display mode is not 1.
     */
    public boolean hidden;

    public MembershipWatcher membershipWatcher;

    /**
     * refreshTask is posted on notch geometry changes and pollTask is handed to the membership
     * watcher. stop removes all four tasks from the view's queue.
     */
    public final NotchControllerTask refreshTask = new NotchControllerTask(this, 0);
    public final NotchControllerTask restartTask = new NotchControllerTask(this, 1);
    public final NotchControllerTask pollTask = new NotchControllerTask(this, 2);

    public final NotchPresenter vectorController = new NotchPresenter();

    public final NotchControllerTask animationTask;

    public final CookDuoView view;
    public final FlexibleRelativeLayout notchLayout;
    public final DynamicNotchScroller scroller;
    public final SharedPreferences defaultPrefs;
    public final SharedPreferences smartPrefs;
    public final SharedPreferences timePrefs;

    /**
     * Builds the shared state with timers reset and level 0. The constructor itself registers no
     * listener.
     */
    public NotchController(CookDuoView view, FlexibleRelativeLayout layout, DynamicNotchScroller scroller) {
        AuthorityNode holder = new AuthorityNode(19, false);
        holder.first = BatteryState.initial();
        styles = holder;
        TapStateMachine machine = new TapStateMachine();
        machine.pendingTime = -1L;
        machine.state = -1;
        machine.candidate = -1;
        stageTimer = machine;
        lastLevel = -1;
        nextDeadline = -1L;
        PhaseState phase = new PhaseState();
        phase.level = 0;
        phaseState = phase;
        currentState = BatteryState.initial();
        animationTask = new NotchControllerTask(this, 3);
        this.view = view;
        this.notchLayout = layout;
        this.scroller = scroller;

        defaultPrefs = CompatHelper.getStatusPrefs(view.getContext());
        Context context = view.getContext();
        if (context == null) {
            throw new IllegalArgumentException("context is required");
        }
        // While the user is still locked only device-protected storage is readable
        UserManager userManager = context.getSystemService(UserManager.class);
        if (userManager == null || !userManager.isUserUnlocked()) {
            context = context.createDeviceProtectedStorageContext();
        }
        // Mode 4 is Context.MODE_MULTI_PROCESS; time_pref_key uses private mode 0.
        SharedPreferences smart = context.getSharedPreferences("mySmartPreference", 4);
        SharedPreferences time = context.getSharedPreferences("time_pref_key", 0);
        context.getSharedPreferences("cook_privacy_indicator_preferences", 0);
        smartPrefs = smart;
        timePrefs = time;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        defaultWidth = params == null ? -2 : params.width;
        defaultHeight = params != null ? params.height : -2;
    }

    // ---- Public API ----

    public final void applyState() {
        // Skipped after stop, and also when called from inside itself, for example through
        // isVisibleNow.
        if (released || updating) return;
        updating = true;

        try {
            final FlexibleRelativeLayout layout = notchLayout;
            final SharedPreferences statusPrefs = defaultPrefs;
            final NotchPresenter controller = vectorController;

            boolean nextEnabled = isFeatureEnabled();
            CookDuoView targetView = view;

            // The border style is reset only on a disabled-to-enabled edge, not on every pass.
            if (nextEnabled && !lastEnabled) {
                RenderHelper.resetFlashyBorderStyle(targetView.getContext());
            }

            // Flipping the enabled flag resets the current state, the holder, the timer, the phase
            // level, the cached state and the deadline, and cancels any queued tick.
            if (nextEnabled != lastEnabled) {
                lastEnabled = nextEnabled;
                currentState = BatteryState.initial();
                styles.updateState(currentState);
                SystemClock.elapsedRealtime();
                stageTimer.pendingTime = -1L;
                stageTimer.state = -1;
                stageTimer.candidate = -1;
                phaseState.level = 0;
                cachedState = null;
                nextDeadline = -1L;
                targetView.removeCallbacks(animationTask);
            }

            // The watcher is created lazily with pollTask. Disabling releases it with the same
            // steps stop uses, then drops the reference so a later enable builds a new one.
            if (nextEnabled) {
                if (membershipWatcher == null) {
                    membershipWatcher = new MembershipWatcher(targetView.getContext(), pollTask);
                }
            } else if (membershipWatcher != null) {
                MembershipWatcher watcher = membershipWatcher;
                if (!watcher.released) {
                    watcher.released = true;
                    watcher.handler.removeCallbacks(watcher);
                    watcher.membershipPrefs.unregisterOnSharedPreferenceChangeListener(watcher);
                    watcher.leasePrefs.unregisterOnSharedPreferenceChangeListener(watcher);
                }
                membershipWatcher = null;
            }

            // Permitted needs the feature enabled, the Duo feature on, and the launcher not
            // restricted. Any false value short-circuits the remaining checks.
            boolean nextPermitted = nextEnabled
                    && CookUtils.isDuoFeatureEnabled(targetView.getContext())
                    && !CookLauncherUtils.isRestricted(targetView.getContext());

            // On a permission flip, the watcher is marked dirty and reposted to run at once.
            // Removing its callbacks first leaves only one queued run.
            if (nextPermitted != permitted) {
                permitted = nextPermitted;
                currentState = BatteryState.initial();
                styles.updateState(currentState);
                phaseState.level = 0;
                cachedState = null;
                MembershipWatcher watcher = membershipWatcher;
                if (watcher != null && !watcher.released) {
                    watcher.dirty = true;
                    Handler handler = watcher.handler;
                    handler.removeCallbacks(watcher);
                    handler.post(watcher);
                }
            }

            boolean eventMode = RenderHelper.isEventEndModeOne(statusPrefs);
            boolean nextActive = nextPermitted && eventMode;
            // Computed before wasActive is overwritten, so it reflects the change made by this
            // pass.
            boolean activeChanged = nextActive != wasActive;
            wasActive = nextActive;

            // The alert also needs alert_enabled, which defaults to false. On a flip the timer is
            // reset, and when turning on it is seeded with the current wifiState at the current
            // time.
            boolean nextAlert = nextActive && statusPrefs.getBoolean("alert_enabled", false);
            if (nextAlert != alertActive) {
                alertActive = nextAlert;
                targetView.getContext();
                final long now = SystemClock.elapsedRealtime();
                stageTimer.pendingTime = -1L;
                stageTimer.state = -1;
                stageTimer.candidate = -1;
                if (nextAlert) {
                    stageTimer.update(currentState.wifiState, now);
                }
                nextDeadline = -1L;
                targetView.removeCallbacks(animationTask);
            }

            // Phase levels 3 and 4 never survive a pass. Likewise, a presenter session 3 or 4 is
            // dismissed unless it was forced or opened manually.
            int currentCategory = phaseState.level;
            if (currentCategory == 3 || currentCategory == 4) {
                phaseState.level = 0;
                cachedState = null;
            }

            if (controller.hasView() && !controller.forced && !controller.manual) {
                int presentCategory = controller.sessionId;
                if (presentCategory == 3 || presentCategory == 4) {
                    controller.dismiss(false);
                }
            }

            // The prewarm runs on a daemon thread and starts only while ComplexColor.instance is
            // still null.
            if (nextActive || alertActive) {
                Context context = targetView.getContext();
                if (ComplexColor.instance == null) {
                    Thread thread = new Thread(
                            new ContextRunnable(context.getApplicationContext(), 4),
                            "CookDuoVectorPrewarm");
                    thread.setDaemon(true);
                    thread.start();
                }
            }

            // These dismissals get stricter in turn. Alert off spares forced or manual sessions,
            // disabled dismisses unconditionally, and not permitted spares only manual ones.
            if (!alertActive) {
                phaseState.level = 0;
                cachedState = null;
                if (!controller.forced && !controller.manual) {
                    controller.dismiss(false);
                }
            }

            if (!nextEnabled) {
                phaseState.level = 0;
                cachedState = null;
                targetView.removeCallbacks(animationTask);
                controller.dismiss(false);
            }

            if (!nextPermitted) {
                phaseState.level = 0;
                cachedState = null;
                targetView.removeCallbacks(animationTask);
                if (!controller.manual) {
                    controller.dismiss(false);
                }
            }

            // Runs when leaving the active state, or when still inactive but in a presentation. It
            // clears the presentation frame and puts back the saved width and height.
            if (!nextActive && (activeChanged || inPresentation)) {
                if (inPresentation) {
                    inPresentation = false;
                    targetView.setPresentationFrame(null);
                    ViewGroup.LayoutParams restoreParams = targetView.getLayoutParams();
                    if (restoreParams != null) {
                        restoreParams.width = defaultWidth;
                        restoreParams.height = defaultHeight;
                        targetView.setLayoutParams(restoreParams);
                    }
                }
                if (!controller.manual) {
                    controller.dismiss(false);
                }
            }

            int visualStyle = 0;
            if (!inPresentation) {
                visualStyle = statusPrefs.getInt("style", 0);
            }
            targetView.setStyle(visualStyle);

            // The two conditions are exclusive, so a pass does at most one of register or
            // unregister.
            if ((nextActive || alertActive) && !registered) {
                registered = true;
                targetView.getContext();
                NetworkStateMonitor.getInstance(targetView.getContext()).addListener(targetView);
            }
            if (!nextActive && !alertActive && registered) {
                NetworkStateMonitor.getInstance(targetView.getContext()).removeListener(targetView);
                registered = false;
            }

            boolean lockWeatherVisible = CompatHelper.isWeatherVisibleOnLock(view.getContext(), defaultPrefs, "show_in_lockscreen");
            boolean shouldShowOnLockscreen = nextActive && lockWeatherVisible;
            boolean layoutVisible = layout.getVisibility() != View.GONE;
            // hideTransition is 1 when the layout must appear (should show, currently GONE) and -1
            // when it must go (should not show, visible). Otherwise it is 0. For example, should
            // show, GONE and display mode 1 gives 1, no immediate show, hidden false, and page
            // change 3.
            int hideTransition = shouldShowOnLockscreen && !layoutVisible ? 1
                    : !shouldShowOnLockscreen && layoutVisible ? -1 : 0;
            int currentMode = resolveDisplayMode();
            // When the display mode is not 1, the needed show is not applied here. Instead, hidden
            // is set true and the layout stays as it is.
            boolean immediateShow = hideTransition > 0 && currentMode != 1;
            hidden = !lockWeatherVisible || immediateShow;

            final DynamicNotchScroller viewScroller = scroller;
            if (!immediateShow && hideTransition > 0) {
                viewScroller.applyPageChange(3, layout, null, false);
                targetView.getContext();
            } else if (hideTransition < 0) {
                layout.setVisibility(View.GONE);
                viewScroller.applyPageChange(1, layout, null, true);
                targetView.getContext();
            }

            targetView.invalidate();
        } finally {
            // Cleared in finally, so an exception cannot leave the controller locked against
            // further updates.
            updating = false;
        }
    }

    /**
     * Runs from animationTask. The queued copy is cancelled first, so at most one tick is pending,
     * and it is reposted only for a future deadline.
     */
    public final void tick() {
        final CookDuoView targetView = view;
        final NotchControllerTask tickTask = animationTask;
        targetView.removeCallbacks(tickTask);

        boolean featureEnabled = isFeatureEnabled();
        if (!featureEnabled || !alertActive || !permitted) return;

        long now = SystemClock.elapsedRealtime();
        TapStateMachine machine = stageTimer;
        int action = machine.update(currentState.wifiState, now);
        if (action != 0) {
            targetView.getContext();
        }

        // Only actions 1 and 2 are acted on, and only while isVisibleNow agrees. isVisibleNow may
        // run applyState here, which can reset the timer.
        if (action != 0 && isFeatureEnabled() && action < 3 && isVisibleNow()) {
            NotchPresenter controller = vectorController;
            // A presenter that already shows a view only gets its phase level and cached state
            // updated. Otherwise a new presentation starts with the state chosen from the holder.
            if (controller.hasView()) {
                PhaseState phase = phaseState;
                if (action != 0) {
                    phase.level = action;
                }
                AuthorityNode holder = styles;
                cachedState = (BatteryState) ((action == 1 || action == 2) ? holder.second : holder.third);
                targetView.getContext();
            } else {
                AuthorityNode holder = styles;
                BatteryState phaseState = (BatteryState) ((action == 1 || action == 2) ? holder.second : holder.third);
                boolean presented = controller.present(
                        scroller, this, action, false, false, phaseState);
                if (presented) {
                    targetView.getContext();
                }
            }
        }

        // Read after the presentation step, so any timer reset made by applyState above is picked
        // up. For example, a pendingTime 500 ms ahead reposts the tick after 500 ms, while -1
        // reposts nothing.
        long deadline = machine.pendingTime;
        if (deadline != nextDeadline) {
            nextDeadline = deadline;
            if (deadline > now) {
                targetView.getContext();
            }
        }
        if (deadline > now) {
            targetView.postDelayed(tickTask, deadline - now);
        }
    }

    /**
     * Outside an update, it recomputes the platform checks and runs applyState if they no longer
     * match. The result is true only when both the fresh and stored values agree and stop has not
     * run.
     */
    public final boolean isVisibleNow() {
        if (!isFeatureEnabled()) return false;
        if (updating) return permitted;

        boolean nextPermitted = CookUtils.isDuoFeatureEnabled(view.getContext())
                && !CookLauncherUtils.isRestricted(view.getContext());
        if (nextPermitted != permitted) {
            applyState();
        }
        return nextPermitted && permitted && !released;
    }

    /**
     * Combines the permission flag, event mode and the lockscreen preference with the layout's
     * actual visibility. Nothing here changes state.
     */
    public final boolean isShowingOnLockscreen() {
        if (released) return false;
        boolean active = permitted;
        SharedPreferences prefs = defaultPrefs;
        boolean eventMode = RenderHelper.isEventEndModeOne(prefs);
        boolean nextActive = active && eventMode
                && CompatHelper.isWeatherVisibleOnLock(view.getContext(), prefs, "show_in_lockscreen");
        return nextActive && notchLayout.getVisibility() != View.GONE;
    }

    public final void applyLockscreenSetting(boolean immediate) {
        if (released) return;

        SharedPreferences prefs = defaultPrefs;
        boolean shouldShowOnLockscreen = CompatHelper.isWeatherVisibleOnLock(view.getContext(), prefs, "show_in_lockscreen");

        // With lockscreen on, a non-immediate call in a display mode other than 1 only marks the
        // layout hidden and defers the show.
        if (shouldShowOnLockscreen && !immediate && resolveDisplayMode() != 1) {
            hidden = true;
            return;
        }
        // Already showing and not hidden means nothing to do. For example, a repeated call with
        // the preference on returns here.
        if (shouldShowOnLockscreen && !hidden) {
            return;
        }

        hidden = !shouldShowOnLockscreen;
        DynamicNotchScroller viewScroller = scroller;
        FlexibleRelativeLayout layout = notchLayout;

        // Turning off hides the layout, applies page change 1 and dismisses any presentation.
        // Turning on applies page change 3 only when enabled, permitted and in event mode.
        if (!shouldShowOnLockscreen) {
            layout.setVisibility(View.GONE);
            viewScroller.applyPageChange(1, layout, null, true);
            vectorController.dismiss(false);
        } else if (isFeatureEnabled()) {
            boolean nextPermitted = permitted;
            boolean eventMode = RenderHelper.isEventEndModeOne(prefs);
            if (nextPermitted && eventMode) {
                viewScroller.applyPageChange(3, layout, null, false);
            }
        }
    }

    /**
     * Runs once: the released flag is set first. Queued tasks, the three preference listeners,
     * the membership watcher and the network registration are all stopped; dismissPresenter also
     * ends a running presentation.
     */
    public final void stop(boolean dismissPresenter) {
        if (released) return;
        released = true;
        CookDuoView targetView = view;
        targetView.removeCallbacks(refreshTask);
        targetView.removeCallbacks(restartTask);
        targetView.removeCallbacks(pollTask);
        targetView.removeCallbacks(animationTask);
        defaultPrefs.unregisterOnSharedPreferenceChangeListener(this);
        smartPrefs.unregisterOnSharedPreferenceChangeListener(this);
        timePrefs.unregisterOnSharedPreferenceChangeListener(this);
        MembershipWatcher watcher = membershipWatcher;
        if (watcher != null) {
            if (!watcher.released) {
                watcher.released = true;
                watcher.handler.removeCallbacks(watcher);
                watcher.membershipPrefs.unregisterOnSharedPreferenceChangeListener(watcher);
                watcher.leasePrefs.unregisterOnSharedPreferenceChangeListener(watcher);
            }
            membershipWatcher = null;
        }
        if (registered) {
            NetworkStateMonitor.getInstance(targetView.getContext()).removeListener(targetView);
        }
        registered = false;
        if (dismissPresenter) {
            vectorController.dismiss(false);
        }
    }

    // ---- Helpers ----

    public final boolean isFeatureEnabled() {
        // Later calls all see false after stop, whatever the preference holds.
        return !released && RenderHelper.isEventEndModeOne(defaultPrefs);
    }

    /**
     * Returns 1 unless show_in_lockscreen is false (default true) and the app-wide scroller is
     * this controller's own. In that case it reports the orientation owner's resident state.
     * Callers treat 1 as permission to change pages at once.
     */
    public final int resolveDisplayMode() {
        SharedPreferences prefs = defaultPrefs;
        if (!prefs.getBoolean("show_in_lockscreen", true) && AppHolder.getScroller() == scroller) {
            NativeWindowOwner settings = AppHolder.requireOrientationOwner();
            return settings.getResidentState();
        }
        return 1;
    }

    /**
     * Other preference files only matter for notch geometry keys, key_notch_width_extra or a null
     * key. Those post refreshTask after removing any queued copy, so bursts collapse into one
     * refresh.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (released) return;

        SharedPreferences defaultPrefs = this.defaultPrefs;
        CookDuoView targetView = view;

        // Compared by reference to the status preferences object.
        if (sharedPreferences != defaultPrefs) {
            if (key == null
                    || AppHolder.isNotchGeometryKey(key)
                    || "key_notch_width_extra".equals(key)) {
                targetView.removeCallbacks(refreshTask);
                targetView.post(refreshTask);
            }
            return;
        }

        if ("style".equals(key)) {
            // A style change updates only the view's style, which stays 0 during a presentation.
            int style = inPresentation ? 0 : defaultPrefs.getInt("style", 0);
            targetView.setStyle(style);
            return;
        }

        if ("show_in_lockscreen".equals(key)) {
            applyLockscreenSetting(false);
            return;
        }

        // These keys trigger no work here. Any other status key re-runs the whole applyState.
        if ("alert_width".equals(key)
                || "animation_speed_v2".equals(key)
                || "animation_speed".equals(key)) {
            return;
        }

        applyState();
    }

}
