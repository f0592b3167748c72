package app.notch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Helpers for reading and writing byte buffers.
 */
public abstract class FileBuffers {
    /**
     * Reusable 16 KiB read chunk; taken out while a stream is being read.
     */
    public static final AtomicReference bufferPool = new AtomicReference();

    /**
     * Maps a whole file read-only into memory and loads its contents.
     *
     * @param f {@code non-null;} the file to map
     * @return {@code non-null;} the byte buffer
     * @throws IOException if the file is empty, too large to map or
     *                     can't be read
     */
    @SuppressWarnings("resource")
    public static MappedByteBuffer mapFile(File f) throws IOException {
        long len = f.length();
        // Mapping is capped at Integer.MAX_VALUE bytes, the most a ByteBuffer can index; empty
        // files are rejected too.
        if (len > Integer.MAX_VALUE) {
            throw new IOException(
                    "File too large to map into memory");
        } else if (len == 0) {
            throw new IOException(
                    "File unsuitable for memory mapping");
        }

        RandomAccessFile raf = null;
        FileChannel channel = null;

        try {
            raf = new RandomAccessFile(f, "r");
            channel = raf.getChannel();
            // load() reads the pages in now; the mapping stays usable after the channel and file
            // are closed below.
            return channel
                    .map(FileChannel.MapMode.READ_ONLY, 0, len)
                    .load();
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Reads the whole stream into a new direct buffer, rewound to position zero.
     *
     * @param in {@code non-null;} stream to read from
     * @return {@code non-null;} buffer with all the data
     * @throws IOException on any read error
     */
    public static ByteBuffer readToDirectBuffer(InputStream in)
            throws IOException {
        ByteArrayOutputStream accum = new ByteArrayOutputStream(16 * 1024);
        // getAndSet takes the pooled chunk exclusively, so a concurrent reader finds null and
        // allocates its own.
        byte[] chunk = (byte[]) bufferPool.getAndSet(null);
        if (chunk == null) {
            chunk = new byte[16 * 1024];
        }

        for (;;) {
            int amt = in.read(chunk);
            if (amt < 0) {
                break;
            }
            accum.write(chunk, 0, amt);
        }

        // The chunk goes back to the pool only after a full read; if read throws, it is dropped
        // and a later call allocates a new one.
        bufferPool.set(chunk);
        chunk = accum.toByteArray();

        // put leaves the position at the end of the data, so the buffer is rewound before it is
        // returned.
        ByteBuffer result = ByteBuffer.allocateDirect(chunk.length);
        result.put(chunk);
        return rewind(result);
    }

    /**
     * Rewinds the given buffer, and then returns it.
     *
     * @param buffer {@code non-null;} the buffer
     * @return {@code non-null;} the buffer just given, but rewound
     */
    public static ByteBuffer rewind(ByteBuffer buffer) {
        // The cast to Buffer binds to Buffer.position(int), which exists on every runtime, not to
        // a ByteBuffer override.
        return (ByteBuffer) ((Buffer) buffer).position(0);
    }

    /**
     * Writes the contents of a {@link ByteBuffer} to a file.
     *
     * @param input  {@code non-null;} the input buffer
     * @param output {@code non-null;} the output file
     * @throws IOException on i/o failure
     */
    public static void writeToFile(ByteBuffer input, File output)
            throws IOException {
        // Writing always starts at position zero, whatever the buffer's current position; the file
        // is not truncated, so bytes past the written length remain.
        input = rewind(input);
        RandomAccessFile rf = null;
        FileChannel channel = null;

        try {
            rf = new RandomAccessFile(output, "rw");
            channel = rf.getChannel();
            channel.write(input);
            /*
             * Ask the OS to write through its caches and to
             * the physical device.
             */
            channel.force(false);
            // Closing here lets a close failure propagate; the finally block only handles earlier
            // failures and ignores its own close errors.
            channel.close();
            rf.close();
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }
            if (rf != null) {
                try {
                    rf.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
