/*
 * Manages the device identity keys used for possession proofs. Hardware keys live in the Android
 * KeyStore: attested EC or RSA keys, or two non-attested EC compat variants. A software EC key is
 * also supported; its private part is sealed with a KeyStore AES-GCM key and kept in the
 * cook_pa_identity_v1 preferences. A generate method creates a key under its fixed alias,
 * getDeviceKey picks the key named by the stored algorithm, checks it against the stored
 * device_key_id and records the metadata, and signPossessionProof signs with it. isCompatRequired
 * reads the same preferences to decide whether a compat key is needed, and clearKeys removes keys
 * and metadata together.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.PSSParameterSpec;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public abstract class DeviceKeys {
    /**
     * One generator shared by software key generation and install id creation.
     */
    public static final SecureRandom random = new SecureRandom();
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Records params.tag as device_key_id and params.type as the algorithm, and drops
     * render_unwrap_incapable so that isCompatRequired no longer sees that flag after a key is
     * confirmed. Null input or an empty tag raises code 14 before anything is written. commit is
     * synchronous, so a false return also raises code 14 instead of letting the caller assume the
     * write landed.
     */
    public static void saveKeyMetadata(Context context, CryptoParams params) throws CodedException {
        Context app;
        SharedPreferences prefs;
        if (context == null || params == null || params.tag.isEmpty()) {
            throw new CodedException(14, "device key activation failed");
        }
        app = context.getApplicationContext();
        prefs = app.getSharedPreferences("cook_pa_identity_v1", 0);
        if (!prefs.edit()
                .putString("device_key_id", params.tag)
                .putString("algorithm", params.type)
                .remove("render_unwrap_incapable")
                .commit()) {
            throw new CodedException(14, "device key metadata unavailable");
        }
    }

    /**
     * Maps a stored algorithm name to its KeyStore alias. Any other value, including
     * EC_COMPAT_SOFT, yields an empty string, which hasDeviceKey treats as no key.
     */
    public static String aliasFor(String type) {
        if ("EC".equals(type)) {
            return "c83_pa_ec_66046";
        }
        if ("RSA".equals(type)) {
            return "c83_pa_rsa_66046";
        }
        if ("EC_COMPAT".equals(type)) {
            return "c136_member_compat_ec";
        }
        if ("EC_COMPAT2".equals(type)) {
            return "c245_member_compat_ec_v2";
        }
        return "";
    }

    /**
     * Deletes every hardware alias, then the soft key and its seal key, then the id and algorithm
     * entries; install_key_id and render_unwrap_incapable stay in place. Each step swallows its
     * own failure, so a KeyStore error cannot stop the preference cleanup.
     */
    public static void clearKeys(Context context) {
        deleteAlias("c83_pa_ec_66046");
        deleteAlias("c83_pa_rsa_66046");
        deleteAlias("c136_member_compat_ec");
        deleteAlias("c245_member_compat_ec_v2");
        clearSoftCompat(context);
        try {
            identityPrefs(context).edit()
                    .remove("device_key_id")
                    .remove("algorithm")
                    .commit();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Removes the three soft-key strings and then the seal alias; after that, getOrCreateSealKey
     * would create a fresh AES key that cannot open anything sealed before.
     */
    public static void clearSoftCompat(Context context) {
        try {
            identityPrefs(context).edit()
                    .remove("soft_compat_public")
                    .remove("soft_compat_sealed")
                    .remove("soft_compat_nonce")
                    .commit();
        } catch (Throwable ignored) {
        }
        deleteAlias("c245_member_compat_seal_v1");
    }

    /**
     * Removes attestation keys left by an earlier attempt, so the next generate starts clean.
     */
    public static void prepare(Context context) {
        deleteAlias("c83_pa_ec_66046");
        deleteAlias("c83_pa_rsa_66046");
    }

    /**
     * Skips absent aliases and ignores every error, so callers can use it as best-effort cleanup.
     */
    public static void deleteAlias(String alias) {
        try {
            KeyStore ks = loadKeyStore();
            if (ks.containsAlias(alias)) {
                ks.deleteEntry(alias);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Creates the attested P-256 key under c83_pa_ec_66046. The KeyStore embeds the challenge in
     * the attestation certificate chain, which buildDeviceKey can export and
     * verifyAttestationChain checks. StrongBox is requested only on API 28 and above and only when
     * allowHardware is set.
     */
    public static void generateEcKey(byte[] challenge, boolean allowHardware) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder("c83_pa_ec_66046", 68)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests("SHA-256")
                .setAttestationChallenge(challenge)
                .setUserAuthenticationRequired(false);
        if (Build.VERSION.SDK_INT >= 28 && allowHardware) {
            builder.setIsStrongBoxBacked(true);
        }
        generator.initialize(builder.build());
        generator.generateKeyPair();
    }

    /**
     * Non-attested P-256 key under c136_member_compat_ec with no challenge. Below API 31,
     * isCompatRequired looks for this alias when the algorithm is EC_COMPAT.
     */
    public static void generateCompatEcKey() throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
        generator.initialize(new KeyGenParameterSpec.Builder("c136_member_compat_ec", 4)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests("SHA-256")
                .setUserAuthenticationRequired(false)
                .build());
        generator.generateKeyPair();
    }

    /**
     * Same curve and digest as the first compat key, but under c245_member_compat_ec_v2 and with
     * purpose flags 68, the value generateEcKey also uses. On API 31 to 33, isCompatRequired
     * accepts this alias when the algorithm is EC_COMPAT2.
     */
    public static void generateCompatEcKeyV2() throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
        generator.initialize(new KeyGenParameterSpec.Builder("c245_member_compat_ec_v2", 68)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests("SHA-256")
                .setUserAuthenticationRequired(false)
                .build());
        generator.generateKeyPair();
    }

    /**
     * Attested 3072-bit RSA key under c83_pa_rsa_66046 that allows PSS signatures and OAEP
     * encryption with SHA-256 or SHA-1; signPossessionProof uses only PSS with SHA-256. StrongBox
     * follows the same API 28 and allowHardware rule as generateEcKey.
     */
    public static void generateRsaKey(byte[] challenge, boolean allowHardware) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder("c83_pa_rsa_66046", 6)
                .setKeySize(3072)
                .setDigests("SHA-256", "SHA-1")
                .setSignaturePaddings("PSS")
                .setEncryptionPaddings("OAEPPadding")
                .setAttestationChallenge(challenge)
                .setUserAuthenticationRequired(false);
        if (Build.VERSION.SDK_INT >= 28 && allowHardware) {
            builder.setIsStrongBoxBacked(true);
        }
        generator.initialize(builder.build());
        generator.generateKeyPair();
    }

    /**
     * Creates a P-256 key pair in software, outside the KeyStore. The PKCS#8 private key is
     * encrypted with the KeyStore AES key from getOrCreateSealKey. The public key, ciphertext and
     * nonce are stored as Base64 strings that unsealSoftPrivateKey and loadSoftKey read back.
     */
    public static void generateSoftKey(Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"), random);
        KeyPair pair = generator.generateKeyPair();
        byte[] privateDer = pair.getPrivate().getEncoded();
        byte[] sealed;
        byte[] nonce;

        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Encrypt mode with no IV supplied: the seal key requires randomized encryption, so
            // the KeyStore picks the GCM nonce, which is read back afterwards with getIV.
            cipher.init(1, getOrCreateSealKey());
            byte[] publicDer = pair.getPublic().getEncoded();
            byte[] header = "APP-SOFT-COMPAT-V1\ncom.example.app\n".getBytes(StandardCharsets.US_ASCII);
            // The AAD is the fixed header followed by the public key DER, which binds the
            // ciphertext to that public key. unsealSoftPrivateKey rebuilds the same bytes, so
            // altering either stored string makes GCM authentication fail.
            byte[] aad = new byte[header.length + publicDer.length];

            System.arraycopy(header, 0, aad, 0, header.length);
            System.arraycopy(publicDer, 0, aad, header.length, publicDer.length);
            cipher.updateAAD(aad);
            sealed = cipher.doFinal(privateDer);
            nonce = cipher.getIV();

            // unsealSoftPrivateKey builds a GCMParameterSpec from the stored nonce, so a nonce
            // that is not exactly 12 bytes is refused here, before anything is stored.
            if (nonce == null || nonce.length != 12) {
                throw new IllegalStateException("invalid seal nonce");
            }
            // commit makes a failed write surface here as an exception instead of leaving a sealed
            // key that was never persisted.
            boolean saved1 = identityPrefs(context).edit()
                .putString("soft_compat_public", Base64.encodeToString(pair.getPublic().getEncoded(), 11))
                .putString("soft_compat_sealed", Base64.encodeToString(sealed, 11))
                .putString("soft_compat_nonce", Base64.encodeToString(nonce, 11))
                .commit();
            if (!saved1) {
                throw new IllegalStateException("soft key not saved");
            }
        } finally {
            // Runs on success and on failure, so the plaintext private key bytes always reach
            // ProofCodec.wipe.
            ProofCodec.wipe(privateDer);
        }
    }

    /**
     * A key counts as present only when device_key_id is non-empty and the material for the stored
     * algorithm exists. For EC_COMPAT_SOFT that means the three soft-key strings; otherwise it
     * means the mapped KeyStore alias. An unknown algorithm gives an empty alias and false, and
     * any exception also gives false.
     */
    public static boolean hasDeviceKey(Context context) {
        try {
            SharedPreferences prefs = identityPrefs(context);
            String algorithm = prefs.getString("algorithm", "");
            Context app = context.getApplicationContext();
            SharedPreferences identity = app.getSharedPreferences("cook_pa_identity_v1", 0);
            String deviceKeyId = identity.getString("device_key_id", "");
            if (deviceKeyId.isEmpty()) {
                return false;
            }
            if ("EC_COMPAT_SOFT".equals(algorithm)) {
                return hasSoftKey(context);
            }
            String alias = aliasFor(algorithm);
            return !alias.isEmpty() && loadKeyStore().containsAlias(alias);
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Returns true when the DER data in [start, end) is malformed or not canonically encoded.
    public static boolean isNonCanonicalDer(int start, int end, int depth, byte[] data) {
        // Walks each tag-length-value element in the range in turn and recurses into constructed
        // ones, with nesting depth capped at 24; bad bounds or excess depth count as
        // non-canonical. Example: for 30 03 01 01 FF, the outer SEQUENCE has length 3 with
        // contents at index 2. The recursion reads BOOLEAN length 1 value FF, ends exactly at 5
        // and returns false. The outer walk then also ends at 5, so the encoding is accepted.
        if (start >= 0 && end >= start && end <= data.length && depth <= 24) {
            byte tag;
            int contentStart;
            do {
                int lengthIndex = 0;
                // The length check below keeps start from passing end, so reaching end means every
                // element fitted exactly and the walk returns false.
                if (start >= end) {
                    return start != end;
                }
                int pos = start + 1;
                tag = data[start];
                int tagNumber = tag & 0x1f;
                // Tag number 31 marks a multi-byte tag. Bytes with the high bit set are skipped
                // until one with it clear; more than five tag bytes, or running off the end, is
                // rejected.
                if (tagNumber == 31) {
                    int tagBytes = 0;
                    while (true) {
                        if (pos >= end || ++tagBytes > 5) {
                            return true;
                        }
                        int next = pos + 1;
                        if ((data[pos] & 0x80) == 0) {
                            pos = next;
                            break;
                        }
                        pos = next;
                    }
                }
                if (pos >= end) {
                    return true;
                }
                contentStart = pos + 1;
                byte lengthByte = data[pos];
                int length = lengthByte & 0xff;
                // Long-form length: the low seven bits give the count of length bytes. A count of
                // zero, more than four bytes, bytes past end or a leading zero byte is rejected. A
                // decoded value under 128 is also rejected because the short form must then be
                // used; for example, 81 05 encodes 5 in long form and returns true.
                if ((lengthByte & 0x80) != 0) {
                    int lengthBytes = lengthByte & 0x7f;
                    if (lengthBytes == 0 || lengthBytes > 4 || contentStart + lengthBytes > end
                            || (data[contentStart] & 0xff) == 0) {
                        return true;
                    }
                    length = 0;
                    while (lengthIndex < lengthBytes) {
                        length = length << 8 | data[contentStart] & 0xff;
                        lengthIndex++;
                        contentStart++;
                    }
                    if (length < 128) {
                        return true;
                    }
                }
                // A four-byte length with its top bit set wraps negative and is rejected.
                // Comparing against end - length avoids the overflow that adding length to
                // contentStart could cause.
                if (length < 0 || contentStart > end - length) {
                    return true;
                }
                // start moves past this element. If the tag has the constructed bit 0x20, the loop
                // condition recurses into its contents and ends the walk with true when they fail.
                start = contentStart + length;
                // Universal BOOLEAN must be a single 0x00 or 0xFF byte.
                if ((tag & 0xc0) == 0 && tagNumber == 1) {
                    if (length != 1) {
                        return true;
                    }
                    int value = data[contentStart] & 0xff;
                    if (value != 0 && value != 255) {
                        return true;
                    }
                }
            } while ((tag & 0x20) == 0 || !isNonCanonicalDer(contentStart, start, depth + 1, data));
        }
        // Reached for invalid bounds, excess depth, or a constructed element whose contents
        // failed.
        return true;
    }

    /**
     * All three soft-key strings must be non-empty; a partly written set counts as absent.
     */
    public static boolean hasSoftKey(Context context) {
        SharedPreferences prefs = identityPrefs(context);
        return !prefs.getString("soft_compat_public", "").isEmpty()
                && !prefs.getString("soft_compat_sealed", "").isEmpty()
                && !prefs.getString("soft_compat_nonce", "").isEmpty();
    }

    /**
     * Reuses a stored id of at least 20 characters. Otherwise 24 random bytes are encoded as 32
     * Base64 characters, stored with commit and returned; the raw bytes are zeroed after encoding.
     */
    public static String getOrCreateInstallKeyId(Context context) {
        SharedPreferences prefs = identityPrefs(context);
        String current = prefs.getString("install_key_id", "");
        if (current != null && current.length() >= 20) {
            return current;
        }
        byte[] rawId = new byte[24];
        random.nextBytes(rawId);
        String next = Base64.encodeToString(rawId, 11);
        Arrays.fill(rawId, (byte) 0);
        prefs.edit().putString("install_key_id", next).commit();
        return next;
    }

    /**
     * load(null) must run before an AndroidKeyStore instance can be queried; each call builds a
     * fresh instance.
     */
    public static KeyStore loadKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        ks.load(null);
        return ks;
    }

    /**
     * Chooses the key by the stored algorithm. EC and RSA use their attested aliases and honour
     * includeChain, while EC_COMPAT and EC_COMPAT2 never export a chain. EC_COMPAT_SOFT is rebuilt
     * from preferences and compared with device_key_id without rewriting the metadata. Any
     * failure, including a missing or unknown algorithm or a CodedException from saveKeyMetadata,
     * is rethrown as code 16 with the cause attached.
     */
    public static CryptoParams getDeviceKey(Context context, boolean includeChain) throws CodedException {
        SharedPreferences prefs;
        try {
            prefs = identityPrefs(context);
            String algorithm = prefs.getString("algorithm", "");
            if ("EC".equals(algorithm)) {
                return loadAndVerifyKey(context, "c83_pa_ec_66046", "EC", includeChain);
            }
            if ("RSA".equals(algorithm)) {
                return loadAndVerifyKey(context, "c83_pa_rsa_66046", "RSA", includeChain);
            }
            if (!"EC_COMPAT".equals(algorithm) && !"EC_COMPAT2".equals(algorithm)) {
                if ("EC_COMPAT_SOFT".equals(algorithm)) {
                    CryptoParams params = loadSoftKey(context);
                    SharedPreferences idPrefs = context.getApplicationContext()
                            .getSharedPreferences("cook_pa_identity_v1", 0);
                    String deviceKeyId = idPrefs.getString("device_key_id", "");
                    if (!deviceKeyId.isEmpty() && !deviceKeyId.equals(params.tag)) {
                        throw new IllegalStateException("device key identity mismatch");
                    }
                    return params;
                }
                throw new IllegalStateException("device key metadata missing");
            }
            return loadAndVerifyKey(context, aliasFor(algorithm), algorithm, false);
        } catch (Throwable e) {
            throw new CodedException(16, "registered device key unavailable", e);
        }
    }

    /**
     * An empty stored device_key_id accepts the key as the first registration; otherwise a key
     * whose tag differs is refused. On a match the metadata is written again, which also clears
     * render_unwrap_incapable.
     */
    public static CryptoParams loadAndVerifyKey(Context context, String alias, String type, boolean includeChain) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException, CodedException {
        CryptoParams params = buildDeviceKey(context, alias, type, includeChain);
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("cook_pa_identity_v1", 0);
        String currentId = prefs.getString("device_key_id", "");
        if (!currentId.isEmpty() && !currentId.equals(params.tag)) {
            throw new IllegalStateException("device key identity mismatch");
        }
        saveKeyMetadata(context, params);
        return params;
    }

    /**
     * The key id is the SHA-256 digest of the certificate's public key DER, in Base64, so a
     * regenerated key gets a new id. The chain is read only when includeChain is set; otherwise an
     * empty array is passed. The install id is created here so that it exists once a device key
     * has been built.
     */
    public static CryptoParams buildDeviceKey(Context context, String alias, String type, boolean includeChain) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        String keyId;
        Certificate cert;
        byte[] publicDer;
        String publicKeyBase64;
        String[] chainBase64;

        KeyStore ks = loadKeyStore();
        cert = ks.getCertificate(alias);
        // getCertificate returns null when the alias has no entry, so a missing key fails here
        // rather than later during signing.
        if (cert == null) {
            throw new IllegalStateException("device certificate missing");
        }
        publicDer = cert.getPublicKey().getEncoded();
        keyId = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(publicDer), 11);
        Certificate[] chainCerts = includeChain ? ks.getCertificateChain(alias) : null;
        getOrCreateInstallKeyId(context);
        publicKeyBase64 = Base64.encodeToString(publicDer, 11);

        int i;
        if (chainCerts == null) {
            chainBase64 = new String[0];
        } else {
            chainBase64 = new String[chainCerts.length];

            for (i = 0; i < chainCerts.length; i++) {
                chainBase64[i] = Base64.encodeToString(chainCerts[i].getEncoded(), 11);
            }
        }

        try {
            Key key = ks.getKey(alias, null);
            KeyInfo info = KeyFactory.getInstance(key.getAlgorithm(), "AndroidKeyStore")
                    .getKeySpec(key, KeyInfo.class);
            if (Build.VERSION.SDK_INT >= 31) {
                info.getSecurityLevel();
            } else {
                info.isInsideSecureHardware();
            }
        } catch (Throwable ignored) {
        }
        return new CryptoParams(
                alias,
                type,
                publicDer,
                publicKeyBase64,
                keyId,
                chainBase64
        );
    }

    /**
     * Every preference read and write in this class uses this one file, so the id, algorithm,
     * soft-key strings, flag and install id share storage.
     */
    public static SharedPreferences identityPrefs(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("cook_pa_identity_v1", 0);
    }

    /**
     * Requires at least a leaf and one issuer, then checks each encoded certificate with
     * isNonCanonicalDer. The first non-canonical certificate ends the loop with an exception, and
     * its bytes still reach ProofCodec.wipe through the finally block.
     */
    public static void verifyAttestationChain(String alias) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        Certificate[] chain = loadKeyStore().getCertificateChain(alias);
        if (chain == null || chain.length < 2) {
            throw new IllegalStateException("attestation chain missing");
        }
        Certificate[] certificateArr = chain;
        int count = certificateArr.length;
        int index = 0;
        while (index < count) {
            byte[] encoded = certificateArr[index].getEncoded();
            try {
                if (!isNonCanonicalDer(0, encoded.length, 0, encoded)) {
                    index++;
                } else {
                    throw new IllegalStateException("non-canonical attestation certificate");
                }
            } finally {
                ProofCodec.wipe(encoded);
            }
        }
    }

    /**
     * Decides from the SDK level and the stored state whether a compat key is needed. Below API 31
     * it answers false only for an EC_COMPAT registration whose id is set and whose c136 alias
     * exists. From API 31 on, EC_COMPAT or the render_unwrap_incapable flag forces true. On 31 to
     * 33 it answers false only for a registered EC_COMPAT_SOFT with a stored soft key, or
     * EC_COMPAT2 with its alias. Example: API 32 with EC registered and no flag gives true; API 34
     * with the same state gives false.
     */
    public static boolean isCompatRequired(Context context) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 31) {
            boolean hasCompatKey = false;
            try {
                if ("EC_COMPAT".equals(identityPrefs(context).getString("algorithm", ""))
                        && !context.getApplicationContext()
                                .getSharedPreferences("cook_pa_identity_v1", 0)
                                .getString("device_key_id", "").isEmpty()
                        && loadKeyStore().containsAlias("c136_member_compat_ec")) {
                    hasCompatKey = true;
                }
            } catch (Throwable ignored) {
            }
            return !hasCompatKey;
        }
        boolean unwrapIncapable;
        try {
            if ("EC_COMPAT".equals(identityPrefs(context).getString("algorithm", ""))) {
                return true;
            }
            unwrapIncapable = context.getApplicationContext()
                    .getSharedPreferences("cook_pa_identity_v1", 0)
                    .getBoolean("render_unwrap_incapable", false);
        } catch (Throwable ignored) {
            // If the preferences cannot be read, API 31 to 33 default to needing compat and newer
            // versions do not.
            return Build.VERSION.SDK_INT <= 33;
        }
        if (unwrapIncapable) {
            return true;
        }
        if (sdk <= 33) {
            boolean hasKey;
            try {
                String algorithm = identityPrefs(context).getString("algorithm", "");
                if (!context.getApplicationContext()
                        .getSharedPreferences("cook_pa_identity_v1", 0)
                        .getString("device_key_id", "").isEmpty()) {
                    if ("EC_COMPAT_SOFT".equals(algorithm)) {
                        hasKey = hasSoftKey(context);
                    } else if ("EC_COMPAT2".equals(algorithm)
                            && loadKeyStore().containsAlias("c245_member_compat_ec_v2")) {
                        hasKey = true;
                    } else {
                        hasKey = false;
                    }
                } else {
                    hasKey = false;
                }
            } catch (Throwable ignored) {
                hasKey = false;
            }
            return !hasKey;
        }
        return false;
    }

    /**
     * Writes the snapshot's id and algorithm, and sets or removes render_unwrap_incapable to
     * match; isCompatRequired later reads that flag. Null input or an empty id is ignored without
     * error.
     */
    public static void storeDeviceKey(Context context, DeviceKeySnapshot result) {
        if (context == null || result == null || result.deviceKeyId.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences("cook_pa_identity_v1", 0)
                .edit()
                .putString("device_key_id", result.deviceKeyId)
                .putString("algorithm", result.algorithm);
        if (result.unwrapIncapable) {
            editor.putBoolean("render_unwrap_incapable", true);
        } else {
            editor.remove("render_unwrap_incapable");
        }
        editor.commit();
    }

    /**
     * Gets the private key for the params type and signs the payload with it. For EC_COMPAT_SOFT
     * the key is unsealed from preferences; otherwise it is fetched from the KeyStore by
     * params.name. KeyPermanentlyInvalidatedException maps to code 15, distinct from code 14,
     * which covers every other failure.
     */
    public static byte[] signPossessionProof(CryptoParams params, byte[] payload) throws CodedException {
        try {
            PrivateKey privateKey;
            if ("EC_COMPAT_SOFT".equals(params.type)) {
                privateKey = unsealSoftPrivateKey(params.context);
            } else {
                KeyStore ks = loadKeyStore();
                Key key = ks.getKey(params.name, null);
                if (!(key instanceof PrivateKey)) {
                    throw new IllegalStateException("private key missing");
                }
                privateKey = (PrivateKey) key;
            }
            Signature signature;
            // EC, and any type for which isEcCompat holds, uses ECDSA over SHA-256; every other
            // type takes the PSS branch.
            if ("EC".equals(params.type) || params.isEcCompat()) {
                signature = Signature.getInstance("SHA256withECDSA");
                signature.initSign(privateKey);
            } else {
                signature = Signature.getInstance("RSASSA-PSS");
                // PSS parameters: SHA-256 digest, MGF1 with SHA-256, a 32-byte salt and trailer
                // field 1, in line with the SHA-256 digest the RSA key allows.
                signature.setParameter(new PSSParameterSpec(
                        "SHA-256",
                        "MGF1",
                        MGF1ParameterSpec.SHA256,
                        32,
                        1
                ));
                signature.initSign(privateKey);
            }
            signature.update(payload);
            return signature.sign();
        } catch (KeyPermanentlyInvalidatedException e) {
            throw new CodedException(15, "device key invalidated", e);
        } catch (Throwable e) {
            throw new CodedException(14, "possession proof signing failed", e);
        }
    }

    /**
     * Rebuilds params for the software key from the stored public key alone. The key id uses the
     * same SHA-256 scheme as buildDeviceKey, and the chain is empty. The application context is
     * attached because signPossessionProof needs it to unseal the private key.
     */
    public static CryptoParams loadSoftKey(Context context) throws NoSuchAlgorithmException {
        SharedPreferences prefs = identityPrefs(context);
        byte[] publicDer = ProofCodec.decodeBase64Url(prefs.getString("soft_compat_public", ""));
        String keyId = Base64.encodeToString(
                MessageDigest.getInstance("SHA-256").digest(publicDer), 11
        );
        getOrCreateInstallKeyId(context);
        CryptoParams params = new CryptoParams(
                "soft:c245_member_compat",
                "EC_COMPAT_SOFT",
                publicDer,
                Base64.encodeToString(publicDer, 11),
                keyId,
                new String[0]
        );
        params.context = context.getApplicationContext();
        return params;
    }

    /**
     * Reverses generateSoftKey: decrypts the sealed PKCS#8 bytes with the seal key, the stored
     * nonce, a 128-bit tag and the rebuilt AAD, then builds an EC private key. A changed nonce,
     * altered strings or a replaced seal key make doFinal throw, so no key is returned.
     */
    public static PrivateKey unsealSoftPrivateKey(Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (context == null) {
            throw new IllegalStateException("soft key context missing");
        }
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("cook_pa_identity_v1", 0);
        byte[] publicDer = ProofCodec.decodeBase64Url(prefs.getString("soft_compat_public", ""));
        byte[] sealed = ProofCodec.decodeBase64Url(prefs.getString("soft_compat_sealed", ""));
        byte[] nonce = ProofCodec.decodeBase64Url(prefs.getString("soft_compat_nonce", ""));
        byte[] privateDer = null;

        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(2, getOrCreateSealKey(), new GCMParameterSpec(128, nonce));
            byte[] header = "APP-SOFT-COMPAT-V1\ncom.example.app\n".getBytes(StandardCharsets.US_ASCII);
            byte[] aad = new byte[header.length + publicDer.length];

            System.arraycopy(header, 0, aad, 0, header.length);
            System.arraycopy(publicDer, 0, aad, header.length, publicDer.length);
            cipher.updateAAD(aad);
            privateDer = cipher.doFinal(sealed);

            return KeyFactory.getInstance("EC")
                    .generatePrivate(new PKCS8EncodedKeySpec(privateDer));
        } finally {
            // Both the decrypted and the sealed buffers go to ProofCodec.wipe; privateDer is still
            // null here if decryption threw.
            ProofCodec.wipe(privateDer);
            ProofCodec.wipe(sealed);
        }
    }

    /**
     * Returns the existing AES seal key, or creates a 256-bit GCM key without padding. Randomized
     * encryption is required, so encrypting callers must let the KeyStore choose the nonce, as
     * generateSoftKey does.
     */
    public static SecretKey getOrCreateSealKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore ks = loadKeyStore();
        Key existing = ks.getKey("c245_member_compat_seal_v1", null);
        if (existing instanceof SecretKey) {
            return (SecretKey) existing;
        }

        KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(
                "c245_member_compat_seal_v1",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
        )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .setKeySize(256)
                .setUserAuthenticationRequired(false)
                .build());
        return generator.generateKey();
    }
}
