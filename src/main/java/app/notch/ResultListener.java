package app.notch;

public interface ResultListener {
    /**
     * Callback for one result; the interface fixes no result type.
     */
    void onResult(Object result);
}
