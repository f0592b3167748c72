/*
 * Forwards slider values from a NotchMorePage to a SettingChangeListener, rounded to int with
 * Math.round (2.5 becomes 3, and -2.5 becomes -2). Changes and commits go through the same sink
 * call, and nothing is forwarded while the page is inactive or updatingSliders is true.
 */
package app.notch;

public final class ValueRelay implements CornerRadiusCallback, ClickListener {
    public final NotchMorePage notch;
    public final SettingChangeListener sink;

    public ValueRelay(NotchMorePage notch, SettingChangeListener sink) {
        this.notch = notch;
        this.sink = sink;
    }

    @Override
    public void onValueChanged(float f) {
        NotchMorePage notch = this.notch;
        if (notch.isActive() && !notch.updatingSliders) {
            int roundedValue = Math.round(f);
            this.sink.onValueChanged(roundedValue);
        }
    }

    @Override
    public void onValueCommitted(float f) {
        NotchMorePage notch = this.notch;
        if (notch.isActive() && !notch.updatingSliders) {
            int roundedValue = Math.round(f);
            this.sink.onValueChanged(roundedValue);
        }
    }
}
