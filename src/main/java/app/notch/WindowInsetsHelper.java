/*
 * Runs a rectangle of system window insets through a view's own inset computation and writes the
 * insets left for its children back into that same rectangle. The second rectangle receives the
 * part the view applies locally.
 */
package app.notch;

import android.graphics.Insets;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

public abstract class WindowInsetsHelper {
    public static void computeInsets(View view, Rect rect, Rect rect2) {
        Insets insets = Insets.of(rect);
        WindowInsets.Builder builder = new WindowInsets.Builder();
        builder.setSystemWindowInsets(insets);
        Insets systemWindowInsets = view.computeSystemWindowInsets(builder.build(), rect2).getSystemWindowInsets();
        rect.set(systemWindowInsets.left, systemWindowInsets.top, systemWindowInsets.right, systemWindowInsets.bottom);
    }
}
