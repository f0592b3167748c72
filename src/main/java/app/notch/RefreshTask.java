/*
 * Small runnable bound to a MainThreadTask and dispatched by type. Type 0 posts itself again as
 * type 1 through the task's post. Type 1 uses a cached auto-hide setting and the service's notch
 * state to choose which RequestCallback2 mode to schedule on the session. It stores the returned
 * handle only if nothing newer happened in the meantime. Any other type cancels the task.
 */
package app.notch;

import android.content.SharedPreferences;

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
                MainThreadTask task = this.task;
                NotchMusicController wantListHolder = task.owner;

                Boolean autoHideEnabled = ((AnimationPair) wantListHolder.attachListenerOrScene).service.autoHideUnused;
                boolean autoHide;

                // The auto-hide flag is read from preferences only once and then cached on the
                // service; any exception while reading leaves it false.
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
                    AnimationPair pair = (AnimationPair) wantListHolder.attachListenerOrScene;
                    // Mode 1 is scheduled only when auto-hide is off and notchState is at least 0;
                    // auto-hide on, or a negative state, falls through to mode 0.
                    if (pair.service.notchState >= 0) {
                        // A newer generation makes earlier callbacks stale.
                        long generation = task.scheduledAt + 1;
                        task.scheduledAt = generation;
                        RequestCallback2 callback = new RequestCallback2(task, generation, 1);
                        Cancelable handle = pair.config.session.schedule(callback);

                        // If the task finished, or scheduledAt moved past this generation while
                        // scheduling ran, the handle is stale and is canceled instead of stored.
                        // For example, scheduledAt 4 becomes 5, and a reading of 6 afterwards
                        // cancels the new handle.
                        if (!task.finished && generation == task.scheduledAt) {
                            task.inner = handle;
                            return;
                        }
                        handle.cancel();
                        return;
                    }
                }

                long generation = task.scheduledAt + 1;
                task.scheduledAt = generation;
                AnimationPair pair = (AnimationPair) task.owner.attachListenerOrScene;
                RequestCallback2 callback = new RequestCallback2(task, generation, 0);
                Cancelable handle = pair.config.session.schedule(callback);

                if (!task.finished && generation == task.scheduledAt) {
                    task.inner = handle;
                } else {
                    handle.cancel();
                }
                break;
            default:
                this.task.cancel();
                break;
        }
    }
}
