package app.notch;

public final class RequestSource implements TaskFactory3 {
    public final int kind;
    public final NotificationController owner;

    public RequestSource(NotificationController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Cancelable create(VoidResultHandler target) {
        // Kind 0 opens a request through the host. Any other kind opens a source scope on the
        // host's scene.
        switch (kind) {
            case 0:
                return owner.host.openRequest(target);
            default:
                return owner.host.scene.newSourceScope(target);
        }
    }
}
