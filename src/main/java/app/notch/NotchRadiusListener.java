/*
 * Handles the notch corner-radius slider. While the value changes, it applies the radius and
 * updates the button alpha. On commit, it also saves the radius to the primary preferences, along
 * with the applied layout's resulting corner radius when a layout was returned. Both paths do
 * nothing once the activity is gone.
 */
package app.notch;

import android.content.SharedPreferences;

import com.zentenix.notchscreenview.customviews.RoundedClipLayout;

public final class NotchRadiusListener implements CornerRadiusCallback, ClickListener {
    public final CornerRadiusController controller;

    public NotchRadiusListener(CornerRadiusController controller) {
        this.controller = controller;
    }

    @Override
    public void onValueChanged(float progress) {
        if (!controller.isActivityAlive()) return;
        // Progress is truncated, then clamped to 0 to 100. For example, 42.9 gives 42 and -3 gives
        // 0. updateButtonAlpha still receives the raw value.
        int radius = Math.max(0, Math.min(100, (int) progress));
        CornerRadiusController.applyCornerRadius(radius);
        controller.updateButtonAlpha(progress);
    }

    @Override
    public void onValueCommitted(float progress) {
        if (!controller.isActivityAlive()) return;
        int radius = Math.max(0, Math.min(100, (int) progress));
        RoundedClipLayout applied = CornerRadiusController.applyCornerRadius(radius);
        SharedPreferences.Editor edit = ((SharedPreferences) ((NotchSettings) controller.prefsStore).primary).edit()
                .putInt("notchRadius", radius);
        // notchCorner is written only when applyCornerRadius returned a layout. Otherwise only
        // notchRadius is saved.
        if (applied != null) {
            edit.putFloat("notchCorner", applied.getRadius());
        }
        edit.apply();
        controller.updateButtonAlpha(progress);
    }
}
