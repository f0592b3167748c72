/*
 * Declares a single yes-or-no check that callers can evaluate on demand.
 */
package app.notch;

public interface NotifCondition {
    boolean isSatisfied();
}
