// Stand-in for the protected-asset (licence) server, which is not part of this build: it always refuses.
package app.notch;

import org.json.JSONObject;

public final class AssetServer {

    private AssetServer() {
    }

    public static ChallengeResponse verifyChallenge(JSONObject request) throws CodedException {
        throw new CodedException(7, "protected-asset server unavailable");
    }

    public static JSONObject requestProtectedAsset(String path, JSONObject request, String token, int timeoutMillis)
            throws CodedException {
        throw new CodedException(7, "protected-asset server unavailable");
    }
}
