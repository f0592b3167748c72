/*
 * Binds a LiquidSliderView, plus optional step buttons on either side, to an integer setting read
 * through valueGetter and written through valueSetter, within 0..maxValue. A step click moves the
 * value by a delta; raising it from zero first shows a confirm dialog and holds the target in
 * pendingValue. While a prompt is shown or the edit is dirty, syncValue leaves the slider alone;
 * otherwise it loads the stored value with setValueSilently. close removes the listeners and
 * lifecycle registration added in the constructor and does nothing on a second call.
 */
package app.notch;

import android.app.Activity;
import android.view.View;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;

import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

public final class SliderBinding implements AutoCloseable {
    public final Activity activity;
    public final ViewAttachListener attachListener;
    public final IntSupplier valueGetter;
    public final BooleanSupplier enabledCheck;
    public final String dialogTitle;
    public final String dialogMessage;
    public final CookNoticeDialog promptHelper;
    public final ActivityCallbacks lifecycleCallbacks;
    public final LiquidSliderView slider;
    public final View leftView;
    public final View rightView;
    public final IntConsumer valueSetter;
    public final int maxValue;
    /**
     * Set only by close; afterwards each method here returns early or does nothing.
     */
    public boolean isClosed;
    /**
     * Blocks syncValue while true; reset and step clicks clear it.
     */
    public boolean isDirty;
    public boolean isDragging;
    public boolean isPromptShown;
    /**
     * True only during the setValue call in onStepButtonClick; the finally resets it even if
     * setValue throws.
     */
    public boolean isUpdatingValue;
    /**
     * Target value held while the confirm dialog is open after a step raised the value from zero.
     */
    public int pendingValue;

    public SliderBinding(LiquidSliderView slider,
                  View leftView,
                  View rightView,
                  int maxValue,
                  String dialogTitle,
                  String dialogMessage,
                  IntSupplier valueGetter,
                  IntConsumer valueSetter,
                  BooleanSupplier enabledCheck) {
        this.attachListener = new ViewAttachListener(this, 3);
        this.lifecycleCallbacks = new ActivityCallbacks(this, 0);
        this.slider = slider;
        this.leftView = leftView;
        this.rightView = rightView;
        this.maxValue = maxValue;
        this.dialogTitle = dialogTitle;
        this.dialogMessage = dialogMessage;
        this.valueGetter = valueGetter;
        this.valueSetter = valueSetter;
        this.enabledCheck = enabledCheck;
        // The null checks on activity below allow for a slider whose context yields no activity;
        // lifecycle callbacks are then not registered.
        this.activity = SiriSettings.findActivity(slider.getContext());
        this.promptHelper = new CookNoticeDialog(slider);
        // This range matches the clamp applied in onStepButtonClick.
        slider.setValueRange(new ValueRange(0f, maxValue));
        slider.setOnValueChangeListener(new LiquidSliderListener(this));
        slider.setOnValueCommitListener(new LiquidSliderListener(this));
        if (leftView != null) {
            leftView.setOnClickListener(new StepClickListener2(this, 0));
        }
        if (rightView != null) {
            rightView.setOnClickListener(new StepClickListener2(this, 1));
        }
        slider.addOnAttachStateChangeListener(attachListener);
        if (activity != null) {
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        // All flags are still false here, so this first sync always loads the stored value.
        syncValue();
    }

    public boolean canInteract() {
        return !isClosed && enabledCheck.getAsBoolean() && slider.isEnabled();
    }

    public void reset() {
        if (isClosed) {
            return;
        }
        isPromptShown = false;
        isDirty = false;
        promptHelper.dismissDialog();
        syncValue();
    }

    @Override
    public void close() {
        if (isClosed) {
            return;
        }
        // reset runs before isClosed is set; otherwise its early return would skip dismissing the
        // dialog.
        reset();
        isClosed = true;
        slider.setOnValueChangeListener(null);
        slider.setOnValueCommitListener(null);
        slider.removeOnAttachStateChangeListener(attachListener);
        if (activity != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        if (leftView != null) {
            leftView.setOnClickListener(null);
        }
        if (rightView != null) {
            rightView.setOnClickListener(null);
        }
    }

    public void syncValue() {
        if (!isClosed && !isDirty && !isPromptShown) {
            int currentValue = valueGetter.getAsInt();
            slider.setValueSilently(currentValue);
        }
    }

    public void onStepButtonClick(int delta) {
        if (!canInteract() || isPromptShown) {
            return;
        }
        isDirty = false;
        int currentValue = valueGetter.getAsInt();
        // Example: with maxValue 10, current 9 and delta +3, the sum 12 clamps to 10; with current
        // 0 and delta -1, it clamps to 0.
        int newValue = Math.max(0, Math.min(maxValue, Math.round(delta + currentValue)));
        isUpdatingValue = true;
        try {
            slider.setValue(newValue);
        } finally {
            isUpdatingValue = false;
        }
        // Turning the feature on from zero asks for confirmation first
        if (currentValue == 0 && newValue > 0) {
            // valueSetter is not called on this path, and isPromptShown keeps syncValue from
            // pulling the slider back to 0 while the dialog is open.
            pendingValue = newValue;
            isPromptShown = true;
            DelayedTaskRunnable confirmAction = new DelayedTaskRunnable(this, 0);
            DelayedTaskRunnable declineAction = new DelayedTaskRunnable(this, 1);
            String dialogTitle = this.dialogTitle;
            String dialogMessage = this.dialogMessage;
            String declineBtnText = "暂不开启";
            String confirmBtnText = "了解并开启";
            promptHelper.showConfirmDialog(dialogTitle, dialogMessage, declineBtnText, confirmBtnText, confirmAction, declineAction);
            return;
        }
        // An unchanged value, such as a step pressed at the limit, is not written back.
        if (currentValue != newValue) {
            valueSetter.accept(newValue);
        }
        // Re-reads the stored value, so the slider shows what the setter actually kept.
        syncValue();
    }
}
