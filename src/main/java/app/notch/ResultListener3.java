/*
 * Marker interface that adds no members to BaseListener.
 */
package app.notch;

public interface ResultListener3 extends BaseListener {
}
