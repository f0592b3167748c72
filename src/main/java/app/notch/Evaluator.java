/*
 * Produces a value for a frame at a given float progress.
 */
package app.notch;

public interface Evaluator {
    Object evaluate(Frame frame, float progress);
}
