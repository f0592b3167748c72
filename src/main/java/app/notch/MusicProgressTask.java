/*
 * Runs off the main thread to read playback progress from the task's presenter and post a
 * ConditionalUpdateTask to the main handler. Immediate mode reads only position and duration. The
 * other mode also reads title, subtitle and package name, and requires the presenter generation to
 * still equal the task's start version. Each path that does not post finishes the task itself.
 */
package app.notch;

import android.widget.ProgressBar;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

public final class MusicProgressTask implements Callable {
    public final ProgressTask task;

    public final boolean immediate;

    public MusicProgressTask(ProgressTask task, boolean immediate) {
        this.task = task;
        this.immediate = immediate;
    }

    /** Reads the current progress and posts the update to the main handler. */
    @Override
    public final Object call() {
        ProgressTask task = this.task;
        boolean immediate = this.immediate;
        try {
            // Liveness is checked before the reads and again before posting, because the presenter
            // can retire while the reads run.
            if (!task.owner.isActive() || task.cancelled || !task.condition.getAsBoolean() || !immediate && task.startVersion != task.owner.generation) {
                task.finish(new CancellationException("Actual Music source retired"));
                return null;
            }
            if (immediate && !MusicPresenter.enabled) {
                task.finish(null);
                return null;
            }
            long trackPosition = immediate ? task.owner.getPosition() : 0L;
            long trackDuration = task.owner.getDuration();
            if (!immediate) {
                trackPosition = task.owner.getPosition();
            }
            String title = immediate ? null : task.owner.getTitle();
            String subtitle = immediate ? null : task.owner.getSubtitle();
            String packageName;
            if (immediate) {
                packageName = null;
            } else {
                MusicPresenter presenter = task.owner;
                packageName = "";
                // A failed package lookup leaves the name as "".
                try {
                    packageName = presenter.session.currentPackageName();
                } catch (Exception ignored) {
                }
            }
            // The fallback treats the progress bar max as seconds: a max of 215 gives 215000 ms,
            // and no bar gives 0.
            if (trackDuration <= 0L) {
                ProgressBar songProgress = task.owner.songProgress;
                trackDuration = 1000L * (songProgress != null ? songProgress.getMax() : 0L);
            }
            // The released flag is consumed once: it is reset, the task finishes with no error,
            // and nothing is posted.
            if (immediate && MusicPresenter.released) {
                MusicPresenter.released = false;
                task.finish(null);
            } else if (task.owner.isActive() && !task.cancelled && task.condition.getAsBoolean() && (immediate || task.startVersion == task.owner.generation)) {
                task.watchdog = new ConditionalUpdateTask(task, immediate, trackDuration, trackPosition, title, subtitle, packageName);
                boolean posted = task.owner.handler.post(task.watchdog);
                // The update is posted first; if the task was cancelled or the generation moved
                // meanwhile, the posted update is removed again.
                if (task.cancelled || !immediate && task.startVersion != task.owner.generation) {
                    task.owner.handler.removeCallbacks(task.watchdog);
                }
                if (!posted) task.finish(new IllegalStateException("Music progress Main post rejected"));
            } else {
                task.finish(new CancellationException("Actual Music source retired"));
            }
        } catch (Exception error) {
            // Errors finish the task with null when it has no callback.
            task.finish(task.callback == null ? null : error);
        }
        return null;
    }
}
