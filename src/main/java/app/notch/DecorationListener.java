/*
 * Marker interface adding nothing to BaseListener's members.
 */
package app.notch;

public interface DecorationListener extends BaseListener {
}
