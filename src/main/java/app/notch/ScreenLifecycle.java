/*
 * Reacts to screen-off, screen-on and user-present broadcasts for the notch and decides when to
 * show the padlock, show the lock-screen layout, or hide the padlock again. onScreenEvent is the
 * entry point: it updates shared static flags, starts ActionState tasks, and on a secure device
 * begins a polling loop in checkPadlock that re-posts hideRunnable every 300 ms until
 * cancelPending clears watching. checkPadlock picks showLockScreen or showPadlock from the lock
 * and screen flags, and hidePadlock undoes the padlock and may take an orientation ticket to bring
 * the notch back. All scheduling uses one main-thread Handler, which close clears along with the
 * static flags.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

public final class ScreenLifecycle implements AutoCloseable {
    /**
     * Static, so shared by every instance and reset for all of them by close.
     */
    public static boolean pendingUnlock;
    public static boolean wasScreenOn;
    public static boolean screenOn;
    /**
     * elapsedRealtime value written by showPadlock and showLockScreen; it counts from boot and
     * does not jump when the wall clock changes.
     */
    public static long lastScreenEventTime;

    public final IslandContext service;
    /**
     * Main-looper handler for both runnables and the delayed user-present task; close removes
     * everything posted to it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DeferredActionRunnable hideRunnable = new DeferredActionRunnable(this, 0);
    public final DeferredActionRunnable showRunnable = new DeferredActionRunnable(this, 1);

    /**
     * Set true by showPadlock when the padlock may show; hidePadlock returns early unless it is
     * true.
     */
    public boolean padlockActive;

    public boolean padlockShown;
    /**
     * True while the checkPadlock polling loop runs; cancelPending clears it.
     */
    public boolean watching;
    /**
     * Set by hidePadlock when the weather layout is showing, in which case the scheduled
     * showRunnable is left in place.
     */
    public boolean unlockPending;
    public boolean closed;
    /**
     * Incremented on every screen-off; the user-present branch hands the current value to its
     * delayed task.
     */
    public long eventSerial;
    /**
     * Throws IllegalStateException when called from any thread other than the main looper's.
     */
    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Screen lifecycle requires Main");
        }
    }

    public ScreenLifecycle(IslandContext service) {
        this.service = service;
    }

    public void showPadlock() {
        NotchSessionState nsm = NotchSessionState.INSTANCE;
        // The reset counter only moves while a session exists.
        if (nsm.session != null) {
            nsm.resetCount++;
        }

        AccessibilityService accessibilityService = this.service.service;
        PendingLayoutRequest ticket = NotchOrientation.activeTicket;
        if (ticket != null) {
            // An active ticket is released only if no service is bound or the ticket belongs to
            // this service, so a ticket held for another service survives.
            if (accessibilityService == null || ticket.lock == accessibilityService) {
                NotchOrientation.releaseTicket(ticket, true);
            }
        }

        lastScreenEventTime = SystemClock.elapsedRealtime();
        boolean padlock = service.getPrefBoolean("key_show_padlock_on_notch", true);
        boolean layoutInteracted = false;
        if (padlock) {
            NotchLayoutType[] layouts = new NotchLayoutType[]{
                    NotchLayoutType.MUSIC,
                    NotchLayoutType.INCOMING_SYSTEM_CALL,
                    NotchLayoutType.INCOMING_OTHER_CALL,
                    NotchLayoutType.ONGOING_SYSTEM_CALL,
                    NotchLayoutType.ONGOING_OTHER_CALL,
                    NotchLayoutType.MAP,
                    NotchLayoutType.CRICKET_SCORE,
                    NotchLayoutType.FOOTBALL_SCORE,
                    NotchLayoutType.ALARM,
                    NotchLayoutType.HOTSPOT,
                    NotchLayoutType.STOPWATCH,
                    NotchLayoutType.TIMER,
                    NotchLayoutType.FLASHLIGHT,
                    NotchLayoutType.SCREEN_RECORDING,
                    NotchLayoutType.VOICE_RECORDING,
                    NotchLayoutType.CHARGING_ANIMATION,
                    NotchLayoutType.WEATHER,
                    NotchLayoutType.DOWNLOAD_UPLOAD
            };
            // Any listed small layout that shows (visibility 0) rules the padlock out
            layoutInteracted = true;
            for (NotchLayoutType layout : layouts) {
                if (service.state.smallSlot(layout).visibility == View.VISIBLE) {
                    layoutInteracted = false;
                    break;
                }
            }
            if (layoutInteracted) {
                // Even with no listed layout visible, the padlock still needs
                // config.isModeAllowed(false).
                layoutInteracted = service.config.isModeAllowed(false);
            }
        }

        padlockActive = padlockShown = layoutInteracted;
        service.isKeyguardLocked();
        NotchPageManager.getDisplayedPageIndex(service.views.smallScroller);
        service.applyLockState(false);
        service.restoreNotifications(true);
        // Set after the lock-state calls; from now on checkPadlock takes its screen-on branch,
        // calling cancelPending and showLockScreen.
        screenOn = true;

        if (layoutInteracted) {
            padlockActive = true;
            // Removing first leaves exactly one pending showRunnable, due 1500 ms from now.
            handler.removeCallbacks(showRunnable);
            handler.postDelayed(showRunnable, 1500);
            try {
                // A failure to start unlock is logged rather than thrown, so the padlock flags set
                // above stay in place.
                service.resumeOwner.startUnlock();
            } catch(Exception e) {
                e.getMessage();
                service.logActionFailure(e);
            }
        } else {
            service.resumeOwner.release();
            service.hideFaceUnlock();
            service.setNotifIconVisibility(0);
        }
    }

    public void onScreenEvent(final String action) {
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            eventSerial++;
            NativeWindowOwner.cachedSupport = Boolean.FALSE;

            screenOn = false;
            padlockShown = false;
            NotchFocusController.runOnMain(new SessionOptions(2));
            wasScreenOn = true;

            service.applyLockState(true);
            // The finally block resets the padlock flags, cancels showRunnable and stops polling
            // even if onLockScreenShown throws.
            try {
                service.onLockScreenShown(this);
            } finally {
                padlockActive = false;
                unlockPending = false;
                handler.removeCallbacks(showRunnable);
                service.resumeOwner.release();
                cancelPending();
            }

        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            NativeWindowOwner.cachedSupport = Boolean.TRUE;
            WeatherController.runOnMain(new RebindTask(service.service, 7));

            service.volumeSession.setExpanded(false);
            boolean locked = service.isDeviceLocked();
            service.applyLockState(locked);
            // A locked screen-on starts a ControlPanelTask kind 1 under its own ActionState; the
            // kind 0 task below is started on every screen-on.
            if (locked) {
                wasScreenOn = true;
                ActionState val = new ActionState(service, false, new ActionCallback3(service, 4));
                val.start(new ControlPanelTask(service, val, service.screenLifecycle, 1));
            }

            boolean showinlock = service.getPrefBoolean("key_controlpanel_in_lock_screen", true);
            boolean keyguard = service.isKeyguardLocked();
            // The quick hide runs only when the control panel is disallowed on the lock screen and
            // the keyguard is locked.
            if (!showinlock && keyguard) {
                service.logEvent("screen-hide-quick");
                service.volumeSession.hide();
            }
            ActionState val = new ActionState(service, false, new ErrorCallback(this, 1));
            val.start(new ControlPanelTask(service, val, this, 0));

            if (service.getPrefBoolean("key_hide_in_lockscreen", false)) {
                service.idleTimer.hideImmediately(service.config);
            }

            if (service.isDeviceSecure()) {
                // The watching check keeps a second screen-on from starting a second polling loop.
                if (!watching) {
                    watching = true;
                    checkPadlock();
                }
            }

        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            NativeWindowOwner.cachedSupport = Boolean.TRUE;
            WeatherController.runOnMain(new RebindTask(service.service, 7));
            long serial = this.eventSerial;
            // The task receives the serial current at this moment; a screen-off within the 500 ms
            // delay increments eventSerial before it runs.
            handler.postDelayed(new DispatchTask3(16, serial, this), 500L);
        }
        // Runs after every action, including ones that match none of the three branches.
        NotchOrientation.onScreenChanged(service.service, true);
    }


    @Override
    public void close() {
        // A second close returns at once.
        if (closed) return;
        closed = true;

        AccessibilityService service = this.service.service;
        PendingLayoutRequest ticket = NotchOrientation.activeTicket;
        if (ticket != null) {
            if (service == null || ticket.lock == service) {
                // Released with false here, whereas showPadlock and hidePadlock release with true.
                NotchOrientation.releaseTicket(ticket, false);
            }
        }

        // The chained assignment sets every flag false, including the static ones shared by all
        // instances.
        padlockActive = pendingUnlock = wasScreenOn = screenOn = unlockPending = false;
        cancelPending();
        handler.removeCallbacksAndMessages(null);
    }

    public void hidePadlock(boolean immediate) {
        IslandContext service = this.service;
        if (!isEnabled() || !padlockActive) {
            return;
        }
        padlockActive = false;
        padlockShown = false;
        try {
            service.applyLockState(false);
            NativeWindowOwner config = service.config;
            ScrollAnchor state = NotchFocusController.resolveTarget(service.views.smallScroller);
            // immediate forces unlockPending false and cancels showRunnable; otherwise a visible
            // weather layout keeps showRunnable scheduled.
            boolean weatherVisible = !immediate && isWeatherVisible(state);
            unlockPending = weatherVisible;
            if (!weatherVisible) {
                handler.removeCallbacks(showRunnable);
            }
            service.resumeOwner.release();
            service.restoreNotifications(false);
            service.hideFaceUnlock();
            service.setNotifIconVisibility(0);

            boolean standbyRequested;
            // A ticket is taken only when notchState >= 0, the notch cannot expand and the overlay
            // is not suppressed.
            boolean locked = config.notchState >= 0 && !service.lockGate.canExpandNotch() && !service.isOverlaySuppressed();
            standbyRequested = locked;
            PendingLayoutRequest ticket = null;
            if (standbyRequested) {
                ticket = NotchOrientation.acquireTicket(service.service);
                service.transition.showTarget(service.service, 6, null, false, ticket);
            }

            service.onResume();
            if (ticket != null) {
                // The same test is repeated after onResume; if it no longer holds, the ticket is
                // released.
                boolean activated = config.notchState >= 0 && !service.lockGate.canExpandNotch() && !service.isOverlaySuppressed();
                if (!activated) {
                    NotchOrientation.releaseTicket(ticket, true);
                }
            }
            NotchState.refreshState();
            if (ticket != null && NotchOrientation.isTicketValid(ticket)) {
                ticket.ready = true;
                // The ticket is activated here only when the orientation state is 3 and the pinned
                // surface is visible, has a control, and its bufferIndex and lastRotation equal
                // the ticket's requestedWidth and requestedHeight.
                if (NotchOrientation.ticketState.state == 3) {
                    int ps = ticket.requestedWidth;
                    int ri = ticket.requestedHeight;
                    PinnedSurface rn = ticket.layout.renderState;
                    boolean allMatch = rn.visible && rn.control != null &&
                            rn.bufferIndex == ps && rn.lastRotation == ri;
                    if (allMatch) {
                        NotchOrientation.onTicketActivated(ticket);
                    }
                }
            }

            NotchState.postStateChange(true);
        } catch (Exception e) {
            e.getMessage();
            service.logActionFailure(e);
        }
    }

    public boolean isWeatherVisible(ScrollAnchor state) {
        // Only page index 2 with no target can count as the weather view.
        if (state.index != 2 || state.hasTarget) {
            return false;
        }
        SmallWeatherController controller = service.weatherLifecycle;
        return controller != null && controller.isRestorable()
                && service.state.smallSlot(NotchLayoutType.WEATHER).visibility == View.VISIBLE
                && service.state.smallSlot(NotchLayoutType.FACE_UNLOCK_ANIMATION).visibility != View.VISIBLE;
    }

    public boolean isEnabled() {
        // False after close or when the bound service is no longer active; checkPadlock and
        // hidePadlock both return early on it.
        return !closed && service.isActiveService(service.service);
    }

    public void checkPadlock() {
        IslandContext service = this.service;
        if (!isEnabled() || !watching) {
            return;
        }

        try {
            // Three cases: a screen already on ends polling and shows the lock screen; locked or
            // pendingUnlock with the screen not on just keeps polling; otherwise the device is
            // unlocked and showPadlock runs.
            if (service.isDeviceLocked() || pendingUnlock || screenOn) {
                if (screenOn) {
                    cancelPending();
                    showLockScreen();

                }
            } else {
                showPadlock();
            }
        } catch (Exception e) {
            e.getMessage();
            service.logActionFailure(e);
            // On failure polling stops and nothing is re-posted.
            cancelPending();
            return;
        }
        // The showLockScreen path has already cleared watching, so only the still-locked and
        // showPadlock paths re-post after 300 ms.
        if (watching) {
            handler.postDelayed(hideRunnable, 300);
        }
    }

    public void cancelPending() {
        watching = false;
        handler.removeCallbacks(hideRunnable);
    }

    public void showLockScreen() {
        IslandContext service = this.service;
        lastScreenEventTime = SystemClock.elapsedRealtime();
        if (service.getPrefBoolean("key_hide_in_lockscreen", false)) {
            service.layoutOwner.refreshIsland(false);
        }
        service.applyLockState(false);
        // screenOn is true when reached from checkPadlock, so notifications are restored with
        // false there.
        service.restoreNotifications(!screenOn);
        long token = service.session.current.token;
        ActionState val = new ActionState(service, false, new ErrorCallback(this, 0));
        // The session token read now goes to LoadTask kind 8 under a fresh ActionState that
        // reports to ErrorCallback kind 0.
        val.start(new LoadTask(service, token, val, this, 8));

    }
}
