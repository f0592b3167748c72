package app.notch;

/**
 * A server challenge for a proof of possession: its id, the challenge bytes to sign, the secret
 * that comes with it (zeroed after use) and the policy that says how it is answered.
 */
public final class ProofInput {
    public final String id;
    public final byte[] bytes;
    public final byte[] secret;
    public final int policy;

    public ProofInput(String id, byte[] bytes, byte[] secret, int policy) {
        this.id = id;
        this.bytes = bytes;
        this.secret = secret;
        this.policy = policy;
    }
}
