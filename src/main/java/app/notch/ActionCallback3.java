package app.notch;

/**
 * Completion callback of a screen-on action: a failure is logged on the island context.
 */
public final class ActionCallback3 implements ResultCallback12 {
    public final IslandContext host;
    public final int kind;

    public ActionCallback3(IslandContext host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void onResult(Object value, Exception exception) {
        if (exception != null) {
            host.logActionFailure(exception);
        }
    }
}
