package app.notch;

import java.security.MessageDigest;

/** A pooled SHA-256 digest, reused to hash cache keys. */
public final class DigestContainer implements Poolable {
    public final MessageDigest messageDigest;
    private final StateVerifier stateVerifier = new StateVerifier();

    public DigestContainer(MessageDigest messageDigest) {
        this.messageDigest = messageDigest;
    }

    @Override
    public StateVerifier getStateVerifier() {
        return stateVerifier;
    }
}
