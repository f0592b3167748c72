package app.notch;

import android.content.SharedPreferences;

/**
 * Type 0 reposts itself as type 1. Type 1 schedules the next hide step. Any other type cancels the
 * task.
 */
public final class RefreshTask implements Runnable {

    public final int type;

    public final MainThreadTask task;

    public RefreshTask(MainThreadTask listener, int n) {
        this.type = n;
        this.task = listener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                MainThreadTask listener = this.task;
                listener.post(new RefreshTask(listener, 1));
                return;
            case 1:
                MainThreadTask listener2 = this.task;
                NotchMusicController wantListHolder = listener2.owner;

                Boolean autoHideEnabled = ((AnimationPair) wantListHolder.attachListenerOrScene).service.autoHideUnused;
                boolean autoHide;

                // Read from preferences only once. Any failure counts as off, and the result is
                // cached either way.
                if (autoHideEnabled == null) {
                    autoHide = false;
                    try {
                        NotchSettings notchSettings = (NotchSettings) wantListHolder.queueOrRootOrSettings;
                        SharedPreferences prefs = (SharedPreferences) notchSettings.secondary;
                        autoHide = prefs.getBoolean("key_auto_hide_at_unused", false);
                    } catch (Exception e) {
                    }
                    ((AnimationPair) wantListHolder.attachListenerOrScene).service.autoHideUnused = autoHide;
                } else {
                    autoHide = autoHideEnabled;
                }

                if (!autoHide) {
                    AnimationPair localConfig2 = (AnimationPair) wantListHolder.attachListenerOrScene;
                    // With auto-hide off and a delay of zero or more, config.schedule is used.
                    // Every other case falls through to the timer.
                    if (localConfig2.service.notchState >= 0) {
                        // A newer generation makes earlier callbacks stale.
                        long j2 = listener2.scheduledAt + 1;
                        listener2.scheduledAt = j2;
                        RequestCallback2 timeExtension2 = new RequestCallback2(listener2, j2, 1);
                        Cancelable cancel2 = localConfig2.config.session.schedule(timeExtension2);

                        // If the task finished or was rescheduled meanwhile, the new handle is
                        // cancelled instead of stored. Only the latest schedule stays live.
                        if (!listener2.finished && j2 == listener2.scheduledAt) {
                            listener2.inner = cancel2;
                            return;
                        }
                        cancel2.cancel();
                        return;
                    }
                }

                // The same generation bump guards the timer path.
                long j = listener2.scheduledAt + 1;
                listener2.scheduledAt = j;
                AnimationPair localConfig = (AnimationPair) listener2.owner.attachListenerOrScene;
                RequestCallback2 timeExtension = new RequestCallback2(listener2, j, 0);
                Cancelable cancel = localConfig.config.session.schedule(timeExtension);

                if (!listener2.finished && j == listener2.scheduledAt) {
                    listener2.inner = cancel;
                } else {
                    cancel.cancel();
                }
                break;
            default:
                this.task.cancel();
                break;
        }
    }
}
