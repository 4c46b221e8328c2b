package com.cytania.reader.png.chunk;

/**
 * A chunk of a PNG, JNG or MNG datastream.
 */
public interface PngChunk {

    /**
     * @return the four-letter chunk type
     */
    String getName();

    /**
     * @return the chunk data (without length, type and CRC)
     */
    byte[] getData();
}
