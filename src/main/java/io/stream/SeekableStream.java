package io.stream;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public abstract class SeekableStream implements Closeable {

    public abstract long getLength();

    protected abstract InputStream openRange(long start, long length) throws IOException;

    // Opens the whole stream, from offset 0 to its length.
    public final synchronized InputStream openStream() throws IOException {
        return openRange(0L, getLength());
    }
}
