/*
 * Declares an empty marker interface with no methods in this package.
 */
package app.notch;

public interface Marker2 {
}
