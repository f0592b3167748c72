package app.notch;

import com.telrevia.cook.R;

/**
 * The call settings page's switches, each with its ImageView. The order is the order of the
 * preference keys in CookSettingsController.keyFor.
 */
public enum SwitchSetting {
    CALL_MAIN(R.id.imgSwitchCallMain),
    OTHER_CALL_MAIN(R.id.imgSwitchOtherCallMain),
    CALL_END_LAYOUT(R.id.imgSwitchCallEndLayout),
    ONGOING_CALL_NOTCH(R.id.imgSwitchOngoingCallNotch),
    INCOMING_CALL_LOCK_SCREEN(R.id.imgSwitchIncomingCallLockScreen),
    INCOMING_CALL_DURING_GAME(R.id.imgSwitchIncomingCallDuringGame),
    ONGOING_CALL_DURING_GAME(R.id.imgSwitchOngoingCallDuringGame);

    public final int viewId;

    SwitchSetting(int viewId) {
        this.viewId = viewId;
    }
}
