package com.cytania.reader.xmp;

/**
 * XMP schema XMP Media Management.
 */
public class MediaManagement extends XMPShema {
    /**
     * Shared instance, created when the class is first loaded.
     */
    public static final MediaManagement SHEMA = new MediaManagement();

    MediaManagement() {
        super("http://ns.adobe.com/xap/1.0/mm/", "xmpMM", "XMP Media Management");
    }
}
