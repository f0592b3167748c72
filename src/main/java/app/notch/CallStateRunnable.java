/*
 * Runnable that carries out one of two call-related steps for a NativeCallSession, chosen by mode,
 * and reports the outcome through a WeatherCallTask. Mode 0 asks telecom to show the in-call
 * screen and, on success, hands the task a DispatchTask2 built from a state snapshot. Any other
 * mode first checks that the incoming or ongoing call slot is visible and, for action 2, that the
 * phone is off-hook. It then starts a child WeatherCallTask whose result comes back through a
 * ResultDispatcher. Failed checks end the callback task with finish(null), and a generation
 * counter on the task decides whether the child is kept as the pending call.
 */
package app.notch;

import android.telephony.TelephonyManager;
import android.view.View;

public final class CallStateRunnable implements Runnable {
    public final int mode;
    public final NativeCallSession telephony;
    public final int action;
    public final WeatherCallTask callback;

    public CallStateRunnable(NativeCallSession nativeCallSession, int action, WeatherCallTask weatherCallTask, int mode) {
        this.mode = mode;
        this.telephony = nativeCallSession;
        this.action = action;
        this.callback = weatherCallTask;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                NativeCallSession nativeCallSession = this.telephony;
                // getClass() here only forces a NullPointerException if the session is null.
                nativeCallSession.getClass();
                // The state is captured before the in-call screen is requested, so the follow-up
                // task gets the state from before the launch.
                ParsedRecord parsedRecord = nativeCallSession.snapshotState();
                int i2 = this.action;
                // Action 1 passes true to showInCallScreen; any other action passes false.
                LaunchResult launchResult = nativeCallSession.telecom.showInCallScreen(i2 == 1);
                Exception exc = launchResult.error;
                // A reported error does not stop the flow; only the result code decides what
                // happens next.
                if (exc != null) {
                    nativeCallSession.reportError(exc);
                }
                WeatherCallTask weatherCallTask = this.callback;
                // Result code 1 is the only success; any other code finishes the task with no
                // result.
                if (launchResult.code != 1) {
                    weatherCallTask.finish(null);
                    return;
                } else {
                    weatherCallTask.runGuarded(new DispatchTask2(nativeCallSession, i2, parsedRecord, weatherCallTask, 7));
                    return;
                }
            default:
                NativeCallSession nativeCallSession2 = this.telephony;
                int i3 = this.action;
                WeatherCallTask weatherCallTask2 = this.callback;
                nativeCallSession2.getClass();
                // Action 1 maps to the incoming-call slot, every other action to the ongoing-call
                // slot.
                NotchLayoutType notchLayoutType = i3 == 1 ? NotchLayoutType.INCOMING_SYSTEM_CALL : NotchLayoutType.ONGOING_SYSTEM_CALL;
                // An incoming or ongoing call slot that is not VISIBLE ends the task.
                if (nativeCallSession2.host.state.smallSlot(notchLayoutType).visibility != View.VISIBLE) {
                    weatherCallTask2.finish(null);
                    return;
                }
                // Only action 2 is checked against the telephony service: call state 2 is
                // TelephonyManager.CALL_STATE_OFFHOOK, so any other state, a missing manager or a
                // thrown exception ends the task.
                if (i3 == 2) {
                    try {
                        // The TelephonyManager is fetched once and cached on the session for later
                        // runs.
                        if (nativeCallSession2.telephonyManager == null) {
                            nativeCallSession2.telephonyManager = nativeCallSession2.host.service.getSystemService(TelephonyManager.class);
                        }
                        TelephonyManager telephonyManager = nativeCallSession2.telephonyManager;
                        if (telephonyManager == null || telephonyManager.getCallState() != 2) {
                            weatherCallTask2.finish(null);
                            return;
                        }
                    } catch (Exception e) {
                        nativeCallSession2.reportError(e);
                        weatherCallTask2.finish(null);
                        return;
                    }
                }
                CallbackRunnable2 callTaskCallback = new CallbackRunnable2(weatherCallTask2, 8);
                // The generation is bumped before the child task is built and is captured in its
                // ResultDispatcher, e.g. 4 becomes 5.
                long generation = weatherCallTask2.generation + 1;
                weatherCallTask2.generation = generation;
                ResultDispatcher resultDispatcher = new ResultDispatcher(weatherCallTask2, generation, callTaskCallback, 14);
                WeatherCallTask pendingTask;
                // Both branches build the child task the same way and differ only in the
                // CallStateRunner mode: 23 for incoming calls, 2 otherwise.
                if (i3 == 1) {
                    NativeCallSession.ensureMainThread();
                    pendingTask = new WeatherCallTask(nativeCallSession2, resultDispatcher);
                    pendingTask.runGuarded(new CallStateRunner(nativeCallSession2, pendingTask, 23));
                } else {
                    NativeCallSession.ensureMainThread();
                    pendingTask = new WeatherCallTask(nativeCallSession2, resultDispatcher);
                    pendingTask.runGuarded(new CallStateRunner(nativeCallSession2, pendingTask, 2));
                }
                // The child is stored as pendingCall only while the parent can still run and no
                // other run has bumped the generation in the meantime.
                if (weatherCallTask2.canRun() && generation == weatherCallTask2.generation) {
                    weatherCallTask2.pendingCall = pendingTask;
                    return;
                }
                return;
        }
    }
}
