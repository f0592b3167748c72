package app.notch;

import java.security.MessageDigest;

/** Feeds an option's key bytes and value into a cache-key digest. */
public interface DigestUpdater {
    void updateDigest(byte[] keyBytes, Object value, MessageDigest messageDigest);
}
