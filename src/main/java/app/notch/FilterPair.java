/*
 * Pairs two arbitrary objects by passing them unchanged to the BroadcastRegistration constructor.
 */
package app.notch;

public final class FilterPair extends BroadcastRegistration {
    public FilterPair(Object first, Object second) {
        super(first, second);
    }
}
