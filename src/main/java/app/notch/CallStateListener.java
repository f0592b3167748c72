/*
 * Maps telephony call-state callbacks onto the call island of a NativeCallSession. Ringing,
 * off-hook and idle each move session.callState forward, cancel queued tasks and sync the
 * CallStore. Then, if the call is visible and the preference checks pass, the listener opens the
 * matching page and starts a guarded WeatherCallTask with a CallStateRunner. Callbacks must arrive
 * on the main thread, and a session that is no longer active ignores them.
 */
package app.notch;

import android.app.KeyguardManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;

/** Drives the call island from telephony call state changes. */
public final class CallStateListener extends PhoneStateListener {
    public final NativeCallSession manager;

    public CallStateListener(NativeCallSession manager) {
        this.manager = manager;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        NativeCallSession.ensureMainThread();
        NativeCallSession session = manager;
        if (!session.isActive()) {
            return;
        }
        IslandContext host = session.host;
        NativeCallViews viewModel = session.views;
        CallStore presenter = session.callStore;
        // State 1 is ringing. It acts only after CALL_ENDED, so a repeated ringing callback for
        // the same call does nothing.
        if (state == 1) {
            if (session.callState == CallState.CALL_ENDED) {
                session.resetCallState();
                session.callState = CallState.INCOMING;
                session.cancelPendingTasks();
                presenter.sync();
                if (!session.isCallVisible()) {
                    return;
                }
                KeyguardManager km = host.service.getSystemService(KeyguardManager.class);
                // Stops here when the device is locked and showing incoming calls on the lock
                // screen is turned off; a missing KeyguardManager skips this check.
                if (km != null
                        && km.inKeyguardRestrictedInputMode()
                        && !((SharedPreferences) host.prefs.secondary).getBoolean("key_show_incoming_call_on_lock_screen", true)) {
                    return;
                }
                if (((SharedPreferences) host.prefs.secondary).getBoolean("key_show_incoming_call_during_game", true) == false
                        && GameModeDetector.isGameModeActive(host.service, (SharedPreferences) host.prefs.secondary, host.config.packageKey)) {
                    return;
                }
                if (((SharedPreferences) host.prefs.primary).getBoolean("isCallEnabled", false)
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Zeroing this makes the 1500 ms check in the off-hook branch fail until the
                    // time is set again.
                    session.lastEndRequestTime = 0L;
                    viewModel.ensureIncomingPage();
                    session.bindClickListeners();
                    WeatherCallTask job = new WeatherCallTask(session);
                    job.runGuarded(new CallStateRunner(session, job, 7));
                }
                return;
            }
            return;
        }
        // State 2 is off-hook. Coming from INCOMING it gives ACTIVE, from anything else ONGOING;
        // repeats while already ACTIVE or ONGOING are ignored.
        if (state == 2) {
            if (session.callState != CallState.ACTIVE
                    && session.callState != CallState.ONGOING) {
                if (session.callState == CallState.CALL_ENDED) {
                    session.resetCallState();
                }
                if (session.callState != CallState.INCOMING) {
                    session.callState = CallState.ONGOING;
                } else {
                    session.callState = CallState.ACTIVE;
                }
                session.cancelPendingTasks();
                presenter.sync();
                if (!session.isCallVisible()) {
                    return;
                }
                if (!((SharedPreferences) host.prefs.secondary).getBoolean("key_ongoing_call_notch_show", true)
                        && session.hasOngoingSystemCall()) {
                    return;
                }
                viewModel.ensureOngoingPage();
                session.bindClickListeners();
                // Removing first leaves exactly one pending hide task, due 500 ms from now.
                session.mainHandler.removeCallbacks(session.hideTaskHolder);
                session.postTask(session.hideTaskHolder, 500L);
                // A system call already shown, the other-call layout, or an end request in the
                // last 1500 ms takes runner kind 8. Otherwise the call is marked outgoing and
                // connected, call screening is switched off, and runner kind 9 runs.
                if (session.hasOngoingSystemCall()
                        || session.isCallTypeActive(LayoutType.ONGOING_OTHER_CALL, NotchLayoutType.ONGOING_OTHER_CALL)
                        || SystemClock.elapsedRealtime() - session.lastEndRequestTime <= 1500L) {
                    WeatherCallTask job = new WeatherCallTask(session);
                    job.runGuarded(new CallStateRunner(session, job, 8));
                    return;
                }
                session.outgoingCall = true;
                session.connected = true;
                PlatformAdapter.setCallScreening(false);
                WeatherCallTask job = new WeatherCallTask(session);
                job.runGuarded(new CallStateRunner(session, job, 9));
                return;
            }
            return;
        }
        // State 0 is idle. It ends the call once, so a second idle callback after CALL_ENDED does
        // nothing.
        if (state == 0 && session.callState != CallState.CALL_ENDED) {
            session.callState = CallState.CALL_ENDED;
            session.cancelPendingTasks();
            presenter.sync();
            session.endCurrentCall(false, false, new CompletionCallback4(session, 1));
        }
    }
}
