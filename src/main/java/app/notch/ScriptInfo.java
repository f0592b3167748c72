package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.view.View;

/**
 * The face-unlock run that has taken over the resident island: its session, service and
 * generation. While one is active the resident overlay stays hidden. Main thread only.
 */
public final class ScriptInfo {
    public static UnlockSession activeSession;
    public static AccessibilityService activeService;
    public static long activeGeneration;
    /** Counts the unlock runs released so far; startTick is its value when the active run began. */
    public static long currentTick;
    public static long startTick;

    private ScriptInfo() {
    }

    /**
     * Ends the take-over of the given run. A session or generation that is no longer the active
     * one is ignored, so a stale release cannot show the overlay of a newer run.
     */
    public static void releaseUnlock(long generation, UnlockSession session) {
        if (activeSession != session || activeGeneration != generation) return;
        activeSession = null;
        activeService = null;
        activeGeneration = 0L;
        currentTick++;
        CompatHelper.setRuntimeHidden(false);
        View scroller = Preconditions.getResidentScroller();
        if (scroller != null) {
            scroller.invalidate();
        }
    }
}
