package app.notch;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import cook.feature.calls.ui.CallActionWindows;

/**
 * A debug preview of one dialog shown over its page (see DialogTask). It owns whatever the preview
 * built, and every callback of the previewed dialog only ends the preview: nothing is acted on.
 * The page's NotchFeatureState holds it, and closing the page closes it.
 */
public final class DialogPreview implements AutoCloseable, UpdateListener, PanelCallbacks, Lifecycle,
        ExpansionCallback, Notifier, StopListener, IndexListener, View.OnClickListener {
    public Object activity;
    public Object anchor;
    public Object updateDialog;
    public CallActionWindows callWindow;
    public DialogHolder batteryDialog;
    public UpdatePromptDialog feedbackDialog;
    public Dialog activationDialog;
    public CookSettingsController guideDialogs;
    public boolean bluetoothRequested;
    public boolean closed;

    /** Tells the developer what the preview leaves out. */
    public final void note(String text) {
        Activity host = (Activity) this.activity;
        if (host != null && !host.isFinishing() && !host.isDestroyed()) {
            Toast.makeText(host, text, Toast.LENGTH_LONG).show();
        }
    }

    /** Throws SecurityException when the Bluetooth permission is missing. */
    public final boolean bluetoothEnabled() {
        BluetoothManager manager = ((Activity) this.activity).getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public final boolean locationEnabled() {
        LocationManager manager = ((Activity) this.activity).getSystemService(LocationManager.class);
        if (manager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled();
        }
        return manager.isProviderEnabled("gps") || manager.isProviderEnabled("network");
    }

    @Override
    public final void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        if (this.updateDialog != null) {
            ((UpdatePromptDialog) this.updateDialog).close();
        }
        if (this.callWindow != null) {
            this.callWindow.close();
        }
        if (this.batteryDialog != null) {
            this.batteryDialog.close();
        }
        if (this.feedbackDialog != null) {
            this.feedbackDialog.close();
        }
        if (this.activationDialog != null) {
            this.activationDialog.dismiss();
        }
        if (this.guideDialogs != null) {
            this.guideDialogs.close();
        }
        this.updateDialog = null;
        this.callWindow = null;
        this.batteryDialog = null;
        this.feedbackDialog = null;
        this.activationDialog = null;
        this.guideDialogs = null;
    }

    @Override
    public final void onDismissed() {
        close();
    }

    @Override
    public final void onOpen() {
        close();
    }

    @Override
    public final void onClose() {
        close();
    }

    @Override
    public final void onShow() {
        close();
    }

    @Override
    public final void onHide() {
        close();
    }

    @Override
    public final void onClick() {
        close();
    }

    @Override
    public final void onDismiss() {
        close();
    }

    @Override
    public final void onResult(NotchBinding binding) {
        close();
    }

    @Override
    public final void notifyChanged() {
        close();
    }

    @Override
    public final void stop() {
        close();
    }

    @Override
    public final void onIndexChanged(int index) {
        close();
    }

    @Override
    public final void onClick(View view) {
        close();
    }
}
