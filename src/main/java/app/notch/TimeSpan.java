/*
 * Mutable start and end times in milliseconds, with no ordering enforced.
 */
package app.notch;

public final class TimeSpan {
   public long startMillis;
   public long endMillis;
}
