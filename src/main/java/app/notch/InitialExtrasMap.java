/*
 * Calls the superclass with 3, then copies every entry of DefaultSpec.DEFAULT's extras into this
 * instance's extras.
 */
package app.notch;

import java.util.LinkedHashMap;

public final class InitialExtrasMap extends SizeSpec2 {
    public InitialExtrasMap() {
        super(3);
        Preconditions.checkParameterNonNull(DefaultSpec.DEFAULT, "initialExtras");
        ((LinkedHashMap) this.extras).putAll((LinkedHashMap) DefaultSpec.DEFAULT.extras);
    }
}
