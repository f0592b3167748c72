package app.notch;

import java.math.BigInteger;

/**
 * A point on the Ed25519 curve in extended projective coordinates: holder is X, primary is Y,
 * secondary is Z and tertiary is T.
 */
public final class AuthorityLayer {
    public final BigInteger holder;
    public final BigInteger primary;
    public final BigInteger secondary;
    public final BigInteger tertiary;

    public AuthorityLayer(BigInteger holder, BigInteger primary, BigInteger secondary, BigInteger tertiary) {
        this.holder = holder;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }
}
