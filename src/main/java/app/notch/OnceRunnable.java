/*
 * Runs the assigned task at most once, clearing it before running, on the main thread.
 */
package app.notch;

public final class OnceRunnable implements Runnable {
	public Runnable task;

	@Override
	public final void run() {
		NotchMusicController.checkMainThread();
		Runnable current = task;
		task = null;
		if (current != null) current.run();
	}
}
