/*
 * Passes anchor and state unchanged to BroadcastRegistration's constructor.
 */
package app.notch;

public final class DJ extends BroadcastRegistration {
    public DJ(Object anchor, Object state) {
        super(anchor, state);
    }

}
