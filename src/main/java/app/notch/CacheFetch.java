package app.notch;

import android.view.View;

/**
 * Steps of a call island transition. Kind 0 builds the island once its cached views are in place,
 * kind 1 runs the motion after the intro animation (as showIsland does at once when the builder is
 * skipped), kind 2 ends a fade-out by hiding the island at full alpha, and kind 3 starts the
 * prepared motion. Every step acts only while the session is still current.
 */
public final class CacheFetch implements Runnable {
    public final IslandTransitionSession session;
    public final int kind;

    public CacheFetch(IslandTransitionSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void run() {
        IslandTransitionSession session = this.session;
        if (!session.isSessionCurrent()) {
            return;
        }
        switch (this.kind) {
            case 0:
                session.showIsland();
                return;
            case 1:
                ((IslandContext) session.host.viewRequests).state.setExpandedVisibility(session.direction.notice,
                        session.expanded ? View.VISIBLE : View.GONE);
                session.runTransition();
                return;
            case 2:
                session.islandLayout.setVisibility(View.GONE);
                session.islandLayout.setAlpha(1.0f);
                return;
            default:
                session.motionLayout.transitionToEnd();
        }
    }
}
