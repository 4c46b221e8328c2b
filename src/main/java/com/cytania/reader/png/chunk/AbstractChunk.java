package com.cytania.reader.png.chunk;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 * Base class of the PNG, JNG and MNG chunks: type, data and a read cursor over the data.
 * Subclasses that parse in init() are initialised through initChunk() once they are constructed.
 */
public abstract class AbstractChunk implements PngChunk {
    protected int type;
    protected byte[] data;
    /**
     * Length of the data; the (type, length) constructor sets it while data is still null.
     */
    protected int length;
    /**
     * read position in data
     */
    protected int p;
    protected int checksum;
    private RandomAccessInput in;
    private long offset;

    public AbstractChunk(int type, byte[] data) {
        this.type = type;
        this.data = data;
        length = data == null ? 0 : data.length;
        // The checksum is computed only here; data changed later needs computeChecksum again.
        checksum = computeChecksum();
    }

    /**
     * Data and checksum stay unset until the subclass fills them.
     */
    public AbstractChunk(int type, int length) {
        this.type = type;
        this.length = length;
    }

    /**
     * @param offset position of the chunk data in the input
     * @param length length of the chunk data
     */
    public AbstractChunk(int type, RandomAccessInput in, long offset, int length) throws IOException {
        this.type = type;
        this.length = length;
        this.in = in;
        this.offset = offset;
        // When cacheData is false, only the position is kept, and getData reads the bytes again on
        // each call.
        if (cacheData()) {
            data = new byte[length];
            in.seek(offset);
            in.readFully(data);
        }
    }

    /**
     * @return the type of a four-letter chunk name, big-endian
     */
    public static int name2int(String name) {
        int type = 0;
        for (int i = 0; i < name.length(); i++) {
            // Each character keeps only its low 8 bits, and only the last four characters survive
            // the shifts: "IHDR" gives 0x49484452.
            type = type << 8 | name.charAt(i) & 0xff;
        }
        return type;
    }

    public String getName() {
        // The inverse of name2int.
        return new String(new char[]{(char) (type >>> 24), (char) (type >> 16 & 0xff), (char) (type >> 8 & 0xff), (char) (type & 0xff)});
    }

    /**
     * @return the data, read from the input now if it is not cached; null if it cannot be read
     */
    public byte[] getData() {
        if (data == null && in != null) {
            byte[] b = new byte[length];
            try {
                in.seek(offset);
                in.readFully(b);
            } catch (IOException e) {
                // A read failure gives null rather than an exception.
                return null;
            }
            // When the data is not cached, each call returns a new array.
            return b;
        }
        return data;
    }

    /**
     * @return true if the data is read when the chunk is constructed
     */
    public boolean cacheData() {
        return true;
    }

    /**
     * Parses the data; called by initChunk().
     */
    protected void init() {
    }

    public void initChunk() {
        // Parsing runs here rather than from a constructor, so subclass fields are already
        // assigned when init runs.
        init();
    }

    /**
     * @return CRC-32 over type and data
     */
    protected int computeChecksum() {
        CRC32 crc = new CRC32();
        // CRC32.update(int) takes only the low 8 bits, so these four calls add the type bytes in
        // big-endian order.
        crc.update(type >>> 24);
        crc.update(type >> 16);
        crc.update(type >> 8);
        crc.update(type);
        if (data != null) {
            crc.update(data, 0, length);
        }
        // Keeps the 32 CRC bits; the int may be negative.
        return (int) crc.getValue();
    }

    /**
     * Writes length, type, data and checksum.
     */
    public void write(OutputStream out) throws IOException {
        DataOutputStream dos = new DataOutputStream(out);
        dos.writeInt(length);
        dos.writeInt(type);
        if (data != null) {
            // data must hold at least length bytes.
            dos.write(data, 0, length);
        }
        dos.writeInt(checksum);
        // Flushes but never closes out.
        dos.flush();
    }

    /**
     * @return the index of the NUL that ends the name at the start of the data
     */
    protected int getNameLength() {
        int i = 0;
        // Without a NUL this returns data.length.
        while (i < data.length && data[i] != 0) {
            i++;
        }
        return i;
    }

    protected int readByte() {
        // Advances the cursor; reading past the data throws ArrayIndexOutOfBoundsException.
        return data[p++] & 0xff;
    }

    protected int readShort() {
        return readByte() << 8 | readByte();
    }

    protected int readInt() {
        // Values of 2^31 and above come out negative.
        return readShort() << 16 | readShort();
    }
}
