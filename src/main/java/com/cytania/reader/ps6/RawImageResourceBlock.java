package com.cytania.reader.ps6;

/**
 * An image resource block made from an id, data and a name.
 */
public class RawImageResourceBlock extends ImageResourceBlock {
    /**
     * All fields and behaviour come from ImageResourceBlock.
     */
    public RawImageResourceBlock(int id, byte[] data, String name) {
        super(id, data, name);
    }
}
