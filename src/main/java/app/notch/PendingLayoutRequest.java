/*
 * A ticket for one sized layout of a CookOrientationRootLayout, checked against the shared
 * NotchOrientation.ticketState. requestSizedLayout proceeds only when the ticket is valid, its
 * token matches and the shared state is 2. It then moves the state to 3, records the size and
 * callback, and either activates the ticket at once when the surface already matches or requests a
 * layout pass.
 */
package app.notch;

import cook.display.CookOrientationRootLayout;

public final class PendingLayoutRequest {
    public final long token;
    public final Object lock;
    public final long timestamp;
    public final CookOrientationRootLayout layout;
    /**
     * −1 until requestSizedLayout records a size.
     */
    public int requestedWidth = -1;
    public int requestedHeight = -1;
    public boolean ready;
    public Runnable afterLayout;

    public PendingLayoutRequest(long token, Object lock, long timestamp, CookOrientationRootLayout layout) {
        this.token = token;
        this.lock = lock;
        this.timestamp = timestamp;
        this.layout = layout;
    }

    public final void requestSizedLayout(int width, int height, Runnable callback) {
        if (!NotchOrientation.isTicketValid(this) || !NotchOrientation.ticketState.matchesTimestamp(this.token) || NotchOrientation.ticketState.state != 2) {
            return;
        }
        // Moving to 3 makes any repeated call for this state fail the state check above.
        NotchOrientation.ticketState.state = 3;
        this.requestedWidth = width;
        this.requestedHeight = height;
        this.afterLayout = callback;
        // While ready is false, the request always goes through a layout pass.
        if (this.ready) {
            CookOrientationRootLayout layoutHost = this.layout;
            PinnedSurface state = layoutHost.renderState;
            // A visible surface with a control whose bufferIndex and lastRotation equal the
            // requested width and height counts as already laid out.
            if (state.visible && state.control != null && state.bufferIndex == width && state.lastRotation == height) {
                NotchOrientation.onTicketActivated(this);
                return;
            }
        }
        this.layout.requestLayout();
        this.layout.invalidate();
    }
}
