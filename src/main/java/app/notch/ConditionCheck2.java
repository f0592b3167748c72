/*
 * Checks whether a deferred action still applies. getAsBoolean switches on kind and casts target
 * to the type that kind expects, then returns true only when the target still reports itself
 * active and the captured token equals a counter read from it at call time. Each branch adds its
 * own extra conditions. Kinds 0 to 6 only read state. Any other kind takes the default branch,
 * which also launches LiveAlertsActivity and finishes the activity when it returns true.
 */
package app.notch;

import android.app.Activity;
import android.content.Intent;

import com.zentenix.notchscreenview.activity.LiveAlertsActivity;
import com.zentenix.notchscreenview.activity.PermissionActivity;
import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.concurrent.atomic.AtomicLongArray;
import java.util.function.BooleanSupplier;

public final class ConditionCheck2 implements BooleanSupplier {
    /**
     * Selects the branch of getAsBoolean. Any value other than 0 to 6 reaches the default branch,
     * which casts target to PermissionActivity.
     */
    public final int kind;
    public final Object target;
    /**
     * Captured counter value. A check built before the target's counter moved returns false.
     */
    public final long token;

    public ConditionCheck2(int kind, long token, Object target) {
        this.kind = kind;
        this.target = target;
        this.token = token;
    }

    @Override
    public final boolean getAsBoolean() {
        boolean result = false;
        long token = this.token;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                    ChargingWindowOwner owner = (ChargingWindowOwner) target;
                        return owner.isActive() && token == owner.generation;
            case 1:
                    ExpandedWeatherOwner weatherOwner = (ExpandedWeatherOwner) target;
                        // Also requires a content presenter, so an open gate with a matching
                        // generation still fails while none is attached.
                        return weatherOwner.isGateOpen() && weatherOwner.generation == token && weatherOwner.contentPresenter != null;
            case 2:
                    FaceUnlockController controller = (FaceUnlockController) target;
                        return controller.isActive() && token == controller.episodeToken;
            case 3:
                    NotchMorePage panel = (NotchMorePage) target;
                        return panel.isActive() && token == panel.generation;
            case 4:
                    QuickViewController quickView = (QuickViewController) target;
                    MyAccesibilityService service = quickView.host.service;
                        // Needs the token to match both the hide tracker and lastOpenTime, and
                        // also needs canShow(false) to be false.
                        return quickView.hideTracker.matches(service, token) && token == quickView.lastOpenTime
                                && quickView.isOwnerAlive() && quickView.isVisibleNow() && !quickView
                                .canShow(false);
            case 5:
                    FlipHost flipHost = (FlipHost) target;
                        return flipHost.isActive() && token == flipHost.token;
            case 6:
                    RainEndCardController modal = (RainEndCardController) target;
                    if (token == modal.token && modal.armed && modal.isActive() && modal.isShown() && modal.isIdle()) {
                        SmallWeatherController weatherController = modal.host.weatherLifecycle;
                        long sessionId;
                        // With no weather controller the session id is taken as -1, so the check
                        // passes only if the modal's own sessionId is also -1.
                        if (weatherController == null) {
                            sessionId = -1L;
                        } else {
                            SmallWeatherController.checkMainThread();
                            sessionId = weatherController.requestId;
                        }
                        if (sessionId == modal.sessionId) {
                            result = true;
                        }
                    }
                    return result;
            default:
                Activity activity = (PermissionActivity) target;
                // Ensures SettingsHelper is initialized before the generation is read.
                AtomicLongArray flags = SettingsHelper.counters;
                long generation = SettingsHelper.generation.get();
                // The token must equal the current generation and be even. A token of 4 with
                // generation 4 passes, while 5 with generation 5 fails.
                if (token == generation
                        && (token & 1) == 0
                        && ActivityPolicy.isReturnedFromLiveAlerts(activity)
                        && ActivityPolicy.isPendingReturnValid(activity)
                        && ActivityPolicy.isActivityReady(activity)
                        && MembershipGuard
                        .hasValidCredential(activity, "feature.live_alert")) {
                    // Clears the pending target, copies the current intent's extras onto the new
                    // intent, starts it and finishes this activity, all before returning true.
                    ActivityPolicy.clearPendingTarget(activity);
                    Intent intent = activity.getIntent();
                    Intent liveAlertsIntent = new Intent(activity, LiveAlertsActivity.class);
                    IntentUtils.copyExtras(intent, liveAlertsIntent);
                    activity.startActivity(liveAlertsIntent);
                    activity.finish();
                    result = true;
                }
                return result;
        }
    }
}
