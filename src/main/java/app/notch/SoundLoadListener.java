/*
 * Handles SoundPool load results for SummonSoundPlayer's static state, under its lifecycle lock. A
 * result for any pool or sample other than the current ones is ignored. On success it records
 * loaded and plays a deferred request. On failure it clears the request, logs the status and, if a
 * play was waiting, falls back to media playback.
 */
package app.notch;

import android.media.SoundPool;
import android.util.Log;

public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener
{
    @Override
    public final void onLoadComplete(final SoundPool soundPool, final int sampleId, final int status) {
        final Object lock = SummonSoundPlayer.lifecycleLock;
        synchronized (lock)
        {
            // A callback for a pool or sample id that has since been replaced returns without
            // touching any state.
            if (soundPool != SummonSoundPlayer.soundPool || sampleId != SummonSoundPlayer.soundId) {
                return;
            }
            // SoundPool reports 0 for a successful load, so any other status stores loaded as
            // false.
            final boolean loaded = status == 0;
            SummonSoundPlayer.loaded = loaded;
            if (loaded && SummonSoundPlayer.pendingPlay) {
                SummonSoundPlayer.pendingPlay = false;
                SummonSoundPlayer.playSoundPool();
            }
            else if (!SummonSoundPlayer.loaded) {
                // pendingPlay is read before it is cleared, so the fallback runs only for a
                // request that was waiting; its reason string carries the status, e.g.
                // load_status_1.
                final boolean pendingPlay = SummonSoundPlayer.pendingPlay;
                SummonSoundPlayer.pendingPlay = false;
                Log.w("CookSiriSummonSound", "sound load failed status=" + status);
                if (pendingPlay) {
                    SummonSoundPlayer.playMediaFallback(SummonSoundPlayer.appContext, SummonSoundPlayer.loadedVersion, "load_status_" + status);
                }
            }
        }
    }
}
