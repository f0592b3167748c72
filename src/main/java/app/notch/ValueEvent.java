package app.notch;

import android.util.Log;

/**
 * A runnable carrying one int, chosen by kind: 0 shows the page with that id, 2 records a media
 * playback state code, 3 retries a summon sound of that load generation.
 */
public final class ValueEvent implements Runnable {
    public final int value;
    public final int kind;

    public ValueEvent(int value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                NotchFocusController.postPage(this.value, false);
                return;
            case 2:
                Log.d("CookMediaSession", "playback state " + this.value);
                return;
            case 3:
                synchronized (SummonSoundPlayer.lifecycleLock) {
                    // A retry from an older load or after release does nothing.
                    if (SummonSoundPlayer.generation != this.value || !SummonSoundPlayer.pendingPlay) {
                        return;
                    }
                    SummonSoundPlayer.pendingPlay = false;
                    // Still loading after 700 ms: the media player plays the sound instead.
                    if (SummonSoundPlayer.loaded) {
                        SummonSoundPlayer.playSoundPool();
                    } else {
                        SummonSoundPlayer.playMediaFallback(SummonSoundPlayer.appContext,
                                SummonSoundPlayer.loadedVersion, "load_timeout");
                    }
                }
                return;
            default:
                throw new IllegalStateException("Unknown kind " + this.kind);
        }
    }
}
