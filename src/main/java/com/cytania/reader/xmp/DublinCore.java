package com.cytania.reader.xmp;

/**
 * XMP schema for Dublin Core properties.
 */
public class DublinCore extends XMPShema {
    /**
     * Shared instance, created when the class is first loaded.
     */
    public static final DublinCore SHEMA = new DublinCore();

    DublinCore() {
        super("http://purl.org/dc/elements/1.1/", "dc", "Dublin Core");
    }
}
