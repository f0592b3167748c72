package app.notch;

import android.view.View;
import android.view.WindowInsets;

/** Pads a page's root by the system bar insets so its content stays clear of the bars. */
public final class WindowInsetsListener3 implements View.OnApplyWindowInsetsListener {
    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        // the insets are passed on unchanged
        return insets;
    }
}
