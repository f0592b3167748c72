/*
 * A single-method test of whether a given long value is due.
 */
package app.notch;

public interface TimestampPredicate {
    boolean isDue(long j);
}
