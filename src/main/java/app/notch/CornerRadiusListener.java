/*
 * Forwards corner-radius slider events for the big notch: live changes update the preview card and
 * the page style, and a committed value is saved to preferences. Both paths do nothing when the
 * page has no activity or it can't be shown.
 */
package app.notch;

import android.app.Activity;
import android.content.SharedPreferences;

import com.zentenix.notchscreenview.customviews.CustomRadiusCardView;

public final class CornerRadiusListener implements CornerRadiusCallback, ClickListener {

    public final ChannelHolder owner;

    public CornerRadiusListener(ChannelHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onValueChanged(float radiusDp) {

        ChannelHolder owner = this.owner;
        Activity activity = owner.activity;
        if (activity == null || !CallLabels.canShowActivity(activity)) {
            return;
        }
        // The float is truncated and then clamped to 0..100, e.g. 42.9 gives 42 and 130 gives 100;
        // applyNotchStyle still receives the raw float.
        CustomRadiusCardView.setRadiusProgress(Math.max(0, Math.min(100, (int) radiusDp)));
        owner.applyNotchStyle(radiusDp);
    }

    @Override
    public void onValueCommitted(float radiusDp) {

        ChannelHolder owner = this.owner;
        Activity activity = owner.activity;
        if (activity == null || !CallLabels.canShowActivity(activity)) {
            return;
        }
        ((SharedPreferences) owner.store).edit()
                .putInt("cook_big_notch_corner_radius_v2", Math.max(0, Math.min(100, (int) radiusDp)))
                .apply();
    }
}
