/*
 * Runs a task once, one second later on the main thread, as long as the condition holds. schedule
 * checks the condition via isActive, which cancels the deadline when it turns false. All methods
 * except isActive require the main looper.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Delayed action posted on the main looper that cancels itself once its condition no longer holds. */
public final class CancelableDeadline implements Cancelable {
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  public final BooleanSupplier condition;
  public final Consumer<CancelableDeadline> onCancel;

  public TaskDispatcher pendingTask;
  public boolean posted;
  public boolean stopped;

  public CancelableDeadline(BooleanSupplier condition, Consumer<CancelableDeadline> onCancel) {
    this.condition = condition;
    this.onCancel = onCancel;
  }

  public static void checkMainThread() {
    if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Manual demo requires Main");
  }

  /**
   * A false condition calls cancel, which throws off the main thread.
   */
  public final boolean isActive() {
    if (stopped) return false;
    if (!condition.getAsBoolean()) {
      cancel();
      return false;
    }
    return true;
  }

  public final void stop() {
    checkMainThread();
    stopped = true;
    if (pendingTask != null) {
      mainHandler.removeCallbacks(pendingTask);
      pendingTask = null;
    }
  }

  @Override
  public final void cancel() {
    checkMainThread();
    // onCancel fires at most once, and never if stop ran first.
    if (stopped) return;
    stop();
    onCancel.accept(this);
  }

  public final void schedule(Runnable task) {
    checkMainThread();
    // posted is never cleared, so each instance posts at most one task.
    if (!isActive() || posted) return;
    posted = true;
    pendingTask = new TaskDispatcher(this, 3, task);
    // postDelayed returns false when the looper is quitting.
    if (!mainHandler.postDelayed(pendingTask, 1000L)) {
      cancel();
      throw new IllegalStateException(
          "Original manual demo deadline rejected");
    }
  }

}
