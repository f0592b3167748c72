package app.notch;

/**
 * The island kinds one posted notification was detected as; classification turns each set flag
 * into its NotificationType.
 */
public final class NotificationKinds {
    public final boolean isCall;
    public final boolean isDownload;
    public final boolean isAlarm;
    public final boolean isStopwatch;
    public final boolean isTimer;
    public final boolean isScreenRecording;
    public final boolean isVoiceRecording;

    public NotificationKinds(boolean isCall, boolean isDownload, boolean isAlarm, boolean isStopwatch,
                             boolean isTimer, boolean isScreenRecording, boolean isVoiceRecording) {
        this.isCall = isCall;
        this.isDownload = isDownload;
        this.isAlarm = isAlarm;
        this.isStopwatch = isStopwatch;
        this.isTimer = isTimer;
        this.isScreenRecording = isScreenRecording;
        this.isVoiceRecording = isVoiceRecording;
    }
}
