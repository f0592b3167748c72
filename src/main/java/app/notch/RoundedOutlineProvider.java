package app.notch;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundedOutlineProvider extends ViewOutlineProvider {
    public final float radius;
    public final int mode;

    public RoundedOutlineProvider(int mode, float radius) {
        super();
        this.radius = radius;
        this.mode = mode;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        // the radius is capped at half the view height; a radius of 40 on a view 60 high becomes
        // 30
        float radius = Math.min(this.radius, view.getHeight() / 2.0f);
        // mode 1 rounds all corners; otherwise the top edge is pushed out so only the bottom is rounded
        outline.setRoundRect(0, mode == 1 ? 0 : -Math.round(radius), view.getWidth(), view.getHeight(), radius);
    }
}
