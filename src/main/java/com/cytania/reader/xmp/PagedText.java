package com.cytania.reader.xmp;

/**
 * XMP schema XMP Paged-Text.
 */
public class PagedText extends XMPShema {
    /**
     * Shared instance, created when the class is first loaded.
     */
    public static final PagedText PAGED_TEXT = new PagedText();

    PagedText() {
        super("http://ns.adobe.com/xap/1.0/t/pg/", "xmpTPg", "XMP Paged-Text");
    }
}
