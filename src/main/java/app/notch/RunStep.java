/*
 * Declares three no-argument steps: invalidate, reset and update.
 */
package app.notch;

public interface RunStep {
    void invalidate();

    void reset();

    void update();
}
