package com.cytania.reader.xmp;

/**
 * XMP schema XMP Basic.
 */
public class XMPBasicShema extends XMPShema {
    public static final XMPBasicShema XMP_BASIC_SHEMA = new XMPBasicShema();

    XMPBasicShema() {
        super("http://ns.adobe.com/xap/1.0/", "xmp", "XMP Basic");
    }
}
