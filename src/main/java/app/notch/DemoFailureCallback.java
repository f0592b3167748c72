package app.notch;

import android.app.Activity;
import android.widget.Toast;

/**
 * Answer to the feature request a Live Alerts switch (hotspot or face unlock) waits on before it is
 * turned on. Only the job still registered for the switch acts: a ready request whose feature
 * check now passes turns the switch on; any other answer but a cancel says why it stays off.
 */
public final class DemoFailureCallback implements ResultCallback2 {
    public final LiveAlertsSession session;
    public final ContextSnapshot job;
    public final SwitchId id;
    public final Activity activity;

    public DemoFailureCallback(LiveAlertsSession session, ContextSnapshot job, SwitchId id, Activity activity) {
        this.session = session;
        this.job = job;
        this.id = id;
        this.activity = activity;
    }

    @Override
    public void onResult(TimedRequest request, TaskState state, Object details) {
        LiveAlertsSession session = this.session;
        if (session.activeJobs.get(id) != job) {
            return;
        }
        session.activeJobs.remove(id);
        job.tracker = null;
        if (!session.isSessionValid(activity, job.sessionId)) {
            return;
        }
        LiveAlertsController controller = session.alertHost;
        AlertConfig current = (AlertConfig) controller.stateListener;
        if (state == TaskState.READY && SettingsHelper.checkCached(activity, -1)) {
            AlertConfig enabled = current.withAlert(id, true);
            session.applyConfig(current, enabled);
            controller.updateViews(enabled);
        } else if (state != TaskState.CANCELLED) {
            Toast.makeText(activity, "会员功能凭证暂时不可用，请从首页重试", Toast.LENGTH_SHORT).show();
        }
    }
}
