package app.notch;

import com.bumptech.glide.load.Options;

/**
 * Loads a byte array model through UriOrBytesFetcher: a converter of kind 7 yields a ByteBuffer,
 * any other an InputStream.
 */
public final class PlatformModelLoader implements ModelLoader {
    public final PlatformAdapter converter;
    public final int kind;

    public PlatformModelLoader(PlatformAdapter converter, int kind) {
        this.converter = converter;
        this.kind = kind;
    }

    @Override
    public boolean handles(Object model) {
        return true;
    }

    @Override
    public LoadData buildLoadData(Object model, int width, int height, Options options) {
        return new LoadData(model, new UriOrBytesFetcher(model, 1, converter));
    }
}
