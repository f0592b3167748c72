package app.notch;

/** A loaded animation's frame range and frame rate; duration is in milliseconds. */
public final class AnimationComposition {
    public final float startFrame;
    public final float endFrame;
    public final float frameRate;

    public AnimationComposition(float startFrame, float endFrame, float frameRate) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.frameRate = frameRate;
    }

    public final float getDuration() {
        return (endFrame - startFrame) / frameRate * 1000.0f;
    }
}
