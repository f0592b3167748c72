/*
 * Tracks retry timing. scheduleNext picks the next delay from a failure ladder or a 30-minute
 * throttle and records the deadline, remainingWait computes how much wait remains, and reset
 * restores the starting state.
 */
package app.notch;

public final class RetryBackoff {
  public static final long[] retryDelays = new long[] {2000L, 10000L, 30000L, 60000L, 300000L};
  public long lastAttempt;
  public long nextDeadline;
  public boolean throttled;
  public int failureCount;

  public long remainingWait(long now, boolean allowDelay, boolean byeIssued) {
    if (byeIssued) {
      return 0L;
    }
    // After reset this is -2000 + 2000 = 0. Example: nextDeadline 10000, now 3000, not throttled
    // gives max(2000, 10000) - 3000 = 7000.
    long minimumGap = lastAttempt + 2000;
    long guardedDeadline = allowDelay && throttled ? minimumGap : Math.max(minimumGap, nextDeadline);
    return Math.max(0L, guardedDeadline - now);
  }

  public long scheduleNext(long now, boolean saturated) {
    throttled = saturated;
    // The index is capped at 4, so the fifth and later failures wait 300000 ms; saturation resets
    // the count.
    long delay = saturated ? 1800000L : retryDelays[Math.min(failureCount, 4)];
    failureCount = saturated ? 0 : Math.min(failureCount + 1, 4);
    nextDeadline = now + delay;
    return delay;
  }

  public void reset() {
    lastAttempt = -2000L;
    nextDeadline = 0L;
    throttled = false;
    failureCount = 0;
  }
}
