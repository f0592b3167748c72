/*
 * Runs one step of a three-step chain for a WeatherCallTask. Kind 0 schedules an ongoing-call
 * sync, kind 1 posts an ongoing notification, and any other kind updates the call panel and
 * completes the task. Each of the first two steps builds the following ThreadTask and hands it to
 * its ResultDispatcher.
 */
package app.notch;

public final class ThreadTask implements Runnable {

    public final WeatherCallTask holder;
    public final int kind;
    public final CallTimeout owner;

    public ThreadTask(CallTimeout owner, WeatherCallTask holder, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                CallTimeout timeout = owner;
                WeatherCallTask task = holder;
                ThreadTask next = new ThreadTask(timeout, task, 1);
                // Bumping the generation marks this step as the newest. Example: generation 4
                // becomes 5, and the dispatcher is tied to 5.
                long generation = task.generation + 1L;
                task.generation = generation;
                ResultDispatcher dispatcher = new ResultDispatcher(task, generation, next, 14);
                CallSession session = timeout.session;
                ScheduledSync scheduled = session.callSync.schedule(SyncReason.ONGOING_SYSTEM_CALL,
                        session.phase != VoipState.CALL_ENDED, dispatcher);
                // The handle is stored only if the task is still active and no later step has
                // bumped the generation in the meantime.
                if (task.isActive() && generation == task.generation) {
                    task.pending = scheduled;
                }
            }
            case 1 -> {
                CallTimeout timeout = owner;
                WeatherCallTask task = holder;
                ThreadTask next = new ThreadTask(timeout, task, 2);
                long generation = task.generation + 1L;
                task.generation = generation;
                ResultDispatcher dispatcher = new ResultDispatcher(task, generation, next, 14);
                PostedNotification posted = timeout.session.notifications.post(
                        NotificationKind.ONGOING, dispatcher);
                if (task.isActive() && generation == task.generation) {
                    task.pending = posted;
                }
            }
            default -> {
                CallSyncScheduler sync = owner.session.callSync;
                sync.windows.callPanel().update();
                holder.complete(null);
            }
        }
    }
}
