/*
 * Declares no methods; implementing it only tags a type.
 */
package app.notch;

public interface MarkerInterface4 {
}
