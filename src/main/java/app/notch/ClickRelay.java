package app.notch;

import android.content.SharedPreferences;
import android.view.View;

/**
 * A click on the Bluetooth page's switch (kind 4): an on switch turns the Bluetooth island off;
 * an off switch asks for the Bluetooth permissions, whose grant turns it on.
 */
public final class ClickRelay implements View.OnClickListener {
    public final int kind;
    public final BluetoothSwitchBinder binder;

    public ClickRelay(BluetoothSwitchBinder binder, int kind) {
        this.kind = kind;
        this.binder = binder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 4: {
                BluetoothSwitchBinder.checkMainThread();
                if (binder.closed || binder.listener == null) {
                    return;
                }
                BluetoothPermissionController controller = binder.listener.controller;
                if (controller == null || !controller.isAlive()) {
                    return;
                }
                AnimState state = binder.binding;
                if (state != null && state.first && state.second) {
                    SharedPreferences prefs = CompatHelper.getTimePrefs(controller.activity);
                    if (prefs != null) {
                        prefs.edit().putBoolean("key_show_bluetooth", false).apply();
                    }
                    controller.stayEnabled = false;
                    binder.bind(controller.buildState());
                    SingleNotifPresenter presenter = controller.controls;
                    if (presenter != null) {
                        presenter.refreshBluetoothState();
                    }
                    return;
                }
                controller.requestPermissions();
                return;
            }
            default:
                throw new IllegalStateException("Unknown click relay kind " + this.kind);
        }
    }
}
