package com.cytania.reader.jp2.box;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Builds and reads the child boxes of the superboxes (jp2h, res), each as the class of its type.
 */
class BoxFactory {
    /**
     * @param length the length of the box's data
     */
    static Box create(long length, long offset, byte[] typeBytes, RandomAccessInput rai) throws IOException {
        // Known codes return the registered instance, so the == tests below hold. An unknown code
        // never matches any branch.
        Signature sig = Signature.create(typeBytes);
        Box box;
        if (sig == Signature.IMAGE_HEADER) {
            box = new ImageHeaderBox(length, offset, typeBytes, rai);
        } else if (sig == Signature.BITS_PER_COMPONENT) {
            box = new BPCBox(length, offset, typeBytes, rai);
        } else if (sig == Signature.COLOR_SPECIFICATION) {
            box = new ColorSpecificationBox(length, offset, typeBytes, rai);
        } else if (sig == Signature.PALETTE) {
            box = new PaletteBox(length, offset, typeBytes, rai);
        } else if (sig == Signature.COMPONENT_MAPPING) {
            box = new CMPBox(length, offset, typeBytes, rai);
        } else if (sig == Signature.CHANNEL_DEFINITION) {
            box = new CDEBox(length, offset, typeBytes, rai);
        } else if (sig == Signature.RESOLUTION) {
            box = new ResolutionBox(length, offset, typeBytes, rai);
        } else if (sig == Signature.CAPTURE_RESOLUTION || sig == Signature.DEFAULT_DISPLAY_RESOLUTION) {
            box = new CDResolutionBox(length, offset, typeBytes, rai);
        } else {
            // Any other type, known Signature or not, gets the base Box.
            box = new Box(length, offset, typeBytes, rai);
        }
        // Each box is read here, once it is fully built, not in its constructor.
        box.readBox();
        return box;
    }
}
