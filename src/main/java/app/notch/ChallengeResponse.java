package app.notch;

/** The protected-asset server's answer to a challenge request: the challenge to sign. */
public final class ChallengeResponse {
    public final ProofInput challenge;

    public ChallengeResponse(ProofInput challenge) {
        this.challenge = challenge;
    }
}
