/*
 * Exposes a window of another SeekableStream, clamped to the source length when built: with a
 * 100-byte source, start 90 and length 20 give start 90, end 100 and length 10.
 */
package io.stream;

import java.io.IOException;
import java.io.InputStream;

public final class SubStream extends SeekableStream {
    private final SeekableStream source;
    private final long start;
    private final long end;

    public SubStream(final SeekableStream source, final long start, final long length) {
        this.source = source;
        this.start = clamp(start);
        this.end = clamp(this.start + length);
    }

    private final long clamp(long value) {
        if (value < 0L) {
            return 0L;
        }
        final long len = source.getLength();
        return value > len ? len : value;
    }

    @Override
    public final long getLength() {
        return end - start;
    }

    @Override
    protected final InputStream openRange(final long start, final long length) throws IOException {
        // The range is taken from this sub-stream's own start and kept within its end
        final long newStart = Math.min(clamp(this.start + start), end);
        // In that window, openRange(5, 50) asks the source for bytes 95 to 100, five bytes.
        final long newEnd = Math.min(clamp(newStart + length), end);
        return source.openRange(newStart, newEnd - newStart);
    }

    @Override
    public final void close() {
    }
}
