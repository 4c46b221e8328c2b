package com.cytania.uio.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes Targa run-length packets. Reads no byte ahead of the one it returns, so that a Snapshot and
 * the position of the underlying stream are enough to restart decoding there.
 */
public class TargaRLEInputStream extends InputStream {

    /**
     * The state of the current packet.
     */
    public static class Snapshot {
        int bytesPerPixel;
        boolean rle;
        int remaining;
        byte[] pixel;

        Snapshot(int bytesPerPixel, boolean rle, int remaining, byte[] pixel) {
            this.bytesPerPixel = bytesPerPixel;
            this.rle = rle;
            this.remaining = remaining;
            // Cloned so that later packets do not change a snapshot already taken.
            this.pixel = pixel.clone();
        }
    }

    private InputStream in;
    private int bytesPerPixel;
    private boolean rle;
    /** bytes left in the current packet */
    private int remaining;
    private byte[] pixel;

    public TargaRLEInputStream(InputStream in, int bytesPerPixel) {
        this.in = in;
        this.bytesPerPixel = bytesPerPixel;
        pixel = new byte[bytesPerPixel];
    }

    /**
     * Resumes decoding, in must stand where the stream stood when the snapshot was made.
     */
    public TargaRLEInputStream(InputStream in, Snapshot snapshot) {
        this.in = in;
        bytesPerPixel = snapshot.bytesPerPixel;
        rle = snapshot.rle;
        remaining = snapshot.remaining;
        // Cloned again, so one snapshot can resume several streams.
        pixel = snapshot.pixel.clone();
    }

    public Snapshot makeSnapshot() {
        return new Snapshot(bytesPerPixel, rle, remaining, pixel);
    }

    public int read() throws IOException {
        // A header is read only when the packet is used up, so nothing is read ahead and a
        // snapshot between reads matches the stream's position.
        if (remaining == 0) {
            int header = in.read();
            if (header < 0) {
                return -1;
            }
            rle = (header & 0x80) != 0;
            // The low 7 bits are the pixel count less one. Example: 0x83 is an RLE packet of 4
            // pixels, 12 bytes at 3 bytes per pixel.
            remaining = ((header & 0x7F) + 1) * bytesPerPixel;
            if (rle) {
                for (int i = 0; i < bytesPerPixel; i++) {
                    int b = in.read();
                    if (b < 0) {
                        // An end inside the repeated pixel gives -1.
                        return -1;
                    }
                    pixel[i] = (byte) b;
                }
            }
        }
        remaining--;
        if (!rle) {
            // A raw packet passes its bytes through one by one, including a -1 at the end.
            return in.read();
        }
        // After the decrement, remaining 11, 10, 9 with 3 bytes per pixel give pixel[0], pixel[1],
        // pixel[2].
        return pixel[bytesPerPixel - 1 - remaining % bytesPerPixel] & 0xFF;
    }
}
