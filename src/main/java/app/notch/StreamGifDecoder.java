/*
 * Glide decoder for InputStream data. handles reports true only for GIF headers, checked through
 * the parser list and array pool, and only when animation is not disabled in the options. decode
 * copies the whole stream into a byte array and passes it, wrapped in a ByteBuffer, to the
 * delegate decoder with the same size and options. A read failure returns null instead of
 * throwing.
 */
package app.notch;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Decodes GIF data from an input stream by reading the whole stream into memory first.
 */
public final class StreamGifDecoder implements ResourceDecoder {
  public final ArrayPool parserPool;
  public final ResourceDecoder byteArrayPool;
  public final ArrayList parsers;

  public StreamGifDecoder(ArrayList parsers, ResourceDecoder byteArrayPool, ArrayPool parserPool) {
    this.parsers = parsers;
    this.byteArrayPool = byteArrayPool;
    this.parserPool = parserPool;
  }

  @Override public final Resource decode(Object data, int width, int height, Options options) throws IOException {
    InputStream source = (InputStream) data;
    // The output buffer's initial size and the read chunk are both 16 KiB; the output grows as
    // needed.
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(16384);
    byte[] buffer;
    try {
      byte[] localByteBuffer = new byte[16384];
      int numRead;
      // read returns -1 at end of stream; zero-length reads just loop again.
      while ((numRead = source.read(localByteBuffer)) != -1) {
        byteArrayOutputStream.write(localByteBuffer, 0, numRead);
      }
      byteArrayOutputStream.flush();
    } catch (IOException e) {
      // Priority 5 is Log.WARN, so the warning is written only when this tag is loggable at WARN.
      if (Log.isLoggable("StreamGifDecoder", 5)) {
        Log.w("StreamGifDecoder", "Error reading data from stream", e);
      }
      return null;
    }

    buffer = byteArrayOutputStream.toByteArray();
    // An empty stream still reaches the delegate, as a zero-length buffer.
    return buffer != null ? this.byteArrayPool.decode(ByteBuffer.wrap(buffer), width, height, options) : null;
  }

  @Override public final boolean handles(Object data, Options options) throws IOException {
    InputStream source = (InputStream) data;
    return !options.get(GifOptions.DISABLE_ANIMATION) && ImageHeaderParserUtils.getType(this.parsers, source, this.parserPool) == ImageHeaderParser.ImageType.GIF;
  }
}
