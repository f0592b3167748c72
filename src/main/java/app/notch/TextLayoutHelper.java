package app.notch;

import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

/**
 * Text measuring helper. As a glyph checker it holds the paint and the per-thread builder used to
 * ask whether the paint can draw a sequence (AuthorityNode.matchEmojiSpan); as a layout helper its
 * subclasses apply a text view's scrolling and direction to static layouts.
 */
public class TextLayoutHelper {
    /** One builder per thread, reused for every glyph check on it. */
    public static final ThreadLocal<StringBuilder> sStringBuilder = new ThreadLocal<>();

    public final TextPaint textPaint;

    public TextLayoutHelper() {
        this.textPaint = new TextPaint();
        this.textPaint.setTextSize(10.0F);
    }

    public boolean canScrollHorizontally(TextView textView) {
        return textView.canScrollHorizontally(1) || textView.canScrollHorizontally(-1);
    }

    public void applyTextDirection(StaticLayout.Builder builder, TextView textView) {
        builder.setTextDirection(textView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                ? TextDirectionHeuristics.FIRSTSTRONG_RTL : TextDirectionHeuristics.FIRSTSTRONG_LTR);
    }
}
