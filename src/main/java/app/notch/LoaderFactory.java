package app.notch;

import com.bumptech.glide.load.Options;

/**
 * kind 1 loads any model as its own data; kind 2 (the registry's fallback) handles nothing and
 * builds no load.
 */
public final class LoaderFactory<T> implements ModelLoader {
    public final int kind;

    public LoaderFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean handles(Object model) {
        return kind == 1;
    }

    @Override
    public LoadData buildLoadData(Object model, int width, int height, Options options) {
        if (kind != 1) {
            return null;
        }
        return new LoadData(model, new ModelFetcher(model, model.getClass()));
    }
}
