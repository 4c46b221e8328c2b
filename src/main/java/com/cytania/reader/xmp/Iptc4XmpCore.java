package com.cytania.reader.xmp;

/**
 * XMP schema for IPTC Core properties (the properties IPTCEntryMeta maps datasets to).
 */
public class Iptc4XmpCore extends XMPShema {
    /**
     * SHEMA must stay above the properties. Static fields initialize in textual order, and each
     * property below calls addProperty on it.
     */
    public static final Iptc4XmpCore SHEMA = new Iptc4XmpCore();

    public static final Property COUNTRY_CODE = SHEMA.addProperty(new Property("CountryCode",
            ValueType.TEXT, EXTERNAL, null));
    public static final Property INTELLECTUAL_GENRE = SHEMA.addProperty(new Property("IntellectualGenre",
            ValueType.TEXT, EXTERNAL, null));
    public static final Property LOCATION = SHEMA.addProperty(new Property("Location",
            ValueType.TEXT, EXTERNAL, null));
    public static final Property SUBJECT_CODE = SHEMA.addProperty(new Property("SubjectCode",
            ValueType.TEXT, EXTERNAL, null));

    Iptc4XmpCore() {
        super("http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/", "Iptc4xmpCore", "IPTC Core");
    }
}
