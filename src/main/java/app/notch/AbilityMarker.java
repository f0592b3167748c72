/*
 * Marker interface that adds no members to BaseListener.
 */
package app.notch;

public interface AbilityMarker extends BaseListener {

}
