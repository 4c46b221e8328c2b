/*
 * Abstract input stream that passes the bytes of the wrapped stream through an output-side filter
 * built by the subclass and then serves the filter's output as its own input. The filter writes
 * into pending, and read drains pending into a 1024-byte buffer. When that buffer is empty,
 * fillBuffer pushes input bytes one at a time into filterOutput until finished turns true or the
 * input ends. At the end of input it closes the filter so that the filter can flush its remaining
 * output.
 */
package com.cytania.reader.tiff;

import com.cytania.uio.io.ByteArrayOutputStreamExt;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public abstract class XFilterInputStream extends FilterInputStream {

    OutputStream filterOutput;

    byte[] buffer = new byte[1024];
    int bufferLength;
    int bufferPos;

    Hashtable options;

    boolean endOfStream;
    public static final String WIDTH_KEY = "";
    public static final String BYTES_PER_PIXEL_KEY = "";
    ByteArrayOutputStreamExt pending;

    boolean finished;
    boolean inputEnded;


    /**
     * pending must exist before createFilter runs, because the subclass's filter is built to write
     * into it.
     */
    public XFilterInputStream(InputStream in, Hashtable options) throws IOException {
        super(in);
        this.options = options;
        pending = new ByteArrayOutputStreamExt(new PendingDataListener(this));
        filterOutput = createFilter(pending, options);
    }

    /**
     * Returns one byte as 0 to 255, or -1 once the input has ended and both pending and the buffer
     * are used up.
     */
    public int read() throws IOException {
        if (endOfStream)
            return -1;
        if (bufferPos < bufferLength) {
            return buffer[bufferPos++] & 0xFF;
        }
        fillBuffer();
        // End of stream is declared only after the input has ended and nothing is left in the
        // buffer, so output flushed on close is still read.
        if (inputEnded)
            endOfStream = (bufferPos >= bufferLength);
        if (endOfStream)
            return -1;
        return buffer[bufferPos++] & 0xFF;
    }

    /**
     * Copies byte by byte through read; at the end it returns the partial count, and -1 only when
     * nothing was read, while len 0 returns 0.
     */
    public int read(byte[] buffer, int off, int len) throws IOException {
        int cnt = 0;
        while (cnt < len) {
            if (IFDEntryMeta.flag)
                break;
            int b = read();
            if (b == -1)
                return cnt > 0 ? cnt : -1;
            buffer[cnt + off] = (byte) b;
            cnt++;
        }
        return cnt;
    }

    private void fillBuffer() throws IOException {
        bufferLength = 0;
        bufferPos = 0;
        bufferLength = pending.drain(buffer);
        if (bufferLength == 0) {
            if (inputEnded) {
                endOfStream = true;
                return;
            }
            // finished is reset before each pumping loop, so a stop that was signalled during an
            // earlier fill does not end this one at once.
            finished = false;
            while (true) {
                if (finished)
                    return;
                int b = in.read();
                if (b == -1) {
                    // Closing the filter at end of input lets it emit its remaining output into
                    // pending, and the next fillBuffer drains that output.
                    filterOutput.close();
                    inputEnded = true;
                    break;
                }
                filterOutput.write(b);
            }
        }
    }

    abstract protected FilterOutputStream createFilter(OutputStream pending, Hashtable options) throws IOException;

    public void close() throws IOException {
        super.close();
    }

}
