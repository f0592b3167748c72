package app.notch;

import androidx.activity.result.ActivityResultCallback;

/** As an activity result callback it receives what a result launcher returns. */
public interface ResultListener extends ActivityResultCallback<Object> {
    /**
     * Callback for one result; the interface fixes no result type.
     */
    void onResult(Object result);

    @Override
    default void onActivityResult(Object result) {
        onResult(result);
    }
}
