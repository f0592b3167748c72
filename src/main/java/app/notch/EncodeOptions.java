package app.notch;

import com.bumptech.glide.load.Options;

/**
 * A file encoder that also tells, for the given options, which encode strategy it uses.
 */
public interface EncodeOptions extends FileEncoder {
    int getSize(Options options);
}
