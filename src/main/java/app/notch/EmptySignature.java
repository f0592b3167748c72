/*
 * Shared singleton cache key whose digest update writes no bytes, for places that need a key
 * object but no data.
 */
package app.notch;

import java.security.MessageDigest;

// Contributes nothing to the digest.
public final class EmptySignature implements CacheKey {
    public static final EmptySignature INSTANCE = new EmptySignature();

    @Override
    public final void updateDigest(MessageDigest messageDigest) {
    }

    @Override
    public final String toString() {
        return "EmptySignature";
    }
}
