/*
 * Runs deferred notch work keyed by a stamp and drops it if a newer event has replaced that stamp
 * by the time it runs. Kind 0 re-resolves the notch state against the accessibility service. For
 * modes other than service, host, face and locked, it clears the lock flag, clears the overlay
 * when the scroller's ticket is valid, and may refresh the preview once per stamp. Any other kind
 * applies a display change.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

public final class ServiceStatusTask implements Runnable {
    public final int kind;

    public final long stamp;
    public final Context context;
    public final boolean fromUser;

    public ServiceStatusTask(long stamp, Context context, boolean fromUser, int kind) {
        this.kind = kind;
        this.stamp = stamp;
        this.context = context;
        this.fromUser = fromUser;
    }

    private void applyDisplayChange() {
        // A newer display change has moved displayChangeCount on, so this one is stale and skipped.
        if(this.stamp == NotchOrientation.displayChangeCount) {
            NotchOrientation.onDisplayChanged(
                    this.context, this.fromUser);
        }
    }

    private void updateServiceState() {
        AccessibilityService acc;
        acc = Preconditions.getAccessibilityService();
        // Runs only if no newer showing has replaced lastShownAt since this task was made; the
        // context must be the AccessibilityService itself, because it is cast to one.
        if(this.stamp == NotchState.lastShownAt) {
            NotchBinding binding;
            try {
                binding = NotchState.resolveState((AccessibilityService) this
                        .context, acc);
            } catch(RuntimeException e) {
                // A failing resolve drops the update without touching any state.
                return;
            }
            String mode = (String) binding.secondary;
            try {
                DynamicNotchScroller scroller;
                scroller = (DynamicNotchScroller) binding.primary;
                boolean service;
                service = "service".equals(mode) || "host".equals(mode) || "face"
                        .equals(mode);
                // The service, host and face modes leave all state untouched.
                if(service) {
                    return;
                }
                if("locked".equals(mode)) {
                    // Locked mode bumps the orientation generation only while an active owner
                    // exists, and stops there.
                    if(Preconditions.activeOwner != null) {
                        NotchOrientation.bumpGeneration();
                    }
                    return;
                }
                NotchState.lockShown = false;

                boolean idle;
                ScrollSnapshot snap;
                idle = NotchFocusController.isTicketValid(scroller);
                if(idle) {
                    NotchFocusController.dispatchClearOverlay();
                }

                boolean sync = this.fromUser;
                long time;
                time = stamp;
                // Example: stamp 7 with lastSync 5 records 7 and refreshes; a second user task
                // with stamp 7 then finds lastSync 7 and skips the refresh.
                if(sync && time != NotchState.lastSync) {
                    NotchState.lastSync = time;
                    NotchSessionState session = NotchSessionState.INSTANCE;
                    snap = new ScrollSnapshot(
                            session, -1L);
                    DynamicNotchScroller snapScroller = snap.scroller;
                    try {
                        Preconditions.refreshPreview();
                    } catch(Throwable thr) {
                        // If the refresh throws, the session flag is still cleared when the
                        // session matches the snapshot, and the throwable is then rethrown; a
                        // RuntimeException ends in the outer catch.
                        NotchSessionState current = NotchSessionState.INSTANCE;
                        long st;
                        st = snap.timestamp;
                        if(current.matchesSession(snap, snapScroller, st) && current
                                .sessionActive) {
                            current.sessionActive = false;
                        }
                        throw thr;
                    }
                    if(session.matchesSession(snap, snapScroller, -1L) && session
                            .sessionActive) {
                        session.sessionActive = false;
                    }
                }
                // A scroller showing the function with code 22 is redrawn after the update.
                if(scroller != null && scroller.getCurrentDynamicFunction() != null && scroller
                        .getCurrentDynamicFunction().code == 22) {
                    scroller.invalidate();
                }
            } catch(RuntimeException e) {
                // the state update is skipped on failure
            }
        }
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0:
                updateServiceState();
                break;
            default:
                applyDisplayChange();
        }
    }
}
