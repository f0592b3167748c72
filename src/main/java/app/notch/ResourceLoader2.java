package app.notch;

import com.bumptech.glide.load.model.ModelLoader;

/**
 * Builds the model loader of one TypeBinding2; the factory passed in builds any loaders it needs.
 */
public interface ResourceLoader2 {
    ModelLoader build(NotchSettings factory);
}
