package app.notch;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * The Bluetooth stay slider: moving it updates the seconds label, releasing it stores the seconds
 * (0 to 30) in the time preferences.
 */
public final class StayValueListener implements CornerRadiusCallback, ClickListener {
    public final SingleNotifPresenter presenter;

    public StayValueListener(SingleNotifPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onValueChanged(float value) {
        presenter.setBluetoothStayText(toSeconds(value));
    }

    @Override
    public void onValueCommitted(float value) {
        int seconds = toSeconds(value);
        // A preference failure still leaves the label showing the chosen value.
        try {
            SharedPreferences prefs = CompatHelper.getTimePrefs((Activity) presenter.handler);
            if (prefs != null) {
                prefs.edit().putInt("key_bluetooth_stay_seconds", seconds).apply();
            }
        } catch (Exception ignored) {
        }
        presenter.setBluetoothStayText(seconds);
    }

    private static int toSeconds(float value) {
        return Math.max(0, Math.min(30, Math.round(value)));
    }
}
