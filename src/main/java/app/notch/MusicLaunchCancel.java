package app.notch;

/**
 * Cancels a music launch that MusicLaunchSupplier posted: the posted step is dropped, and the
 * work it already scheduled is cancelled.
 */
public final class MusicLaunchCancel implements Cancelable {
    public final NativeScene island;
    public final boolean[] cancelled;
    public final Object completion;
    public final Cancelable[] tokenHolder;

    public MusicLaunchCancel(NativeScene island, boolean[] cancelled, Object completion, Cancelable[] tokenHolder) {
        this.island = island;
        this.cancelled = cancelled;
        this.completion = completion;
        this.tokenHolder = tokenHolder;
    }

    @Override
    public void cancel() {
        cancelled[0] = true;
        island.mainHandler.removeCallbacksAndMessages(completion);
        Cancelable scheduled = tokenHolder[0];
        tokenHolder[0] = null;
        if (scheduled != null) {
            scheduled.cancel();
        }
    }
}
