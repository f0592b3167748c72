/*
 * Stream reader that can seek to an absolute position. It marks the start of the stream and, for
 * backward seeks, resets to that mark and skips forward.
 */
package app.notch;

import java.io.IOException;
import java.io.InputStream;

public final class SeekableOrderedInputStream extends OrderedDataInputStream {
    public SeekableOrderedInputStream(byte[] bArr) {
        super(bArr);
        this.dataStream.mark(Integer.MAX_VALUE);
    }

    /**
     * Seeking back from 100 to 40 resets to 0 and skips 40; seeking forward from 40 to 100 skips
     * 60.
     */
    public final void seek(long j) throws IOException {
        if (this.position > j) {
            this.position = 0;
            this.dataStream.reset();
        } else {
            j -= this.position;
        }
        skipFully((int) j);
    }

    public SeekableOrderedInputStream(InputStream inputStream) {
        super(inputStream);
        // A stream without mark support cannot be rewound, so construction is refused.
        if (inputStream.markSupported()) {
            this.dataStream.mark(Integer.MAX_VALUE);
            return;
        }
        throw new IllegalArgumentException("Cannot create SeekableByteOrderedDataInputStream with stream that does not support mark/reset");
    }
}
