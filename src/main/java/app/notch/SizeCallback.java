package app.notch;

/** Callback a mode-4 FeatureRoute holds for the start and the end of a native size animation (callers use no members yet). */
public interface SizeCallback {
}
