package app.notch;

/**
 * What a MusicConnector connection asks for: kind 1 wants a session that is playing now, any other
 * kind is satisfied by any active media session.
 */
public final class ConnectRequest {
    public final int kind;

    public ConnectRequest(int kind) {
        this.kind = kind;
    }

    public boolean requiresPlaying() {
        return kind == 1;
    }
}
