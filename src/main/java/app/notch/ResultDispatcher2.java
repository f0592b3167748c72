/*
 * A single Consumer whose kind chooses what happens with a delivered result. It may log a failure,
 * run a queued task, show a transition, forward an error, refresh permission state, or handle a
 * call notification event. The heaviest branch, kind 9, cancels delayed tasks for a notification
 * key and records a weak pending marker. It then updates the shared handoff registry under its
 * lock and passes both markers to the controller's executor. Most branches use the value only
 * through its cast.
 */
package app.notch;

import android.service.notification.StatusBarNotification;

import com.zentenix.notchscreenview.activity.PermissionActivity;
import com.zentenix.notchscreenview.service.FloatingNotifService;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

public final class ResultDispatcher2 implements Consumer {
    public final int kind;
    public final Object target;

    public ResultDispatcher2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        int kind = this.kind;
        Object target = this.target;
        // Each kind expects a specific value type; a mismatch fails with ClassCastException at the
        // cast.
        switch (kind) {
            case 0: {
                Exception exc = (Exception) value;
                SmallWeatherController smallWeatherController = (SmallWeatherController) target;
                // Failures are logged only while the controller is active.
                if (smallWeatherController.isActive()) {
                    smallWeatherController.host.logActionFailure(exc);
                }
                return;
            }
            case 1: {
                CallResult callResult = (CallResult) value;
                ((NativeCallSession) target).getClass();
                // Only checks that a result was delivered; a null result throws
                // NullPointerException.
                Objects.requireNonNull(callResult);
                return;
            }
            case 2: {
                // The boolean is cast but not inspected; the task runs whatever its value.
                Boolean result = (Boolean) value;
                ((DeferredViewTask) target).run();
                return;
            }
            case 3: {
                Boolean result = (Boolean) value;
                ((TransitionTask2) target).run();
                return;
            }
            case 4: {
                Void result = (Void) value;
                ((InitTask) target).run();
                return;
            }
            case 5: {
                Void result = (Void) value;
                ((CompletionTask) target).run();
                return;
            }
            case 6: {
                Boolean bool = (Boolean) value;
                NotchTransitionController notchTransitionController = (NotchTransitionController) target;
                notchTransitionController.getClass();
                // The delay given to show is worked out by the controller from the boolean.
                notchTransitionController.show(notchTransitionController.computeDelay(bool));
                return;
            }
            case 7: {
                Void result = (Void) value;
                ((DeferredViewTask) target).run();
                return;
            }
            // Forwards the exception to the overlay controller's error handler.
            case 8:
                ((CallOverlayController) target).onError((Exception) value);
                return;
            case 9: {
                VoipManager voipController = (VoipManager) target;
                NotifEvent notifEvent = (NotifEvent) value;
                voipController.getClass();
                // The main-thread check comes before any controller state is read.
                VoipManager.ensureMainThread();
                if (voipController.isActive()) {
                    int eventKind = notifEvent.kind;
                    // Kinds 5 and 1 cancel everything. Kinds 2 and 3 with a valid event target one
                    // notification key, and any other kind does nothing.
                    if (eventKind == 5 || eventKind == 1) {
                        voipController.cancelAll();
                    } else if ((eventKind == 2 || eventKind == 3) && notifEvent.isValid()) {
                        StatusBarNotification notification = notifEvent.notification;
                        if (notification != null) {
                            String key = notification.getKey();
                            // Removing through the iterator lets entries be dropped while the
                            // active tasks are scanned.
                            Iterator it = voipController.activeTasks.values().iterator();
                            while (it.hasNext()) {
                                DelayedRunnable3 task = (DelayedRunnable3) it.next();
                                if (key.equals(task.payload.notification.getKey())) {
                                    // A matching task is flagged cancelled, taken off the main
                                    // handler and dropped from the map.
                                    task.cancelled = true;
                                    task.manager.mainHandler.removeCallbacks(task);
                                    it.remove();
                                }
                            }
                            NestedBitSet pendingMarker;
                            // Under the controller's lock, entries whose weak marker has been
                            // collected are pruned before the new one is added, so dead keys do
                            // not pile up.
                            synchronized (voipController.lock) {
                                Iterator entries = voipController.pendingByKey.entrySet().iterator();
                                while (entries.hasNext()) {
                                    if (((WeakReference) ((Map.Entry) entries.next()).getValue()).get() == null) {
                                        entries.remove();
                                    }
                                }
                                String key2 = notifEvent.notification.getKey();
                                long sequence = voipController.sequence;
                                // The marker records the current sequence and the key. The map
                                // keeps only a weak reference to it, so the map alone does not
                                // keep it alive.
                                pendingMarker = new NestedBitSet(4, sequence, key2);
                                voipController.pendingByKey.put(key2, new WeakReference<>(pendingMarker));
                            }
                            CallHandoff.requireMainThread();
                            int i6 = notifEvent.kind;
                            CharSequence title = null;
                            NestedBitSet handoffMarker = null;
                            // The checks made above are repeated here before the shared registry
                            // is touched.
                            if ((i6 == 2 || i6 == 3) && voipController.isActive() && notifEvent.isValid() && notifEvent.notification != null) {
                                LockedState lockedState;
                                long version = 0L;
                                boolean released;
                                synchronized (CallHandoff.lock) {
                                    String key3 = notifEvent.notification.getKey();
                                    LinkedHashMap registry = CallHandoff.registry;
                                    lockedState = (LockedState) registry.get(key3);
                                    // Kind 3 releases the key; kind 2 registers or refreshes it.
                                    released = notifEvent.kind == 3;
                                    if (released) {
                                        // A release removes the entry only when this controller
                                        // and service own it. The entry is deactivated and its
                                        // version raised before removal.
                                        if (lockedState != null && lockedState.controller == voipController && lockedState.service == notifEvent.service) {
                                            lockedState.active = false;
                                            lockedState.version += 1L;
                                            registry.remove(key3);
                                        }
                                        // A release posts the tick from inside the lock; the
                                        // register path posts it only after the lock is left.
                                        CallHandoff.postMainTick();
                                    } else {
                                        // The title comes from the notification extras, and a
                                        // missing title becomes the empty string.
                                        if (notifEvent.notification.getNotification().extras != null) {
                                            title = notifEvent.notification.getNotification().extras.getCharSequence("android.title");
                                        }
                                        String titleText;
                                        if (title == null) {
                                            titleText = "";
                                        } else {
                                            titleText = title.toString();
                                        }
                                        // A new entry replaces the old one when none exists, it is
                                        // inactive, or its controller, service or title differ.
                                        // Any old entry is marked inactive first.
                                        if (lockedState == null || !lockedState.active || lockedState.controller != voipController || lockedState.service != notifEvent.service || !lockedState.title.equals(titleText)) {
                                            if (lockedState != null) {
                                                lockedState.active = false;
                                            }
                                            FloatingNotifService floatingNotifService = notifEvent.service;
                                            lockedState = new LockedState(key3, titleText, voipController, floatingNotifService);
                                            registry.put(key3, lockedState);
                                        }
                                        // The version rises on each registration, so an entry at
                                        // version 2 gives this handoff version 3.
                                        version = lockedState.version += 1L;
                                        while (true) {
                                            LinkedHashMap linkedHashMap = CallHandoff.registry;
                                            // The registry is capped at 128 entries; with 130, the
                                            // first two in the map's iteration order are removed
                                            // and deactivated.
                                            if (linkedHashMap.size() <= 128) {
                                                break;
                                            }
                                            ((LockedState) linkedHashMap.remove((String) linkedHashMap.keySet().iterator().next())).active = false;
                                        }
                                    }
                                }
                                if (!released) {
                                    CallHandoff.postMainTick();
                                    // The handoff marker pairs the entry with the version read
                                    // inside the lock.
                                    handoffMarker = new NestedBitSet(3, version, lockedState);
                                }
                            }
                            // The event and both markers go to the executor; the handoff marker
                            // stays null after a release or a failed check.
                            voipController.executor.execute(new DispatchTask5(voipController, notifEvent, pendingMarker, handoffMarker, 27));
                        }
                    }
                }
                return;
            }
            case 10: {
                // The grant result is not read; a refresh is scheduled with no delay.
                StateEvent grantResult = (StateEvent) value;
                ((IslandHider) target).scheduleRefresh(0L);
                return;
            }
            default: {
                StateEvent grantResult = (StateEvent) value;
                int returnCode = PermissionActivity.NO_RETURN_CODE;
                PermissionActivity permissionActivity = (PermissionActivity) target;
                // A set flag sends event 2 to the tracker before any UI work.
                if (grantResult.flag) {
                    PermissionTracker.dispatchEvent(2);
                }
                // Permission state is refreshed only when the activity is both resumed and active.
                if (permissionActivity.resumed && permissionActivity.isActive()) {
                    permissionActivity.refreshPermissionState();
                    return;
                }
                return;
            }
        }
    }
}
