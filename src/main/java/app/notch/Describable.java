package app.notch;

/**
 * The listener a ProgressDotIndicator holds for a completed dot; the indicator's progress
 * animator acts on the listener's target when the dot fills.
 */
public interface Describable {
}
