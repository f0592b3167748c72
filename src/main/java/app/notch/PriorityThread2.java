/*
 * Thread named fonts-androidx that sets its own priority to 10, the Android background level,
 * before running its target.
 */
package app.notch;

public final class PriorityThread2 extends Thread {
  public final int priority;

  public PriorityThread2(Runnable target) {
    super(target, "fonts-androidx");
    this.priority = 10;
  }

  @Override public final void run() {
    // Set inside run, so the priority applies to this new thread and not to the caller.
    android.os.Process.setThreadPriority(priority);
    super.run();
  }
}
