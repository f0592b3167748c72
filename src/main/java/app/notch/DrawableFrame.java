package app.notch;

import android.graphics.drawable.Drawable;

import java.util.Objects;

/** One weather drawable shown on the island, with the weather snapshot it was drawn from. */
public final class DrawableFrame {
    public final Drawable drawable;
    public final Object snapshot;

    public DrawableFrame(Drawable drawable, Object snapshot) {
        this.drawable = drawable;
        this.snapshot = snapshot;
    }

    /** True when this frame was drawn from the given snapshot (compared by equals). */
    public final boolean matches(Object current) {
        return Objects.equals(snapshot, current);
    }
}
