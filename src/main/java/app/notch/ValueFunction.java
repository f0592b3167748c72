package app.notch;

import android.view.View;
import android.widget.CompoundButton;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

/**
 * Small fixed callbacks chosen by mode: 9 ignores switch changes (a closed screen's switch),
 * 12 is a weather session's event slot that takes no action, 14 and 15 pad a screen's root by
 * the system bar insets.
 */
public final class ValueFunction implements CompoundButton.OnCheckedChangeListener, SwitchChangeListener, WindowInsetsListener, OnEventListener {
    public final int mode;

    public ValueFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // mode 9: the screen is closed, so a change has nothing left to update
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        // mode 9, for the app's SwitchView: same as above
    }

    @Override
    public void onEvent(ComplexColor holder) {
        // mode 12: the session's LoadCallback takes the result; this slot only fills the argument
    }

    @Override
    public WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }
}
