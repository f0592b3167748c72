package app.notch;

/**
 * The state of one weather-return attempt at the moment it was taken (see WeatherReturn.getSnapshot).
 */
public final class ReturnSnapshot {
    public final int type;
    public final int status;
    public final int contentPhase;
    public final int readyState;
    public final boolean hasResult;
    public final boolean hasError;
    public final boolean finished;
    public final boolean hasReceipt;
    public final int offsetLeft;
    public final int offsetTop;
    public final int offsetRight;
    public final int offsetBottom;
    public final int attempts;
    public final int pending;
    public final int completed;
    public final int restoreStage;

    public ReturnSnapshot(int type, int status, int contentPhase, int readyState, boolean hasResult, boolean hasError,
                          boolean finished, boolean hasReceipt, int offsetLeft, int offsetTop, int offsetRight,
                          int offsetBottom, int attempts, int pending, int completed, int restoreStage) {
        this.type = type;
        this.status = status;
        this.contentPhase = contentPhase;
        this.readyState = readyState;
        this.hasResult = hasResult;
        this.hasError = hasError;
        this.finished = finished;
        this.hasReceipt = hasReceipt;
        this.offsetLeft = offsetLeft;
        this.offsetTop = offsetTop;
        this.offsetRight = offsetRight;
        this.offsetBottom = offsetBottom;
        this.attempts = attempts;
        this.pending = pending;
        this.completed = completed;
        this.restoreStage = restoreStage;
    }
}
