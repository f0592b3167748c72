package app.notch;

import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProofCodec {
   public static final byte[] PROOF_MAGIC = "SIPRO-PROOF-V1\u0000".getBytes(StandardCharsets.US_ASCII);

   public static void writeLengthPrefixed(ByteArrayOutputStream stream, byte[] data) throws IOException {
      stream.write(ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(data.length).array());
      stream.write(data);
   }

   public static byte[] optBase64Url(JSONObject object, String key) throws JSONException {
      if (object.has(key) && !object.isNull(key)) {
         String value = object.getString(key);
         return value.isEmpty() ? new byte[0] : decodeBase64Url(value);
      } else {
         return new byte[0];
      }
   }

   public static JSONObject buildAssetRequest(int aadVersion, String releaseId, String assetGroup, String assetKeyId) throws JSONException {
      return (new JSONObject()).put("format", "SIPRO-ASSET-A256GCM-V1").put("releaseId", releaseId).put("assetGroup", assetGroup).put("assetKeyId", assetKeyId).put("aadVersion", aadVersion);
   }

   public static byte[] canonicalBytes(JSONObject object) throws CodedException {
      try {
         return canonicalJson(object).getBytes(StandardCharsets.UTF_8);
      } catch (Throwable error) {
         throw new CodedException(7, "canonical JSON failed", error);
      }
   }

   public static String canonicalJson(Object value) throws JSONException {
      if (value != null && value != JSONObject.NULL) {
         if (value instanceof JSONObject) {
            JSONObject object = (JSONObject)value;
            ArrayList keys = new ArrayList();
            Iterator<String> iterator = object.keys();

            while(iterator.hasNext()) {
               keys.add((String)iterator.next());
            }

            Collections.sort(keys);
            StringBuilder builder = new StringBuilder("{");

            for(int i = 0; i < keys.size(); ++i) {
               if (i > 0) {
                  builder.append(',');
               }

               String key = (String)keys.get(i);
               builder.append(JSONObject.quote(key));
               builder.append(':');
               builder.append(canonicalJson(object.get(key)));
            }

            builder.append('}');
            return builder.toString();
         } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray)value;
            StringBuilder builder = new StringBuilder("[");

            for(int i = 0; i < array.length(); ++i) {
               if (i > 0) {
                  builder.append(',');
               }

               builder.append(canonicalJson(array.get(i)));
            }

            builder.append(']');
            return builder.toString();
         } else if (value instanceof String) {
            return JSONObject.quote((String)value);
         } else if (value instanceof Boolean) {
            return value.toString();
         } else {
            return value instanceof Number ? JSONObject.numberToString((Number)value) : JSONObject.quote(String.valueOf(value));
         }
      } else {
         return "null";
      }
   }

   public static byte[] buildProofTranscript(long versionCode, String installKeyId, String clientNonce, String operation, byte[] challenge, byte[] publicKey, byte[] binding, String deviceKeyId) {
      try {
         ByteArrayOutputStream stream = new ByteArrayOutputStream(320);
         stream.write(PROOF_MAGIC);
         Charset charset = StandardCharsets.UTF_8;
         writeLengthPrefixed(stream, operation.getBytes(charset));
         writeLengthPrefixed(stream, challenge);
         ByteBuffer buffer = ByteBuffer.allocate(4);
         ByteOrder order = ByteOrder.BIG_ENDIAN;
         writeLengthPrefixed(stream, buffer.order(order).putInt(2).array());
         writeLengthPrefixed(stream, "com.telrevia.cook".getBytes(charset));
         writeLengthPrefixed(stream, ByteBuffer.allocate(8).order(order).putLong(versionCode).array());
         writeLengthPrefixed(stream, "telrevia-prod-v740-74040-20261115-r5".getBytes(charset));
         writeLengthPrefixed(stream, clientNonce.getBytes(charset));
         writeLengthPrefixed(stream, installKeyId.getBytes(charset));
         writeLengthPrefixed(stream, publicKey);
         writeLengthPrefixed(stream, binding);
         writeLengthPrefixed(stream, deviceKeyId.getBytes(StandardCharsets.US_ASCII));
         return stream.toByteArray();
      } catch (Throwable error) {
         throw new IllegalStateException("proof transcript failed", error);
      }
   }

   public static byte[] decodeBase64Url(String value) {
      if (value != null && !value.isEmpty() && !value.matches(".*\\s+.*")) {
         byte[] decoded = Base64.decode(value, 11);
         if (Base64.encodeToString(decoded, 11).equals(value.replace("=", ""))) {
            return decoded;
         } else {
            ProofCodec.wipe(decoded);
            throw new IllegalArgumentException("non-canonical base64url");
         }
      } else {
         throw new IllegalArgumentException("invalid base64url");
      }
   }

   public static JSONObject buildInstallRequest(long versionCode, String installKeyId, String clientNonce, String operation, String deviceKeyId, String assetGroup) throws JSONException {
      JSONObject request = (new JSONObject()).put("protocolVersion", 2).put("packageName", "com.telrevia.cook").put("versionCode", versionCode).put("releaseId", "telrevia-prod-v740-74040-20261115-r5").put("assetGroup", assetGroup).put("installKeyId", installKeyId).put("clientNonce", clientNonce).put("operation", operation);
      if (deviceKeyId != null && !deviceKeyId.isEmpty()) {
         request.put("deviceKeyId", deviceKeyId);
      }

      return request;
   }

   public static JSONObject buildRefreshRequest(long versionCode, String installKeyId, String clientNonce, ProofInput input, CryptoParams params, byte[] signature, String stableDeviceId, String leaseEnvelope) throws JSONException {
      JSONObject request = (new JSONObject()).put("protocolVersion", 2).put("operation", "refresh").put("challengeId", input.id).put("challenge", Base64.encodeToString(input.bytes, 11)).put("packageName", "com.telrevia.cook").put("versionCode", versionCode).put("releaseId", "telrevia-prod-v740-74040-20261115-r5").put("assetGroup", "siri_shader_v1").put("installKeyId", installKeyId).put("clientNonce", clientNonce).put("devicePublicKey", params.iv).put("deviceKeyId", params.tag).put("possessionSignature", Base64.encodeToString(signature, 11)).put("stableDeviceId", stableDeviceId).put("capabilityLeaseEnvelope", new JSONObject(leaseEnvelope)).put("romBrand", Build.MANUFACTURER).put("romVersion", Build.VERSION.INCREMENTAL);
      boolean hasChain;
      if (!params.isEcCompat() && params.tokens.length > 0) {
         hasChain = true;
      } else {
         hasChain = false;
      }

      if (hasChain) {
         JSONArray chain = new JSONArray();
         String[] tokens = params.tokens;
         int length = tokens.length;

         for(int i = 0; i < length; ++i) {
            chain.put(tokens[i]);
         }

         request.put("certificateChain", chain);
      }

      return request;
   }

   public static String sha256Hex(byte[] data) throws NoSuchAlgorithmException {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
      StringBuilder builder = new StringBuilder(64);
      int length = digest.length;

      for(int i = 0; i < length; ++i) {
         builder.append(String.format(Locale.US, "%02x", digest[i] & 255));
      }

      Arrays.fill(digest, (byte)0);
      return builder.toString();
   }

   public static String getTrimmedString(JSONObject object, String key) throws JSONException {
      String value = object.getString(key).trim();
      if (!value.isEmpty()) {
         return value;
      } else {
         throw new IllegalArgumentException(key + " is empty");
      }
   }

   public static void wipe(byte[] data) {
      if (data != null) {
         Arrays.fill(data, (byte)0);
      }
   }
}
