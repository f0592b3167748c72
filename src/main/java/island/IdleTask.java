package island;

import android.util.Log;

import app.notch.IslandSuppressor;
import app.notch.SiriIslandView;

import cook.siri.CookSiriAiController;

/**
 * A main-thread step of the Siri AI overlay timers; kind picks which: 0 and 6 (re)enter the show,
 * 1 probes for an assistant window already open, 2 and 3 start the exit, 4 removes the overlay
 * once its exit has played, 5 finishes the island restore.
 */
public final class IdleTask implements Runnable {
    public final int kind;

    public IdleTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
            case 6:
                CookSiriAiController.syncOverlay();
                return;
            case 1: {
                // restoreDelay counts the probes left, 80 ms apart; an added overlay ends them.
                if (CookSiriAiController.service == null || CookSiriAiController.overlayShown
                        || CookSiriAiController.restoreDelay <= 0) {
                    return;
                }
                if (CookSiriAiController.hasAssistantWindow(CookSiriAiController.service)) {
                    CookSiriAiController.onAssistantSignal(CookSiriAiController.service, true);
                } else if (--CookSiriAiController.restoreDelay > 0) {
                    CookSiriAiController.main.postDelayed(CookSiriAiController.startDelayed, 80L);
                }
                return;
            }
            case 2:
            case 3:
                CookSiriAiController.hideOverlay();
                return;
            case 4:
                removeOverlay();
                return;
            case 5:
                IslandSuppressor.restoreOriginal();
                return;
            default:
                throw new IllegalStateException("Unknown idle task kind " + kind);
        }
    }

    /** The island is shown again before the window goes; its restore finishes 32 ms later. */
    private static void removeOverlay() {
        SiriIslandView view = CookSiriAiController.overlay;
        if (!CookSiriAiController.overlayShown || view == null) {
            return;
        }
        IslandSuppressor.showIsland();
        try {
            if (CookSiriAiController.wm != null) {
                CookSiriAiController.wm.removeView(view);
            }
        } catch (Throwable t) {
            Log.w("CookSiriAI", "overlay remove failed", t);
        } finally {
            view.stop();
            CookSiriAiController.overlay = null;
            CookSiriAiController.overlayShown = false;
            CookSiriAiController.phase = 0;
            CookSiriAiController.main.removeCallbacks(CookSiriAiController.resetPosition);
            CookSiriAiController.main.removeCallbacks(CookSiriAiController.cleanupIsland);
            CookSiriAiController.main.postDelayed(CookSiriAiController.cleanupIsland, 32L);
            CookSiriAiController.restoreMasterSwitch();
        }
    }
}
