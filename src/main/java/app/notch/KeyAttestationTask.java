/*
 * Creates an attested device key for a 32-byte challenge as a background Callable. The EC
 * attempts, made only on API 31 and later, return as soon as one passes chain verification;
 * otherwise the RSA attempts run and their key is returned. Every failed attempt deletes its key
 * alias, so the next attempt starts from an empty slot.
 */
package app.notch;

import android.content.Context;
import android.os.Build;

import java.security.SecureRandom;
import java.util.concurrent.Callable;

public final class KeyAttestationTask implements Callable {
    public final Context context;
    public final byte[] challenge;

    public KeyAttestationTask(Context context, byte[] challenge) {
        this.context = context;
        this.challenge = challenge;
    }

    // Tries an EC key on API 31 and later, then falls back to RSA; each first with the boolean flag set.
    @Override
    public final Object call() throws Exception {
        SecureRandom random = DeviceKeys.random;
        byte[] challenge = this.challenge;
        // Any other length, including an empty array, fails with code 14 before any key work.
        if (challenge.length != 32) {
            throw new CodedException(14, "invalid attestation challenge");
        }
        Context context = this.context;
        DeviceKeys.prepare(context);
        Throwable ecFailure;
        if (Build.VERSION.SDK_INT >= 31) {
            try {
                DeviceKeys.generateEcKey(challenge, true);
                DeviceKeys.verifyAttestationChain("c83_pa_ec_66046");
                return DeviceKeys.buildDeviceKey(context, "c83_pa_ec_66046", "EC", true);
            } catch (Throwable first) {
                DeviceKeys.deleteAlias("c83_pa_ec_66046");
                try {
                    DeviceKeys.generateEcKey(challenge, false);
                    DeviceKeys.verifyAttestationChain("c83_pa_ec_66046");
                    return DeviceKeys.buildDeviceKey(context, "c83_pa_ec_66046", "EC", true);
                } catch (Throwable second) {
                    // Only the second EC failure is kept, as the cause to report if RSA fails too.
                    ecFailure = second;
                    DeviceKeys.deleteAlias("c83_pa_ec_66046");
                }
            }
        } else {
            ecFailure = null;
        }
        CryptoParams key;
        try {
            DeviceKeys.generateRsaKey(challenge, true);
            DeviceKeys.verifyAttestationChain("c83_pa_rsa_66046");
            key = DeviceKeys.buildDeviceKey(context, "c83_pa_rsa_66046", "RSA", true);
        } catch (Throwable first) {
            DeviceKeys.deleteAlias("c83_pa_rsa_66046");
            try {
                DeviceKeys.generateRsaKey(challenge, false);
                DeviceKeys.verifyAttestationChain("c83_pa_rsa_66046");
                key = DeviceKeys.buildDeviceKey(context, "c83_pa_rsa_66046", "RSA", true);
            } catch (Throwable second) {
                DeviceKeys.deleteAlias("c83_pa_rsa_66046");
                // The cause prefers the EC failure, so on API 31 and later the EC error is
                // reported over the RSA one; below 31 the second RSA failure is the cause.
                throw new CodedException(14, "attested device key unavailable", ecFailure == null ? second : ecFailure);
            }
        }
        return key;
    }
}
