/*
 * Feeds slider movement into a SliderBinding, clamping values to 0..maxValue and applying them at
 * once, except that a gesture starting from a stored 0 and ending above 0 is held back until a
 * confirm dialog is answered. Both callbacks reset the binding when it can't be interacted with.
 */
package app.notch;

public final class LiquidSliderListener implements CornerRadiusCallback, ClickListener {
    public final SliderBinding slider;

    public LiquidSliderListener(SliderBinding sliderBinding) {
        this.slider = sliderBinding;
    }

    @Override
    public void onValueChanged(float value) {
        SliderBinding sliderBinding = this.slider;
        if (sliderBinding.isUpdatingValue) {
            return;
        }
        if (!sliderBinding.canInteract()) {
            sliderBinding.reset();
        } else if (sliderBinding.isPromptShown) {
            sliderBinding.slider.setValueSilently(sliderBinding.pendingValue);
        } else {
            if (!sliderBinding.isDirty) {
                // The first change of a gesture records whether the stored value was 0; if it was,
                // later changes only move the slider and skip the setter.
                sliderBinding.isDragging = sliderBinding.valueGetter.getAsInt() == 0;
                sliderBinding.isDirty = true;
            }
            // Example: maxValue 5 with value 7.6 rounds to 8 and clamps to 5; -0.4 rounds to 0.
            sliderBinding.pendingValue = Math.max(0, Math.min(sliderBinding.maxValue, Math.round(value)));
            sliderBinding.slider.setValueSilently(sliderBinding.pendingValue);
            if (sliderBinding.isDragging) {
                return;
            }
            sliderBinding.valueSetter.accept(sliderBinding.pendingValue);
        }
    }

    @Override
    public void onValueCommitted(float value) {
        SliderBinding sliderBinding = this.slider;
        if (!sliderBinding.canInteract()) {
            sliderBinding.reset();
        } else if (sliderBinding.isPromptShown || !sliderBinding.isDirty) {
        } else {
            int max = Math.max(0, Math.min(sliderBinding.maxValue, Math.round(value)));
            // Without confirmation, syncValue runs and no dialog appears.
            boolean needsConfirm = sliderBinding.isDragging && max > 0;
            sliderBinding.isDirty = false;
            if (!needsConfirm) {
                sliderBinding.syncValue();
                return;
            }
            sliderBinding.pendingValue = max;
            sliderBinding.isPromptShown = true;
            // Variants 0 and 1 become the dialog's two button actions, passed after the title,
            // message and two button labels.
            DelayedTaskRunnable delayedTaskRunnable = new DelayedTaskRunnable(sliderBinding, 0);
            DelayedTaskRunnable delayedTaskRunnable2 = new DelayedTaskRunnable(sliderBinding, 1);
            String title = sliderBinding.dialogTitle;
            String message = sliderBinding.dialogMessage;
            sliderBinding.promptHelper.showConfirmDialog(title, message, "\u6682\u4e0d\u5f00\u542f", "\u4e86\u89e3\u5e76\u5f00\u542f", delayedTaskRunnable, delayedTaskRunnable2);
        }
    }
}
