package com.cytania.reader.ps6;

import com.cytania.uio.RandomAccessInput;
import com.cytania.util.Vector;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The image resources section: a length, then the image resource blocks.
 */
public class ImageResources {
    Vector blocks = new Vector();

    ImageResources(RandomAccessInput ro) throws IOException {
        int length = ro.readInt();
        // Offsets of the blocks are counted from just after the length field.
        long offset = ro.getFilePointer();
        PSDutils.readIRBs(ro, offset, length, blocks);
        // Seeks by the stated length, so the next section is read from the right place however
        // much readIRBs consumed.
        ro.seek(offset + length);
    }

    void write(OutputStream os) throws IOException {
        DataOutputStream dos = new DataOutputStream(os);
        // The length is recomputed from the blocks, so it matches what writeIrb writes after
        // blocks change.
        int length = 0;
        for (int i = 0; i < blocks.size(); i++) {
            length += ((ImageResourceBlock) blocks.elementAt(i)).getLength();
        }
        dos.writeInt(length);
        for (int i = 0; i < blocks.size(); i++) {
            ((ImageResourceBlock) blocks.elementAt(i)).writeIrb(os);
        }
    }
}
