/*
 * Empty interface: implementing it adds no methods and only makes a type assignable to
 * MarkerInterface.
 */
package app.notch;

public interface MarkerInterface {
}
