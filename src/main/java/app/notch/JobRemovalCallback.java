/*
 * Result callback for a job listed in a NotchBinder's listener list; its first result clears the
 * job, removes this callback from that list and reports real failures.
 */
package app.notch;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

public final class JobRemovalCallback implements ResultCallback12 {
    public boolean done;
    public final NotchBinder owner;
    public MainThreadTask job;

    public JobRemovalCallback(NotchBinder payload) {
        owner = payload;
    }

    @Override
    public void onResult(Object boardId, Exception state) {
        NotchBinder.requireMainThread();
        // The done flag turns later results into no-ops, so removal and reporting happen at most
        // once.
        if(done)return;
        done=true;
        job=null;
        ((ArrayList) owner.listener).remove(this);
        // Cancellation counts as normal completion; other exceptions reach the feature helper only
        // while the binder is active.
        if(owner.isActive()&&state!=null&&!(state instanceof CancellationException))((NotchFeatureHelper) owner.state).handleException(state);
    }
}
