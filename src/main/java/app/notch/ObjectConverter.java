/*
 * Listener with one method that maps a given result to another object.
 */
package app.notch;

public interface ObjectConverter extends BaseListener {

    Object convert(Object standardResult);
}
