/*
 * Holds the state of one tracked media session: its owning source, a controller that can be
 * replaced while initialController keeps the first one, start time, duration, flags and a list of
 * pending commands. controller and isActive are volatile so their writes are seen across threads;
 * the other mutable fields have no such guarantee.
 */
package app.notch;

import android.media.session.MediaController;

import java.util.ArrayList;

public final class MediaSessionHolder {
    public volatile MediaController controller;
    public final MediaController initialController;
    public final long duration;
    public volatile boolean isActive;
    public final MusicNotificationSource owner;
    public final long startTime;
    public AsyncTaskHolder stateListener;
    public final ArrayList pendingCommands = new ArrayList();
    public boolean hasStarted;
    public boolean hasStopped;

    public MediaSessionHolder(MusicNotificationSource tracker, MediaController mediaController, long startTime, long duration) {
        this.owner = tracker;
        this.controller = mediaController;
        this.initialController = mediaController;
        this.startTime = startTime;
        this.duration = duration;
    }
}
