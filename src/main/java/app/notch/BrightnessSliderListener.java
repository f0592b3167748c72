/*
 * Reacts to slider moves and releases by snapping the value with CookLauncherUtils.snapScale,
 * saving it as the Siri scale and telling IslandOverlayController that settings changed. When the
 * FeatureRoute is not ready to advance, both paths only refresh the binding and save nothing.
 */
package app.notch;

import android.app.Activity;

public final class BrightnessSliderListener implements CornerRadiusCallback, ClickListener {

    public final SiriSliderBinding controller;

    public final FeatureRoute activityHolder;

    public BrightnessSliderListener(SiriSliderBinding siriSliderBinding,
                                       FeatureRoute featureRoute) {
        this.controller = siriSliderBinding;
        this.activityHolder = featureRoute;
    }

    @Override
    public void onValueChanged(float f) {
        SiriSliderBinding controller = this.controller;
        FeatureRoute owner = this.activityHolder;
        if (!owner.isReadyToAdvance()) {
            controller.refresh();
        } else {
            float nb = CookLauncherUtils.snapScale(f);
            Activity activity = (Activity) owner.owner;
            CookLauncherUtils.saveSiriScale(activity, nb);
            // While dragging, the label shows the raw value f even though the snapped value was
            // saved; only a commit moves the slider and the label to the snapped value.
            controller.showScale(f);
            IslandOverlayController.onSettingsChanged(activity);
        }
    }

    @Override
    public void onValueCommitted(float f) {
        SiriSliderBinding controller = this.controller;
        FeatureRoute owner = this.activityHolder;
        if (!owner.isReadyToAdvance()) {
            controller.refresh();
        } else {
            float nb = CookLauncherUtils.snapScale(f);
            Activity activity = (Activity) owner.owner;
            CookLauncherUtils.saveSiriScale(activity, nb);
            controller.slider.setValueSilently(nb);
            controller.showScale(nb);
            IslandOverlayController.onSettingsChanged(activity);
        }
    }
}
