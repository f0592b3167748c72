/*
 * Connects slider callbacks to a preference toggle, gated by the route. Each change or commit is
 * applied only while isReadyToAdvance is true; otherwise the toggle reverts.
 */
package app.notch;

public final class ValueChangeListener implements CornerRadiusCallback, ClickListener {

    public final PrefToggle presenter;
    public final FeatureRoute controller;

    public ValueChangeListener(PrefToggle presenter, FeatureRoute controller) {
        this.presenter = presenter;
        this.controller = controller;
    }

    @Override
    public void onValueCommitted(float value) {
        PrefToggle pref = this.presenter;
        pref.getClass();
        if (this.controller.isReadyToAdvance()) {
            // On commit, applyValue returns the discrete value, which is written back with
            // setValueSilently so the slider matches what was applied. Intermediate changes are
            // applied without writing back.
            float discrete = pref.applyValue(value);
            pref.slider.setValueSilently(discrete);
        } else {
            // Not ready: revert instead of applying the value
            pref.revert();
        }
    }

    @Override
    public void onValueChanged(float value) {
        PrefToggle pref = this.presenter;
        pref.getClass();
        if (this.controller.isReadyToAdvance()) {
            pref.applyValue(value);
        } else {
            pref.revert();
        }
    }
}
