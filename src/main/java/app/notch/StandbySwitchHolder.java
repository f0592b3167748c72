package app.notch;

import com.zentenix.notchscreenview.weatherpkgs.customView.SwitchView;

/**
 * The stand-by switch of the quick settings page. checked is the confirmed stand-by value; a tap
 * requests its inverse as switch 7 (STANDBY) through the listener, and the switch shows the new
 * value once the page binds the confirmed state again. After release taps are ignored.
 */
public final class StandbySwitchHolder implements SwitchChangeListener {
    public SwitchView switchView;
    public PermissionRequester listener;
    public boolean checked;
    public boolean released;

    @Override
    public void onCheckedChanged(boolean isChecked) {
        PermissionRequester requester = this.listener;
        if (released || requester == null) {
            return;
        }
        requester.requestPermission(7, !checked);
    }
}
