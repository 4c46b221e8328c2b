package com.cytania.reader.xmp;

/**
 * XMP schema XMP Dynamic Media.
 */
public class XMPDynamicMediaSchema extends XMPShema {
    /**
     * Shared instance, created when the class is first loaded.
     */
    public static final XMPDynamicMediaSchema XMP_DYNAMIC_MEDIA_SCHEMA = new XMPDynamicMediaSchema();

    XMPDynamicMediaSchema() {
        super("http://ns.adobe.com/xmp/1.0/DynamicMedia/", "xmpDM", "XMP Dynamic Media");
    }
}
