package app.notch;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Wrap-around slot of a snapping pager: draws the page it mirrors, so scrolling past either end
 * shows the page that the jump lands on.
 */
public final class ClonePageView extends View {
    public final View source;

    public ClonePageView(Context context, View source) {
        super(context);
        this.source = source;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (source.getWidth() > 0 && source.getHeight() > 0) {
            source.draw(canvas);
        }
    }
}
