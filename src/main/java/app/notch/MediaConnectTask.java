/*
 * Runs the two steps of switching a media controller on MediaSessionTracker2. Mode 0 switches to
 * the controller and submits a mode-1 task to the callback. If switching throws, the exception is
 * stored in lastError and a MultiActionRunnable with mode 4 is submitted instead. Mode 1 calls
 * finishWork with the flag and whether a controller was given.
 */
package app.notch;

import android.media.session.MediaController;

public final class MediaConnectTask implements Runnable {
    public final MediaSessionTracker2 owner;
    public final MediaController controller;
    public final RetrieverTask callback;
    public final boolean flag;
    public final int mode;

    /**
     * Parameter order alone selects the mode: this order builds the switching step, and the other
     * constructor builds the finishing step.
     */
    public MediaConnectTask(MediaSessionTracker2 owner, MediaController controller, RetrieverTask callback, boolean flag) {
        mode = 0;
        this.owner = owner;
        this.controller = controller;
        this.callback = callback;
        this.flag = flag;
    }

    public MediaConnectTask(MediaSessionTracker2 owner, RetrieverTask callback, boolean flag, MediaController controller) {
        mode = 1;
        this.owner = owner;
        this.callback = callback;
        this.flag = flag;
        this.controller = controller;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    MediaSessionTracker2 owner = this.owner;
                    MediaController controller = this.controller;
                    RetrieverTask callback = this.callback;
                    boolean flag = this.flag;
                    try {
                        owner.switchController(controller);
                        callback.submit(new MediaConnectTask(owner, callback, flag, controller));
                    } catch (Exception e) {
                        owner.lastError = e;
                        callback.submit(new MultiActionRunnable(owner, callback, flag, 4));
                    }
                    break;
                }

            default:
                {
                    MediaSessionTracker2 owner = this.owner;
                    // A null controller reaches finishWork as false.
                    boolean controllerPresent = this.controller != null;
                    owner.finishWork(callback, flag, controllerPresent);
                    break;
                }
        }
    }
}
