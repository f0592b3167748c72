/*
 * Lists thirteen notification categories, such as downloads, timers, media, calls and maps.
 */
package app.notch;

public enum NotificationType {
    DOWNLOAD,
    TIMER,
    STOPWATCH,
    ALARM,
    SCREEN_RECORDING,
    VOICE_RECORDING,
    MEDIA,
    CALL,
    MAPS,
    ACTIONS,
    REMOTE_VIEWS,
    MISSING_TEXT,
    GMAIL
}
