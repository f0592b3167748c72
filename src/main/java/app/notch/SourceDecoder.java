package app.notch;

import java.io.IOException;

// Decodes a source object into a result of the requested size.
public interface SourceDecoder {
    boolean canHandle(Object source, LoadOptions options) throws IOException;

    /**
     * width and height give the requested result size.
     */
    LoadResult decode(Object source, int width, int height, LoadOptions options) throws Exception;
}
