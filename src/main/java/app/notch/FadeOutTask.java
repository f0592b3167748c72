/*
 * Finishes a fade-out of a view tracked by a NotificationDismissController: it hides the view,
 * restores full alpha, and dismisses the page when the view is the revealed target layout.
 */
package app.notch;

import android.view.View;

import java.util.IdentityHashMap;

public final class FadeOutTask implements Runnable {

    public final NotificationDismissController host;
    public final NotificationDismissal state;
    public final View view;
    public boolean cancelled;

    public FadeOutTask(NotificationDismissController host, NotificationDismissal state, View view) {
        this.host = host;
        this.state = state;
        this.view = view;
    }

    public void cancelFadeOut() {
        this.cancelled = true;
        // The running animation is cancelled only while the state has not been reset after its
        // cutoff time.
        if (state.lastResetTime() <= state.cutoffTime) {
            ResourceUtils.cancelViewAnimation(view, null);
        }
    }

    @Override
    public void run() {
        if (cancelled) return;
        NotificationDismissController controller = host;
        // The map is checked by identity, so if a newer task was registered for the same view,
        // this stale task exits and leaves the map alone.
        if (((IdentityHashMap) controller.trackedViews).get(view) != this) return;
        ((IdentityHashMap) controller.trackedViews).remove(view);
        NotificationDismissal state = this.state;
        if (!state.canRun() || state.lastResetTime() > state.cutoffTime) return;
        view.setVisibility(View.GONE);
        view.setAlpha(1.0f);
        if (view == state.targetLayout && state.revealed) {
            ((IslandAnimationController) controller.ownerSession).dismissPage(state.hookCallback);
        }
    }
}
