package com.cytania.reader.xmp;

/**
 * XMP schema for TIFF properties (the properties IFDEntryMeta maps tags to).
 */
public class TIFFShema extends XMPShema {
    /**
     * SHEMA must come first. Static fields initialize in textual order, and every property below
     * calls addProperty on it.
     */
    public static final TIFFShema SHEMA = new TIFFShema();

    public static final Property IMAGE_WIDTH = SHEMA.addProperty(new Property("ImageWidth",
            ValueType.INTEGER, INTERNAL, null));
    public static final Property IMAGE_LENGTH = SHEMA.addProperty(new Property("ImageLength",
            ValueType.INTEGER, INTERNAL, null));
    /**
     * A Seq of integers, since a value may hold one entry per sample.
     */
    public static final Property BITS_PER_SAMPLE = SHEMA.addProperty(new Property("BitsPerSample",
            new ValueType.Seq(ValueType.INTEGER), INTERNAL, null));
    public static final Property COMPRESSION = SHEMA.addProperty(new Property("Compression",
            new ValueType.ClosedChoice(ValueType.INTEGER), INTERNAL, null));
    public static final Property PHOTOMETRIC_INTERPRETATION = SHEMA.addProperty(new Property("PhotometricInterpretation",
            new ValueType.ClosedChoice(ValueType.INTEGER), INTERNAL, null));
    public static final Property ORIENTATION = SHEMA.addProperty(new Property("Orientation",
            new ValueType.ClosedChoice(ValueType.INTEGER), INTERNAL, null));
    public static final Property SAMPLES_PER_PIXEL = SHEMA.addProperty(new Property("SamplesPerPixel",
            ValueType.INTEGER, INTERNAL, null));
    public static final Property PLANAR_CONFIGURATION = SHEMA.addProperty(new Property("PlanarConfiguration",
            new ValueType.ClosedChoice(ValueType.INTEGER), INTERNAL, null));
    /**
     * A closed choice whose base is itself a sequence of integers, not a single integer.
     */
    public static final Property YCC_SUBSAMPLING = SHEMA.addProperty(new Property("YCbCrSubSampling",
            new ValueType.ClosedChoice(new ValueType.Seq(ValueType.INTEGER)), INTERNAL, null));
    public static final Property YCC_POSITIONING = SHEMA.addProperty(new Property("YCbCrPositioning",
            new ValueType.ClosedChoice(ValueType.INTEGER), INTERNAL, null));
    /**
     * The resolutions are single rationals, while WhitePoint and the chromaticity, coefficient and
     * black/white properties below are sequences of rationals.
     */
    public static final Property X_RESOLUTION = SHEMA.addProperty(new Property("XResolution",
            ValueType.RATIONAL, INTERNAL, null));
    public static final Property Y_RESOLUTION = SHEMA.addProperty(new Property("YResolution",
            ValueType.RATIONAL, INTERNAL, null));
    public static final Property RESOLUTION_UNIT = SHEMA.addProperty(new Property("ResolutionUnit",
            new ValueType.ClosedChoice(ValueType.INTEGER), INTERNAL, null));
    public static final Property TRANSFER_FUNCTION = SHEMA.addProperty(new Property("TransferFunction",
            new ValueType.Seq(ValueType.INTEGER), INTERNAL, null));
    public static final Property WHITE_POINT = SHEMA.addProperty(new Property("WhitePoint",
            new ValueType.Seq(ValueType.RATIONAL), INTERNAL, null));
    public static final Property PRIMARY_CHROMATICITIES = SHEMA.addProperty(new Property("PrimaryChromaticities",
            new ValueType.Seq(ValueType.RATIONAL), INTERNAL, null));
    public static final Property YCC_COEFFICIENTS = SHEMA.addProperty(new Property("YCbCrCoefficients",
            new ValueType.Seq(ValueType.RATIONAL), INTERNAL, null));
    public static final Property REFERENCE_BLACK_WHITE = SHEMA.addProperty(new Property("ReferenceBlackWhite",
            new ValueType.Seq(ValueType.RATIONAL), INTERNAL, null));
    public static final Property DATE_TIME = SHEMA.addProperty(new Property("DateTime",
            ValueType.DATE, INTERNAL, null));
    public static final Property IMAGE_DESCRIPTION = SHEMA.addProperty(new Property("ImageDescription",
            ValueType.LANG_ALT, EXTERNAL, null));
    public static final Property MAKE = SHEMA.addProperty(new Property("Make",
            ValueType.TEXT, INTERNAL, null));
    public static final Property MODEL = SHEMA.addProperty(new Property("Model",
            ValueType.TEXT, INTERNAL, null));
    public static final Property SOFTWARE = SHEMA.addProperty(new Property("Software",
            ValueType.TEXT, INTERNAL, null));
    public static final Property ARTIST = SHEMA.addProperty(new Property("Artist",
            ValueType.TEXT, EXTERNAL, null));
    public static final Property COPYRIGHT = SHEMA.addProperty(new Property("Copyright",
            ValueType.LANG_ALT, EXTERNAL, null));

    TIFFShema() {
        super("http://ns.adobe.com/tiff/1.0/", "tiff", "TIFF");
    }
}
