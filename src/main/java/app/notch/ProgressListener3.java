package app.notch;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * The text size slider's listener: a moving value resizes the texts and dims the end buttons, a
 * committed value is stored (clamped to 0..100) and reported to the host.
 */
public final class ProgressListener3 implements CornerRadiusCallback, ClickListener {
    public final TextSizeSlider owner;

    public ProgressListener3(TextSizeSlider owner) {
        this.owner = owner;
    }

    @Override
    public void onValueChanged(float value) {
        owner.applyTextSize(value);
        owner.updateAlpha(value);
    }

    @Override
    public void onValueCommitted(float value) {
        ChannelHolder host = owner.host;
        Activity activity = host.activity;
        // Nothing is stored while the screen cannot be shown, as with the step buttons.
        if (activity == null || !CallLabels.canShowActivity(activity)) {
            return;
        }
        owner.applyTextSize(value);
        owner.updateAlpha(value);
        ((SharedPreferences) host.store).edit()
                .putInt(owner.prefKey, Math.max(0, Math.min(100, (int) value))).apply();
        host.animateHeight();
    }
}
