package app.notch;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

import com.bumptech.glide.load.Options;

/**
 * Loads a byte array model. The converter's kind picks the data: 7 a ByteBuffer over the bytes,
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
        byte[] bytes = (byte[]) model;
        if (converter.getKind() == 7) {
            return new LoadData(model, new ModelFetcher(ByteBuffer.wrap(bytes), ByteBuffer.class));
        }
        return new LoadData(model, new ModelFetcher(new ByteArrayInputStream(bytes), InputStream.class));
    }
}
