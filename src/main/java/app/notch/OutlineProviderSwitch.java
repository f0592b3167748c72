package app.notch;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Outline of a view by kind. Kind 2 is the view's own bounds, so a video view that clips to its
 * outline drops what its transform pushes outside the view. Other kinds use the background
 * outline, the platform default.
 */
public final class OutlineProviderSwitch extends ViewOutlineProvider {
    public final View owner;
    public final int kind;

    public OutlineProviderSwitch(View owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        if (kind == 2) {
            outline.setRect(0, 0, view.getWidth(), view.getHeight());
            return;
        }
        ViewOutlineProvider.BACKGROUND.getOutline(view, outline);
    }
}
