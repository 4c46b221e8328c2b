package com.cytania.reader.png;

import com.cytania.reader.png.chunk.IHDRchunk;
import com.cytania.reader.png.chunk.PngChunk;
import com.cytania.util.Vector;

/**
 * The chunks of a datastream in their order, looked up by name.
 */
public class Chunks {
    private Vector chunks;

    public Chunks(int capacity) {
        chunks = new Vector(capacity);
    }

    public void add(PngChunk chunk) {
        chunks.add(chunk);
    }

    /**
     * @return all chunks of that name, in their order
     */
    public PngChunk[] get(String name) {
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
        return ((IHDRchunk) get(IHDRchunk.NAME, 0)).colorType;
    }

    public int getInterlaceMethod() {
        return ((IHDRchunk) get(IHDRchunk.NAME, 0)).interlace;
    }
}
