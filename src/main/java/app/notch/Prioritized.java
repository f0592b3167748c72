/*
 * A BaseListener that also exposes an integer order value.
 */
package app.notch;

public interface Prioritized extends BaseListener {

    int getOrder();
}
