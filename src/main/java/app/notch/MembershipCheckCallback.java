/*
 * Checks and completes a membership-gated call setting for one session version. isSatisfied holds
 * only while the activity is alive, the version is current, the call activity is ready and the
 * setting is still off. onResult detaches itself from the session if it is the pending callback.
 * Then, under the same liveness, version and still-off checks, it turns the setting on or shows a
 * toast, and rebinds the switches.
 */
package app.notch;

import kotlin.Unit;
import android.app.Activity;
import android.widget.Toast;

public final class MembershipCheckCallback implements NotifCondition, ResultCallback2 {
    public final SceneSession session;
    public final long version;
    public final SwitchSetting setting;

    public MembershipCheckCallback(SceneSession callStateTracker, long j, SwitchSetting switchSetting) {
        this.session = callStateTracker;
        this.version = j;
        this.setting = switchSetting;
    }

    @Override // app.notch.NotifCondition
    public boolean isSatisfied() {
        SceneSession callStateTracker = this.session;
        if (callStateTracker.isActivityGone() || this.version != callStateTracker.stateVersion || !((CookSettingsController) callStateTracker.powerOrHandler).isCallActivityReady()) {
            return false;
        }
        return !((CookSettingsController) callStateTracker.powerOrHandler).loadCallSettings().getSetting(this.setting);
    }

    @Override // app.notch.ResultCallback2
    public void onResult(TimedRequest task, TaskState taskStatus, Object obj) {
        Unit resultPayload = (Unit) obj;
        SceneSession callStateTracker = this.session;
        if (callStateTracker.contentCallback == task) {
            callStateTracker.contentCallback = null;
            callStateTracker.pendingTask = null;
        }
        if (!callStateTracker.isActivityGone() && this.version == callStateTracker.stateVersion && !((CookSettingsController) callStateTracker.powerOrHandler).loadCallSettings().getSetting(this.setting)) {
            // A READY result that also passes feature check 2 enables the popup; any other status
            // except CANCELLED shows a long toast, and a cancelled result leads only to the rebind
            // below.
            if (taskStatus == TaskState.READY && SettingsHelper.checkFeature((Activity) callStateTracker.owner, 2)) {
                callStateTracker.updateCallPopup(this.setting, true);
            } else if (taskStatus != TaskState.CANCELLED) {
                Toast.makeText((Activity) callStateTracker.owner, "会员功能凭证暂时不可用，请从首页重试", 1).show();
            }
            ((ScopedResources) callStateTracker.context).bindSwitches(callStateTracker.buildCallMainState());
        }
    }
}
