/*
 * Marker interface that adds nothing to BaseListener's contract.
 */
package app.notch;

public interface Listener extends BaseListener {

}
