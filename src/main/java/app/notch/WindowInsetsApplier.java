package app.notch;

import androidx.core.view.WindowInsetsCompat;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.WeakHashMap;

/**
 * Forwards each inset dispatch to the callback and keeps the last snapshot so repeats can be
 * detected below API 30.
 */
public final class WindowInsetsApplier implements View.OnApplyWindowInsetsListener {
    public final View view;
    public final WindowInsetsListener callback;
    public WindowInsetsCompat lastInsets;

    public WindowInsetsApplier(View view, WindowInsetsListener callback) {
        this.view = view;
        this.callback = callback;
        this.lastInsets = null;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets rawInsets) {
        WindowInsetsCompat compat = WindowInsetsCompat.toWindowInsetsCompat(rawInsets, v);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Condition: Check if the SDK version is below API 30
            ViewCompatListener.applyLegacyInsets(rawInsets, this.view);

            // Condition: Check if the current insets are the same as the previous ones
            if (compat.equals(this.lastInsets)) {
                // Unchanged insets below API 30 still reach the callback, but they skip updating
                // lastInsets and skip the re-request below.
                return this.callback.onApplyInsets(v, compat).toWindowInsets();
            }
        }

        // lastInsets must be stored before the callback runs, so a re-entrant dispatch with equal
        // insets takes the early return.
        this.lastInsets = compat;
        WindowInsetsCompat handledInsets = this.callback.onApplyInsets(v, compat);

        // Condition: Check if the SDK version is API 30 or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return handledInsets.toWindowInsets();
        } else {
            WeakHashMap tags = ViewTagCache.tags;
            // Below API 30, the view asks for insets to be applied again after every changed
            // dispatch.
            InsetsRequester.requestInsets(v);
            return handledInsets.toWindowInsets();
        }
    }
}
