package app.notch;

import com.bumptech.glide.load.Options;

/** Turns a model (a Uri, bytes, a resource id...) into the key and fetcher that load its data. */
public interface ModelLoader {
    boolean handles(Object model);

    /** Null when this loader cannot load the model at that size. */
    LoadData buildLoadData(Object model, int width, int height, Options options);
}
