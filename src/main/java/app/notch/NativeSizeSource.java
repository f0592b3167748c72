package app.notch;

/** Source of the native island size that a mode-4 FeatureRoute holds (callers use no members yet). */
public interface NativeSizeSource {
}
