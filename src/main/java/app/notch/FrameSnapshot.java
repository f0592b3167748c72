package app.notch;

import java.util.ArrayList;

/**
 * What a duo capsule drew, captured for the morph into the expanded event view: its size and
 * screen position, where its icon module sat (moduleX stays NaN if the draw did not reach the
 * module), and each recorded text with its x, y and text size.
 */
public final class FrameSnapshot {
    public float width;
    public float height;
    public float x;
    public float y;
    public float moduleX = Float.NaN;
    public float moduleY;
    public float moduleWidth;
    /** Texts in drawing order (String). */
    public final ArrayList texts = new ArrayList();
    /** Parallel to texts: {x, y, textSize}. */
    public final ArrayList textPositions = new ArrayList();
}
