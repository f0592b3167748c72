package app.notch;

/**
 * Runs a live episode's opening once the presentation is stable. Kind 0 is the only kind; it
 * hands the episode the same onSourceOpening that charging and ringer runs get directly.
 */
public final class EpisodeRunnable implements Runnable {
    public final PolicyContinuation episode;
    public final int kind;

    public EpisodeRunnable(PolicyContinuation episode, int kind) {
        this.episode = episode;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.episode.onSourceOpening();
                return;
            default:
                throw new IllegalStateException("Unknown episode step " + this.kind);
        }
    }
}
