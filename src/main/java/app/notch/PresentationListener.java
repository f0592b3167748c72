package app.notch;

/**
 * Waits on the ongoing-call feature for a call presentation task: the request's condition holds
 * once the feature passes while the task is still active, and its outcome finishes the task.
 */
public final class PresentationListener implements NotifCondition, ResultCallback2 {
    public final CallPresentationTask task;

    public PresentationListener(CallPresentationTask task) {
        this.task = task;
    }

    @Override
    public boolean isSatisfied() {
        return task.isActive() && SettingsHelper.checkFeature(task.presenter.scene.service, 2);
    }

    @Override
    public void onResult(TimedRequest caller, TaskState state, Object details) {
        task.finish(state == TaskState.READY);
    }

    /** The same outcome as a value and error pair: shown only for TRUE without an error. */
    public void onResult(Object value, Exception error) {
        task.finish(error == null && Boolean.TRUE.equals(value));
    }
}
