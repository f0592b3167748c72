package app.notch;

/**
 * State of the card shown when rain ends, over the weather island of one scene. It is armed with a
 * token and the weather session it belongs to; a delayed check acts only while that token is
 * current and the card is shown and idle.
 */
public final class RainEndCardController {
    public final IslandContext host;
    /** Bumped each time the card is armed, so older delayed checks no longer match. */
    public long token;
    public boolean armed;
    /** requestId of the weather controller the card was armed for (-1 with none). */
    public long sessionId = -1L;
    public boolean shown;
    public boolean animating;
    public boolean closed;

    public RainEndCardController(IslandContext host) {
        this.host = host;
    }

    public boolean isActive() {
        return !closed && host.isActiveService(host.service);
    }

    public boolean isShown() {
        return shown;
    }

    public boolean isIdle() {
        return !animating;
    }
}
