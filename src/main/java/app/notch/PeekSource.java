/*
 * Reads ahead through an upstream buffered source without consuming it. Each read asks upstream to
 * buffer more bytes, then copies from pos onward out of the shared buffer, leaving the buffer's
 * contents in place. The source records the buffer's head segment and its id, and fails once
 * upstream reads have moved that head.
 */
package app.notch;

import okio.Buffer;

public final class PeekSource implements Source {
    public final Buffer buffer;
    public boolean closed;
    public Segment expectedSegment;
    public int expectedSegmentPos;
    public long pos;
    public final SourceIterator upstream;

    public PeekSource(SourceIterator upstream) {
        this.upstream = upstream;
        this.buffer = upstream.getBuffer();
        Segment segment = this.buffer.head;
        this.expectedSegment = segment;
        // -1 marks that there is no segment yet; read records the head once upstream has buffered
        // data.
        this.expectedSegmentPos = segment != null ? segment.id : -1;
    }

    @Override
    public Timeout timeout() {
        return this.upstream.getTimeout();
    }

    @Override
    public void close() {
        this.closed = true;
    }

    @Override
    public long read(long byteCount, Buffer sink) {
        Preconditions.checkParameterNonNull(sink, "sink");
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        Segment segment = this.expectedSegment;
        Buffer buffer2 = this.buffer;
        if (segment != null) {
            Segment head = buffer2.head;
            if (segment != head || this.expectedSegmentPos != head.id) {
                throw new IllegalStateException("Peek source is invalid because upstream source was used");
            }
        }
        // Asks for one byte past pos so at least one byte is left to peek; a false answer means
        // upstream is exhausted, and -1 is returned. For example, after 8 bytes have been peeked,
        // pos is 8 and upstream must hold 9.
        long requested = this.pos + 1;
        if (!this.upstream.request(requested)) {
            return -1L;
        }
        if (this.expectedSegment == null && buffer2.head != null) {
            Segment head = buffer2.head;
            this.expectedSegment = head;
            this.expectedSegmentPos = head.id;
        }
        // Copies at most byteCount bytes per call, and no more than upstream has buffered past pos.
        long toCopy = Math.min(byteCount, buffer2.size() - this.pos);
        this.buffer.copyTo(sink, this.pos, toCopy);
        this.pos += toCopy;
        return toCopy;
    }
}
