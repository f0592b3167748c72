/*
 * Draws an action bar container's background by delegating to the container's own drawables,
 * chosen by its split and stacked flags. It also reports the outline of the same drawable, so
 * shadows follow what is painted. The container is read on each call, so changes to its flags or
 * drawables apply from the next draw.
 */
package app.notch;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ActionBarContainer;

public final class ActionBarBackground extends Drawable {
    public final ActionBarContainer container;

    public ActionBarBackground(ActionBarContainer actionBarContainer) {
        this.container = actionBarContainer;
    }

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        ActionBarContainer actionBarContainer = this.container;
        // When not split, the main background is painted first and the stacked background over it,
        // the latter only while the container is stacked. When split, the split background is
        // painted alone.
        if (!actionBarContainer.mIsSplit) {
            Drawable background = actionBarContainer.mBackground;
            if (background != null) {
                background.draw(canvas);
            }
            Drawable stackedBackground = actionBarContainer.mStackedBackground;
            if (stackedBackground != null && actionBarContainer.mIsStacked) {
                stackedBackground.draw(canvas);
                return;
            }
            return;
        }
        Drawable splitBackground = actionBarContainer.mSplitBackground;
        if (splitBackground != null) {
            splitBackground.draw(canvas);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        return 0;
    }

    @Override // android.graphics.drawable.Drawable
    public final void getOutline(Outline outline) {
        ActionBarContainer actionBarContainer = this.container;
        // Only the main or the split background supplies the outline. The stacked layer never
        // shapes it, and with no matching drawable the outline is left untouched.
        if (!actionBarContainer.mIsSplit) {
            Drawable background = actionBarContainer.mBackground;
            if (background != null) {
                background.getOutline(outline);
                return;
            }
            return;
        }
        if (actionBarContainer.mSplitBackground != null) {
            actionBarContainer.mSplitBackground.getOutline(outline);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int i) {
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
    }
}
