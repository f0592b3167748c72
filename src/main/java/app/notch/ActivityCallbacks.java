/*
 * Routes Android activity lifecycle events to one of four target objects chosen by mode: 0 a
 * SliderBinding, 1 a CookNoticeDialog, 2 a QuickContactPicker, and any other value a
 * StandByPreview. Every handled callback first checks that the event's activity is the same
 * instance the target holds, so one registration on the Application ignores other activities. The
 * target is cast on each event, so mode must match the object given to the constructor or a
 * ClassCastException follows.
 */
package app.notch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Fixed at construction; selects both the cast applied to target and the branch taken in each
     * callback.
     */
    public final int mode;
    public final Object target;

    public ActivityCallbacks(Object target, int type) {
        this.mode = type;
        this.target = target;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // Only a default branch, so creation is ignored for every mode; the started and save-state
        // callbacks behave the same way.
        switch (this.mode) {
            default:
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        switch (this.mode) {
            default:
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        switch (this.mode) {
            case 0:
            case 1:
                return;
            // Picker: returning to the host activity clears pickInProgress, unless the picker is
            // already closed, in which case nothing changes.
            case 2:
                QuickContactPicker controller = (QuickContactPicker) this.target;
                if (activity == controller.hostActivity) {
                    if (!controller.closed) {
                        ((QuickContactPicker) this.target).pickInProgress = false;
                        return;
                    }
                    return;
                }
                return;
            // Any mode above 2: resuming the preview's activity turns automatic cycling on and
            // reschedules it.
            default:
                StandByPreview preview = (StandByPreview) this.target;
                if (activity == preview.activity) {
                    preview.autoCycle = true;
                    preview.scheduleCycle();
                }
                return;
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        switch (this.mode) {
            case 0:
            case 1:
                return;
            // Picker: pausing the host marks a pick in progress. A valid active pick whose
            // attempts count is 1 or 3 is left running; otherwise the pick is cancelled and the
            // permission helper is detached and closed. For example, attempts 2 falls through to
            // cancelPick.
            case 2:
                QuickContactPicker controller = (QuickContactPicker) this.target;
                if (activity != controller.hostActivity || controller.closed) {
                    return;
                }
                QuickContactPicker controller2 = (QuickContactPicker) this.target;
                controller2.pickInProgress = true;
                ArtworkRequest request = controller2.activePick;
                if (request != null && request.isValid() && (request.attempts == 1 || request.attempts == 3)) {
                    return;
                }
                QuickContactPicker controller3 = (QuickContactPicker) this.target;
                controller3.cancelPick(controller3.activePick);
                CookSettingsController helper = controller3.permissionHelper;
                // The field is cleared before close so the picker no longer refers to the helper
                // being closed; a null helper simply skips the close.
                controller3.permissionHelper = null;
                if (helper != null) {
                    helper.close();
                    return;
                }
                return;
            // Pausing the preview's activity turns cycling off and calls scheduleCycle again with
            // the flag now false.
            default:
                StandByPreview preview = (StandByPreview) this.target;
                if (activity == preview.activity) {
                    preview.autoCycle = false;
                    preview.scheduleCycle();
                }
                return;
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        // Stop: mode 0 resets the slider and mode 1 dismisses the dialog; the picker and the
        // preview ignore stop.
        switch (this.mode) {
            case 0:
                SliderBinding notifier = (SliderBinding) this.target;
                if (activity == notifier.activity) {
                    notifier.reset();
                    return;
                }
                return;
            case 1:
                CookNoticeDialog controller = (CookNoticeDialog) this.target;
                if (activity == controller.activity) {
                    controller.dismissDialog();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        switch (this.mode) {
            default:
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Destroy: each mode releases its target when its own activity goes away, calling close
        // for the slider, picker and preview and dismissDialog for the notice dialog, the same
        // call it gets on stop.
        switch (this.mode) {
            case 0:
                SliderBinding notifier = (SliderBinding) this.target;
                if (activity == notifier.activity) {
                    notifier.close();
                    return;
                }
                return;
            case 1:
                CookNoticeDialog controller = (CookNoticeDialog) this.target;
                if (activity == controller.activity) {
                    controller.dismissDialog();
                    return;
                }
                return;
            case 2:
                QuickContactPicker controller2 = (QuickContactPicker) this.target;
                if (activity == controller2.hostActivity) {
                    controller2.close();
                    return;
                }
                return;
            default:
                StandByPreview preview = (StandByPreview) this.target;
                if (activity == preview.activity) {
                    preview.close();
                    return;
                }
                return;
        }
    }
}
