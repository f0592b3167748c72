package app.notch;

/** The target a NotifController built for any kind but 12 keeps: a link back to that controller. */
public final class OwnerLink {
    public final NotifController owner;

    public OwnerLink(NotifController owner) {
        this.owner = owner;
    }
}
