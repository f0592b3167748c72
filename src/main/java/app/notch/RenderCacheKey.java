package app.notch;

import java.util.Arrays;

/**
 * The unwrapped key of the protected render cache (not the disk-cache CacheKey): its bytes are
 * zeroed when it is closed, so the key lives only as long as its try block or holder.
 */
public final class RenderCacheKey implements AutoCloseable {
    public final byte[] key;

    public RenderCacheKey(byte[] key) {
        this.key = key;
    }

    @Override
    public final void close() {
        Arrays.fill(key, (byte) 0);
    }
}
