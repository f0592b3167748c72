package app.notch;

import android.media.session.MediaController;

/**
 * One artwork/metadata load of the music island: the controller it was asked for, the controller
 * it is bound to now (it may be carried over to a new controller object of the same session), the
 * session generation it belongs to and its job.
 */
public final class MediaLoadRequest {
    public final MediaController controller;
    public final ScheduledJob job;
    public final long generation;
    public MediaController boundController;
    public boolean finished;
    public boolean rebound;

    public MediaLoadRequest(MediaController controller, ScheduledJob job, long generation) {
        this.controller = controller;
        this.boundController = controller;
        this.job = job;
        this.generation = generation;
    }
}
