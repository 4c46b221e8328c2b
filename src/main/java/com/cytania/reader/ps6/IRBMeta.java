package com.cytania.reader.ps6;

import java.util.Hashtable;

/**
 * Description of an image resource block id.
 */
public class IRBMeta implements IRBConstants {
    private static Hashtable metas = new Hashtable();

    static {
        add(RESOLUTION_INFO, "Resolution info");
        add(IPTC_NAA, "IPTC-NAA record");
        add(THUMBNAIL_RESOURCE_PS4, "Thumbnail (Photoshop 4.0)");
        add(THUMBNAIL_RESOURCE, "Thumbnail");
        add(ICC_PROFILE, "ICC profile");
        add(XMP, "XMP metadata");
    }

    int id;
    String shortDescription;

    IRBMeta(int id, String shortDescription) {
        this.id = id;
        this.shortDescription = shortDescription;
    }

    private static void add(int id, String shortDescription) {
        metas.put(new Integer(id), new IRBMeta(id, shortDescription));
    }

    /**
     * @return the meta of the id; one with an empty description if the id is unknown
     */
    public static IRBMeta getIrbMeta(int id) {
        IRBMeta meta = (IRBMeta) metas.get(new Integer(id));
        return meta != null ? meta : new IRBMeta(id, "");
    }

    public String getShortDescription() {
        return shortDescription;
    }
}
