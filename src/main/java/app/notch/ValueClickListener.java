package app.notch;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/** A row that picks a value; kind 6 is a frame rate row of FpsPicker (0 means automatic). */
public final class ValueClickListener implements View.OnClickListener {
    public final Object owner;
    public final int value;
    public final int kind;

    public ValueClickListener(Object owner, int value, int kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        FpsPicker picker = (FpsPicker) owner;
        // rows above the device's limit are disabled by refreshLabels and take no choice
        if (!picker.isAlive() || !view.isEnabled()) {
            return;
        }
        Activity activity = picker.activity;
        // the file and key RefreshRateManager.loadSavedFps reads
        activity.getApplicationContext()
                .getSharedPreferences("cook_adaptive_frame_rate", Context.MODE_PRIVATE)
                .edit().putInt("target_fps", value).apply();
        picker.refreshLabels();
    }
}
