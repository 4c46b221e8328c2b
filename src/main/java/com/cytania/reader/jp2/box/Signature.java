package com.cytania.reader.jp2.box;

import java.util.Hashtable;

/**
 * A four character box type (or brand, or signature content) of ISO/IEC 15444-1: one instance per known code.
 */
public class Signature {
    /**
     * Must stay declared above the constants: static fields initialise in order, and register
     * would otherwise put into a null table.
     */
    private static final Hashtable known = new Hashtable();

    public static final Signature JP2_SIGNATURE = register(0x6A502020);
    public static final Signature JP2_SIGNATURE_CONTENT = register(0x0D0A870A);
    public static final Signature FILE_TYPE = register(0x66747970);
    public static final Signature JP2_COMPATIBILITY = register(0x6A703220);
    public static final Signature MJP2_COMPATIBILITY = register(0x6D6A7032);
    public static final Signature JP2_HEADER = register(0x6A703268);
    public static final Signature IMAGE_HEADER = register(0x69686472);
    public static final Signature BITS_PER_COMPONENT = register(0x62706363);
    public static final Signature COLOR_SPECIFICATION = register(0x636F6C72);
    public static final Signature PALETTE = register(0x70636C72);
    public static final Signature COMPONENT_MAPPING = register(0x636D6170);
    public static final Signature CHANNEL_DEFINITION = register(0x63646566);
    public static final Signature RESOLUTION = register(0x72657320);
    public static final Signature CAPTURE_RESOLUTION = register(0x72657363);
    public static final Signature DEFAULT_DISPLAY_RESOLUTION = register(0x72657364);
    public static final Signature URL = register(0x75726C20);
    public static final Signature LABEL = register(0x6C626C20);

    final int type;
    final byte[] typeBytes;

    private Signature(int type) {
        this.type = type;
        // The code is split into four bytes, most significant first, in the order they appear in a
        // file.
        typeBytes = new byte[]{(byte) (type >> 24), (byte) (type >> 16), (byte) (type >> 8), (byte) type};
    }

    private static Signature register(int type) {
        Signature s = new Signature(type);
        known.put(new Integer(type), s);
        return s;
    }

    public int getType() {
        return type;
    }

    /**
     * @return the known signature of this type, null if there is none
     */
    public static Signature get(int type) {
        // The key is the boxed code, so equal codes find the same instance.
        return (Signature) known.get(new Integer(type));
    }

    /**
     * @return the known signature of these four bytes, else a new one
     */
    public static Signature create(byte[] typeBytes) {
        // Needs at least four bytes and reads them big-endian, the reverse of the constructor.
        int type = (typeBytes[0] & 0xFF) << 24 | (typeBytes[1] & 0xFF) << 16 | (typeBytes[2] & 0xFF) << 8 | typeBytes[3] & 0xFF;
        Signature s = get(type);
        // Unknown codes get a fresh, unregistered instance each call. Two of them are never ==, so
        // compare getType() instead.
        return s != null ? s : new Signature(type);
    }
}
