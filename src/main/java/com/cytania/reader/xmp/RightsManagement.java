package com.cytania.reader.xmp;

/**
 * XMP schema XMP Rights Management.
 */
public class RightsManagement extends XMPShema {
    /**
     * Shared instance, created when the class is first loaded.
     */
    public static final RightsManagement RIGHTS_MANAGEMENT = new RightsManagement();

    RightsManagement() {
        super("http://ns.adobe.com/xap/1.0/rights/", "xmpRights", "XMP Rights Management");
    }
}
