/*
 * Runs one numbered step of a call-display sequence for a WeatherCallTask, using the
 * NativeCallSession for views, handlers, layouts and motions. Most steps start an action
 * (host.startCall, callSync.startCallMotion or startCallMotionLoop, createSystemCallPage,
 * beginNumberLookup, evaluateCallAccess) and hand it the runner for the next step, so each step
 * names its successor. For example, step 3 leads to 5, 10 and 13, and then to a CallbackRunnable2
 * with mode 6. Other steps set manager flags, re-arm delayed tasks and finish the request.
 */
package app.notch;

import android.os.Handler;
import android.os.SystemClock;

public final class CallStateRunner implements Runnable
{
    public final NativeCallSession manager;
    public final WeatherCallTask request;
    /**
     * Chooses the branch in run: 0 to 22 have their own case, and any other value takes the
     * default branch.
     */
    public final int stage;
    
    public CallStateRunner(final NativeCallSession manager, final WeatherCallTask request, final int stage) {
        this.stage = stage;
        this.manager = manager;
        this.request = request;
    }
    
    @Override
    public final void run() {
        final int stage = this.stage;
        final WeatherCallTask request = this.request;
        final NativeCallSession manager = this.manager;
        // Each step bumps the request generation; a result is only kept if no newer step started meanwhile.
        switch (stage) {
            // Any stage outside 0 to 22. Without an incoming system call the request just finishes
            // with null; otherwise the incoming page and click listeners are set up before the
            // INCOMING loop starts, with CallbackRunnable2 mode 3 to follow.
            default: {
                if (!manager.hasIncomingSystemCall()) {
                    request.finish(null);
                    break;
                }
                manager.views.ensureIncomingPage();
                manager.bindClickListeners();
                final CallbackRunnable2 callbackRunnable2 = new CallbackRunnable2(request, 3);
                final long generation = request.generation;
                // The generation is raised before the action starts, so the dispatcher carries the
                // new value and the check below compares against it; every step that starts a
                // layout or motion repeats this pattern.
                request.generation = generation + 1L;
                final ResultDispatcher resultDispatcher = new ResultDispatcher(request, generation + 1L, callbackRunnable2, 14);
                final NotchLayoutType2 incoming = NotchLayoutType2.INCOMING;
                final TransitionSession scheduleTaskWithFlag = manager.callSync.startCallMotionLoop(incoming, false, resultDispatcher);
                // The returned handle is kept only if the request can still run and no other step
                // raised the generation while the action was starting, so a newer step's
                // pendingCall is not replaced by this older one.
                if (request.canRun() && generation + 1L == request.generation) {
                    request.pendingCall = scheduleTaskWithFlag;
                }
                break;
            }
            // After an ended call the system-call page is rebuilt and step 0 follows; otherwise
            // the ongoing layout opens with its flag true and step 1 follows.
            case 22: {
                if (manager.callState == CallState.CALL_ENDED) {
                    final CallStateRunner callStateRunner = new CallStateRunner(manager, request, 0);
                    final long generation = request.generation;
                    request.generation = generation + 1L;
                    final ResultDispatcher resultDispatcher = new ResultDispatcher(request, generation + 1L, callStateRunner, 14);
                    final WeatherCallTask systemCallPage = manager.createSystemCallPage(LayoutType.ONGOING_SYSTEM_CALL, true, resultDispatcher);
                    if (request.canRun() && generation + 1L == request.generation) {
                        request.pendingCall = systemCallPage;
                    }
                    break;
                }
                final CallStateRunner callStateRunner2 = new CallStateRunner(manager, request, 1);
                final long generation = request.generation;
                request.generation = generation + 1L;
                final ResultDispatcher resultDispatcher = new ResultDispatcher(request, generation + 1L, callStateRunner2, 14);
                final NotchLayoutType ongoingSystemCall = NotchLayoutType.ONGOING_SYSTEM_CALL;
                final ActionState requestState = manager.host.startCall(ongoingSystemCall, true, resultDispatcher);
                if (request.canRun() && generation + 1L == request.generation) {
                    request.pendingCall = requestState;
                    break;
                }
                break;
            }
            // End of 7, 15, 17 and 21. hideTask is re-armed for 500 ms and endTask for 35000 ms
            // (35 s); each is first removed from mainHandler, which drops an earlier post of it
            // that has not run yet.
            case 21: {
                manager.incomingCall = true;
                manager.connected = false;
                manager.timerEnabled = true;
                manager.timerActive = false;
                final Handler mainHandler = manager.mainHandler;
                final CallTimeout hideTask = manager.hideTaskHolder;
                mainHandler.removeCallbacks(hideTask);
                manager.postTask(hideTask, 500L);
                final CallTimeout endTask = manager.endTask;
                mainHandler.removeCallbacks(endTask);
                manager.postTask(endTask, 35000L);
                request.finish(null);
                break;
            }
            // timerStartTime is written only while it is 0, so repeating this step keeps the first
            // start; elapsedRealtime counts milliseconds since boot, including deep sleep.
            // timerTask is re-armed for 1000 ms and retryTask for 6000 ms, each after removal from
            // mainHandler.
            case 20: {
                if (manager.timerStartTime == 0L) {
                    manager.timerStartTime = SystemClock.elapsedRealtime();
                }
                final Handler mainHandler2 = manager.mainHandler;
                final CallTimeout timerTask = manager.timerTask;
                mainHandler2.removeCallbacks(timerTask);
                manager.postTask(timerTask, 1000L);
                manager.outgoingCall = true;
                final CallTimeout retryTask = manager.retryTask;
                mainHandler2.removeCallbacks(retryTask);
                manager.postTask(retryTask, 6000L);
                request.finish(null);
                break;
            }
            // Last step of 12, 18 and 19: an access check whose follow-up is CallbackRunnable2
            // with mode 7.
            case 19: {
                manager.evaluateCallAccess(request, true, new CallbackRunnable2(request, 7));
                break;
            }
            // Plays the INCOMING motion once, then hands on to the access check in step 19.
            case 18: {
                final CallStateRunner callStateRunner3 = new CallStateRunner(manager, request, 19);
                final long generation = request.generation;
                request.generation = generation + 1L;
                final ResultDispatcher resultDispatcher = new ResultDispatcher(request, generation + 1L, callStateRunner3, 14);
                final NotchLayoutType2 incoming2 = NotchLayoutType2.INCOMING;
                final TransitionSession scheduleTask = manager.callSync.startCallMotion(incoming2, resultDispatcher);
                if (request.canRun() && generation + 1L == request.generation) {
                    request.pendingCall = scheduleTask;
                    break;
                }
                break;
            }
            // Loops the INCOMING motion with its flag false, then step 21 sets the incoming-call
            // state and timers.
            case 17: {
                final CallStateRunner callStateRunner4 = new CallStateRunner(manager, request, 21);
                final long generation = request.generation;
                request.generation = generation + 1L;
                final ResultDispatcher resultDispatcher = new ResultDispatcher(request, generation + 1L, callStateRunner4, 14);
                final NotchLayoutType2 incoming3 = NotchLayoutType2.INCOMING;
                final TransitionSession scheduleTaskWithFlag2 = manager.callSync.startCallMotionLoop(incoming3, false, resultDispatcher);
                if (request.canRun() && generation + 1L == request.generation) {
                    request.pendingCall = scheduleTaskWithFlag2;
                    break;
                }
                break;
            }
            // End of 6, 14, 16 and 20: the access check, then step 20 starts the call timer.
            case 16: {
                manager.evaluateCallAccess(request, true, new CallStateRunner(manager, request, 20));
                break;
            }
            // Step 15 opens the incoming system-call layout with its flag true, whereas steps 3, 6
            // and 12 pass false.
            case 15: {
                final CallStateRunner callStateRunner6 = new CallStateRunner(manager, request, 17);
                final long generation = request.generation;
                request.generation = generation + 1L;
                final ResultDispatcher resultDispatcher = new ResultDispatcher(request, generation + 1L, callStateRunner6, 14);
                final NotchLayoutType incomingSystemCall = NotchLayoutType.INCOMING_SYSTEM_CALL;
                final ActionState requestState2 = manager.host.startCall(incomingSystemCall, true, resultDispatcher);
                if (request.canRun() && generation + 1L == request.generation) {
                    request.pendingCall = requestState2;
                    break;
                }
                break;
            }
            case 14: {
                final CallStateRunner callStateRunner7 = new CallStateRunner(manager, request, 16);
                final long generation = request.generation;
                request.generation = generation + 1L;
                final ResultDispatcher resultDispatcher = new ResultDispatcher(request, generation + 1L, callStateRunner7, 14);
                final NotchLayoutType2 incoming4 = NotchLayoutType2.INCOMING;
                final TransitionSession scheduleTask2 = manager.callSync.startCallMotion(incoming4, resultDispatcher);
                if (request.canRun() && generation + 1L == request.generation) {
                    request.pendingCall = scheduleTask2;
                    break;
                }
                break;
            }
            // Last step of 3, 5, 10 and 13: plays the ONGOING motion, then CallbackRunnable2 with
            // mode 6.
            case 13: {
                final CallbackRunnable2 callbackRunnable4 = new CallbackRunnable2(request, 6);
                final long generation = request.generation;
                request.generation = generation + 1L;
                final ResultDispatcher resultDispatcher = new ResultDispatcher(request, generation + 1L, callbackRunnable4, 14);
                final NotchLayoutType2 ongoing = NotchLayoutType2.ONGOING;
                final TransitionSession scheduleTask3 = manager.callSync.startCallMotion(ongoing, resultDispatcher);
                if (request.canRun() && generation + 1L == request.generation) {
                    request.pendingCall = scheduleTask3;
                    break;
                }
                break;
            }
            case 12: {
                final CallStateRunner callStateRunner8 = new CallStateRunner(manager, request, 18);
                final long generation = request.generation;
                request.generation = generation + 1L;
                final ResultDispatcher resultDispatcher = new ResultDispatcher(request, generation + 1L, callStateRunner8, 14);
                final NotchLayoutType incomingSystemCall2 = NotchLayoutType.INCOMING_SYSTEM_CALL;
                final ActionState requestState3 = manager.host.startCall(incomingSystemCall2, false, resultDispatcher);
                if (request.canRun() && generation + 1L == request.generation) {
                    request.pendingCall = requestState3;
                    break;
                }
                break;
            }
            // Reached from step 9 when the call was ACTIVE: the request finishes first, then a new
            // call session starts.
            case 11: {
                request.finish(null);
                manager.startCallSession();
                break;
            }
            case 10: {
                final CallStateRunner callStateRunner9 = new CallStateRunner(manager, request, 13);
                final long generation = request.generation;
                request.generation = generation + 1L;
                final ResultDispatcher resultDispatcher = new ResultDispatcher(request, generation + 1L, callStateRunner9, 14);
                final NotchLayoutType ongoingSystemCall2 = NotchLayoutType.ONGOING_SYSTEM_CALL;
                final ActionState requestState4 = manager.host.startCall(ongoingSystemCall2, false, resultDispatcher);
                if (request.canRun() && generation + 1L == request.generation) {
                    request.pendingCall = requestState4;
                    break;
                }
                break;
            }
            // The call state is read when this step runs, before the lookup starts, not when it
            // ends: ACTIVE leads to 11, any other state to 12, 18 and 19.
            case 9: {
                if (manager.callState == CallState.ACTIVE) {
                    manager.beginNumberLookup(request, new CallStateRunner(manager, request, 11));
                    break;
                }
                manager.beginNumberLookup(request, new CallStateRunner(manager, request, 12));
                break;
            }
            // Lookup followed by CallbackRunnable2 mode 5; step 4 does the same with mode 4, and
            // step 7 with step 15.
            case 8: {
                manager.beginNumberLookup(request, new CallbackRunnable2(request, 5));
                break;
            }
            case 7: {
                manager.beginNumberLookup(request, new CallStateRunner(manager, request, 15));
                break;
            }
            // Starts 6, 14, 16 and 20 by opening the incoming system-call layout.
            case 6: {
                final CallStateRunner callStateRunner13 = new CallStateRunner(manager, request, 14);
                final long generation = request.generation;
                request.generation = generation + 1L;
                final ResultDispatcher resultDispatcher = new ResultDispatcher(request, generation + 1L, callStateRunner13, 14);
                final NotchLayoutType incomingSystemCall3 = NotchLayoutType.INCOMING_SYSTEM_CALL;
                final ActionState requestState5 = manager.host.startCall(incomingSystemCall3, false, resultDispatcher);
                if (request.canRun() && generation + 1L == request.generation) {
                    request.pendingCall = requestState5;
                    break;
                }
                break;
            }
            case 5: {
                final CallStateRunner callStateRunner14 = new CallStateRunner(manager, request, 10);
                final long generation = request.generation;
                request.generation = generation + 1L;
                final ResultDispatcher resultDispatcher = new ResultDispatcher(request, generation + 1L, callStateRunner14, 14);
                final NotchLayoutType2 incoming5 = NotchLayoutType2.INCOMING;
                final TransitionSession scheduleTask4 = manager.callSync.startCallMotion(incoming5, resultDispatcher);
                if (request.canRun() && generation + 1L == request.generation) {
                    request.pendingCall = scheduleTask4;
                    break;
                }
                break;
            }
            case 4: {
                manager.beginNumberLookup(request, new CallbackRunnable2(request, 4));
                break;
            }
            // Starts 3, 5, 10 and 13: incoming layout, incoming motion, ongoing layout, ongoing
            // motion.
            case 3: {
                final CallStateRunner callStateRunner15 = new CallStateRunner(manager, request, 5);
                final long generation = request.generation;
                request.generation = generation + 1L;
                final ResultDispatcher resultDispatcher = new ResultDispatcher(request, generation + 1L, callStateRunner15, 14);
                final NotchLayoutType incomingSystemCall4 = NotchLayoutType.INCOMING_SYSTEM_CALL;
                final ActionState requestState6 = manager.host.startCall(incomingSystemCall4, false, resultDispatcher);
                if (request.canRun() && generation + 1L == request.generation) {
                    request.pendingCall = requestState6;
                    break;
                }
                break;
            }
            // Ongoing counterpart of the default branch: without an ongoing system call the
            // request finishes; otherwise the ONGOING motion loops with its flag true, followed by
            // CallbackRunnable2 mode 2.
            case 2: {
                if (!manager.hasOngoingSystemCall()) {
                    request.finish(null);
                    break;
                }
                manager.views.ensureOngoingPage();
                manager.bindClickListeners();
                final CallbackRunnable2 callbackRunnable7 = new CallbackRunnable2(request, 2);
                final long generation = request.generation;
                request.generation = generation + 1L;
                final ResultDispatcher resultDispatcher = new ResultDispatcher(request, generation + 1L, callbackRunnable7, 14);
                final NotchLayoutType2 ongoing2 = NotchLayoutType2.ONGOING;
                final TransitionSession scheduleTaskWithFlag3 = manager.callSync.startCallMotionLoop(ongoing2, true, resultDispatcher);
                if (request.canRun() && generation + 1L == request.generation) {
                    request.pendingCall = scheduleTaskWithFlag3;
                }
                break;
            }
            // Ends the path from step 22 when the call has not ended: the ONGOING motion, then
            // CallbackRunnable2 mode 0.
            case 1: {
                final CallbackRunnable2 callbackRunnable16 = new CallbackRunnable2(request, 0);
                final long generation = request.generation;
                request.generation = generation + 1L;
                final ResultDispatcher resultDispatcher = new ResultDispatcher(request, generation + 1L, callbackRunnable16, 14);
                final NotchLayoutType2 ongoing3 = NotchLayoutType2.ONGOING;
                final TransitionSession scheduleTask5 = manager.callSync.startCallMotion(ongoing3, resultDispatcher);
                if (request.canRun() && generation + 1L == request.generation) {
                    request.pendingCall = scheduleTask5;
                    break;
                }
                break;
            }
            // Ends the path from step 22 after an ended call: the ongoing layout opens, then
            // CallbackRunnable2 mode 1.
            case 0: {
                final CallbackRunnable2 callbackRunnable8 = new CallbackRunnable2(request, 1);
                final long generation = request.generation;
                request.generation = generation + 1L;
                final ResultDispatcher resultDispatcher = new ResultDispatcher(request, generation + 1L, callbackRunnable8, 14);
                final NotchLayoutType ongoingSystemCall3 = NotchLayoutType.ONGOING_SYSTEM_CALL;
                final ActionState requestState7 = manager.host.startCall(ongoingSystemCall3, false, resultDispatcher);
                if (request.canRun() && generation + 1L == request.generation) {
                    request.pendingCall = requestState7;
                    break;
                }
                break;
            }
        }
    }
}
