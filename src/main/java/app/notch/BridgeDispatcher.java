/*
 * CallbackNotifier subclass that only passes its WidgetRun owner to the superclass.
 */
package app.notch;

public final class BridgeDispatcher extends CallbackNotifier {

    public BridgeDispatcher(WidgetRun owner) {
        super(owner);
    }
}
