/*
 * Handles clicks on the island master switch. Mode 0 toggles the island: when it is enabled, it
 * disables it through the accessibility service and sets the switch state from the result;
 * otherwise it calls enable(true). Runtime failures go to handleFailure, and every other mode
 * calls onSwitchClick.
 */
package app.notch;

import android.view.View;

import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.feature.home.MainActivity;

public final class ToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final IslandMasterSwitch controller;

    public ToggleClickListener(IslandMasterSwitch controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        final IslandMasterSwitch islandMasterSwitch = this.controller;
        switch (i) {
            case 0:
                final NotchSettings notchSettings = islandMasterSwitch.prefsReader;
                // Called before the try, so an exception from requireOpen reaches the caller, not
                // handleFailure.
                islandMasterSwitch.requireOpen();
                try {
                    if (notchSettings.isIslandEnabled()) {
                        IslandOverlayController.soundClock += 1;
                        DeviceInfo2.onIslandToggled(islandMasterSwitch.activity);
                        // The service call's result is formatted and parsed into an int code.
                        int parseSwitchResult = ResourceUtils.parseSwitchResult(StringFormatter.format(MyAccesibilityService.setIslandEnabled((MainActivity) islandMasterSwitch.serviceGate.target, false)));
                        ResourceUtils.checkNotNull(parseSwitchResult, "disable result");
                        // State 2 only when the switch reports 2 and neither the service nor the setting is still on
                        int newState = 2;
                        // E.g. code 2 with both the service and the setting off gives 2; code 2
                        // with either still on, or any other code, gives 9.
                        if (parseSwitchResult == 2) {
                            if (MyAccesibilityService.isServiceEnabled() || notchSettings.isIslandEnabled()) {
                                newState = 9;
                            }
                        } else {
                            newState = 9;
                        }
                        islandMasterSwitch.state = newState;
                        islandMasterSwitch.refreshUi();
                        return;
                    }
                    islandMasterSwitch.enable(true);
                    return;
                } catch (RuntimeException e) {
                    islandMasterSwitch.handleFailure(e);
                    return;
                }
            case 1:
                islandMasterSwitch.onSwitchClick();
                return;
            default:
                islandMasterSwitch.onSwitchClick();
                return;
        }
    }
}
