/*
 * Two constants for where playback comes from: NOTIFICATION first, then MUSIC.
 */
package app.notch;

public enum PlaybackSource {
    NOTIFICATION,
    MUSIC
}
