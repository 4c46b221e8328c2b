package com.cytania.reader.ps6;

import java.util.Hashtable;

/**
 * Description of an image resource block id.
 */
public class IRBMeta {
    /**
     * Maps Integer ids to their IRBMeta; it is filled once by the static block.
     */
    private static Hashtable metas = new Hashtable();

    static {
        add(1005, "Resolution info");
        add(1028, "IPTC-NAA record");
        add(1033, "Thumbnail (version 4)");
        add(1036, "Thumbnail");
        add(1039, "ICC profile");
        add(1060, "XMP metadata");
    }

    String shortDescription;

    IRBMeta(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    private static void add(int id, String shortDescription) {
        // Ids are boxed so that lookups with an equal value find the entry.
        metas.put(new Integer(id), new IRBMeta(shortDescription));
    }

    /**
     * @return the meta of the id; one with an empty description if the id is unknown
     */
    public static IRBMeta getIrbMeta(int id) {
        IRBMeta meta = (IRBMeta) metas.get(new Integer(id));
        // Unknown ids get a new meta each call, never null.
        return meta != null ? meta : new IRBMeta("");
    }

    public String getShortDescription() {
        return shortDescription;
    }
}
