package app.notch;

import android.util.Log;

import java.util.concurrent.CancellationException;

/**
 * The end of a native step nobody waits on: kind 0 turns the call island off natively, kind 1
 * reloads the album artwork, kind 2 binds the music sheet. A failure other than a cancellation is
 * logged.
 */
public final class CallDelayPolicy implements ResultCallback12 {
    public final int kind;

    public CallDelayPolicy(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onResult(Object value, Exception error) {
        if (error == null || error instanceof CancellationException) {
            return;
        }
        switch (this.kind) {
            case 0:
                Log.e("CookCallRoute", "Call native OFF failed", error);
                return;
            case 1:
                Log.e("CookMusicRoute", "Album native refresh failed", error);
                return;
            default:
                Log.e("CookMusicRoute", "Music sheet binding failed", error);
                return;
        }
    }
}
