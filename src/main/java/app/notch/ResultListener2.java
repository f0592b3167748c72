package app.notch;

/** Told of the location evidence a weather request resolved, with the request's id. */
public interface ResultListener2 {
    void onResult(long requestId, LocationEvidence evidence);
}
