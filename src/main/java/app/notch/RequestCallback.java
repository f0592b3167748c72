/*
 * Receives either a successful result with status and count, or a failure.
 */
package app.notch;

public interface RequestCallback {
    void onSuccess(CacheKey request, Object result,
                   Job authenticationStatus, int credentialCount, CacheKey attemptedRequest);

    void onFailure(CacheKey request, Exception error, Job status, int errorType);
}
