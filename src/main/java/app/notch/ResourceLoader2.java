package app.notch;


/**
 * Builds the model loader of one TypeBinding2; the factory passed in builds any loaders it needs.
 */
public interface ResourceLoader2 {
    ModelLoader build(NotchSettings factory);
}
