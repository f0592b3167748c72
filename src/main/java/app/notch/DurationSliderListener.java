package app.notch;

/**
 * The two duration sliders of the notification settings. Kinds 0 and 1 are the expanded popup
 * slider, 2 and 3 the auto-disappear slider; the even kind previews the text while dragging, the
 * odd kind saves the duration when released. Slider values are step indices, not milliseconds.
 */
public final class DurationSliderListener implements CornerRadiusCallback, ClickListener {
    public final NotificationSettingsPanel owner;
    public final int kind;

    public DurationSliderListener(NotificationSettingsPanel owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onValueChanged(float value) {
        int index = Math.round(value);
        switch (kind) {
            case 0:
                owner.setExpandedPopupDurationText(CookUtils.indexToMillis(index));
                return;
            case 2:
                owner.setAutoNotchDurationText(ContextHelper.indexToMillis(index));
                return;
            default:
        }
    }

    @Override
    public void onValueCommitted(float value) {
        int index = Math.round(value);
        // Like the step buttons, nothing is saved once the activity is gone.
        if (!owner.isActivityAlive()) {
            return;
        }
        switch (kind) {
            case 1:
                owner.timePrefs.edit().putLong("key_expanded_popup_duration", CookUtils.indexToMillis(index)).apply();
                owner.refreshUi();
                return;
            case 3:
                owner.timePrefs.edit().putLong("key_auto_notch_disappear_duration", ContextHelper.indexToMillis(index)).apply();
                owner.refreshUi();
                return;
            default:
        }
    }
}
