package app.notch;

/**
 * Reports a request's outcome: onSuccess with its result, or onFailure with the exception.
 */
public interface RequestCallback {
    void onSuccess(Request request, Object result,
                   Job authenticationStatus, int credentialCount, Request attemptedRequest);

    void onFailure(Request request, Exception error, Job status, int errorType);
}
