/*
 * Adds no members to BaseListener; implementing it means implementing BaseListener alone.
 */
package app.notch;

public interface ExtendedCallback extends BaseListener {
}
