package app.notch;

/** Callback a mode-4 FeatureRoute holds for a finished native size animation (callers use no members yet). */
public interface SizeFinishCallback {
}
