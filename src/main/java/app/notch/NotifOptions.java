/*
 * Holds four immutable flags plus a payload. The gesture constructor stores the snapshot as the
 * payload.
 */
package app.notch;

public final class NotifOptions {
    public final Object payload;
    public final boolean expanded;
    public final boolean sticky;
    public final boolean silent;
    public final boolean compact;

    public NotifOptions(boolean expanded, boolean sticky, boolean silent, boolean compact, Object arg) {
        this.expanded = expanded;
        this.sticky = sticky;
        this.silent = silent;
        this.compact = compact;
        this.payload = arg;
    }

    public NotifOptions(GestureSnapshot gestureSnapshot, boolean expanded, boolean sticky, boolean silent) {
        this.payload = gestureSnapshot;
        this.expanded = expanded;
        this.sticky = sticky;
        this.silent = silent;
        // The compact flag is copied from the snapshot's handled flag once, at construction.
        this.compact = gestureSnapshot.handled;
    }
}
