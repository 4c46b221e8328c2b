package com.cytania.reader.png;

import com.cytania.reader.jng.JDAAchunk;
import com.cytania.reader.jng.JDATchunk;
import com.cytania.reader.jng.JHDRchunk;
import com.cytania.reader.jng.JSEPchunk;
import com.cytania.reader.mng.chunk.BACKchunk;
import com.cytania.reader.mng.chunk.BASIchunk;
import com.cytania.reader.mng.chunk.CLIPchunk;
import com.cytania.reader.mng.chunk.CLONchunk;
import com.cytania.reader.mng.chunk.DBYKchunk;
import com.cytania.reader.mng.chunk.DEFIchunk;
import com.cytania.reader.mng.chunk.DHDRchunk;
import com.cytania.reader.mng.chunk.DISCchunk;
import com.cytania.reader.mng.chunk.DROPchunk;
import com.cytania.reader.mng.chunk.ENDLchunk;
import com.cytania.reader.mng.chunk.FRAMchunk;
import com.cytania.reader.mng.chunk.IJNGchunk;
import com.cytania.reader.mng.chunk.IPNGchunk;
import com.cytania.reader.mng.chunk.LOOPchunk;
import com.cytania.reader.mng.chunk.MAGNchunk;
import com.cytania.reader.mng.chunk.MENDchunk;
import com.cytania.reader.mng.chunk.MHDRchunk;
import com.cytania.reader.mng.chunk.MOVEchunk;
import com.cytania.reader.mng.chunk.ORDRchunk;
import com.cytania.reader.mng.chunk.PASTchunk;
import com.cytania.reader.mng.chunk.PPLTchunk;
import com.cytania.reader.mng.chunk.PROMchunk;
import com.cytania.reader.mng.chunk.SAVEchunk;
import com.cytania.reader.mng.chunk.SEEKchunk;
import com.cytania.reader.mng.chunk.SHOWchunk;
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
 * The JNG, MNG and most ancillary chunk classes have hidden names: their TYPE is 0, which no chunk read has,
 * so those chunks become GenericChunk.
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
        // Chunk layout: 4-byte length of the data alone, 4-byte type, the data, 4-byte CRC.
        int length = in.readInt();
        // The four type chars as one int, compared with each class's TYPE.
        int type = in.readInt();
        // offset is the start of the data, just after the type.
        long offset = in.getFilePointer();
        // Every branch makes an AbstractChunk, so initChunk below applies to all of them.
        AbstractChunk chunk;
        if (type == IHDRchunk.TYPE) {
            // Kept for the tRNS chunks that follow; a later IHDR replaces it.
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
        } else if (type == JHDRchunk.TYPE) {
            chunk = new JHDRchunk(type, in, offset, length);
        } else if (type == JDATchunk.TYPE) {
            chunk = new JDATchunk(in, offset, length);
        } else if (type == JDAAchunk.TYPE) {
            chunk = new JDAAchunk(in, offset, length);
        } else if (type == JSEPchunk.TYPE) {
            chunk = new JSEPchunk(in, offset);
        } else if (type == MHDRchunk.TYPE) {
            chunk = new MHDRchunk(in, offset, length);
        } else if (type == BASIchunk.TYPE) {
            chunk = new BASIchunk(in, offset, length);
        } else if (type == BACKchunk.TYPE) {
            chunk = new BACKchunk(in, offset, length);
        } else if (type == CLIPchunk.TYPE) {
            chunk = new CLIPchunk(in, offset, length);
        } else if (type == CLONchunk.TYPE) {
            chunk = new CLONchunk(in, offset, length);
        } else if (type == DBYKchunk.TYPE) {
            chunk = new DBYKchunk(in, offset, length);
        } else if (type == DEFIchunk.TYPE) {
            chunk = new DEFIchunk(in, offset, length);
        } else if (type == DHDRchunk.TYPE) {
            chunk = new DHDRchunk(in, offset, length);
        } else if (type == DISCchunk.TYPE) {
            chunk = new DISCchunk(in, offset, length);
        } else if (type == DROPchunk.TYPE) {
            chunk = new DROPchunk(in, offset, length);
        } else if (type == ENDLchunk.TYPE) {
            chunk = new ENDLchunk(in, offset, length);
        } else if (type == FRAMchunk.TYPE) {
            chunk = new FRAMchunk(in, offset, length);
        } else if (type == IJNGchunk.TYPE) {
            chunk = new IJNGchunk(in, offset, length);
        } else if (type == IPNGchunk.TYPE) {
            chunk = new IPNGchunk(in, offset, length);
        } else if (type == LOOPchunk.TYPE) {
            chunk = new LOOPchunk(in, offset, length);
        } else if (type == MAGNchunk.TYPE) {
            chunk = new MAGNchunk(in, offset, length);
        } else if (type == MENDchunk.TYPE) {
            chunk = new MENDchunk(in, offset, length);
        } else if (type == MOVEchunk.TYPE) {
            chunk = new MOVEchunk(in, offset, length);
        } else if (type == ORDRchunk.TYPE) {
            chunk = new ORDRchunk(in, offset, length);
        } else if (type == PASTchunk.TYPE) {
            chunk = new PASTchunk(in, offset, length);
        } else if (type == PPLTchunk.TYPE) {
            chunk = new PPLTchunk(in, offset, length);
        } else if (type == PROMchunk.TYPE) {
            chunk = new PROMchunk(in, offset, length);
        } else if (type == SAVEchunk.TYPE) {
            chunk = new SAVEchunk(in, offset, length);
        } else if (type == SEEKchunk.TYPE) {
            chunk = new SEEKchunk(in, offset, length);
        } else if (type == SHOWchunk.TYPE) {
            chunk = new SHOWchunk(in, offset, length);
        } else {
            // A type matched by no class keeps its raw int in a GenericChunk, so unknown chunks
            // are kept, not dropped.
            chunk = new GenericChunk(type, in, offset, length);
        }
        chunk.initChunk();
        // Moves past the CRC however much the constructor read: data start + length + 4. An IHDR
        // of 13 bytes with data at 16 puts the next chunk at 33.
        in.seek(offset + length + 4);
        return chunk;
    }
}
