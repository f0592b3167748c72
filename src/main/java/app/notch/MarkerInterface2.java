/*
 * Declares no members; implementing it adds no methods or behavior.
 */
package app.notch;

public interface MarkerInterface2 {
}
