/*
 * Static helper that passes a unit and line height to TextView.setLineHeight.
 */
package app.notch;

import android.widget.TextView;

public abstract class TextLineHeightHelper {
    public static void setLineHeight(TextView textView, int i, float f) {
        textView.setLineHeight(i, f);
    }
}
