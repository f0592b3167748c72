/*
 * Declares an empty interface in app.notch with no methods.
 */
package app.notch;

public interface SliderDelegate {
}
