package app.notch;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

/**
 * A static main-thread step; kind picks which. The orientation steps rerun their callers on the
 * main thread, the assistant overlay steps drive its show, entry, exit and restore timers.
 */
public final class DeferredTask3 implements Runnable {
    public final int kind;

    public DeferredTask3(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3: {
                // The same for PreferenceCache.refreshState.
                PreferenceCache.dispatchScheduled.set(false);
                ContextConfig pending = PreferenceCache.pendingState.get();
                if (pending == null) {
                    return;
                }
                PreferenceCache.resolveState(PreferenceCache.currentKey(pending.context));
                RequestScheduler dispatcher = PreferenceCache.dispatcher;
                dispatcher.executor.submit(new SimpleTask(dispatcher, 0));
                return;
            }
            case 4: {
                // The refresh SettingsHelper.refresh queued: the flag is cleared first so a later
                // refresh can queue again; the published context is snapshotted and resolved, and
                // the request queue pumped on its executor (as a store change does).
                SettingsHelper.refreshQueued.set(false);
                ContextConfig2 state = SettingsHelper.serviceState.get();
                if (state == null) {
                    return;
                }
                SettingsHelper.resolveState(SettingsHelper.snapshot(state.context));
                RequestScheduler queue = SettingsHelper.requestQueue;
                queue.executor.submit(new SimpleTask(queue, 0));
                return;
            }
            case 5:
                ChargeIslandHelper.dismissNativeChargeIsland();
                return;
            case 6:
                NotchOrientation.bumpGeneration();
                return;
            case 7:
                NotchOrientation.onServiceDisconnected();
                return;
            case 8: {
                // Cleared first, so the refresh can ask for the next one.
                NotchOrientation.refreshPosted = false;
                LifecycleTask task = NotchOrientation.scheduledTask;
                if (task != null) {
                    task.run();
                }
                return;
            }
            case 10:
                // Finishes the island restore that removeOverlay began 32 ms earlier.
                IslandSuppressor.restoreOriginal();
                return;
            case 11:
            case 12:
            case 13:
                // A preview start, an assistant signal and a layout retry all (re)enter the show.
                IslandOverlayController.showOverlay();
                return;
            case 14: {
                // Probes after init: an assistant window already open when the service connects gets
                // its overlay; overlayMode counts the probes left, attachOverlay ends them.
                MyAccesibilityService current = IslandOverlayController.service;
                if (current == null || IslandOverlayController.overlayAttached || IslandOverlayController.overlayMode <= 0) {
                    return;
                }
                if (IslandOverlayController.isAssistantWindowPresent(current)) {
                    IslandOverlayController.onAssistantSignal(current, true);
                } else if (--IslandOverlayController.overlayMode > 0) {
                    IslandOverlayController.mainHandler.postDelayed(IslandOverlayController.startTask, 80L);
                }
                return;
            }
            case 15:
                // 280 ms after entry the running overlay leaves the entry phase.
                if (IslandOverlayController.overlayAttached && IslandOverlayController.overlayPhase == 1) {
                    IslandOverlayController.overlayPhase = 2;
                    IslandOverlayController.notifyStateChanged();
                }
                return;
            case 17:
            case 19:
                // No signal within the exit delay, or the preview's time is up.
                IslandOverlayController.hideOverlay();
                return;
            case 18:
                // The exit transition has played: the window goes and the island comes back.
                IslandOverlayController.removeOverlay(false, true, false);
                return;
            case 20:
                // 420 ms after the last idle report; a preview keeps to its own timer.
                if (!IslandOverlayController.previewActive) {
                    IslandOverlayController.hideOverlay();
                }
                return;
            case 21: {
                // Resumes what arrived during the exit: a preview command, or a reopen.
                String command = IslandOverlayController.pendingCommand;
                boolean reopen = IslandOverlayController.reopenPending;
                IslandOverlayController.pendingCommand = null;
                IslandOverlayController.reopenPending = false;
                MyAccesibilityService service = IslandOverlayController.service;
                if (command != null) {
                    IslandOverlayController.startPreview(command);
                } else if (reopen && service != null) {
                    IslandOverlayController.onAssistantSignal(service, true);
                }
                return;
            }
            default:
                throw new IllegalStateException("Unknown deferred task kind " + this.kind);
        }
    }
}
