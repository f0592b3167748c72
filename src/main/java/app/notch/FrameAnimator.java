package app.notch;

/** The frame position of an animated drawable, kept within its min and max frames. */
public final class FrameAnimator {
    public float minFrame = -2.1474836E9f;
    public float maxFrame = 2.1474836E9f;
    public float frame;

    public final void setMinAndMaxFrames(float minFrame, float maxFrame) {
        if (minFrame > maxFrame) {
            throw new IllegalArgumentException("minFrame (" + minFrame + ") must be <= maxFrame (" + maxFrame + ")");
        }
        this.minFrame = minFrame;
        this.maxFrame = maxFrame;
        setFrame(frame);
    }

    public final void setFrame(float frame) {
        this.frame = Math.max(minFrame, Math.min(maxFrame, frame));
    }

    /** The current frame. */
    public final float current() {
        return frame;
    }

    /** The current frame, as handed to a frame sink. */
    public final Object frame() {
        return frame;
    }
}
