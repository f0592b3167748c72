package app.notch;

/** Told once an elastic press animation has finished. */
public interface FinishCallback {
    void onDone();
}
