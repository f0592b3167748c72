/*
 * Tracks the work started for a single-notification controller so that one cancel can end it all:
 * futures run on the scene's single executor, handles started as children, and runnables posted to
 * the main handler. The group registers in the owner's pendingTasks and removes itself from it on
 * cancel or detach. Nothing here is locked, so the lists rely on callers staying on one thread.
 */
package app.notch;

import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class TaskGroup implements Cancelable {

	/**
	 * Set by both cancel and detach. After detach, a later cancel returns at once without touching
	 * the tracked work.
	 */
	public boolean cancelled;

	public final SingleNotifController owner;

	public final ArrayList children = new ArrayList();

	public final ArrayList futures = new ArrayList();

	public final ArrayList runnables = new ArrayList();

	public TaskGroup(SingleNotifController owner) {
		this.owner = owner;
	}

	public final boolean isActive() {
		return !cancelled && owner.isActive();
	}

	public final void submit(Supplier action, Consumer onResult) {
		FutureTask task = new DispatchingFutureTask(
			this, new BluetoothResultHandler(action, 6), onResult, 2);
		futures.add(task);
		try {
			owner.controller.host.scene.singleExecutor.execute(task);
		} catch (Exception e) {
			futures.remove(task);
			task.cancel(false);
			fail(e);
		}
	}

	/**
	 * Starts an allowed task handle as a child of this group, so cancel closes it, and reports
	 * TRUE; a group no longer active, or a handle already closed, reports FALSE.
	 */
	public final void runTask(TaskHandle handle, Consumer onResult) {
		if (!isActive() || handle.closed) {
			onResult.accept(Boolean.FALSE);
			return;
		}
		handle.active = true;
		children.add(handle);
		onResult.accept(Boolean.TRUE);
	}

	public final void fail(Exception error) {
		try {
			cancel();
		} catch (RuntimeException cancelError) {
			// Throwable.addSuppressed throws when passed the same object, so a cancel failure that
			// is the error itself is not added.
			if (error != cancelError) {
				error.addSuppressed(cancelError);
			}
		}
		owner.controller.onError(error);
	}

	public final void detach() {
		cancelled = true;
		owner.pendingTasks.remove(this);
	}

	@Override
	public final void cancel() {
		if (cancelled) return;
		cancelled = true;
		owner.pendingTasks.remove(this);

		int runnableCount = runnables.size();
		for (int i = 0; i < runnableCount; i++) {
			owner.mainHandler.removeCallbacks((Runnable) runnables.get(i));
		}
		runnables.clear();

		// Loops over a copy, so changes to futures while a future is cancelled cannot disturb the
		// loop.
		ArrayList futuresCopy = new ArrayList(futures);
		for (Object f : futuresCopy) {
			((FutureTask) f).cancel(true);
		}
		futures.clear();

		RuntimeException throwable = null;
		int childCount = children.size();
		for (int i = 0; i < childCount; i++) {
			Cancelable child = (Cancelable) children.get(i);
			try {
				child.cancel();
			} catch (RuntimeException e) {
				// Every child is cancelled even if some throw. The first failure is kept, later
				// ones are attached as suppressed, and it is rethrown after the lists are cleared.
				if (throwable == null) {
					throwable = e;
				} else if (throwable != e) {
					throwable.addSuppressed(e);
				}
			}
		}
		children.clear();
		if (throwable != null) {
			throw throwable;
		}
	}
}
