/*
 * Task that throws away a stream's pending bytes, resets that stream on the connection and removes
 * it from the connection's stream table.
 */
package app.notch;

import java.io.IOException;
import okio.Buffer;

public final class CloseTask extends NamedItem {
    public final Http2Connection connection;
    public final int streamId;
    public final Buffer channel;
    public final int byteCount;

    public CloseTask(String str, Http2Connection http2Connection, int i, Buffer buffer2, int i2, boolean z) {
        super(str, true);
        this.connection = http2Connection;
        this.streamId = i;
        this.channel = buffer2;
        this.byteCount = i2;
    }

    @Override
    public final long read() {
        try {
            // An IOException from the skip or the reset is swallowed and the removal is then
            // skipped, so the stream stays in the table; -1 is returned in every case.
            this.channel.skip(this.byteCount);
            this.connection.writer.resetStream(this.streamId, 8);
            synchronized (this.connection) {
                this.connection.streams.remove(this.streamId);
            }
        } catch (IOException unused) {
        }
        return -1;
    }
}
