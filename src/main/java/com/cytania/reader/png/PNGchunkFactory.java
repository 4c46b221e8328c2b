package com.cytania.reader.png;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.reader.png.chunk.GenericChunk;
import com.cytania.reader.png.chunk.IHDRchunk;
import com.cytania.reader.png.chunk.PLTEchunk;
import com.cytania.reader.png.chunk.PngChunk;
import com.cytania.reader.png.chunk.hISTchunk;
import com.cytania.reader.png.chunk.iCCPchunk;
import com.cytania.reader.png.chunk.iTXtchunk;
import com.cytania.reader.png.chunk.pHYschunk;
import com.cytania.reader.png.chunk.sBITchunk;
import com.cytania.reader.png.chunk.sPLTchunk;
import com.cytania.reader.png.chunk.sRGBchunk;
import com.cytania.reader.png.chunk.tRNSchunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Reads one chunk (length, type, data, CRC) and makes the chunk class of its type.
 */
public class PNGchunkFactory {
    /**
     * the last IHDR read; tRNS needs its colour type
     */
    IHDRchunk header;

    /**
     * Reads the chunk at the file pointer and leaves the pointer after its CRC.
     */
    public PngChunk readChunk(RandomAccessInput in) throws IOException {
        int length = in.readInt();
        int type = in.readInt();
        long offset = in.getFilePointer();
        AbstractChunk chunk;
        if (type == IHDRchunk.TYPE) {
            header = new IHDRchunk(in, offset, length);
            chunk = header;
        } else if (type == PLTEchunk.TYPE) {
            chunk = new PLTEchunk(in, offset, length);
        } else if (type == tRNSchunk.TYPE) {
            // a tRNS before any IHDR is a global MNG one, for palette images
            chunk = new tRNSchunk(in, offset, length, header != null ? header.colorType : 3);
        } else if (type == pHYschunk.TYPE) {
            chunk = new pHYschunk(in, offset, length);
        } else if (type == iCCPchunk.TYPE) {
            chunk = new iCCPchunk(in, offset, length);
        } else if (type == sRGBchunk.TYPE) {
            chunk = new sRGBchunk(in, offset);
        } else if (type == sBITchunk.TYPE) {
            chunk = new sBITchunk(in, offset, length);
        } else if (type == sPLTchunk.TYPE) {
            chunk = new sPLTchunk(in, offset, length);
        } else if (type == hISTchunk.TYPE) {
            chunk = new hISTchunk(in, offset, length);
        } else if (type == iTXtchunk.TYPE) {
            chunk = new iTXtchunk(in, offset, length);
        } else {
            chunk = new GenericChunk(type, in, offset, length);
        }
        chunk.initChunk();
        in.seek(offset + length + 4);
        return chunk;
    }
}
