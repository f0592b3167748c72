package app.notch;

public final class NotchTask implements Runnable {
	public ScheduledAction task;

	@Override
	public final void run() {
		NotchMusicController.checkMainThread();
		// Clears the action before running it, so each scheduled action runs at most once.
		ScheduledAction current = task;
		task = null;
		if (current != null) current.run();
	}
}
