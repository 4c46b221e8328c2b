/*
 * Groups the JP2 header's child boxes. When built in code, the image header is placed first and
 * the colour boxes are appended after it. After reading, assignBoxes copies the children into
 * typed fields: the image header by position and the single boxes by signature. Colour
 * specification boxes may repeat, so they are collected by scanning the ordered children. The
 * Class used to count them is resolved from a name set in the static initializer and cached in a
 * static field.
 */
package com.cytania.reader.jp2.box;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Class JP2HeaderBox
 *
 */

/*
 * Superbox holding the ImageHeaderBox first, followed by the
 * BitsPerComponentBox, ColourSpecificationBox(es), PaletteBox,
 * ComponentMappingBox, ChannelDefinitionBox and ResolutionBox.
 */
public class JP2HeaderBox extends Box {
    ImageHeaderBox imageHeader;
    BPCBox bitsPerComponent;
    ColorSpecificationBox[] colorSpecifications;
    PaletteBox palette;
    CMPBox componentMapping;
    CDEBox channelDefinition;
    ResolutionBox resolution;

    static {
        // decode the obfuscated string constant
        char[] chars = ""
                .toCharArray();
        // Each character is XORed with one of five keys picked by its index modulo 5, so indices
        // 0, 5 and 10 share a key; the result is the class name later passed to classForName.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        className = new String(chars).intern();
    }

    public JP2HeaderBox(ImageHeaderBox ihb, Box[] colorBoxes) {
        // The length adds the image header's length to that of the colour boxes. The image header
        // enters both the ordered list and the signature map before addBoxes runs, so it is child
        // 0.
        super(ihb.getLength() + length(colorBoxes), Signature.JP2_HEADER);
        children.add(ihb);
        childrenBySignature.put(ihb.getSignature(), ihb);
        addBoxes(colorBoxes);
    }

    public JP2HeaderBox(RandomAccessInput rai) throws IOException {
        super(rai);
    }

    public JP2HeaderBox(RandomAccessInput rai, long position) throws IOException {
        super(rai, position);
    }

    JP2HeaderBox(long length, long offset, byte[] typeBytes, RandomAccessInput rai) throws IOException {
        super(length, offset, typeBytes, rai);
    }

    protected void assignBoxes() {
        // Requires child 0 to be an ImageHeaderBox; any other first child makes this cast throw
        // ClassCastException.
        imageHeader = (ImageHeaderBox) children.elementAt(0);

        bitsPerComponent = (BPCBox) childrenBySignature.get(Signature.BITS_PER_COMPONENT);

        palette = (PaletteBox) childrenBySignature.get(Signature.PALETTE);
        componentMapping = (CMPBox) childrenBySignature.get(Signature.COMPONENT_MAPPING);
        channelDefinition = (CDEBox) childrenBySignature.get(Signature.CHANNEL_DEFINITION);
        resolution = (ResolutionBox) childrenBySignature.get(Signature.RESOLUTION);

        // The Class is loaded on the first call only and reused through cachedClass; the count
        // sizes the array that the loop below fills.
        int colorSpecBoxes = children.getCount((cachedClass != null) ? cachedClass : (cachedClass = classForName(className)));
        colorSpecifications = new ColorSpecificationBox[colorSpecBoxes];
        int a = 0;
        // Copies matching children in file order, using a as the next free slot.
        for (int i = 0; i < children.size(); i++) {
            Box b = (Box) children.elementAt(i);
            if (b instanceof ColorSpecificationBox) {
                colorSpecifications[a++] = (ColorSpecificationBox) b;
            }
        }
    }

    protected void checkSignature() throws IOException {
        assertEquals(Signature.JP2_HEADER);
    }

    /**
     * Marks the content as child boxes, which assignBoxes then sorts into the fields.
     */
    public boolean isSuperbox() {
        return true;
    }

    static Class cachedClass;
    /**
     * Declared without an initializer, so the value assigned by the earlier static block is kept.
     */
    private static String className;

    static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turns the checked ClassNotFoundException into an Error that keeps its message, so
			// callers of assignBoxes need no throws clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
