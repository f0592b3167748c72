// Stand-in for the protected-asset cipher, which is not part of this build: it never decrypts an asset or unwraps a key.
package app.notch;

import java.security.PrivateKey;

public final class AesGcm {

    private AesGcm() {
    }

    public static byte[] decrypt(byte[] key, byte[] nonce, byte[] aad, byte[] ciphertext) throws CodedException {
        throw new CodedException(19, "asset cipher unavailable");
    }

    public static RenderCacheKey unwrapKey(PrivateKey deviceKey, boolean enabled, Object response) throws CodedException {
        throw new CodedException(7, "asset key unwrap unavailable");
    }
}
