/*
 * Reports, for a host's session, whether the playback controller's queue is empty or music is
 * disabled, returning true in either case. Both branches of call compute the same value whatever
 * the key, reading the controller from the session through a cast to PlaybackController.
 */
package app.notch;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.concurrent.Callable;

public final class OwnerStatusTask implements Callable {
    public final int prefKey;
    public final IslandHost prefs;

    public OwnerStatusTask(IslandHost prefs, int key) {
        this.prefKey = key;
        this.prefs = prefs;
    }

    @Override
    public final Object call() {
        // The key only selects between two branches whose code is identical.
        switch (prefKey) {
            case 0: {
                IslandSession session = prefs.session;
                PlaybackController controller = (PlaybackController) session.controller;
                MyAccesibilityService service = ((ServiceHolder) session.serviceHolder).service;
                return controller.queue.isEmpty() || !((PlaybackController) session.controller).isMusicEnabled();
            }
            default: {
                IslandSession session = prefs.session;
                PlaybackController controller = (PlaybackController) session.controller;
                MyAccesibilityService service = ((ServiceHolder) session.serviceHolder).service;
                return controller.queue.isEmpty() || !((PlaybackController) session.controller).isMusicEnabled();
            }
        }
    }
}
