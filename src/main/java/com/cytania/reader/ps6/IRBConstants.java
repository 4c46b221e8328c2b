package com.cytania.reader.ps6;

/**
 * Ids of the image resource blocks this package reads.
 */
public interface IRBConstants {
    int RESOLUTION_INFO = 1005;
    int IPTC_NAA = 1028;
    int THUMBNAIL_RESOURCE_PS4 = 1033;
    int THUMBNAIL_RESOURCE = 1036;
    int ICC_PROFILE = 1039;
    int XMP = 1060;
}
