/*
 * Writes a value to a file under Glide options and reports success.
 */
package app.notch;

import java.io.File;
import com.bumptech.glide.load.Options;

public interface FileEncoder {
    boolean encode(Object value, File file, Options options);
}
