package app.notch;

import android.util.Base64;

import org.json.JSONObject;

/**
 * A signed server response envelope: {"payload": {...}, "signingKeyId": ..., "signature": ...}
 * (the lease envelope's layout). The payload names the asset and the device tag it is bound to,
 * the cache policy and generation; the wrapped key material stays opaque bytes for the unwrap.
 */
public final class CacheEnvelope {
    public final String keyId;
    /** The signed payload object; the signature covers its canonical bytes. */
    public final JSONObject body;
    public final byte[] signature;
    public final String assetId;
    public final String deviceTag;
    public final JSONObject cachePolicy;
    public final byte[] payload;
    public final byte[] attachment;
    public final long sequence;

    private CacheEnvelope(JSONObject document) throws CodedException {
        try {
            this.keyId = document.getString("signingKeyId");
            this.body = document.getJSONObject("payload");
            this.signature = Base64.decode(document.getString("signature"),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            this.assetId = body.getString("assetId");
            this.deviceTag = body.getString("deviceTag");
            this.cachePolicy = body.optJSONObject("cachePolicy");
            this.payload = Base64.decode(body.getString("wrappedKey"),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            this.attachment = Base64.decode(body.getString("ephemeralPublicKey"),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            this.sequence = body.optLong("generation", 0L);
        } catch (Throwable error) {
            throw new CodedException(7, "key response malformed", error);
        }
    }

    /** Reads the envelope fields; a missing or malformed field is code 7. */
    public static CacheEnvelope parse(JSONObject document) throws CodedException {
        if (document == null) {
            throw new CodedException(7, "key response missing");
        }
        return new CacheEnvelope(document);
    }
}
