package app.notch;

import android.content.Context;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Last account-server response per request path, kept with a digest of the session token it was
 * fetched with, so a response of an earlier session can be told apart. The token itself is not
 * stored.
 */
public final class AccountCache {
    public static final String PREFS = "cook_account_cache";

    private AccountCache() {
    }

    public static void store(Context context, String token, String path, JSONObject response) throws Exception {
        String session = ProofCodec.sha256Hex((token == null ? "" : token).getBytes(StandardCharsets.UTF_8));
        context.getApplicationContext().getSharedPreferences(PREFS, 0).edit()
                .putString(path, response.toString())
                .putString(path + "#session", session)
                .apply();
    }
}
