package app.notch;

/**
 * An object kept in a factory pool; its verifier records whether it is back in the pool.
 */
public interface Poolable {
    StateVerifier getStateVerifier();
}
