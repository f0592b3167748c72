/*
 * Tracks one scheduled request: a numbered ScheduledTask2 token, its listeners, a queued flag and
 * start and end times.
 */
package app.notch;

import java.util.ArrayList;

public final class RequestEntry {

    public final ScheduledTask2 token;

    public final ArrayList listeners;

    public boolean queued;

    public long startTime;

    public long endTime;

    public RequestEntry(RequestScheduler outer, Object request) {
        this.listeners = new ArrayList();
        // incrementAndGet gives each entry of one scheduler a distinct number.
        this.token = new ScheduledTask2(outer.requestCount.incrementAndGet(), request, outer.timer);
    }
}
