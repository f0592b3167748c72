/*
 * Obtains a per-device key for a protected shader asset and caches it, and reads that asset's
 * encrypted bytes from the app package. refreshRenderKey needs a stored signed lease and picks the
 * private key that matches the device key type. It then asks the asset server for a challenge,
 * sends a proof built from that key, verifies the signed reply and writes the unwrapped key
 * through RenderHelper. startKeyRefresh runs this on a daemon thread, guarded by an atomic flag so
 * only the caller that flips it starts one.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public abstract class RenderAssetLoader {
    public static final AtomicBoolean keyRefreshStarted = new AtomicBoolean(false);

    public static void refreshRenderKey(Context context) throws PackageManager.NameNotFoundException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, CodedException, JSONException, Exception {
        if (CookLauncherUtils.isRestricted(context)) {
            return;
        }
        String signedLease;
        // The status check and the lease read happen under the shared state lock. A null context,
        // a status other than 2 or no stored value each give an empty lease, and an empty lease
        // ends the refresh.
        synchronized (EditorCommit.STATE_LOCK) {
            if (context == null) {
                signedLease = "";
            } else if (EditorCommit.loadPersistedLease(context).status != 2) {
                signedLease = "";
            } else {
                signedLease = context.getApplicationContext()
                        .getSharedPreferences("cook_capability_lease_v2", 0)
                        .getString("signed_capability_lease", "");
            }
        }
        if (signedLease.isEmpty()) {
            return;
        }
        CryptoParams deviceKey = DeviceKeys.getDeviceKey(context, true);
        SettingsState settingsState;
        // EC_COMPAT gives no private key and falls into the reporting path below. EC_COMPAT_SOFT
        // uses a key unsealed in software. Any other type is looked up in the key store by name
        // and must be a PrivateKey.
        if ("EC_COMPAT".equals(deviceKey.type)) {
            settingsState = null;
        } else if ("EC_COMPAT_SOFT".equals(deviceKey.type)) {
            settingsState = new SettingsState(DeviceKeys.unsealSoftPrivateKey(context), false);
        } else {
            Key key = DeviceKeys.loadKeyStore().getKey(deviceKey.name, null);
            if (!(key instanceof PrivateKey)) {
                throw new IllegalStateException("private key missing");
            }
            settingsState = new SettingsState((PrivateKey) key, true);
        }
        if (settingsState == null) {
            // On Android 12 (S) and later, stores a flag saying this device cannot unwrap the
            // render key. A failed write is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    context.getApplicationContext().getSharedPreferences("cook_pa_identity_v1", 0).edit().putBoolean("render_unwrap_incapable", true).commit();
                } catch (Throwable ignored) {
                }
            }
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences("cook_capability_observe_v1", 0);
                long now = System.currentTimeMillis();
                long reportedAt = sharedPreferences.getLong("render_key_reported_at", 0L);
                // Reports at most once per day (86400000 ms). A zero timestamp, a clock that went
                // backwards or a full day elapsed each allow a report. For example, reported at
                // 1000 and now 86401000 gives exactly 86400000, so it reports again.
                if (reportedAt <= 0 || now < reportedAt || now - reportedAt >= 86400000) {
                    sharedPreferences.edit().putLong("render_key_reported_at", now).apply();
                    Preconditions.reportCapabilityResult(context, 0, "render_key", "compat_no_agree", "sdk" + Build.VERSION.SDK_INT);
                }
                return;
            } catch (Throwable ignored) {
                return;
            }
        }
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // getLongVersionCode exists from API 28 (P). Older releases use the int versionCode.
        long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
        String installKeyId = DeviceKeys.getOrCreateInstallKeyId(context);
        byte[] nonce = new byte[32];
        new SecureRandom().nextBytes(nonce);
        // Flag 11 is NO_PADDING, NO_WRAP and URL_SAFE together, so the 32 random bytes become a
        // 43-character string.
        String nonceBase64 = Base64.encodeToString(nonce, 11);
        ProofInput challenge = null;
        byte[] transcriptProof = null;
        try {
            challenge = AssetServer.verifyChallenge(ProofCodec.buildInstallRequest(versionCode, installKeyId, nonceBase64, "refresh", deviceKey.tag, "siri_shader_v1")).challenge;
            // the server has to answer with the observe (2) or soft (3) policy
            if (challenge.policy == 2 || challenge.policy == 3) {
                transcriptProof = SiriSettings.computeTranscriptProof(versionCode, installKeyId, "siri_shader_v1", challenge, deviceKey, nonce, "refresh");
                CacheEnvelope response = CacheEnvelope.parse(AssetServer.requestProtectedAsset("/api/protected-assets/key", ProofCodec.buildRefreshRequest(versionCode, installKeyId, nonceBase64, challenge, deviceKey, transcriptProof, DeviceIdentity.getDeviceIdentity(context), signedLease), "", 6000));
                // The response signature is checked before the asset id and device tag are
                // compared with what was sent. A mismatch fails with code 7.
                CallLabels.verifyServerResponse(response.keyId, response.body, Base64.encodeToString(response.signature, 11));
                if (!"siri_shader_v1".equals(response.assetId) || !deviceKey.tag.equals(response.deviceTag)) {
                    throw new CodedException(7, "key response binding");
                }
                // The unwrapped key is closed by try-with-resources as soon as it has been written
                // to the render cache.
                try (RenderCacheKey cacheKey = AesGcm.unwrapKey((PrivateKey) settingsState.payload, settingsState.enabled, response)) {
                    RenderHelper.writeRenderCache(context, versionCode, response, cacheKey, response.cachePolicy);
                }
                Log.i("CookRenderAsset", "refresh=ok");
                // The nonce, proof, device key bytes and challenge secret are zeroed both here on
                // success and in the catch, which then rethrows the original failure. The
                // challenge is null there when the challenge request itself failed.
                Arrays.fill(nonce, (byte) 0);
                ProofCodec.wipe(transcriptProof);
                ProofCodec.wipe(deviceKey.key);
                Arrays.fill(challenge.secret, (byte) 0);
                return;
            }
            throw new CodedException(13, "server policy must be observe or soft");
        } catch (Throwable failure) {
            Arrays.fill(nonce, (byte) 0);
            ProofCodec.wipe(transcriptProof);
            ProofCodec.wipe(deviceKey.key);
            if (challenge != null) {
                Arrays.fill(challenge.secret, (byte) 0);
            }
            throw failure;
        }
    }

    /**
     * Reads the packaged asset fully into memory in 8 KiB chunks. It fails once more than 524288
     * bytes (512 KiB) have been read. A read returning 0 or -1 ends the loop.
     */
    public static byte[] readShaderAsset(Context context) throws IOException {
        try (InputStream input = context.getAssets().open("cook_protected/siri_shader_v1.cookenc")) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (true) {
                int read = input.read(buffer);
                if (read > 0) {
                    output.write(buffer, 0, read);
                    if (output.size() > 524288) {
                        throw new IllegalStateException("asset too large");
                    }
                } else {
                    return output.toByteArray();
                }
            }
        }
    }

    public static void startKeyRefresh(Context context) {
        // Does nothing unless the first shader tag is siri_shader_v1. The thread receives the
        // application context rather than the caller's context.
        if (context == null || !CookUiHelper.shaderTags[0].equals("siri_shader_v1")) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        if (keyRefreshStarted.compareAndSet(false, true)) {
            Thread thread = new Thread(new ContextRunnable(applicationContext, 2), "cook-render-asset-key");
            thread.setDaemon(true);
            thread.start();
        }
    }
}
