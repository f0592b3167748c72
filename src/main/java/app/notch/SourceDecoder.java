package app.notch;

import java.io.IOException;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;

// Decodes a source object into a result of the requested size.
public interface SourceDecoder {
    boolean canHandle(Object source, Options options) throws IOException;

    /**
     * width and height give the requested result size.
     */
    Resource decode(Object source, int width, int height, Options options) throws Exception;
}
