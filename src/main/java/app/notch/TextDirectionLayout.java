/*
 * Configures static text layouts from a TextView: horizontal scrolling follows the view's own
 * flag, and the builder takes the view's text direction heuristic.
 */
package app.notch;

import android.text.StaticLayout;
import android.widget.TextView;

/**
 * Applies the text view's direction heuristic to static layouts.
 */
public final class TextDirectionLayout extends TextLayoutHelper {
    public TextDirectionLayout() {
    }

    @Override
    public boolean canScrollHorizontally(TextView textView) {
        return textView.isHorizontallyScrollable();
    }

    @Override
    public void applyTextDirection(StaticLayout.Builder builder, TextView textView) {
        builder.setTextDirection(textView.getTextDirectionHeuristic());
    }
}
