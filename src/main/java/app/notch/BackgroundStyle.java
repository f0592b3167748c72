/*
 * The two background styles: an animation, or plain black.
 */
package app.notch;

public enum BackgroundStyle {
    ANIMATION,
    BLACK
}
