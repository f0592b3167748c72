/*
 * Captures a tracker's lastFocusEvent; isValid holds only while focus is valid, no newer event has
 * arrived and this object is still the tracker's focusListener.
 */
package app.notch;

public final class VersionedRef {
    public final NotificationFocusTracker owner;
    public final long version;

    public VersionedRef(NotificationFocusTracker listener) {
        this.owner = listener;
        this.version = listener.lastFocusEvent;
    }

    public final boolean isValid() {
        NotificationFocusTracker tracker = this.owner;
        return tracker.isFocusValid() && this.version == tracker.lastFocusEvent && tracker.focusListener == this;
    }
}
