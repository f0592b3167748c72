package app.notch;

/**
 * Reports a failure against the activity that showed it, and clears what was reported.
 */
public interface ErrorSink {
    void report(BaseActivity activity);

    void reset();
}
