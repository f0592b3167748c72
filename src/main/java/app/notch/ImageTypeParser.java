package app.notch;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads an image's type and orientation from a stream or buffer. The pool argument is passed to
 * the orientation reads.
 */
public interface ImageTypeParser {
    ImageHeaderParser.ImageType getType(InputStream inputStream) throws IOException;

    ImageHeaderParser.ImageType getType(ByteBuffer byteBuffer) throws IOException;

    int getOrientation(InputStream inputStream, CardState byteArrayPool) throws IOException;

    int getOrientation(ByteBuffer byteBuffer, CardState byteArrayPool) throws IOException;
}
