/*
 * Copies a fixed set of NotchSessionState fields, together with a caller-given timestamp, into
 * final fields at construction time.
 */
package app.notch;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

public final class ScrollSnapshot
{
    public final long docked;
    public final DynamicNotchScroller scroller;
    public final Object status;
    public final long timestamp;
    public final Object toggle;
    public final long wallpaper;
    public final long welcome;
    public final long sequence;
    
    public ScrollSnapshot(final NotchSessionState notchSessionState, final long timestamp) {
        this.status = notchSessionState.lock;
        this.toggle = notchSessionState.activeToken;
        this.scroller = notchSessionState.activeScroller;
        this.wallpaper = notchSessionState.sessionId;
        long docked;
        // docked takes the session generation only while the screen is off; with the screen on it
        // is 0. Because a generation of 0 also yields 0, a zero docked value does not prove the
        // screen was on.
        if (notchSessionState.screenOff) {
            docked = notchSessionState.generation;
        }
        else {
            docked = 0L;
        }
        this.docked = docked;
        this.welcome = notchSessionState.resetCount;
        this.sequence = notchSessionState.sequence;
        this.timestamp = timestamp;
    }
}
