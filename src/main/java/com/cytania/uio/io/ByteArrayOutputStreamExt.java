package com.cytania.uio.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A ByteArrayOutputStream that can tell a listener of each write, hand out its bytes first in first out
 * (drain), and pass them on to a target stream on flush and close.
 */
public class ByteArrayOutputStreamExt extends ByteArrayOutputStream {

    /**
     * Told after each write.
     */
    public interface Listener {
        void dataWritten(ByteArrayOutputStreamExt source);
    }

    private Listener listener;
    private OutputStream target;

    public ByteArrayOutputStreamExt() {
    }

    public ByteArrayOutputStreamExt(Listener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the bytes (size to start with) until flush or close writes them to target.
     */
    public ByteArrayOutputStreamExt(int size, OutputStream target) {
        super(size);
        this.target = target;
    }

    public synchronized void write(int b) {
        super.write(b);
        if (listener != null) {
            // Called while this stream's lock is held, so no other write comes in while the
            // listener drains or reads.
            listener.dataWritten(this);
        }
    }

    public synchronized void write(byte[] b, int off, int len) {
        super.write(b, off, len);
        if (listener != null) {
            listener.dataWritten(this);
        }
    }

    /**
     * Moves up to dst.length of the oldest bytes into dst; returns how many.
     */
    public synchronized int drain(byte[] dst) {
        // Moves the rest down to the start, so each drain copies every remaining byte and the
        // oldest stays first.
        int n = Math.min(count, dst.length);
        System.arraycopy(buf, 0, dst, 0, n);
        System.arraycopy(buf, n, buf, 0, count - n);
        count -= n;
        return n;
    }

    /**
     * Does not reset, so the bytes stay for later reads.
     */
    public synchronized void writeTo(DataOutput out) throws IOException {
        out.write(buf, 0, count);
    }

    /**
     * Without a target, flush does nothing and the bytes stay.
     */
    public void flush() throws IOException {
        if (target != null) {
            writeTo(target);
            // Resetting after the write sends each byte to target only once.
            reset();
            target.flush();
        }
    }

    public void close() throws IOException {
        // Pending bytes reach target before it is closed.
        flush();
        if (target != null) {
            target.close();
        }
    }
}
