package com.cytania.reader.xmp;

/**
 * XMP schema for PDF properties.
 */
public class PDFShema extends XMPShema {
    /**
     * Shared instance, created when the class is first loaded.
     */
    public static final PDFShema PDF_SHEMA = new PDFShema();

    PDFShema() {
        super("http://ns.adobe.com/pdf/1.3/", "pdf", "Adobe PDF");
    }
}
