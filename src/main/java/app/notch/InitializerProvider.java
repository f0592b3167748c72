package app.notch;

/**
 * Loads the emoji metadata for an emoji config, reporting the loaded data or the failure to the
 * callback.
 */
public interface InitializerProvider {
    void initialize(AppSupport callback);
}
