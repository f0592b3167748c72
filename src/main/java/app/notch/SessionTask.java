package app.notch;

/** Steps on a session subscription: kind 2 takes it out of the sessions; other kinds hand it the current list. */
public final class SessionTask implements Runnable {
    public final MediaSessions sessions;
    public final SessionSubscription subscription;
    public final int kind;

    public SessionTask(MediaSessions sessions, SessionSubscription subscription, int kind) {
        this.sessions = sessions;
        this.subscription = subscription;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (this.kind == 2) {
            this.sessions.remove(this.subscription);
        } else {
            this.subscription.deliver(this.sessions.current);
        }
    }
}
