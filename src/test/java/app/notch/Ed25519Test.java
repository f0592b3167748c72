package app.notch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import org.junit.Test;

/** The pure-Java check that membership envelopes go through where the platform has no Ed25519. */
public class Ed25519Test {

    @Test
    public void fallbackAcceptsAPlatformSignatureAndRejectsAnyChange() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        byte[] message = "{\"capabilities\":[\"feature.music\"],\"status\":2}".getBytes(StandardCharsets.UTF_8);
        Signature signer = Signature.getInstance("Ed25519");
        signer.initSign(pair.getPrivate());
        signer.update(message);
        byte[] signature = signer.sign();
        byte[] publicKey = pair.getPublic().getEncoded();

        assertTrue(Ed25519.verifyFallback(publicKey, message, signature));
        assertTrue(Ed25519.verify(publicKey, message, signature));

        byte[] otherMessage = message.clone();
        otherMessage[otherMessage.length - 2] ^= 1;
        assertFalse(Ed25519.verifyFallback(publicKey, otherMessage, signature));
        assertFalse(Ed25519.verify(publicKey, otherMessage, signature));

        byte[] otherSignature = signature.clone();
        otherSignature[10] ^= 1;
        assertFalse(Ed25519.verifyFallback(publicKey, message, otherSignature));

        // S at or above the group order is refused, as is a key without its X.509 header
        byte[] bigS = signature.clone();
        for (int i = 32; i < 64; i++) bigS[i] = (byte) 0xff;
        assertFalse(Ed25519.verifyFallback(publicKey, message, bigS));
        byte[] rawKey = Arrays.copyOfRange(publicKey, 12, 44);
        assertFalse(Ed25519.verifyFallback(rawKey, message, signature));
        assertFalse(Ed25519.verify(publicKey, message, Arrays.copyOf(signature, 63)));
    }
}
