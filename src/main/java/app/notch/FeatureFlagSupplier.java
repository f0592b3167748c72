/*
 * Answers one yes/no question about a target object, with the question picked by the kind given to
 * the constructor. Kinds 0 to 16 each cast the target to a particular controller, session or
 * request type and ask it a single readiness, validity or availability question. Any other kind
 * treats the target as MainActivity and reports whether the island is switched on and its
 * accessibility service is running. Because each case casts, a kind paired with the wrong target
 * type fails with a ClassCastException when getAsBoolean runs, not at construction.
 */
package app.notch;

import cook.siri.CookVoiceAssistantAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.UserManager;

import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.feature.home.MainActivity;

import java.util.HashSet;
import java.util.function.BooleanSupplier;

public final class FeatureFlagSupplier implements BooleanSupplier {
    public final int kind;
    public final Object target;

    public FeatureFlagSupplier(final Object target, final int tag) {
        this.kind = tag;
        this.target = target;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (this.kind) {
            case 16: return ((WeatherUpdater) this.target).isOpen();
            case 15: return ((WeatherProofRequest) this.target).isValid();
            case 14: return ((IslandTransitionSession) this.target).isSessionCurrent();
            case 13: return ((IncomingCallGuard) this.target).isStillValid();
            case 12: {
                final PresentationRequest request = (PresentationRequest) this.target;
                // A cancelled request reports false without evaluating its condition, so the
                // condition is consulted only while the request is not cancelled.
                return !request.cancelled && request.condition.getAsBoolean();
            }
            case 11: return ((RecordingOwner) this.target).isActive();
            case 10: return ((TorchController) this.target).isFlashAvailable();
            case 9: return ((NotchTransitionController) this.target).isCurrent();
            case 8: return ((TimerController) this.target).isActive();
            case 7: return ((TransitionSession) this.target).isCurrent();
            case 6: return ((RequestHandle) this.target).canReload();
            case 5: return ((StopwatchController) this.target).canRun();
            case 4: return ((CallSession) this.target).isLive();
            case 3: return !((MusicIslandController) this.target).closed;
            case 2: return ((FeatureRoute) this.target).isReadyToAdvance();
            case 1: {
                final SiriAiSettingsPage this0 = (SiriAiSettingsPage) this.target;
                // A null activity gives false before the feature check, which needs that activity;
                // the brand check must also pass.
                return this0.activity != null && CookVoiceAssistantAdapter.supportsCurrentBrand() && IslandOverlayController.isFeatureAvailable(this0.activity);
            }
            case 0: return ((ScreenRecordController) this.target).canStartRecording();
            default: {
                final HashSet registry = MainActivity.MEMBERSHIP_KEYS;
                Context context = (MainActivity) this.target;
                final UserManager userManager = context.getSystemService(UserManager.class);
                // Before the user unlocks the device only device-protected storage is readable.
                if (userManager == null || !userManager.isUserUnlocked()) {
                    // Switching context changes which storage the preferences below are read from,
                    // so the same key can differ before and after unlock.
                    context = context.createDeviceProtectedStorageContext();
                }
                final SharedPreferences sharedPreferences = context.getSharedPreferences("mySmartPreference", 4);
                context.getSharedPreferences("time_pref_key", 0);
                context.getSharedPreferences("cook_privacy_indicator_preferences", 0);
                // A missing isIslandEnabled key counts as off, and both the stored flag and a
                // running accessibility service are required for true.
                return sharedPreferences.getBoolean("isIslandEnabled", false) && MyAccesibilityService.isRunning();
            }
        }
    }
}
