/*
 * Applies one progress update for a ProgressTask, then finishes the task. The update runs only if
 * the owner is active, the task isn't cancelled and its condition holds. Immediate updates go
 * straight to updateProgress. Other updates go through MusicPresenter.applyProgress with tag and
 * label, and only while the owner's generation still equals the task's startVersion.
 */
package app.notch;

public final class ConditionalUpdateTask implements Runnable {
    public final ProgressTask owner;
    public final boolean immediate;
    public final long from;
    public final long to;
    public final String tag;
    public final String label;

    public ConditionalUpdateTask(ProgressTask owner, boolean immediate, long progressValue, long max, String friendlyUnit, String kbUnit, String zeroValue) {
        this.owner = owner;
        this.immediate = immediate;
        this.from = progressValue;
        this.to = max;
        this.tag = friendlyUnit;
        this.label = kbUnit;
    }

    @Override
    public final void run() {
        ProgressTask progressTask = this.owner;
        boolean immediate = this.immediate;
        long from = this.from;
        long to = this.to;
        String tag = this.tag;
        String label = this.label;
        progressTask.getClass();
        try {
            if (progressTask.owner.isActive() && !progressTask.cancelled && progressTask.condition.getAsBoolean()) {
                // E.g. startVersion 3 and generation 4 means the owner moved on, so a
                // non-immediate update is skipped.
                if (immediate || progressTask.startVersion == progressTask.owner.generation) {
                    if (immediate) {
                        progressTask.owner.updateProgress(from, to);
                    } else {
                        MusicPresenter.applyProgress(progressTask.owner, from, to, tag, label);
                    }
                }
            }
        } catch (Exception e) {
            // Update failures are ignored; the task is finished below either way
        } finally {
            // Runs in finally, so the task is finished whether the update was applied, skipped or
            // threw.
            progressTask.finish(null);
        }
    }
}
