package com.cytania.reader.png;

import com.cytania.reader.png.chunk.IHDRchunk;
import com.cytania.reader.png.chunk.PngChunk;
import com.cytania.reader.png.chunk.pHYschunk;
import com.cytania.reader.tiff.Rational;
import com.cytania.uio.RandomAccessInput;
import com.cytania.util.Vector;

import java.io.IOException;

/**
 * The chunks of a datastream in their order, looked up by name.
 */
public class Chunks {
    /**
     * Holds every chunk added or read, in order; read appends to what is already there.
     */
    private Vector chunks;

    public Chunks(int capacity) {
        chunks = new Vector(capacity);
    }

    public void add(PngChunk chunk) {
        chunks.add(chunk);
    }

    /**
     * Reads the chunks from pos on, up to and including IEND.
     * @return all chunks, in their order
     */
    public PngChunk[] read(RandomAccessInput ro, long pos) throws IOException {
        PNGchunkFactory factory = new PNGchunkFactory();
        ro.seek(pos);
        // Stops at IEND or at the end of input; without IEND every chunk up to the end is kept.
        while (ro.getFilePointer() < ro.length()) {
            PngChunk chunk = factory.readChunk(ro);
            chunks.add(chunk);
            if (chunk.getName().equals("IEND")) {
                break;
            }
        }
        PngChunk[] ret = new PngChunk[chunks.size()];
        // The array holds all chunks held, including any added before this read.
        chunks.copyInto(ret);
        return ret;
    }

    /**
     * @return all chunks of that name, in their order
     */
    public PngChunk[] get(String name) {
        // Scans every chunk on each call; names are compared case-sensitively.
        Vector found = new Vector();
        for (int i = 0; i < chunks.size(); i++) {
            PngChunk chunk = (PngChunk) chunks.elementAt(i);
            if (chunk.getName().equals(name)) {
                found.add(chunk);
            }
        }
        PngChunk[] ret = new PngChunk[found.size()];
        found.copyInto(ret);
        return ret;
    }

    /**
     * @return the index-th chunk of that name, null if there is none
     */
    public PngChunk get(String name, int index) {
        PngChunk[] found = get(name);
        return index < found.length ? found[index] : null;
    }

    public int getColorType() {
        // Needs an IHDR chunk; the first one is used.
        return ((IHDRchunk) get(IHDRchunk.NAME, 0)).colorType;
    }

    public int getInterlaceMethod() {
        return ((IHDRchunk) get(IHDRchunk.NAME, 0)).interlace;
    }

    /**
     * @return pixels per unit (pHYs) in x, else in y; null if not given
     */
    public Rational getResolution(boolean x) {
        pHYschunk phys = (pHYschunk) get(pHYschunk.NAME, 0);
        // Denominator 1: the value is the whole count of pixels per unit.
        return phys != null ? new Rational(x ? phys.pixelPerUnitX : phys.pixelPerUnitY, 1) : null;
    }
}
