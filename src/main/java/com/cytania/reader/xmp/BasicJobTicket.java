package com.cytania.reader.xmp;

/**
 * XMP schema XMP Basic Job Ticket.
 */
public class BasicJobTicket extends XMPShema {
    /**
     * Shared instance, created when the class is first loaded.
     */
    public static final BasicJobTicket SHEMA = new BasicJobTicket();

    BasicJobTicket() {
        super("http://ns.adobe.com/xap/1.0/bj/", "xmpBJ", "XMP Basic Job Ticket");
    }
}
