/*
 * Applies window insets to a view as padding. The five shared instances differ only in their mode
 * number, and onApplyInsets never reads that number, so every instance pads views the same way. It
 * returns the insets it was given unchanged.
 */
package app.notch;

import androidx.core.view.WindowInsetsCompat;
import android.view.View;

import com.zentenix.notchscreenview.activity.DynamicInfoActivity;
import androidx.core.graphics.Insets;

public final class InsetsPaddingListener implements WindowInsetsListener {
    public static final InsetsPaddingListener modeTwo = new InsetsPaddingListener(2);
    public static final InsetsPaddingListener modeThree = new InsetsPaddingListener(3);
    public static final InsetsPaddingListener modeFour = new InsetsPaddingListener(4);
    public static final InsetsPaddingListener modeFive = new InsetsPaddingListener(5);
    public static final InsetsPaddingListener modeSix = new InsetsPaddingListener(6);
    public final int mode;

    public InsetsPaddingListener(int mode) {
        this.mode = mode;
    }

    // Pads the view by the insets of type mask 7.
    @Override
    public WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat viewInsets) {
        int i = DynamicInfoActivity.DEFAULT_STATE;
        Insets insets = viewInsets.getInsets(7);
        // Overwrites any padding the view already had instead of adding to it.
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return viewInsets;
    }
}
