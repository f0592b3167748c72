/*
 * Four named states for the stage an animation is in.
 */
package app.notch;

public enum AnimationPhase {
    UNDEFINED,
    SETUP,
    MOVING,
    FINISHED
}
