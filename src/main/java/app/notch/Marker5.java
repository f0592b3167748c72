/*
 * An empty interface; implementing it adds no behaviour and only marks the type.
 */
package app.notch;

public interface Marker5 {
}
