/*
 * Packs many readiness tests into one BooleanSupplier. kind picks the test, and target must be the
 * type that test casts to, otherwise getAsBoolean throws ClassCastException. Most kinds forward to
 * one check on the target and some combine several conditions. Kinds 21 and 28 call a method on
 * the target before answering, and kind 14 marks the target invalid if its check throws. Any kind
 * outside 0 to 28 falls through to the RangeController test.
 */
package app.notch;

import android.app.Activity;

import java.util.function.BooleanSupplier;

public final class ConditionCheck implements BooleanSupplier {
    /**
     * Fixed at construction together with target, so one instance always runs the same test.
     */
    public final int kind;
    public final Object target;
    public ConditionCheck(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (kind) {
            case 0: {
                NotificationFocusTracker typedTarget = (NotificationFocusTracker) target;
                // Because && short-circuits, the gate is consulted only when the focus is valid.
                return typedTarget.isFocusValid() && NotchFocusController.safeCheck(typedTarget.focusGate);
            }
            case 1: {
                AlarmController typedTarget = (AlarmController) target;
                return typedTarget.isActive();
            }
            case 2: {
                MainThreadSubscriber typedTarget = (MainThreadSubscriber) target;
                return typedTarget.isActive();
            }
            case 3: {
                BluetoothMotionController typedTarget = (BluetoothMotionController) target;
                return typedTarget.isCurrent();
            }
            case 4: {
                BluetoothPermissionController typedTarget = (BluetoothPermissionController) target;
                // Uses only the controller's activity, testing it against the whole
                // BluetoothPermissionController.requiredPermissions() list.
                return CookPagePermissions2.hasAllPermissions(typedTarget.activity, BluetoothPermissionController.requiredPermissions());
            }
            case 5: {
                ActionState2 typedTarget = (ActionState2) target;
                return typedTarget.isReady();
            }
            case 6: {
                SpecialClockManager typedTarget = (SpecialClockManager) target;
                return typedTarget.isActive();
            }
            case 7: {
                CookSettingsController typedTarget = (CookSettingsController) target;
                return typedTarget.isSupported();
            }
            case 8: {
                DownloadIslandController typedTarget = (DownloadIslandController) target;
                return typedTarget.isActive();
            }
            case 9: {
                CancellableTask2 typedTarget = (CancellableTask2) target;
                return typedTarget.canRun();
            }
            case 10: {
                ExpandedWeatherController typedTarget = (ExpandedWeatherController) target;
                // Fails while loading or before any weather state exists. Otherwise the owner must
                // be active and not marked inactive, and both its selected location and the host's
                // weather model must be this very object: the test is reference equality, not
                // equals.
                if (typedTarget.loading) return false;
                CurrentWeather location = typedTarget.weatherState;
                if (location == null) return false;
                ExpandedWeatherOwner owner = typedTarget.owner;
                return owner.isActive() && !owner.inactive && owner.selectedLocation == location && owner.host.getWeatherModel() == location;
            }
            case 11: {
                NotchAutoHideController typedTarget = (NotchAutoHideController) target;
                return typedTarget.isAutoHideAvailable();
            }
            case 12: {
                NotchMorePage typedTarget = (NotchMorePage) target;
                return typedTarget.isActive();
            }
            case 13: {
                MusicTapValidator typedTarget = (MusicTapValidator) target;
                return typedTarget.isStillValid();
            }
            case 14: {
                IconLoadRequest typedTarget = (IconLoadRequest) target;
                boolean currentCheckValid = false;
                // A throwing check sets invalid on the request before the exception leaves.
                try {
                    currentCheckValid = typedTarget.isValid();
                } catch (RuntimeException exception) {
                    typedTarget.invalid = true;
                    throw exception;
                }
                return currentCheckValid;
            }
            case 15: {
                NavigationIsland typedTarget = (NavigationIsland) target;
                return typedTarget.canShow();
            }
            case 16: {
                NoticePanel typedTarget = (NoticePanel) target;
                return typedTarget.isActive();
            }
            case 17: {
                SourceAdmission typedTarget = (SourceAdmission) target;
                return typedTarget.canProceed();
            }
            case 18: {
                DrawReadyWatcher typedTarget = (DrawReadyWatcher) target;
                return typedTarget.isReady();
            }
            case 19: {
                Container typedTarget = (Container) target;
                // Passes only if the session is active, the container is active, and the intake
                // still accepts the generation this container recorded.
                return typedTarget.session.isActive() && typedTarget.active && typedTarget.intake.isCurrent(typedTarget.generation);
            }
            case 20: {
                SourceDispatchTask typedTarget = (SourceDispatchTask) target;
                return typedTarget.isCurrent();
            }
            case 21: {
                MediaSessionTracker2 typedTarget = (MediaSessionTracker2) target;
                // checkOwnership runs on every call before the active flag is read.
                typedTarget.checkOwnership();
                return typedTarget.active;
            }
            case 22: {
                NotificationSession typedTarget = (NotificationSession) target;
                return typedTarget.isBound();
            }
            case 23: {
                NativeNotificationProducer typedTarget = (NativeNotificationProducer) target;
                return typedTarget.isActive();
            }
            case 24: {
                Activity typedTarget = (Activity) target;
                // True when PageManager.hasPages is false and NavBarHelper.getSelectedTab returns
                // 0.
                return PageManager.hasPages(typedTarget) == false && NavBarHelper.getSelectedTab(typedTarget) == 0;
            }
            case 25: {
                ChannelHolder typedTarget = (ChannelHolder) target;
                return typedTarget.isShowing();
            }
            case 26: {
                RecordingBindings typedTarget = (RecordingBindings) target;
                return typedTarget.isAvailable();
            }
            case 27: {
                RecordingTask typedTarget = (RecordingTask) target;
                return typedTarget.canRun();
            }
            case 28: {
                MediaSessionTracker typedTarget = (MediaSessionTracker) target;
                // The answer is a static flag read after ensureOwner, so every MediaSessionTracker
                // target yields the same value.
                typedTarget.ensureOwner();
                return MediaSessionTracker.ready;
            }
            default: {
                // Reached for any kind not listed above, including negative values and values over
                // 28.
                RangeController typedTarget = (RangeController) target;
                return typedTarget.isStillValid();
            }
        }
    }
}
