/*
 * Runs each task immediately on the calling thread, without queueing.
 */
package app.notch;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
	@Override
	public final void execute(Runnable runnable) {
		runnable.run();
	}
}
