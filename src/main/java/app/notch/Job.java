/*
 * Contract for a prioritised task that can be scheduled with a callback, started and cancelled.
 */
package app.notch;

public interface Job {
    void schedule(final ScheduledJob scheduledJob, final ResultCallback3 callback);
    void cancel();
    Class getTaskClass();
    int getPriority();
    void start();
}
