/*
 * Writes a BMP file from sample data held in memory or read from a stream. The constructor fixes
 * the geometry and builds the file and info headers once. writeImage then writes those headers
 * plus any colour table, and fills each pixel row by seeking to its bottom-up position, so input
 * rows arrive top-down. The bits argument selects how input samples are unpacked: positive values
 * are bytes per sample, -1 is treated as 1, and other negative values read 8 / -bits bits per
 * sample.
 */
package com.cytania.reader.bmp;

import com.cytania.uio.RandomAccessIO;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.io.BitInputStream;
import com.cytania.uio.io.BitOutputStream;
import com.cytania.uio.io.ByteArray2DInputStream;
import com.cytania.uio.io.ByteArrayOutputStream2;
import com.cytania.uio.io.IOutils;
import com.cytania.uio.xform.ByteToXBE;
import com.cytania.uio.xform.XtoByteLE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BmpWriter {
    BMPFileHeader fileHeader;
    BitmapInfoHeader infoHeader;
    byte[] colorTable;
    /**
     * Width rounded up to a multiple of 4 pixels, e.g. 10 becomes 12; this is also the length of
     * the int row used during conversion.
     */
    int paddedWidth;
    int height;
    int channels;
    int bitsPerChannel;
    int bitCount;
    int colorCount;
    int compression;
    private static String[] strings;

    // XOR-decodes the string table
    static {
        String[] decoded = new String[3];
        char[] buffer = "".toCharArray();
        int index = 0;
        if (buffer.length > 0) do {
            char ch = buffer[index];
            int key;
            switch (index % 5) {
                case 0: key = 102; break;
                case 1: key = 71; break;
                case 2: key = 43; break;
                case 3: key = 27; break;
                default: key = 29;
            }
            buffer[index] = (char) (ch ^ key);
            index++;
        } while (index < buffer.length);
        String s = new String(buffer).intern();
        decoded[0] = s;
        char[] buf1 = "".toCharArray();
        int index1 = 0;
        if (buf1.length > 0) do {
            char ch1 = buf1[index1];
            int key1;
            switch (index1 % 5) {
                case 0: key1 = 102; break;
                case 1: key1 = 71; break;
                case 2: key1 = 43; break;
                case 3: key1 = 27; break;
                default: key1 = 29;
            }
            buf1[index1] = (char) (ch1 ^ key1);
            index1++;
        } while (index1 < buf1.length);
        String s1 = new String(buf1).intern();
        decoded[1] = s1;
        char[] buf2 = "".toCharArray();
        int index2 = 0;
        if (buf2.length > 0) do {
            char ch2 = buf2[index2];
            int key2;
            switch (index2 % 5) {
                case 0: key2 = 102; break;
                case 1: key2 = 71; break;
                case 2: key2 = 43; break;
                case 3: key2 = 27; break;
                default: key2 = 29;
            }
            buf2[index2] = (char) (ch2 ^ key2);
            index2++;
        } while (index2 < buf2.length);
        String s2 = new String(buf2).intern();
        decoded[2] = s2;
        strings = decoded;
    }

    /**
     * colorTabelle is taken as 4 bytes per entry, so 1024 bytes give 256 colours. The bit count is
     * channels * bitsPerChannel. The info header's image size is the padded row length times
     * height, and the file size is 14 + the info header length + that image size.
     */
    public BmpWriter(int width, int height, int channels, int bitsPerChannel, byte[] colorTabelle) throws IOException {
        this.paddedWidth = (width + 3) / 4 * 4;
        this.height = height;
        this.channels = channels;
        this.bitsPerChannel = bitsPerChannel;
        this.colorTable = colorTabelle;
        this.colorCount = colorTabelle != null ? colorTabelle.length / 4 : 0;
        setCompression(0);
        this.bitCount = channels * bitsPerChannel;
        this.infoHeader = new BitmapInfoHeader(width, height, (short) this.bitCount, this.compression, BitmapInfoHeader.getRowLength(width, bitCount) * height, 0, 0, this.colorCount, 0);
        int headerLength = 14 + this.infoHeader.getLength();
        this.fileHeader = new BMPFileHeader(headerLength + getUncompressedSize(), headerLength);
    }

    /**
     * Only 0, 1 and 2 are accepted; any other value throws IllegalArgumentException with the value
     * appended.
     */
    void setCompression(int compression) {
        switch (compression) {
            case 0:
            case 1:
            case 2:
                this.compression = compression;
                break;
            default:
                throw new IllegalArgumentException(new StringBuffer(strings[0]).append(compression).toString());
        }
    }

    public int getUncompressedSize() {
        return infoHeader.getRowLength() * this.height;
    }

    /**
     * Rounds bits up to whole bytes: 1 or 4 bits give 1, and 24 bits give 3.
     */
    public int getBytesPerPixel() {
        return (this.bitsPerChannel * this.channels + 7) / 8;
    }

    public void writeImage(File f, byte[][] rastor, int bits) throws IOException {
        RandomAccessIO io = null;
        try {
            // The stream is closed in finally even when writing throws; closeStream is also handed
            // null if creating the stream fails.
            io = (RandomAccessIO) new UIOStreamBuilder(f).setMode(strings[1]).create();
            writeImage(io, new ByteArray2DInputStream(rastor), bits);
        } finally {
            IOutils.closeStream(io);
        }
    }

    public void writeImage(File f, byte[] rastor, int bits) throws IOException {
        RandomAccessIO io = null;
        try {
            io = (RandomAccessIO) new UIOStreamBuilder(f).setMode(strings[1]).create();
            writeImage(io, new ByteArrayInputStream(rastor), bits);
        } finally {
            IOutils.closeStream(io);
        }
    }

    public void writeImage(RandomAccessIO io, byte[] rastor, int bits) throws IOException {
        writeImage(io, new ByteArrayInputStream(rastor), bits);}

    public void writeImage(RandomAccessIO io, InputStream in, int bits) throws IOException {
        writeHeaders(io);
        if (bits == -1)
            bits = 1;
        int rowLen = infoHeader.getRowLength();
        byte[] row = new byte[rowLen];
        if (bits > 0) {
            int[] intRow = new int[paddedWidth];
            byte byteMask = 0;
            // byteMask gets one low bit per output byte: 3 bytes per pixel give binary 111, i.e.
            // 7, which is passed to intToByteLE.
            int bytesPerPixel = getBytesPerPixel();
            for (int x = 0; x < bytesPerPixel; x++) {
                byteMask <<= 1;
                byteMask |= 1;
            }
            byte[] buf = new byte[infoHeader.getWidth() * bits];
            // At 8 bits and above, each pixel's input bytes are combined big-endian into one int,
            // then emitted little-endian into row.
            if (this.bitCount >= 8) {
                for (int y = 0; y < height; y++) {
                    IOutils.readFully(in, buf);
                    ByteToXBE.byteToIntBE(bits, buf, 0, infoHeader.getWidth(), intRow, 0);
                    XtoByteLE.intToByteLE(byteMask, intRow, 0, infoHeader.getWidth(), row, 0);
                    // Input row y lands at file row height - 1 - y: with height 256, the first
                    // input row goes 255 row lengths past the pixel offset.
                    io.seek(fileHeader.getOffset2Bits() + (height - 1 - y) * infoHeader.getRowLength());
                    io.write(row);
                }
            } else {
                // Below 8 bits, each value is thresholded to 1 if above 50 and to 0 otherwise,
                // then packed bitCount bits at a time through line into row, which reset rewinds
                // for every row. The loop covers paddedWidth entries; positions past the width are
                // never filled in intRow and stay 0.
                ByteArrayOutputStream line = new ByteArrayOutputStream2(row);
                BitOutputStream bout = new BitOutputStream(line);
                bout.setBitsToWrite(this.bitCount);
                for (int y = 0; y < height; y++) {
                    IOutils.readFully(in, buf);
                    ByteToXBE.byteToIntBE(bits, buf, 0, infoHeader.getWidth(), intRow, 0);
                    line.reset();
                    for (int i = 0; i < paddedWidth; i++) {
                        int b = intRow[i];
                        bout.write(b > 50 ? 1 : 0);
                    }
                    bout.flush();
                    io.seek(fileHeader.getOffset2Bits() + (height - 1 - y) * infoHeader.getRowLength());
                    io.write(row);
                }
            }
        } else {
            // Packed input is read 8 / -bits bits at a time, e.g. bits -2 gives 4-bit values. Each
            // value is rewritten with bitCount bits, width samples per row, and flushed before the
            // row is stored.
            BitInputStream bin = new BitInputStream(in);
            bin.setBitsToRead(8 / -bits);
            ByteArrayOutputStream line = new ByteArrayOutputStream2(row);
            BitOutputStream bout = new BitOutputStream(line);
            bout.setBitsToWrite(this.bitCount);
            for (int y = 0; y < height; y++) {
                line.reset();
                for (int i = 0; i < infoHeader.getWidth(); i++) {
                    int b = bin.read();
                    bout.write(b);
                }
                bout.flush();
                io.seek(fileHeader.getOffset2Bits() + (height - 1 - y) * infoHeader.getRowLength());
                io.write(row);
            }
        }
    }

    private void writeHeaders(RandomAccessIO io) throws IOException {
        // Byte order is set to little-endian before any header field is written. The colour table,
        // if any, follows the info header unchanged.
        io.setByteOrder(RandomAccessInput.LITTLE_ENDIAN);
        fileHeader.writeValues(io);
        infoHeader.writeValues(io);
        if (colorTable != null) {
            io.write(colorTable);
        }
    }

    /**
     * Demo that writes a 256 x 256 image whose value at (x, y) is (int) sqrt(x * y) shifted right
     * by 8 - bits, which is 0 here; at (255, 255) that gives 255. args[0] is the output path.
     */
    public static void main(String[] args) throws IOException {
        int bits = 8;
        int maxVal = 1 << bits;
        int width = 256;
        int height = 256;
        byte data[][] = new byte[height][width];
        for (int y = 0; y < data.length; y++) {
            byte[] row = data[y];
            for (int x = 0; x < row.length; x++) {
                row[x] = (byte) ((int) Math.sqrt(y * x) >> 8 - bits);
            }
        }
        // Grey palette of 256 four-byte entries, with all four bytes set to x / 256 * 255, so
        // entry 128 holds 127.
        byte[] colorTable = new byte[maxVal * 4];
        for (int x = 0; x < maxVal; x++) {
            float f = (float) x / maxVal;
            float v = f * 255;
            colorTable[x * 4] = (byte) v;
            colorTable[x * 4 + 1] = (byte) v;
            colorTable[x * 4 + 2] = (byte) v;
            colorTable[x * 4 + 3] = (byte) v;
        }
        // channels is passed as 8 and bitsPerChannel as 1, giving bitCount 8. writeImage reads one
        // byte per pixel because bits is 1.
        BmpWriter bw = new BmpWriter(width, height, bits, 1, colorTable);
        bw.writeImage(new File(args[0]), data, 1);
    }
}
