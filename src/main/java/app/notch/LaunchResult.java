package app.notch;

/**
 * Outcome of launching a notification's content or of a telecom call action: a code (1 done, 2 no
 * ANSWER_PHONE_CALLS permission, 3 disabled, 4 unsupported release, 5 no intent or TelecomManager,
 * 6 refused, 7 failed) and the failure.
 */
public final class LaunchResult {
    public final int code;
    public final Exception error;

    public LaunchResult(int code, Exception error) {
        this.code = code;
        this.error = error;
    }
}
