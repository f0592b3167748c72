/*
 * Obtains a signed capability lease from the asset server for a fixed capability set. It registers
 * a device key when a replacement is forced, no key is stored, or a compat replacement is
 * required, and otherwise refreshes with the stored key. requestLease first opens a session under
 * ActivityPolicy.STATE_LOCK, and only if the token still matches the stored membership generation.
 * It then fetches a challenge, selects key material, signs a transcript proof, persists the
 * challenge, posts the request and persists the returned envelope. Key creation runs on a daemon
 * thread with an eight-second limit. Secret buffers are zeroed afterwards, and a compat
 * replacement's saved metadata is restored on failure.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CapabilityLease {
  public static final int DEFAULT_FLAGS;

  static {
    DEFAULT_FLAGS = 0;
    new SecureRandom();
  }

  /**
   * Splits the fixed comma list, trims each entry, and drops empty and duplicate ones before
   * sorting, so callers get a stable order; a new array is built on every call.
   */
  public static String[] capabilityList() {
    String raw =
        "feature.call,feature.weather,feature.music,feature.charging,feature.border," +
            "feature.live_alert,feature.siri_ai,render.siri_shader,render.liquid_agsl," +
            "feature.app_auto_color,feature.idle_hide,feature.system_notification_filter," +
            "feature.duo,feature.brand_icons";
    ArrayList<String> out = new ArrayList<>();
    for (String item : raw.split(",")) {
      String capability = item == null ? "" : item.trim();
      if (!capability.isEmpty() && !out.contains(capability)) out.add(capability);
    }
    Collections.sort(out);
    return out.toArray(new String[0]);
  }

  public static JSONObject requestLease(Context context, String token, boolean forceSealingKeyReplacement) {
    try {
      long versionCode = -1L;
      try {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // getLongVersionCode exists from API 28 on, and older releases use the int versionCode;
        // any failure leaves -1.
        versionCode = Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
      } catch (Throwable ignored) {}
      // compatReplacement is the case where a key already exists and only compatibility demands a
      // new one, so the current key is snapshotted for rollback.
      boolean register =
          forceSealingKeyReplacement ||
              !DeviceKeys.hasDeviceKey(context) ||
              DeviceKeys.isCompatRequired(context);
      boolean compatReplacement =
          register &&
              !forceSealingKeyReplacement &&
              DeviceKeys.hasDeviceKey(context) &&
              DeviceKeys.isCompatRequired(context);
      DeviceKeySnapshot restoreReplacementGuard = null;
      if (compatReplacement) {
        SharedPreferences p = DeviceKeys.identityPrefs(context);
        // Holds the current key id, algorithm and unwrap flag, which storeDeviceKey restores if
        // the replacement fails.
        restoreReplacementGuard = new DeviceKeySnapshot(
            p.getString("device_key_id", ""),
            p.getString("algorithm", ""),
            p.getBoolean("render_unwrap_incapable", false));
      }
      String operation = register ? "register" : "refresh";
      String installKeyId = DeviceKeys.getOrCreateInstallKeyId(context);
      // A refresh is bound to the stored key id; a registration sends null in its place in the
      // install request.
      String requiredDeviceKeyId = register ? "" :
          (DeviceKeys.hasDeviceKey(context)
              ? DeviceKeys.identityPrefs(context).getString("device_key_id", "")
              : "");
      String[] leaseCapabilities = capabilityList();
      Object editorLock = EditorCommit.STATE_LOCK;
      CallRecord2 session = null;
      // A session is opened only while the token still matches the current generation
      // before and after it is built; any failure leaves it unopened.
      synchronized (ActivityPolicy.STATE_LOCK) {
        // An empty token digest or capability list leaves session null, which ends in code 21.
        if (!EditorCommit.tokenDigest(token).isEmpty() && leaseCapabilities != null && leaseCapabilities.length != 0) {
          DigestedValue generation = EditorCommit.loadMembership(context);
          if (generation != null && token.equals(generation.text)) {
            boolean audited = true;
            // A single unknown capability leaves the session unopened.
            for (String capability : leaseCapabilities)
              if (!EditorCommit.isKnownCapability(capability)) {
                audited = false;
                break;
              }
            if (audited) {
              try {
                // 24 random bytes encode to a 32-character URL-safe string without padding; the
                // raw bytes are zeroed once encoded.
                byte[] nonceBytes = new byte[24];
                new SecureRandom().nextBytes(nonceBytes);
                String correlation = Base64.encodeToString(nonceBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                Arrays.fill(nonceBytes, (byte) 0);
                // lastEpoch is incremented under the lock, so each candidate gets a new epoch.
                CallRecord2 candidate = new CallRecord2(
                    ++EditorCommit.lastEpoch,
                    SystemClock.elapsedRealtime(),
                    generation,
                    correlation,
                    context.getPackageName(),
                    PackageIntegrityChecker.getSignerDigest(context),
                    EditorCommit.appVersionCode(context),
                    DeviceIdentity.getDeviceIdentity(context),
                    leaseCapabilities);
                // Membership is reloaded after the candidate is built; if the generation or token
                // changed in the meantime the candidate is discarded.
                DigestedValue confirm = EditorCommit.loadMembership(context);
                if (generation.matches(confirm) && token.equals(confirm.text)) {
                  // Signed account and membership ids carry over when the owner or token digest matches.
                  SharedPreferences convergentPrefs = context.getApplicationContext()
                      .getSharedPreferences("cook_capability_lease_v2", Context.MODE_PRIVATE);
                  String priorOwnerDigest = convergentPrefs.getString(
                      "accepted_account_owner_digest", "");
                  if ((!candidate.ownerDigest.isEmpty()
                      && candidate.ownerDigest.equals(priorOwnerDigest))
                      || candidate.tokenDigest.equals(convergentPrefs.getString(
                          "accepted_token_digest", ""))) {
                    candidate.accountId = convergentPrefs.getString(
                        "accepted_signed_account_id", "");
                    candidate.membershipId = convergentPrefs.getString(
                        "accepted_signed_membership_id", "");
                  }
                  CallRecord2 previous = EditorCommit.currentState;
                  // The replaced session is flagged invalidated before the new one becomes
                  // current.
                  if (previous != null) previous.invalidated = true;
                  EditorCommit.currentState = candidate;
                  session = candidate;
                }
              } catch (Throwable ignored) {}
            }
          }
        }
      }
      // Code 21 covers both a lost generation match and any failure while building the candidate,
      // since that exception is swallowed.
      if (session == null) throw new CodedException(21, "lease session is no longer current");
      byte[] clientNonce = null;
      CryptoParams keyMaterial = null;
      byte[] transcriptProof = null;
      ProofInput challenge = null;
      boolean compatMetadataMutated = false;
      try {
        String clientNonceEncoded = session.requestKey;
        clientNonce = ProofCodec.decodeBase64Url(clientNonceEncoded);
        ChallengeResponse challengeResponse = AssetServer.verifyChallenge(ProofCodec.buildInstallRequest(
            versionCode,
            installKeyId,
            clientNonceEncoded,
            operation,
            register ? null : requiredDeviceKeyId,
            "runtime-core-production-v740-74040-r5"));
        challenge = challengeResponse.challenge;
        // beginLease records the challenge id before the policy check, so a policy other than 2 or
        // 3 fails with code 13 only after that.
        CapabilityLease3.beginLease(challenge.id);
        if (challenge.policy != 2
            && challenge.policy != 3)
          throw new CodedException(13, "server policy must be observe or soft");
        // A compat replacement takes a fresh member-compat key that is not yet saved, a
        // registration goes through attestedKey, which saves its own metadata, and a refresh
        // reuses the stored key.
        if (compatReplacement) {
          keyMaterial = memberCompatKey(context, false);
        } else if (register) {
          keyMaterial = attestedKey(context, challenge.bytes);
        } else keyMaterial = DeviceKeys.getDeviceKey(context, false);
        // The compat replacement stores its key metadata here and restores the previous key on failure.
        if (compatReplacement) {
          // The flag is set before saving, so even a failure inside saveKeyMetadata triggers the
          // restore in the catch.
          compatMetadataMutated = true;
          DeviceKeys.saveKeyMetadata(context, keyMaterial);
        }
        // A refresh fails with code 16 if the stored key's tag no longer equals the id sent in the
        // install request.
        if (!register && !requiredDeviceKeyId.equals(keyMaterial.tag))
          throw new CodedException(16, "refresh device key changed");
        transcriptProof = SiriSettings.computeTranscriptProof(
            versionCode,
            installKeyId,
            "runtime-core-production-v740-74040-r5",
            challenge,
            keyMaterial,
            clientNonce,
            operation);
        String encodedChallenge = Base64.encodeToString(challenge.bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        // The challenge must be stored against the session and key before the lease is requested;
        // failure aborts with code 21.
        if (!EditorCommit.persistChallenge(context, session, challengeResponse, keyMaterial.tag,
            keyMaterial.isEcCompat()))
          throw new CodedException(21, "cannot persist lease challenge");
        JSONObject request = new JSONObject()
            .put("contractVersion", 2)
            .put("protocolVersion", 2)
            .put("operation", operation)
            .put("challengeId", challenge.id)
            .put("challenge", encodedChallenge)
            .put("packageName", "com.telrevia.cook")
            .put("versionCode", versionCode)
            .put("releaseId", "telrevia-prod-v740-74040-20261115-r5")
            .put("assetGroup", "runtime-core-production-v740-74040-r5")
            .put("installKeyId", installKeyId)
            .put("clientNonce", clientNonceEncoded)
            .put("devicePublicKey", keyMaterial.iv)
            .put("deviceKeyId", keyMaterial.tag)
            .put("possessionSignature", Base64.encodeToString(transcriptProof, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP))
            .put("leaseTierRequest", keyMaterial.isEcCompat() ? "member_compat" : "attested")
            .put("stableDeviceId", DeviceIdentity.getDeviceIdentity(context))
            .put("capabilities", new JSONArray(Arrays.asList(capabilityList())))
            .put("romBrand", Build.MANUFACTURER)
            .put("romVersion", Build.VERSION.INCREMENTAL);
        // Only registrations with a non-compat key send the certificate chain.
        if (register && !keyMaterial.isEcCompat())
          request.put("certificateChain", new JSONArray(Arrays.asList(keyMaterial.tokens)));
        JSONObject envelope = AssetServer.requestProtectedAsset(
            "/api/protected-assets/lease", request, token, 18000).optJSONObject("capabilityLeaseEnvelope");
        if (envelope == null) throw new CodedException(7, "capability lease missing");
        // The envelope is returned only after acceptJson has stored it for this session.
        if (!EditorCommit.acceptJson(context, envelope, session))
          throw new CodedException(21, "capability lease persistence failed");
        return envelope;
      } catch (Throwable t) {
        if (compatMetadataMutated) {
          DeviceKeys.storeDeviceKey(context, restoreReplacementGuard);
        }
        throw t;
      } finally {
        // On success and failure alike, the session request is cancelled and the nonce, proof, key
        // bytes and challenge bytes are zeroed.
        if (session != null) EditorCommit.cancelRequest(context, session);
        ProofCodec.wipe(clientNonce);
        ProofCodec.wipe(transcriptProof);
        if (keyMaterial != null) ProofCodec.wipe(keyMaterial.key);
        if (challenge != null) Arrays.fill(challenge.bytes, (byte) 0);
      }
    } catch (Throwable undeclared) {
      // Checked exceptions from the helpers leave unchanged, without wrapping, even though
      // requestLease declares none.
      throw rethrowUnchecked(undeclared);
    }
  }

  public static CryptoParams memberCompatKey(Context context, boolean persistTransactionally)
      throws CodedException {
    FutureTask<?> task =
        new FutureTask<>(new KeyCompatTask(context, 0));
    Thread worker = new Thread(task, "cook-member-compat-candidate");
    // A daemon thread does not keep the process alive if key creation hangs; cancel(true)
    // interrupts it, but the thread may keep running.
    worker.setDaemon(true);
    worker.start();
    try {
      // Waits at most eight seconds; a timeout, a failure and an interruption all become code 14,
      // and interruption also restores the thread's interrupt status.
      CryptoParams material = (CryptoParams) task.get(8, TimeUnit.SECONDS);
      // requestLease's compat path passes false and saves the metadata itself once it has the key.
      if (persistTransactionally) {
        DeviceKeys.saveKeyMetadata(context, material);
        return material;
      }
      return material;
    } catch (TimeoutException timeout) {
      task.cancel(true);
      throw new CodedException(14, "member compat key timed out", timeout);
    } catch (ExecutionException failure) {
      task.cancel(true);
      throw new CodedException(14, "member compat key failed", failure);
    } catch (InterruptedException interrupted) {
      task.cancel(true);
      Thread.currentThread().interrupt();
      throw new CodedException(14, "member compat key interrupted", interrupted);
    }
  }

  public static CryptoParams attestedKey(Context context, byte[] challenge)
      throws CodedException {
    // Up to API 33 the member-compat key is used directly; later versions first try an
    // attested key and fall back to member-compat on timeout or failure.
    if (Build.VERSION.SDK_INT <= 33) {
      Log.i("CookCapabilityLease", "attestationPath=member_compat_direct;sdk=legacy");
      return memberCompatKey(context, true);
    }
    FutureTask<?> task =
        new FutureTask<>(new KeyAttestationTask(context, challenge));
    Thread worker = new Thread(task, "cook-attestation-candidate");
    worker.setDaemon(true);
    worker.start();
    try {
      // A successful attested key has its metadata saved before it is returned; a timeout or
      // failure falls back to a saved member-compat key, and only interruption aborts, with code
      // 3.
      CryptoParams hardwareKey = (CryptoParams) task.get(8, TimeUnit.SECONDS);
      DeviceKeys.saveKeyMetadata(context, hardwareKey);
      return hardwareKey;
    } catch (TimeoutException timeout) {
      task.cancel(true);
      Log.i("CookCapabilityLease", "attestationFallback=member_compat;reason=timeout");
      return memberCompatKey(context, true);
    } catch (ExecutionException unavailable) {
      task.cancel(true);
      Log.i("CookCapabilityLease", "attestationFallback=member_compat;reason=unavailable");
      return memberCompatKey(context, true);
    } catch (InterruptedException interrupted) {
      task.cancel(true);
      Thread.currentThread().interrupt();
      throw new CodedException(3, "attestation wait interrupted", interrupted);
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // The unchecked cast to T is erased, so any Throwable, checked ones included, is thrown as is;
    // the RuntimeException return type lets callers write throw rethrowUnchecked(...).
    throw (T) thrown;
  }
}
