/*
 * Mutable playback flags for started, finished and reversed, plus a counter.
 */
package app.notch;

public final class PlaybackState2 {
    public boolean finished;
    public boolean started;
    public boolean reversed;
    public int count;
}
