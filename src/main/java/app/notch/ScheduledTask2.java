/*
 * Holds a delayed payload together with its delay and clock. Its state starts at QUEUED in an
 * AtomicReference so threads can change it atomically, and startTime and deadline read -1 until
 * set.
 */
package app.notch;

import java.util.concurrent.atomic.AtomicReference;

public final class ScheduledTask2 {
   public final AtomicReference state = new AtomicReference(TaskState.QUEUED);
   public final long delay;
   public final Object payload;
   public final PlatformAdapter clock;
   public volatile long startTime = -1L;
   public volatile long deadline = -1L;

   public ScheduledTask2(long delay, Object payload, PlatformAdapter clock) {
      this.delay = delay;
      this.payload = payload;
      this.clock = clock;
   }

   public final boolean isOverdue() {
      return this.state.get() == TaskState.RUNNING && this.clock.elapsedRealtime() < this.deadline;
   }

   public final TaskState getState() {
      return (TaskState)this.state.get();
   }
}
