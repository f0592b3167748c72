package app.notch;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One page of the clock pager: the container, the face shown in it and that face's type.
 */
public final class ClockFaceHolder extends RecyclerView.ViewHolder {
    public final FrameLayout container;
    /** The bound face, or null before the first bind. */
    public ClockFaceView content;
    /** The face type of content (0..3); -1 before the first bind. */
    public int variant = -1;
    /** True while the page is attached to the pager's window. */
    public boolean attached;

    public ClockFaceHolder(FrameLayout container) {
        super(container);
        this.container = container;
    }
}
