package com.cytania.reader.xmp;

import com.adobe.xmp.XMPMeta;

/**
 * Holds XMP metadata.
 */
public class XMPCollection {
    /**
     * Package-private; read and set by classes of this package.
     */
    XMPMeta meta;
}
