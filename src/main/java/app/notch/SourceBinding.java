package app.notch;

/**
 * Binds one playback kind (notification or music) of a mode-4 FeatureRoute to the native size
 * source whose state the size animation checks before starting.
 */
public final class SourceBinding {
    public final NativeSizeSource source;

    public SourceBinding(NativeSizeSource source) {
        this.source = source;
    }
}
