/*
 * Signals an unbound state, with a message that StringFormatter.format builds from "UNBOUND " and
 * the given text.
 */
package app.notch;

public final class UnboundStateException2 extends IllegalStateException {
    public UnboundStateException2(String str) {
        super(StringFormatter.format("UNBOUND ", str));
    }
}
