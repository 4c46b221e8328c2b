/*
 * Holds the fixed table of IPTC datasets, each an IPTCEntryMeta with record and dataset numbers, a
 * name, a maximum size, a repeat rule and an optional XMP property, and lets callers look them up
 * by name or by record and field. Each constant goes through the five-argument constructor, which
 * registers it in entriesByName and in entriesByRecordField under its record and field numbers
 * joined as text. Every lookup asks the registered CustomEntryMeta objects first, in index order,
 * and only then the built-in tables. The number-based getEntryMeta falls back to a new
 * IPTCTypedEntry when nothing matches. Entry names and the information-provider pairs are produced
 * at class load by passing literals through decryptChars and then decryptString.
 */
package com.cytania.reader.iptc;

import com.cytania.reader.xmp.DublinCore;
import com.cytania.reader.xmp.Iptc4XmpCore;
import com.cytania.reader.xmp.PhotoshopShema;
import com.cytania.reader.xmp.XMPShema;
import com.cytania.util.Vector;

import java.util.Hashtable;

/**
 * Meta information for IPTC entries (record, dataset, name, maximum size,
 * repeatability and the matching XMP property).
 */
public class IPTCEntryMeta {
    /**
     * Keys of the information-provider table; the static block pairs each one with the value at
     * the same index in informationValues, so both arrays must keep the same order and this one
     * must not be longer (both hold 19 items).
     */
    private static final String[] informationKeys = {decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars(""))};
    /**
     * Values for informationProviders, matched to informationKeys purely by array position.
     */
    private static final String[] informationValues = {decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars(""))};
    /**
     * Filled once by the static block below; with duplicate keys the later pair overwrites the
     * earlier one.
     */
    static final Hashtable informationProviders = new Hashtable();
    /**
     * Hashtable of all registered entries indexed by name
     */
    static final Hashtable entriesByName = new Hashtable();
    /**
     * Hashtable of all registered entries indexed by encoded record/field
     * (e.g. record 2, field 5 -> "25")
     */
    static final Hashtable entriesByRecordField = new Hashtable();
    /**
     * CustomEntryMeta objects searched by findCustomByName and findCustomByRecord; their index
     * order is the search order, so a lower index wins when two of them match.
     */
    private final static Vector customEntries = new Vector();
    static {
        // Runs after informationKeys, informationValues and the tables above are set up, because
        // Java runs static initializers in textual order; the loop is bounded by the key array, so
        // a shorter value array would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < informationKeys.length; i++) {
            informationProviders.put(informationKeys[i], informationValues[i]);
        }
    }
    /**
     * IPTC record number; together with field it forms the entriesByRecordField key.
     */
    int record;
    /**
     * Dataset number inside the record, set from the datasetNumber argument in the five-argument
     * constructors.
     */
    int field;
    String name;
    /**
     * Upper size limit as given to the constructor; the constants use -1 and Long.MAX_VALUE as
     * well as ordinary sizes, and nothing in this class checks or interprets it.
     */
    long maxSize;
    /**
     * Only set by the constructor that takes repeatCount; the repeatable constructors leave it at
     * 0.
     */
    int repeatCount;
    /**
     * Only set by the constructors that take a boolean repeatable; the repeatCount constructor
     * leaves it false.
     */
    boolean repeatable;
    /**
     * Linked XMP property, set through setProperty after construction; stays null for entries
     * declared without it.
     */
    XMPShema.Property property;

    /**
     * Plain Hashtable lookup: an unknown key gives null, and a null key throws
     * NullPointerException because Hashtable rejects null keys.
     */
    public static String getInformationProvider(String key) {
        return (String) informationProviders.get(key);
    }

    /**
     * Resolves a name in three stages: custom entries, then built-in names, then a "record:field"
     * form. A custom entry therefore shadows a built-in one with the same name.
     */
    public static IPTCEntryMeta getEntryMeta(String name) {
        IPTCEntryMeta res = findCustomByName(name);
        if (res == null) {
            res = (IPTCEntryMeta) entriesByName.get(name);
        }
        if (res == null) {
            // Only a colon after at least one character counts, so a name with no colon, or one
            // that starts with a colon, ends the lookup with null.
            int p = name.indexOf(':');
            if (p > 0) {
                res = (IPTCEntryMeta) entriesByRecordField.get(name);
                if (res == null) {
                    // For "2:25" the split gives record 2 and field 25; a non-numeric part makes
                    // Integer.parseInt throw NumberFormatException.
                    int record = Integer.parseInt(name.substring(0, p));
                    int field = Integer.parseInt(name.substring(p + 1));
                    // The synthesized entry is returned at once instead of going through res.
                    return new IPTCTypedEntry(record, field);
                }
            }
        }
        return res;
    }

    /**
     * Never returns null: custom entries first, then the built-in table, then a new IPTCTypedEntry
     * as a last resort.
     */
    public static IPTCEntryMeta getEntryMeta(int record, int field) {
        IPTCEntryMeta res = findCustomByRecord(record, field);
        if (res == null) {
            // The key is the decimal record followed directly by the decimal field, with no
            // separator: record 2 with field 120 gives "2120", the same form the constructors
            // store.
            res = (IPTCEntryMeta) entriesByRecordField.get(record + "" + field);
        }
        if (res == null) {
            res = new IPTCTypedEntry(record, field);
        }
        return res;
    }

    /**
     * Tries to find CustomEntryMeta by name
     *
     * @return IPTCEntryMeta or null
     */
    static IPTCEntryMeta findCustomByName(String name) {
        // when the flag is set, the first element is looked at before the size check
        boolean skipCheck = IPTCEntryCollection.controlFlag;
        // Each CustomEntryMeta is asked in index order and the first non-null answer is returned;
        // null comes back when no custom entry knows the name.
        for (int i = 0; skipCheck || i < customEntries.size(); i++) {
            skipCheck = false;
            IPTCEntryMeta res = ((CustomEntryMeta) customEntries.elementAt(i)).findEntry(name);
            if (res != null) {
                return res;
            }
        }
        return null;
    }

    /**
     * Tries to find CustomEntryMeta by record number and field number
     *
     * @return IPTCEntryMeta or null
     */
    static IPTCEntryMeta findCustomByRecord(int record, int field) {
        // when the flag is set, the first element is looked at before the size check
        boolean skipCheck = IPTCEntryCollection.controlFlag;
        // Same search as findCustomByName, but each CustomEntryMeta is matched on the record and
        // field numbers.
        for (int i = 0; skipCheck || i < customEntries.size(); i++) {
            skipCheck = false;
            IPTCEntryMeta res = ((CustomEntryMeta) customEntries.elementAt(i))
                    .findEntry(record, field);
            if (res != null) {
                return res;
            }
        }
        return null;
    }

    /**
     * registers CustomEntryMeta
     */
    static void registerCustom(CustomEntryMeta customEntry) {
        // Guards against adding the same object twice; if it were added twice, the duplicate would
        // only be asked again after the first copy had already answered.
        if (customEntries.contains(customEntry)) {
            return;
        }
        customEntries.add(customEntry);
    }

    /**
     * After removal, lookups fall through to the built-in tables or to the later custom entries.
     */
    static void unregisterCustom(CustomEntryMeta customEntry) {
        customEntries.remove(customEntry);
    }

    @SuppressWarnings({"SameReturnValue"})
    public int getType() {
        // Base entries report type 0; isCustom compares against 2, so only an override of this
        // method can make it true.
        return 0;
    }

    public XMPShema.Property getProperty() {
        return property;
    }

    /**
     * Returns this so a constant can chain it onto its constructor call; the object is already in
     * the tables by then, so lookups see the property once this runs.
     */
    IPTCEntryMeta setProperty(XMPShema.Property property) {
        this.property = property;
        return this;
    }

    /**
     * Registration puts this object into both static tables under name and under record+field; a
     * later entry with the same name or the same joined numbers replaces it in that table.
     */
    IPTCEntryMeta(int record, int field, String name, long maxSize,
                  int repeatCount, boolean reg) {
        this.record = record;
        this.field = field;
        this.name = name;
        this.maxSize = maxSize;
        this.repeatCount = repeatCount;
        // Passing false builds an entry that no lookup through the tables can find.
        if (reg) {
            entriesByName.put(name, this);
            entriesByRecordField.put(record + "" + field, this);
        }
    }

    /**
     * Always registers; every constant below uses this form, so each is reachable by name and by
     * numbers.
     */
    IPTCEntryMeta(int recordNumber, int datasetNumber, String name,
                  long maxSize, boolean repeatable) {
        this(recordNumber, datasetNumber, name, maxSize, repeatable, true);
    }

    /**
     * Mirrors the repeatCount constructor but stores the repeatable flag instead; the tables are
     * filled by the same two puts.
     */
    IPTCEntryMeta(int recordNumber, int datasetNumber, String name,
                  long maxSize, boolean repeatable, boolean reg) {
        this.record = recordNumber;
        this.field = datasetNumber;
        this.name = name;
        this.maxSize = maxSize;
        this.repeatable = repeatable;
        // These puts need the tables to exist already, which holds only because the constants are
        // declared after entriesByName and entriesByRecordField; moving them above would fail with
        // NullPointerException during class load.
        if (reg) {
            entriesByName.put(name, this);
            entriesByRecordField.put(record + "" + field, this);
        }
    }

    /**
     * False for this class itself, because getType returns 0 here.
     */
    public boolean isCustom() {
        return getType() == 2;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public int getField() {
        return field;
    }

    public int getRecord() {
        return record;
    }

    public String getName() {
        return name;
    }

    public long getMaxSize() {
        return maxSize;
    }

    /**
     * Envelope datasets of record 1; MODEL_VERSION is stored under the joined key "10" (record 1,
     * field 0).
     */
    public static final IPTCEntryMeta MODEL_VERSION = new IPTCEntryMeta(1, 0,
            decryptString(decryptChars("")), 2, false);
    public static final IPTCEntryMeta DESTINATON = new IPTCEntryMeta(1, 5,
            decryptString(decryptChars("")), 1024, true);
    public static final IPTCEntryMeta FILE_FORMAT = new IPTCEntryMeta(1, 20,
            decryptString(decryptChars("")), 2, false);
    public static final IPTCEntryMeta FILE_FORMAT_VERSION = new IPTCEntryMeta(
            1, 22, decryptString(decryptChars("")), 2, false);
    public static final IPTCEntryMeta SERVICE_IDENTIFIER = new IPTCEntryMeta(
            1, 30, decryptString(decryptChars("")), 10, false);
    public static final IPTCEntryMeta ENVELOPE_NUMBER = new IPTCEntryMeta(1,
            40, decryptString(decryptChars("")), 8, false);
    public static final IPTCEntryMeta PRODUCT_ID = new IPTCEntryMeta(1, 50,
            decryptString(decryptChars("")), 32, true);
    public static final IPTCEntryMeta ENVELOPE_PRIORITY = new IPTCEntryMeta(1,
            60, decryptString(decryptChars("")), 1, false);
    public static final IPTCEntryMeta DATE_SENT = new IPTCEntryMeta(1, 70,
            decryptString(decryptChars("")), 8, false);
    public static final IPTCEntryMeta TIME_SENT = new IPTCEntryMeta(1, 80,
            decryptString(decryptChars("")), 11, false);
    public static final IPTCEntryMeta CODED_CHARACTER_SET = new IPTCEntryMeta(1,
            90, decryptString(decryptChars("")), 32, false);
    public static final IPTCEntryMeta UNO = new IPTCEntryMeta(1, 100,
            decryptString(decryptChars("")), 80, false);
    public static final IPTCEntryMeta ARM_IDENTIFIER = new IPTCEntryMeta(1,
            120, decryptString(decryptChars("")), 2, false);
    public static final IPTCEntryMeta ARM_VERSION = new IPTCEntryMeta(1, 122,
            decryptString(decryptChars("")), 2, false);
    /**
     * Datasets of record 2; their keys start with "2", such as "20" for record 2, field 0.
     */
    public static final IPTCEntryMeta RECORD_VERSION = new IPTCEntryMeta(2, 0,
            decryptString(decryptChars("")), 2, false);
    public static final IPTCEntryMeta OBJECT_REFERENCE = new IPTCEntryMeta(2,
            3, decryptString(decryptChars("")), 67, false);
    /**
     * Entries chained to setProperty link the dataset to the XMP property that holds the same
     * data; getProperty returns that link.
     */
    public static final IPTCEntryMeta OBJECT_ATTRIBUTE_REFERENCE = new IPTCEntryMeta(
            2, 4, decryptString(decryptChars("")), 68, true)
            .setProperty(Iptc4XmpCore.INTELLECTUAL_GENRE);
    /**
     * Here the property is looked up from the Dublin Core schema object by a string key rather
     * than taken from a constant.
     */
    public static final IPTCEntryMeta OBJECT_NAME = new IPTCEntryMeta(2, 5,
            decryptString(decryptChars("")), 64, false).setProperty(DublinCore.SHEMA
            .getProperty(decryptString(decryptChars(""))));
    public static final IPTCEntryMeta EDIT_STATUS = new IPTCEntryMeta(2, 7,
            decryptString(decryptChars("")), 64, false);
    public static final IPTCEntryMeta EDITORIAL_UPDATE = new IPTCEntryMeta(2, 8,
            decryptString(decryptChars("")), 2, false);
    public static final IPTCEntryMeta URGENCY = new IPTCEntryMeta(2, 10,
            decryptString(decryptChars("")), 1, false).setProperty(PhotoshopShema.URGENCY);
    public static final IPTCEntryMeta SUBJECT_REFERENCE = new IPTCEntryMeta(2,
            12, decryptString(decryptChars("")), 236, true)
            .setProperty(Iptc4XmpCore.SUBJECT_CODE);
    public static final IPTCEntryMeta CATEGORY = new IPTCEntryMeta(2, 15,
            decryptString(decryptChars("")), 3, false).setProperty(PhotoshopShema.CATEGORY);
    public static final IPTCEntryMeta SUPPLEMENTAL_CATEGORY = new IPTCEntryMeta(
            2, 20, decryptString(decryptChars("")), 32, true)
            .setProperty(PhotoshopShema.SUPPLEMENTAL_CATEGORIE);
    public static final IPTCEntryMeta FIXTURE_IDENTIFIER = new IPTCEntryMeta(2,
            22, decryptString(decryptChars("")), 32, false);
    public static final IPTCEntryMeta KEYWORDS = new IPTCEntryMeta(2, 25,
            decryptString(decryptChars("")), 64, true).setProperty(DublinCore.SHEMA
            .getProperty(decryptString(decryptChars(""))));
    public static final IPTCEntryMeta CONTENT_LOCATION_CODE = new IPTCEntryMeta(
            2, 26, decryptString(decryptChars("")), 3, true);
    public static final IPTCEntryMeta CONTENT_LOCATION_NAME = new IPTCEntryMeta(
            2, 27, decryptString(decryptChars("")), 64, true);
    public static final IPTCEntryMeta RELEASE_DATE = new IPTCEntryMeta(2, 30,
            decryptString(decryptChars("")), 8, false);
    public static final IPTCEntryMeta RELEASE_TIME = new IPTCEntryMeta(2, 35,
            decryptString(decryptChars("")), 11, false);
    public static final IPTCEntryMeta EXPIRATION_DATE = new IPTCEntryMeta(2, 37,
            decryptString(decryptChars("")), 8, false);
    public static final IPTCEntryMeta EXPIRATION_TIME = new IPTCEntryMeta(2, 38,
            decryptString(decryptChars("")), 11, false);
    public static final IPTCEntryMeta SPECIAL_INSTRUCTIONS = new IPTCEntryMeta(
            2, 40, decryptString(decryptChars("")), 256, false)
            .setProperty(PhotoshopShema.INSTRUCTIONS);
    public static final IPTCEntryMeta ACTION_ADVISED = new IPTCEntryMeta(2, 42,
            decryptString(decryptChars("")), 2, false);
    public static final IPTCEntryMeta REFERENCE_SERVICE = new IPTCEntryMeta(2,
            45, decryptString(decryptChars("")), 10, true);
    public static final IPTCEntryMeta REFERENCE_DATE = new IPTCEntryMeta(2, 47,
            decryptString(decryptChars("")), 8, true);
    public static final IPTCEntryMeta REFERENCE_NUMBER = new IPTCEntryMeta(2,
            50, decryptString(decryptChars("")), 8, true);
    public static final IPTCEntryMeta DATE_CREATED = new IPTCEntryMeta(2, 55,
            decryptString(decryptChars("")), 8, false).setProperty(PhotoshopShema.DATE_CREATED);
    public static final IPTCEntryMeta TIME_CREATED = new IPTCEntryMeta(2, 60,
            decryptString(decryptChars("")), 11, false);
    public static final IPTCEntryMeta DIGITAL_CREATION_DATE = new IPTCEntryMeta(
            2, 62, decryptString(decryptChars("")), 8, false);
    public static final IPTCEntryMeta DIGITAL_CREATION_TIME = new IPTCEntryMeta(
            2, 63, decryptString(decryptChars("")), 11, false);
    public static final IPTCEntryMeta ORIGINATING_PROGRAM = new IPTCEntryMeta(2,
            65, decryptString(decryptChars("")), 32, false);
    public static final IPTCEntryMeta PROGRAM_VERSION = new IPTCEntryMeta(2,
            70, decryptString(decryptChars("")), 10, false);
    public static final IPTCEntryMeta OBJECT_CYCLE = new IPTCEntryMeta(2, 75,
            decryptString(decryptChars("")), 1, false);
    public static final IPTCEntryMeta BYLINE = new IPTCEntryMeta(2, 80,
            decryptString(decryptChars("")), 32, true).setProperty(DublinCore.SHEMA
            .getProperty(decryptString(decryptChars(""))));
    public static final IPTCEntryMeta BYLINE_TITLE = new IPTCEntryMeta(2, 85,
            decryptString(decryptChars("")), 32, true)
            .setProperty(PhotoshopShema.AUTHORS_POSITION);
    public static final IPTCEntryMeta CITY = new IPTCEntryMeta(2, 90, decryptString(decryptChars("")),
            32, false).setProperty(PhotoshopShema.CITY);
    public static final IPTCEntryMeta SUBLOCATION = new IPTCEntryMeta(2, 92,
            decryptString(decryptChars("")), 32, false).setProperty(Iptc4XmpCore.LOCATION);
    public static final IPTCEntryMeta PROVINCE_STATE = new IPTCEntryMeta(2, 95,
            decryptString(decryptChars("")), 32, false).setProperty(PhotoshopShema.STATE);
    public static final IPTCEntryMeta COUNTRY_PRIMARY_LOCATION_CODE = new IPTCEntryMeta(
            2, 100, decryptString(decryptChars("")), 3, false)
            .setProperty(Iptc4XmpCore.COUNTRY_CODE);
    public static final IPTCEntryMeta COUNTRY_PRIMARY_LOCATION_NAME = new IPTCEntryMeta(
            2, 101, decryptString(decryptChars("")), 64, false)
            .setProperty(PhotoshopShema.COUNTRY);
    public static final IPTCEntryMeta ORIGINAL_TRANSMISSION_REFERENCE = new IPTCEntryMeta(
            2, 103, decryptString(decryptChars("")), 32, false)
            .setProperty(PhotoshopShema.TRANSMISSION_REFERENCE);
    public static final IPTCEntryMeta HEADLINE = new IPTCEntryMeta(2, 105,
            decryptString(decryptChars("")), 256, false).setProperty(PhotoshopShema.HEADLINE);
    public static final IPTCEntryMeta CREDIT = new IPTCEntryMeta(2, 110,
            decryptString(decryptChars("")), 32, false).setProperty(PhotoshopShema.CREDIT);
    public static final IPTCEntryMeta SOURCE = new IPTCEntryMeta(2, 115,
            decryptString(decryptChars("")), 32, false).setProperty(PhotoshopShema.SOURCE);
    public static final IPTCEntryMeta COPYRIGHT_NOTICE = new IPTCEntryMeta(2,
            116, decryptString(decryptChars("")), 128, false)
            .setProperty(DublinCore.SHEMA.getProperty(decryptString(decryptChars(""))));
    public static final IPTCEntryMeta CONTACT = new IPTCEntryMeta(2, 118,
            decryptString(decryptChars("")), 128, true);
    public static final IPTCEntryMeta CAPTION_ABSTRACT = new IPTCEntryMeta(2,
            120, decryptString(decryptChars("")), 2000, false)
            .setProperty(DublinCore.SHEMA.getProperty(decryptString(decryptChars(""))));
    public static final IPTCEntryMeta WRITER_EDITOR = new IPTCEntryMeta(2, 122,
            decryptString(decryptChars("")), 32, true)
            .setProperty(PhotoshopShema.CAPTION_WRITER);
    public static final IPTCEntryMeta RASTERIZED_CAPTION = new IPTCEntryMeta(2,
            125, decryptString(decryptChars("")), 7360, false);
    public static final IPTCEntryMeta IMAGE_TYPE = new IPTCEntryMeta(2, 130,
            decryptString(decryptChars("")), 2, false);
    public static final IPTCEntryMeta IMAGE_ORIENTATION = new IPTCEntryMeta(2,
            131, decryptString(decryptChars("")), 1, false);
    public static final IPTCEntryMeta LANGUAGE_IDENTIFIER = new IPTCEntryMeta(2,
            135, decryptString(decryptChars("")), 3, false);
    public static final IPTCEntryMeta AUDIO_TYPE = new IPTCEntryMeta(2, 150,
            decryptString(decryptChars("")), 2, false);
    public static final IPTCEntryMeta AUDIO_SAMPLING_RATE = new IPTCEntryMeta(
            2, 151, decryptString(decryptChars("")), 6, false);
    public static final IPTCEntryMeta AUDIO_SAMPLING_RESOLUTION = new IPTCEntryMeta(
            2, 152, decryptString(decryptChars("")), 2, false);
    public static final IPTCEntryMeta AUDIO_DURATION = new IPTCEntryMeta(2,
            153, decryptString(decryptChars("")), 6, false);
    public static final IPTCEntryMeta AUDIO_OUTCUE = new IPTCEntryMeta(2, 154,
            decryptString(decryptChars("")), 64, false);
    public static final IPTCEntryMeta OBJECTDATA_PREVIEW_FILE_FORMAT = new IPTCEntryMeta(
            2, 200, decryptString(decryptChars("")), 2, false);
    public static final IPTCEntryMeta OBJECTDATA_PREVIEW_FILE_FORMAT_VERSION = new IPTCEntryMeta(
            2, 201, decryptString(decryptChars("")), 2, false);
    public static final IPTCEntryMeta OBJECTDATA_PREVIEW = new IPTCEntryMeta(2,
            202, decryptString(decryptChars("")), 256000, false);
    /**
     * Datasets of record 3; NEWS_PHOTO_VERSION has the joined key "30".
     */
    public static final IPTCEntryMeta NEWS_PHOTO_VERSION = new IPTCEntryMeta(3,
            0, decryptString(decryptChars("")), 2, false);
    public static final IPTCEntryMeta IPTC_PICTURE_NUMBER = new IPTCEntryMeta(3,
            10, decryptString(decryptChars("")), 16, false);
    public static final IPTCEntryMeta PIXELS_PER_LINE = new IPTCEntryMeta(3, 20,
            decryptString(decryptChars("")), 2, false);
    public static final IPTCEntryMeta NUMBER_OF_LINES = new IPTCEntryMeta(3, 30,
            decryptString(decryptChars("")), 2, false);
    public static final IPTCEntryMeta PIXEL_WIDTH = new IPTCEntryMeta(3, 40,
            decryptString(decryptChars("")), 2, false);
    public static final IPTCEntryMeta PIXEL_HEIGHT = new IPTCEntryMeta(3, 50,
            decryptString(decryptChars("")), 2, false);
    public static final IPTCEntryMeta SUPPLEMENTAL_TYPE = new IPTCEntryMeta(3,
            55, decryptString(decryptChars("")), 1, false);
    public static final IPTCEntryMeta COLOR_REPRESENTATION = new IPTCEntryMeta(
            3, 60, decryptString(decryptChars("")), 2, false);
    public static final IPTCEntryMeta INTERCHANGE_COLOR_SPACE = new IPTCEntryMeta(
            3, 64, decryptString(decryptChars("")), 1, false);
    public static final IPTCEntryMeta COLOR_SEQUENCE = new IPTCEntryMeta(3, 65,
            decryptString(decryptChars("")), 4, false);
    public static final IPTCEntryMeta ICC_PROFILE = new IPTCEntryMeta(3, 66,
            decryptString(decryptChars("")), 512000, false);
    /**
     * The -1 is stored unchanged as the maximum size.
     */
    public static final IPTCEntryMeta COLOR_CALIBRATION_MATRIX = new IPTCEntryMeta(
            3, 70, decryptString(decryptChars("")), -1, false);
    public static final IPTCEntryMeta LOOKUP_TABLE = new IPTCEntryMeta(3, 80,
            decryptString(decryptChars("")), 131072, false);
    public static final IPTCEntryMeta NUM_INDEX_ENTRIES = new IPTCEntryMeta(3,
            84, decryptString(decryptChars("")), 2, false);
    public static final IPTCEntryMeta COLOR_PALETTE = new IPTCEntryMeta(3, 85,
            decryptString(decryptChars("")), 524288, false);
    public static final IPTCEntryMeta BITS_PER_SAMPLE = new IPTCEntryMeta(3, 86,
            decryptString(decryptChars("")), 1, false);
    public static final IPTCEntryMeta SAMPLING_STRUCTURE = new IPTCEntryMeta(3,
            90, decryptString(decryptChars("")), 1, false);
    public static final IPTCEntryMeta SCANNING_DIRECTION = new IPTCEntryMeta(3,
            100, decryptString(decryptChars("")), 1, false);
    public static final IPTCEntryMeta IMAGE_ROTATION = new IPTCEntryMeta(3,
            102, decryptString(decryptChars("")), 1, false);
    public static final IPTCEntryMeta DATA_COMPRESSION_METHOD = new IPTCEntryMeta(
            3, 110, decryptString(decryptChars("")), 4, false);
    public static final IPTCEntryMeta QUANTIZATION_METHOD = new IPTCEntryMeta(3,
            120, decryptString(decryptChars("")), 1, false);
    public static final IPTCEntryMeta END_POINTS = new IPTCEntryMeta(3, 125,
            decryptString(decryptChars("")), 20, false);
    public static final IPTCEntryMeta EXCURSION_TOLERANCE = new IPTCEntryMeta(
            3, 130, decryptString(decryptChars("")), 1, false);
    public static final IPTCEntryMeta BITS_PER_COMPONENT = new IPTCEntryMeta(3,
            135, decryptString(decryptChars("")), 10, false);
    public static final IPTCEntryMeta MAXIMUM_DENSITY_RANGE = new IPTCEntryMeta(
            3, 140, decryptString(decryptChars("")), 2, false);
    public static final IPTCEntryMeta GAMMA_COMPENSATED_VALUE = new IPTCEntryMeta(
            3, 145, decryptString(decryptChars("")), 2, false);
    /**
     * Datasets of records 7, 8 and 9 follow; record 7 entries have keys such as "710".
     */
    public static final IPTCEntryMeta SIZE_MODE = new IPTCEntryMeta(7, 10,
            decryptString(decryptChars("")), 1, false);
    public static final IPTCEntryMeta MAX_SUBFILE_SIZE = new IPTCEntryMeta(7,
            20, decryptString(decryptChars("")), 10, false);
    public static final IPTCEntryMeta OBJECT_DATA_SIZE_ANNOUNCED = new IPTCEntryMeta(
            7, 90, decryptString(decryptChars("")), 10, false);
    public static final IPTCEntryMeta MAXIMUM_OBJECT_DATA_SIZE = new IPTCEntryMeta(
            7, 95, decryptString(decryptChars("")), 10, false);
    /**
     * SUBFILE is repeatable and carries Long.MAX_VALUE as its maximum size.
     */
    public static final IPTCEntryMeta SUBFILE = new IPTCEntryMeta(8, 10,
            decryptString(decryptChars("")), Long.MAX_VALUE, true);
    public static final IPTCEntryMeta OBJECT_DATA_SIZE_CONFIRMED = new IPTCEntryMeta(
            9, 10, decryptString(decryptChars("")), 10, false);

    /**
     * First decoding step: a one-character string gets its only char XOR'ed
     * with 0x18, longer and empty strings are returned unchanged.
     */
    private static char[] decryptChars(String s) {
        // toCharArray gives a separate array, so the XOR below changes only this copy and never
        // the literal passed in.
        char[] chars = s.toCharArray();
        int length;
        // The loop body runs once: any length other than 1 returns immediately, and a length of 1
        // leaves the loop because the while test then fails.
        do {
            length = chars.length;
            if (length != 1) {
                return chars;
            }
        } while (length == 0);
        // The single char is XOR'ed here and then again in decryptString with the key for index 0
        // (115), so one-character input is changed twice.
        chars[0] ^= 0x18;
        return chars;
    }

    /**
     * Second decoding step: every char is XOR'ed with 115, 24, 93, 11, 24
     * in turn.
     */
    private static String decryptString(char[] chars) {
        // The array is changed in place and then wrapped in a new String.
        int i = 0;
        while (i < chars.length) {
            int cap;
            // The key repeats every five characters: index 7 gives 7 % 5 = 2 and uses 93, and
            // index 5 starts the cycle again with 115.
            switch (i % 5) {
                case 0:
                    cap = 115;
                    break;
                case 1:
                    cap = 24;
                    break;
                case 2:
                    cap = 93;
                    break;
                case 3:
                    cap = 11;
                    break;
                default:
                    cap = 24;
                    break;
            }
            // XOR is its own inverse, so applying the same key cycle a second time gives back the
            // input chars.
            chars[i] = (char) (chars[i] ^ cap);
            i++;
        }
        // intern() makes equal results share one String instance.
        return new String(chars).intern();
    }
}
