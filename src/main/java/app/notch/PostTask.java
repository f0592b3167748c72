package app.notch;

/** The next decision step of a VoIP source run, posted once the current step has completed. */
public final class PostTask implements Runnable {
    public final VoipManager manager;
    public final NotifEvent event;
    public final NestedBitSet reservation;
    public final NestedBitSet probeToken;
    public final CallHandler handler;
    public final VoipState[] decisions;
    public final NotificationViews resources;
    public final int index;
    public final boolean probe;

    public PostTask(VoipManager manager, NotifEvent event, NestedBitSet reservation, NestedBitSet probeToken,
                    CallHandler handler, VoipState[] decisions, NotificationViews resources, int index, boolean probe) {
        this.manager = manager;
        this.event = event;
        this.reservation = reservation;
        this.probeToken = probeToken;
        this.handler = handler;
        this.decisions = decisions;
        this.resources = resources;
        this.index = index;
        this.probe = probe;
    }

    @Override
    public void run() {
        manager.notifyNext(event, reservation, probeToken, handler, decisions, resources, index, probe);
    }
}
