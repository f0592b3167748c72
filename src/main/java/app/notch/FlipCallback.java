package app.notch;

import android.view.View;

/**
 * Continuation of the ringer alert's page transitions (TransitionStep), as the recording and
 * charging pages do it: after the outgoing transition (kind 1) the silent-alert page is shown,
 * after the incoming one (kind 2) it is set gone. Only while the flip host is active.
 */
public final class FlipCallback implements Runnable {
    public final FlipHost host;
    public final int kind;

    public FlipCallback(FlipHost host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!this.host.isActive()) {
            return;
        }
        this.host.host.state.setExpandedVisibility(LayoutType.SILENT_ALERT, this.kind == 1 ? View.VISIBLE : View.GONE);
    }
}
