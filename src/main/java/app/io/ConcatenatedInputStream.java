/*
 * Reads a sequence of files as one stream. The enumeration yields File objects, which are opened
 * one at a time as the previous file runs out, and each finished file is closed before the next
 * opens. Only the current file is held open, and reads return -1 once the enumeration is
 * exhausted.
 */
package app.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Objects;

public final class ConcatenatedInputStream extends InputStream
{
    private final Enumeration streams;
    private InputStream currentStream;

    /**
     * Opens the first file at once, so a missing file throws here. An empty enumeration gives a
     * stream that is at its end immediately.
     */
    public ConcatenatedInputStream(Enumeration streams) throws IOException
    {
        this.streams = streams;
        this.openNextStream();
    }

    final void openNextStream() throws IOException
    {
        if (this.currentStream != null)
        {
            this.currentStream.close();
        }

        // An element that is not a File throws ClassCastException.
        this.currentStream = this.streams.hasMoreElements() ?
                new FileInputStream((File) this.streams.nextElement()) : null;
    }

    public final void close() throws IOException
    {
        super.close();
        if (this.currentStream != null)
        {
            this.currentStream.close();
            this.currentStream = null;
        }
    }

    public final int read() throws IOException
    {
        while (true)
        {
            if (this.currentStream != null)
            {
                int c = this.currentStream.read();
                if (c == -1)
                {
                    openNextStream();
                    continue;
                }

                return c;
            }

            return -1;
        }
    }

    public final int read(byte[] b, int off, int len) throws IOException
    {
        // At the end of all files this returns -1 before the arguments are checked.
        if (this.currentStream == null)
        {
            return -1;
        }
        else
        {
            Objects.requireNonNull(b);
            if (off >= 0 && len >= 0 && len <= b.length - off)
            {
                if (len == 0)
                {
                    return 0;
                }
                else
                {
                    do
                    {
                        // Returns bytes from one file only, so a call can return fewer than len
                        // even when later files still have data.
                        int result = currentStream.read(b, off, len);
                        if (result > 0)
                        {
                            return result;
                        }

                        openNextStream();
                    } while (this.currentStream != null);

                    return -1;
                }
            }
            else
            {
                throw new IndexOutOfBoundsException();
            }
        }
    }

}
