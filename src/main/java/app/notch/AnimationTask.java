package app.notch;

/** An animation effect that reports when it has finished or was cancelled. */
public interface AnimationTask {
    void complete();
}
