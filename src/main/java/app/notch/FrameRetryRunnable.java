package app.notch;

/** The next attempt of a liquid surface's frame check, one animation frame later. */
public final class FrameRetryRunnable implements Runnable {
    public final LiquidSurfaceView view;
    public final MultiTaskRunnable task;
    public final int generation;
    public final int attempt;

    public FrameRetryRunnable(LiquidSurfaceView view, MultiTaskRunnable task, int generation, int attempt) {
        this.view = view;
        this.task = task;
        this.generation = generation;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        // requestPixelCopy drops a retry whose generation is no longer current.
        view.requestPixelCopy(task, generation, attempt + 1);
    }
}
