/*
 * Models one box of a length-prefixed container: a 32-bit length, a 32-bit type, an optional
 * 64-bit extended length, then data. A box is either read from a RandomAccessInput at an offset or
 * built in memory from a data length and a Signature. readBox parses the data through the readData
 * hook or, for superboxes, walks child headers and builds children through BoxFactory, then seeks
 * to the box end. writeBox writes the header, then either the children or the raw data copied back
 * from the input.
 */
package com.cytania.reader.jp2.box;

import com.cytania.uio.RandomAccessInput;
import com.cytania.util.Vector;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Hashtable;

public class Box {

    /**
     * Raw header length: 0 means the box runs to the end of the input, 1 means extendedLength
     * holds the total, and 8 or more is the total size including the header; 2 to 7 make getLength
     * and seekEnd throw.
     */
    int boxLength;
    int type;
    long extendedLength;
    byte[] typeBytes;
    protected RandomAccessInput rai;
    protected long offset;
    boolean copyable;
    Signature signature;

    Vector children = new Vector();
    Hashtable childrenBySignature = new Hashtable();

    /**
     * Builds a box in memory from its data length, with no input attached, so it can be written
     * but not read or copied; for example a data length of 10 gives boxLength 18.
     */
    protected Box(long length, Signature signature) {
        setLength(length);
        this.signature = signature;
        this.type = signature.getType();
        this.copyable = false;
    }

    private void setLength(long length) {
        // a box length of 1 means the real length follows the header as a long
        if (length > 0x7FFFFFF7L) {
            boxLength = 1;
            extendedLength = length + 16;
        } else {
            boxLength = (int) length + 8;
        }
    }

    public Box(RandomAccessInput rai) throws IOException {
        this(rai, rai.getFilePointer());
    }

    /**
     * Reads only the 8- or 16-byte header and marks the box copyable, since its data can later be
     * copied back from rai; checkSignature runs last so subclass checks see the parsed signature.
     */
    public Box(RandomAccessInput rai, long offset) throws IOException {
        this.rai = rai;
        this.offset = offset;
        this.copyable = true;
        rai.seek(offset);
        this.boxLength = rai.readInt();
        typeBytes = new byte[4];
        rai.readFully(typeBytes);
        signature = Signature.create(typeBytes);
        type = signature.getType();
        if (boxLength == 1) {
            extendedLength = rai.readLong();
        }
        checkSignature();
    }

    /**
     * Used for children found by readBoxes: length is the data length with the header already
     * subtracted, and setLength adds the header back, so a 100-byte child with an 8-byte header
     * arrives as 92 and gets boxLength 100; copyable stays false here.
     */
    Box(long length, long offset, byte[] typeBytes, RandomAccessInput rai) throws IOException {
        this.rai = rai;
        this.offset = offset;
        setLength(length);
        signature = Signature.create(typeBytes);
        this.type = signature.getType();
        checkSignature();
    }

    protected void checkSignature() throws IOException {

    }

    protected final void assertEquals(Signature sig) {
        if (signature != sig) {
            throw new IllegalArgumentException(strings[0]);
        }
    }

    protected final void assertEquals(Signature sig1, Signature sig2) {
        if (signature != sig1 && signature != sig2) {
            throw new IllegalArgumentException(strings[0]);
        }
    }

    protected final Signature getSignature() {
        return signature;
    }

    /**
     * The finally seekEnd leaves the pointer just past this box even if parsing throws or reads
     * fewer bytes than the box holds, so the caller can go on to the next sibling.
     */
    public final void readBox() throws IOException {
        try {
            if (isSuperbox()) {
                readBoxes();
            } else {
                seekData();
                readData();
            }
        } finally {
            seekEnd();
        }
    }

    protected void readData() throws IOException {

    }

    /**
     * Each child length counts its own header; 1 means a 64-bit length follows and 0 means the
     * child fills what is left, and children of an unknown type are skipped. For example 50 data
     * bytes holding children of 20 and 30 bytes take two passes and end at zero.
     */
    protected final void readBoxes() throws IOException {
        seekData();
        long boxBytesLen2read = getDataLength();
        while (true) {
            if (boxBytesLen2read <= 0) {
                break;
            }
            long boxStartOffset = rai.getFilePointer();
            long length = rai.readInt();
            int type = rai.readInt();
            if (length == 1) {
                length = rai.readLong();
            } else if (length == 0) {
                length = boxBytesLen2read;
            }
            try {
                Signature sig = Signature.get(type);
                if (sig != null) {
                    Box box = BoxFactory.create(length - (rai.getFilePointer() - boxStartOffset), boxStartOffset, sig.typeBytes, rai);
                    children.add(box);
                    childrenBySignature.put(sig, box);
                }
            } finally {
                // Seeking from the child start in finally moves past the child even when creating
                // it fails or reads a different amount.
                rai.seek(boxStartOffset + length);
            }
            boxBytesLen2read -= length;
        }
        assignBoxes();
    }

    protected final void seekEnd() throws IOException {
        if (boxLength == 1) {
            rai.seek(offset + extendedLength);
        } else if (boxLength == 0) {
            rai.seek(rai.length());
        } else if (boxLength > 7) {
            rai.seek(offset + boxLength);
        } else {
            throw new IllegalArgumentException(strings[2]);
        }
    }

    protected final void seekData() throws IOException {
        if (boxLength == 1) {
            rai.seek(offset + 8 + 8);
        } else {
            rai.seek(offset + 8);
        }
    }

    protected final long getDataStartOffset() {
        if (boxLength == 1) {
            return offset + 8 + 8;
        }
        return offset + 8;
    }

    protected final int getHeaderLength() {
        if (boxLength == 1) {
            return 8 + 8;
        }
        return 8;
    }

    /**
     * Bytes left from fp to the end of this box: offset 100, length 40 and fp 120 give 20.
     */
    protected final long getDistance(long fp) {
        return offset + getLength() - fp;
    }

    public final long getLength() {
        // 0 = box extends to the end of the input, 1 = extended length, 2..7 are invalid
        switch (boxLength) {
            case 0:
                return 0;
            case 1:
                return extendedLength;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                throw new IllegalArgumentException(strings[2]);
            default:
                return boxLength;
        }
    }

    public final long getDataLength() {
        return getLength() - getHeaderLength();
    }

    /**
     * Copies in 10240-byte chunks; a read returning zero or less before all data bytes arrive
     * throws instead of looping forever.
     */
    protected void copyData(DataOutput dos) throws IOException {
        long dataLength = getDataLength();

        rai.seek(getDataStartOffset());
        byte[] buffer = new byte[10240];
        while (dataLength > 0) {
            int r = rai.read(buffer, 0, (int) Math.min(buffer.length, dataLength));
            if (r > 0) {
                dos.write(buffer, 0, r);
                dataLength -= r;
            } else {
                throw new IOException(strings[1]);
            }
        }
    }

    public boolean canCopy() {
        return copyable;
    }

    /**
     * A superbox writes its own header and then each child in order, so its stored length must
     * already match the children's total. A plain box writes nothing unless copyable, which only
     * the two constructors that read a header from input set.
     */
    public void writeBox(DataOutput dos) throws IOException {
        if (isSuperbox()) {
            writeHeader(dos);
            int i = 0;
            while (i < children.size()) {
                ((Box) children.elementAt(i)).writeBox(dos);
                i++;
            }
        } else {
            if (canCopy()) {
                writeHeader(dos);
                copyData(dos);
            }
        }
    }

    protected static final void mayBeWriteBox(Box box, DataOutput dos) throws IOException {
        if (box != null) {
            box.writeBox(dos);
        }
    }

    protected final void writeHeader(DataOutput dos) throws IOException {
        dos.writeInt(boxLength);
        dos.writeInt(type);
        if (boxLength == 1) {
            dos.writeLong(extendedLength);
        }
    }

    public boolean isSuperbox() {
        return false;
    }

    protected static final long length(Box[] box) {
        long res = 0;
        int i = 0;
        while (i < box.length) {
            res += box[i].getLength();
            i++;
        }
        return res;
    }

    protected void assignBoxes() {

    }

    /**
     * Appends in array order, indexes each box by signature, then runs assignBoxes once for the
     * whole batch.
     */
    protected void addBoxes(Box[] boxes) {
        for (int i = 0; i < boxes.length; i++) {
            Box box = boxes[i];
            children.add(box);
            childrenBySignature.put(box.signature, box);
        }
        assignBoxes();
    }

    public int getBoxCount() {
        return children.size();
    }

    public Box getBox(int index) {
        return (Box) children.elementAt(index);
    }

    public static boolean guard;
    private static final String strings[] = {
            "",
            "",
            "",
    };
}
