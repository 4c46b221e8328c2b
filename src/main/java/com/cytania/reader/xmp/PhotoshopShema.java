package com.cytania.reader.xmp;

/**
 * XMP schema of image resource properties (the properties IPTCEntryMeta maps datasets to).
 */
public class PhotoshopShema extends XMPShema {
    /**
     * SHEMA must be declared before the properties. Static initializers run top to bottom, so
     * moving it below would make the addProperty calls hit a null SHEMA.
     */
    public static final PhotoshopShema SHEMA = new PhotoshopShema();

    public static final Property AUTHORS_POSITION = SHEMA.addProperty(new Property("AuthorsPosition",
            ValueType.TEXT, EXTERNAL, null));
    public static final Property CAPTION_WRITER = SHEMA.addProperty(new Property("CaptionWriter",
            ValueType.TEXT, EXTERNAL, null));
    public static final Property CATEGORY = SHEMA.addProperty(new Property("Category",
            ValueType.TEXT, EXTERNAL, null));
    public static final Property CITY = SHEMA.addProperty(new Property("City",
            ValueType.TEXT, EXTERNAL, null));
    public static final Property COUNTRY = SHEMA.addProperty(new Property("Country",
            ValueType.TEXT, EXTERNAL, null));
    public static final Property CREDIT = SHEMA.addProperty(new Property("Credit",
            ValueType.TEXT, EXTERNAL, null));
    /**
     * DateCreated is the only DATE property here; the rest are TEXT except Urgency.
     */
    public static final Property DATE_CREATED = SHEMA.addProperty(new Property("DateCreated",
            ValueType.DATE, EXTERNAL, null));
    public static final Property HEADLINE = SHEMA.addProperty(new Property("Headline",
            ValueType.TEXT, EXTERNAL, null));
    public static final Property INSTRUCTIONS = SHEMA.addProperty(new Property("Instructions",
            ValueType.TEXT, EXTERNAL, null));
    public static final Property SOURCE = SHEMA.addProperty(new Property("Source",
            ValueType.TEXT, EXTERNAL, null));
    public static final Property STATE = SHEMA.addProperty(new Property("State",
            ValueType.TEXT, EXTERNAL, null));
    public static final Property SUPPLEMENTAL_CATEGORIE = SHEMA.addProperty(new Property("SupplementalCategories",
            ValueType.TEXT, EXTERNAL, null));
    public static final Property TRANSMISSION_REFERENCE = SHEMA.addProperty(new Property("TransmissionReference",
            ValueType.TEXT, EXTERNAL, null));
    /**
     * Urgency is a closed choice of integers; addChoice is not called on it.
     */
    public static final Property URGENCY = SHEMA.addProperty(new Property("Urgency",
            new ValueType.ClosedChoice(ValueType.INTEGER), EXTERNAL, null));

    PhotoshopShema() {
        super("http://ns.adobe.com/photoshop/1.0/", "photoshop", "Photoshop");
    }
}
