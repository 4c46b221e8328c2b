/*
 * Keeps a registry of IFD tag descriptions: each IFDEntryMeta records a tag number, a name, the
 * field types it accepts, an expected count, a default, a flag mask, value labels or a bit-field
 * layout, and an optional XMP property. Every constructor registers the new instance in static
 * Hashtables keyed by name and by tag, or in a category's own tables. The fluent setters chained
 * after each constructor then fill in that same registered object. The getMeta overloads search a
 * category first when one is given, then the global tables, and fall back to UNKNOWN. Display
 * helpers turn an IFDEntry value or a label into text, while toXML and dumpTagTable print the
 * registry. Static initialisation runs in textual order, so texts and the category registrations
 * must come before the tag constants that use them.
 */
package com.cytania.reader.tiff;

import com.cytania.reader.xmp.EXIFShema;
import com.cytania.reader.xmp.TIFFShema;
import com.cytania.reader.xmp.XMPShema;
import com.cytania.util.BitField;
import com.cytania.util.MutableInteger;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Implements the two constant interfaces so their names can be used unqualified; TYPES and type
 * codes such as SHORT, LONG, ASCII and RATIONAL are not declared in this class and come from them.
 */
public class IFDEntryMeta implements TiffConstants, IFDEntryTagNumbers {

    /**
     * Global registry from name to meta. A later registration with an equal name replaces the
     * earlier entry, because Hashtable.put overwrites; Hashtable also rejects null keys, so every
     * registered name must be non-null.
     */
    static final Hashtable metasByName = new Hashtable();
    /**
     * Global registry from tag number to meta, keyed by MutableInteger objects. registerMeta
     * stores a new key for each meta, while the getMeta overloads look up with the shared tagKey
     * after setting its value.
     */
    static final Hashtable metasByTag = new Hashtable();
    /**
     * Maps a category name to its MetaCategory, which has its own name and tag tables for metas
     * whose getCategory returns that name; filled by registerCategory from the static block below
     * the texts table.
     */
    static Hashtable categories = new Hashtable();
    /**
     * Zero-length defaults shared by every instance that never gets labels, so the search loops in
     * getDescription and getDesription run zero times instead of meeting null.
     */
    static int[] emptyValues = new int[0];
    static String[] emptyDescriptions = new String[0];
    public static boolean flag;
    public static boolean altFlow;

    /**
     * Key in metasByName and the text returned by toString(); assigned only in the constructors.
     */
    String name;
    /**
     * Tag number; UNKNOWN uses -1 and GPS_VERSION_ID uses 0, and dumpTagTable skips both because
     * it records only positive tags.
     */
    int tag;
    /**
     * Field type codes this tag accepts, in the order they were given; the name-and-tag
     * constructor leaves it at zero length and addType appends to it.
     */
    int[] types = new int[0];
    /**
     * Expected value count; 0 means none was given and toXML omits it, while UNKNOWN sets -1.
     */
    int count;

    String format;
    /**
     * Default value; toXML writes it only when non-zero, so a stored default of 0, as on
     * PHOTOMETRIC_INTERPRETATION, CONTRAST or SHARPNESS, prints the same as no default.
     */
    int defaultValue;
    /**
     * Bit mask set through setFlags; the constants below use 1, 2, 5, 8, 16 and 32, and this class
     * only stores it and prints it in toXML.
     */
    int flags;

    /**
     * Parallel to descriptions: descriptions[i] labels values[i]. setLabels always sets both to
     * one length; callers of setValues and setDescriptions must give descriptions at least as long
     * as values, because a match at index i reads descriptions[i].
     */
    int[] values = emptyValues;
    String[] descriptions = emptyDescriptions;

    /**
     * Set true through setPointer on constants such as STRIP_OFFSETS, SUB_IFDS, TILE_OFFSETS and
     * EXIF_POINTER; this class only stores it and reports it through isPointer.
     */
    boolean pointer;
    boolean ifdPointer;
    /**
     * When non-null, getDesription asks it for the description of the whole value instead of
     * searching values; getDescription does not look at it.
     */
    BitFieldSpec bitField;

    /**
     * XMP property for this tag; setProperty and withProperty perform the same assignment, and
     * toXML does not write it.
     */
    XMPShema.Property property;
    /**
     * Upper bound on elements shown by the toDisplayString overloads; longer arrays are cut to
     * this many and marked with texts[0].
     */
    static int maxDisplayCount = 20;
    /**
     * One shared key object for tag lookups: each getMeta call that takes a tag overwrites its
     * value before reading metasByTag, so no key object is allocated per lookup.
     */
    static MutableInteger tagKey = new MutableInteger(0);

    /**
     * Indexes TYPES directly with the type code, so a code outside that array's range throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getType(int type) {
        return TYPES[type];
    }

    /**
     * Registering the same name again keeps the first MetaCategory, so its tables are never
     * replaced. A category must be registered before any meta naming it is constructed, or
     * registerMeta puts that meta in the global tables instead.
     */
    public static void registerCategory(String category) {
        MetaCategory c = (MetaCategory) categories.get(category);
        if (c == null) {
            c = new MetaCategory(category);
            categories.put(category, c);
        }
    }

    public XMPShema.Property getProperty() {
        return property;
    }

    /**
     * Returns this so it can be chained after a constructor; same effect as withProperty.
     */
    public IFDEntryMeta setProperty(XMPShema.Property property) {
        this.property = property;
        return this;
    }

    public String getName() {
        return name;
    }

    /**
     * Appends one type by copying into an array one element longer, keeping the earlier order;
     * IPTC starts with no types and ends with UNDEFINED followed by BYTE.
     */
    IFDEntryMeta addType(int type) {
        int[] tmp = new int[types.length + 1];
        for (int i = 0; i < types.length; i++) {
            tmp[i] = types[i];
        }
        tmp[types.length] = type;
        types = tmp;
        return this;
    }

    /**
     * Like the other package-private setters, returns this so the constants below can chain
     * configuration onto the instance the constructor has already registered; the Hashtables hold
     * that same object, so later settings are visible through getMeta.
     */
    IFDEntryMeta setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    IFDEntryMeta setPointer(boolean pointer) {
        this.pointer = pointer;
        return this;
    }

    IFDEntryMeta setCount(int count) {
        this.count = count;
        return this;
    }

    IFDEntryMeta setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    /**
     * Stores the caller's array itself without copying; pair it with a setDescriptions call whose
     * array is at least as long.
     */
    IFDEntryMeta setValues(int[] values) {
        this.values = values;
        return this;
    }

    /**
     * Copies the label list into new values and descriptions arrays of equal size, replacing both,
     * so the pair stays in step. The lists are read through size() and elementAt(i); each value
     * element must be an Integer and each description a String, or the cast throws
     * ClassCastException. An empty label list yields two zero-length arrays.
     */
    IFDEntryMeta setLabels(ValueLabels labels) {
        int size = labels.values.size();
        values = new int[size];
        descriptions = new String[size];

        for (int i = 0; i < values.length; i++) {
            values[i] = ((Integer) labels.values.elementAt(i)).intValue();
            descriptions[i] = (String) labels.descriptions.elementAt(i);
        }

        return this;
    }

    IFDEntryMeta setDescriptions(String[] descriptions) {
        this.descriptions = descriptions;
        return this;
    }

    IFDEntryMeta setFormat(String format) {
        this.format = format;
        return this;
    }

    IFDEntryMeta withProperty(XMPShema.Property property) {
        this.property = property;
        return this;
    }

    IFDEntryMeta setBitField(BitFieldSpec bitField) {
        this.bitField = bitField;
        return this;
    }

    /**
     * Linear search returning the description at the first index whose value matches, so a
     * duplicated value always gets its first label; with no match it returns texts[4], the same
     * text FLASH uses as one of its field labels.
     */
    public String getDescription(int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return descriptions[i];
            }
        }
        return texts[4];
    }

    /**
     * The base class returns null, so registerMeta puts base instances in the global tables. It is
     * called from the constructor through register, before any subclass fields are initialised, so
     * an override can only rely on constants and static state.
     */
    public String getCategory() {
        return null;
    }

    public String toString() {
        return name;
    }

    /**
     * Each constructor ends by registering this instance, so merely creating an IFDEntryMeta adds
     * it to the lookup tables; the setters chained afterwards modify the object already stored
     * there.
     */
    IFDEntryMeta(String name, int tag) {
        this.name = name;
        this.tag = tag;
        register(this);
    }

    /**
     * Stores a single type code; a combined code such as SHORT_LONG is passed here as one int, so
     * types then holds one element.
     */
    IFDEntryMeta(String name, int tag, int type) {
        this.name = name;
        this.tag = tag;
        this.types = new int[]{type};
        register(this);
    }

    /**
     * Copies the caller's array element by element, so changes the caller makes to it later do not
     * reach this meta.
     */
    IFDEntryMeta(String name, int tag, int[] types) {
        this.name = name;
        this.tag = tag;
        this.types = new int[types.length];
        for (int i = 0; i < types.length; i++) {
            this.types[i] = types[i];
        }
        register(this);
    }

    /**
     * Sets the count as part of construction; a later setCount would replace it.
     */
    IFDEntryMeta(String name, int tag, int type, int count) {
        this.name = name;
        this.tag = tag;
        this.types = new int[]{type};
        this.count = count;
        register(this);
    }

    public int getTag() {
        return tag;
    }

    public boolean isPointer() {
        return pointer;
    }

    public boolean isIfdPointer() {
        return ifdPointer;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public int getCount() {
        return count;
    }

    public String getFormat() {
        return format;
    }

    public int getFlags() {
        return flags;
    }

    public BitField getBitField() {
        return bitField;
    }

    /**
     * Returns a copy, so a caller that changes the result cannot change this meta's types; the
     * null branch returns a new zero-length array.
     */
    public int[] getPossibleTypes() {
        if (types != null) {
            int[] r = new int[types.length];
            for (int i = 0; i < r.length; i++) {
                r[i] = types[i];
            }
            return r;
        } else {
            return new int[0];
        }
    }


    /**
     * Bit-field tags take precedence: when bitField is set, its description of the whole value is
     * returned and values is never searched. Otherwise the first matching value's description is
     * returned, or an empty string on no match, where getDescription would return texts[4].
     */
    public String getDesription(int value) {
        if (bitField != null) {
            return bitField.getDescription(value);
        }
        for (int i = 0; i < values.length; i++) {
            if (value == values[i]) {
                return descriptions[i];
            }
        }
        return "";
    }

    /**
     * Chooses the text by precedence: a non-empty description already held by the entry wins; then
     * the value read from the entry is shown as a String, as a RATIONAL pair, or as a capped
     * element list; any other value falls back to the entry's value offset.
     */
    public String toString(IFDEntry entry) {
        String description = entry.getDescription();
        if (description != null && description.length() > 0) {
            return description;
        }

        Object value = null;
        // A failed read is reported by printing the stack trace and returning the exception's
        // message as the text, so callers get a string rather than an exception.
        try {
            value = entry.getValue();
        } catch (IOException e) {
            e.printStackTrace();
            return e.getMessage();
        }

        if (value instanceof String) {
            return (String) value;
        }
        else if (entry.getType() == RATIONAL) {
            int[] rational = (int[]) value;
            return Long.toString(rational[0]) + "" + Long.toString(rational[1]);
        }
        else if (value instanceof byte[]) {
            return toDisplayString((byte[]) value);
        }
        else if (value instanceof short[]) {
            return toDisplayString((short[]) value);
        }
        else if (value instanceof int[]) {
            return toDisplayString((int[]) value);
        }

        // Reached when the value is none of the checked kinds, including null on an entry whose
        // type is not RATIONAL; the offset is cast to int before formatting.
        return Integer.toString((int) entry.getValueOffset());
    }

    /**
     * Prints at most maxDisplayCount elements separated by texts[1], then texts[0] if any were
     * left out: with the cap at 20, a 25-element array shows elements 0 to 19 followed by
     * texts[0]. A one-element array returns that element alone. Bytes go through
     * StringBuffer.append(int), so they print as signed decimals and 0xFF shows as -1.
     */
    private static String toDisplayString(byte[] result) {
        StringBuffer b = new StringBuffer();
        int maxCount = Math.min(result.length, maxDisplayCount);

        if (maxCount == 1) {
            b.append(result[0]);
            return b.toString();
        }
        b.append("");
        for (int i = 0; i < maxCount; i++) {
            b.append(result[i]);
            // The separator goes between elements only, so three elements produce two separators
            // and no trailing one.
            if (i < maxCount - 1) {
                b.append(texts[1]);
            }
        }
        // Marks truncation only when the input was longer than the cap; an empty array skips both
        // the loop and this marker, because 0 is not less than 0.
        if (maxCount < result.length) {
            b.append(texts[0]);
        }
        b.append("");
        return b.toString();
    }

    /**
     * Same layout as the byte overload; shorts also widen to int when appended, so 0xFFFF shows as
     * -1.
     */
    private static String toDisplayString(short[] result) {
        StringBuffer b = new StringBuffer();
        int maxCount = Math.min(result.length, maxDisplayCount);

        if (maxCount == 1) {
            b.append(result[0]);
            return b.toString();
        }
        b.append("");
        for (int i = 0; i < maxCount; i++) {
            b.append(result[i]);
            if (i < maxCount - 1) {
                b.append(texts[1]);
            }
        }
        if (maxCount < result.length) {
            b.append(texts[0]);
        }
        b.append("");
        return b.toString();
    }

    /**
     * Same layout as the other overloads; ints print as signed decimals, so 0x80000000 shows as
     * -2147483648.
     */
    private static String toDisplayString(int[] result) {
        StringBuffer b = new StringBuffer();
        int maxCount = Math.min(result.length, maxDisplayCount);

        if (maxCount == 1) {
            b.append(result[0]);
            return b.toString();
        }
        b.append("");
        for (int i = 0; i < maxCount; i++) {
            b.append(result[i]);
            if (i < maxCount - 1) {
                b.append(texts[1]);
            }
        }
        if (maxCount < result.length) {
            b.append(texts[0]);
        }
        b.append("");
        return b.toString();
    }

    /**
     * Returns a newline followed by level tab characters: level 2 gives a newline and two tabs,
     * level 0 gives just the newline, and a level below -1 makes the array size negative and
     * throws NegativeArraySizeException.
     */
    static String newlineIndent(int level) {
        char[] cr = new char[level + 1];
        cr[0] = "\n".charAt(0);
        for (int i = 1; i < cr.length; i++) {
            cr[i] = "\t".charAt(0);
        }
        return new String(cr);
    }

    /**
     * Builds an indented element for this meta from the markup pieces in texts, tracking nesting
     * in level: the opening piece at 1; name, hex tag and optional fields at 2; each type at 3;
     * and for labelled tags a values element at 2 with each pair at 3 and the pair's contents at
     * 4. Every level++ is matched by a level--, so the closing piece lands back at level 1.
     * bitField, pointer and property are not written.
     */
    public String toXML() {
        int level = 1;
        StringBuffer buf = new StringBuffer();
        buf.append(newlineIndent(level));
        buf.append(texts[12]);
        level++;
        {
            buf.append(newlineIndent(level));
            buf.append(texts[23]).append(name).append(texts[6]);
            buf.append(newlineIndent(level));
            // The tag is written in lower-case hex without padding or prefix: 0x112 gives 112, and
            // UNKNOWN's -1 gives ffffffff.
            buf.append(texts[14]).append(texts[17]).append(Integer.toHexString(tag)).append(texts[21]);

            // Each optional field appears only when non-zero or, for format, non-empty, so a count
            // or flags of 0 leaves no trace in the output.
            if (count != 0) {
                buf.append(newlineIndent(level));
                buf.append(texts[26]).append(count).append(texts[10]);
            }
            if (defaultValue != 0) {
                buf.append(newlineIndent(level));
                buf.append(texts[28]).append(defaultValue).append(texts[31]);
            }
            if (format != null && format.length() > 0) {
                buf.append(newlineIndent(level));
                buf.append(texts[13]).append(format).append(texts[7]);
            }
            if (flags != 0) {
                buf.append(newlineIndent(level));
                buf.append(texts[18]).append(flags).append(texts[16]);
            }
            buf.append(newlineIndent(level));
            buf.append(texts[25]);
            level++;
            {
                // One child per accepted type, written as its numeric code rather than through
                // getType.
                for (int i = 0; i < types.length; i++) {
                    buf.append(newlineIndent(level));
                    buf.append(texts[11]).append(types[i]).append(texts[19]);
                }
            }
            level--;
            buf.append(newlineIndent(level));
            buf.append(texts[22]);
            // Skipped for tags without labels; every value index also reads descriptions[i], so
            // descriptions must be at least as long as values here.
            if (values != null && values.length > 0) {
                {
                    buf.append(newlineIndent(level));
                    buf.append(texts[5]);
                    level++;
                    for (int i = 0; i < values.length; i++) {
                        buf.append(newlineIndent(level));
                        buf.append(texts[9]);
                        // level is raised for the pair's contents and lowered again before the
                        // pair's closing piece, so each iteration leaves level where it started.
                        level++;
                        {
                            buf.append(newlineIndent(level));
                            buf.append(texts[27]).append(values[i]).append(texts[8]);
                            buf.append(newlineIndent(level));
                            buf.append(texts[20]).append(descriptions[i]).append(texts[30]);
                            level--;
                            buf.append(newlineIndent(level));
                            buf.append(texts[29]);
                        }
                    }
                    level--;
                    buf.append(newlineIndent(level));
                    buf.append(texts[24]);
                }
            }
            // Returns to level 1 for the closing piece, then appends a final newline with one tab.
            level--;
            buf.append(newlineIndent(level));
            buf.append(texts[15]);
            buf.append(newlineIndent(level));
        }
        return buf.toString();
    }

    /**
     * Prints each globally named meta in ascending tag order: the first loop marks every positive
     * tag in a 65536-slot array indexed by tag, and the second walks that array and fetches the
     * meta by tag. Tags 0 and -1 are skipped, a tag above 0xFFFF would index past the array, and
     * when two names share a tag only the meta the tag table holds is printed. Metas stored in
     * category tables are not reached.
     */
    static final void dumpTagTable() {
        int[] used = new int[0x10000];
        for (Enumeration e = metasByName.keys(); e.hasMoreElements();) {
            Object o = e.nextElement();
            IFDEntryMeta meta = (IFDEntryMeta) metasByName.get(o);
            int tag = meta.getTag();
            // The break makes this body run at most once, so it acts as a check that the tag is
            // positive.
            while (tag > 0) {
                used[tag] = tag;
                break;
            }
        }
        for (int i = 0; i < used.length; i++) {
            int tag = used[i];
            if (tag != 0) {
                IFDEntryMeta meta = (IFDEntryMeta) metasByTag.get(new MutableInteger(tag));
                System.out.print(texts[2]);
                System.out.print(meta.getName() + texts[3] + Integer.toHexString(meta.getTag()));
                System.out.println("");
            }
        }

    }

    /**
     * Only prints the tag table; static initialisation, which constructs and registers every
     * constant below, has already run before main is entered.
     */
    public static void main(String[] args) {
        dumpTagTable();
    }

    /**
     * Instance hook called at the end of each constructor; it hands the instance to the static
     * registerMeta.
     */
    void register(IFDEntryMeta meta) {
        registerMeta(meta);
    }

    /**
     * Sends the meta either to its category's tables or to the global tables, never both; a
     * category name not registered through registerCategory falls back to the global tables. A new
     * MutableInteger key is made per registration so later changes to tagKey cannot alter stored
     * keys. GPS tags 1 and 2 share numbers with INTEROP_INDEX and INTEROP_VERSION, so within one
     * tag table the later registration replaces the earlier.
     */
    static void registerMeta(IFDEntryMeta meta) {
        String category = meta.getCategory();

        if (category != null && categories.get(category) != null) {
            MetaCategory cat = (MetaCategory) categories.get(category);
            cat.metasByName.put(meta.name, meta);
            cat.metasByTag.put(new MutableInteger(meta.tag), meta);
            return;
        }
        metasByName.put(meta.name, meta);
        metasByTag.put(new MutableInteger(meta.tag), meta);
    }

    /**
     * Packs the bytes of s, encoded with the platform default charset, into an int, most
     * significant first: "AB" gives 0x4142. For input longer than four bytes only the last four
     * survive, since earlier ones are shifted out; an empty string gives 0. FLASHPIX_VERSION and
     * EXIF_VERSION use it to build their default values.
     */
    protected final static int str2int(String s) {
        int result = 0;
        byte[] b = s.getBytes();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF stops a negative byte from sign-extending and overwriting the
            // bytes already packed.
            result = (result << 8) | (b[i] & 0xFF);
        }
        return result;
    }

    /**
     * Reverses str2int for four bytes: byte i takes bits 24 down to 0 in steps of 8, and the bytes
     * are decoded with the default charset, so 0x4142 yields two zero characters followed by AB.
     */
    protected static String int2str(int value) {
        byte[] buf = new byte[4];
        for (int i = 0; i < buf.length; i++) {
            int shift = 8 * (buf.length - 1 - i);
            buf[i] = (byte) ((value >> shift) & 0xFF);
        }
        return new String(buf);
    }

    /**
     * Searches only the global tag table, so metas placed in a category are not found by this
     * overload; unmatched tags give UNKNOWN, so it never returns null.
     */
    public static IFDEntryMeta getMeta(int tag) {
        tagKey.setValue(tag);
        IFDEntryMeta m = (IFDEntryMeta) metasByTag.get(tagKey);
        if (m == null) {
            m = UNKNOWN;
        }
        return m;
    }

    /**
     * A category's own tag table is tried first, then the global one, then UNKNOWN; a null or
     * unregistered category goes straight to the global table. tagKey is set once and used for
     * both lookups.
     */
    public static IFDEntryMeta getMeta(String category, int tag) {
        tagKey.setValue(tag);
        MetaCategory cat = null;

        if (category != null && ((cat = (MetaCategory) categories.get(category)) != null)) {
            IFDEntryMeta m = (IFDEntryMeta) cat.metasByTag.get(tagKey);
            if (m != null) {
                return m;
            }
        }
        IFDEntryMeta m = (IFDEntryMeta) metasByTag.get(tagKey);
        if (m == null) {
            m = UNKNOWN;
        }
        return m;
    }

    /**
     * Global name table only; a null name makes Hashtable.get throw NullPointerException, and an
     * unmatched name returns UNKNOWN.
     */
    public static IFDEntryMeta getMeta(String name) {
        IFDEntryMeta m = (IFDEntryMeta) metasByName.get(name);
        if (m == null) {
            m = UNKNOWN;
        }
        return m;
    }

    /**
     * Same precedence as the tag overload: the named category's table, then the global name table,
     * then UNKNOWN.
     */
    public static IFDEntryMeta getMeta(String category, String name) {
        if (category != null && categories.get(category) != null) {
            MetaCategory cat = (MetaCategory) categories.get(category);
            IFDEntryMeta m = (IFDEntryMeta) cat.metasByName.get(name);
            if (m != null) {
                return m;
            }
        }
        IFDEntryMeta m = (IFDEntryMeta) metasByName.get(name);
        if (m == null) {
            m = UNKNOWN;
        }
        return m;
    }

    // Strings of two or more characters, and the empty string, pass unchanged; a single character is masked.
    private final static char[] toMaskedChars(final String name) {
        // toCharArray gives a new array, so the input String is untouched and decodeString may
        // change the array in place.
        char[] data = name.toCharArray();
        if (data.length != 1) {
            return data;
        }
        while (data.length == 0) {
        }
        data[0] ^= 0x6b;
        return data;
    }

    // XORs each character with a key chosen by its position modulo 5.
    private final static String decodeString(final char[] data) {
        // Rewrites the array in place and then builds the String from it, so the array passed in
        // is consumed.
        for (int i = 0; i < data.length; i++) {
            char character;
            switch (i % 5) {
                case 0:
                    character = (char) (data[i] ^ 1);
                    break;
                case 1:
                    character = (char) (data[i] ^ 14);
                    break;
                case 2:
                    character = (char) (data[i] ^ 101);
                    break;
                case 3:
                    character = (char) (data[i] ^ 79);
                    break;

                default:
                    character = (char) (data[i] ^ 107);
            }
            data[i] = character;
        }
        // intern() returns the canonical instance, so equal results across all the constants share
        // one String object.
        return new String(data).intern();
    }

    /**
     * Text fragments used across the class by index: 0 and 1 in toDisplayString, 2 and 3 in
     * dumpTagTable, 4 as the unmatched-description text, and the rest as markup pieces in toXML.
     * It is declared before the static block and the constants because static initialisers run in
     * textual order, and FLASH reads texts[4] while it is being built.
     */
    private static String[] texts = {
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars(""))
    };

    static {
        // Registers three categories before any constant is constructed, so metas whose
        // getCategory returns one of these names are routed to that category's tables.
        registerCategory(decodeString(toMaskedChars("")));
        registerCategory(decodeString(toMaskedChars("")));
        registerCategory(decodeString(toMaskedChars("")));
    }


    /**
     * Fallback returned by every getMeta overload on a miss; it is itself registered at tag -1
     * with count -1, so getMeta(-1) finds it directly.
     */
    public static final IFDEntryMeta UNKNOWN = new IFDEntryMeta(decodeString(toMaskedChars("")), -1).setCount(-1);
    /**
     * Described through a bit-field spec with three fields whose first arguments are 0, 1 and 2,
     * each labelling value 1; getDesription asks this spec for descriptions instead of searching
     * values.
     */
    public static final IFDEntryMeta NEW_SUBFILE_TYPE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xFE, LONG, 1)
            .setBitField(
                    new BitFieldSpec()
                            .addField(0, 1, decodeString(toMaskedChars("")), new int[] {1}, new String[] {decodeString(toMaskedChars(""))})
                            .addField(1, 1, decodeString(toMaskedChars("")), new int[] {1}, new String[] {decodeString(toMaskedChars(""))})
                            .addField(2, 1, decodeString(toMaskedChars("")), new int[] {1}, new String[] {decodeString(toMaskedChars(""))})
            );

    /**
     * Three labelled values, 1 to 3, paired by index with the three descriptions.
     */
    public static final IFDEntryMeta SUBFILE_TYPE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xFF, SHORT, 1)
            .setValues(new int[] {1, 2, 3})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );

    /**
     * Count 1 and flags 2 are set after registration; the XMP mapping comes from TIFFShema.
     */
    public static final IFDEntryMeta IMAGE_WIDTH = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x100, SHORT_LONG)
            .setCount(1)
            .setFlags(2)
            .setProperty(TIFFShema.IMAGE_WIDTH);
    public static final IFDEntryMeta IMAGE_LENGTH = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x101, SHORT_LONG)
            .setCount(1)
            .setFlags(2)
            .setProperty(TIFFShema.IMAGE_LENGTH);
    /**
     * No count is given, so toXML omits it and the value may hold any number of elements.
     */
    public static final IFDEntryMeta BITS_PER_SAMPLE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x102, SHORT)
            .setFlags(2)
            .setProperty(TIFFShema.BITS_PER_SAMPLE);
    /**
     * Thirty labelled codes searched linearly by getDescription; codes above 32767 such as 65535
     * are stored and compared as plain ints.
     */
    public static final IFDEntryMeta COMPRESSION = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x103, SHORT, 1)
            .setDefaultValue(1)
            .setFlags(2)
            .setProperty(TIFFShema.COMPRESSION)
            .setLabels(
                    new ValueLabels()
                            .add(1, decodeString(toMaskedChars("")))
                            .add(2, decodeString(toMaskedChars("")))
                            .add(3, decodeString(toMaskedChars("")))
                            .add(4, decodeString(toMaskedChars("")))
                            .add(5, decodeString(toMaskedChars("")))
                            .add(6, decodeString(toMaskedChars("")))
                            .add(7, decodeString(toMaskedChars("")))
                            .add(8, decodeString(toMaskedChars("")))
                            .add(9, decodeString(toMaskedChars("")))
                            .add(10, decodeString(toMaskedChars("")))
                            .add(32766, decodeString(toMaskedChars("")))
                            .add(32769, decodeString(toMaskedChars("")))
                            .add(32771, decodeString(toMaskedChars("")))
                            .add(32773, decodeString(toMaskedChars("")))
                            .add(32809, decodeString(toMaskedChars("")))
                            .add(32895, decodeString(toMaskedChars("")))
                            .add(32896, decodeString(toMaskedChars("")))
                            .add(32897, decodeString(toMaskedChars("")))
                            .add(32898, decodeString(toMaskedChars("")))
                            .add(32908, decodeString(toMaskedChars("")))
                            .add(32909, decodeString(toMaskedChars("")))
                            .add(32946, decodeString(toMaskedChars("")))
                            .add(32947, decodeString(toMaskedChars("")))
                            .add(34661, decodeString(toMaskedChars("")))
                            .add(34676, decodeString(toMaskedChars("")))
                            .add(34677, decodeString(toMaskedChars("")))
                            .add(34712, decodeString(toMaskedChars("")))
                            .add(34713, decodeString(toMaskedChars("")))
                            .add(65000, decodeString(toMaskedChars("")))
                            .add(65535, decodeString(toMaskedChars("")))
            );
    /**
     * The default of 0 is stored but toXML leaves it out, since only non-zero defaults are
     * written.
     */
    public static final IFDEntryMeta PHOTOMETRIC_INTERPRETATION = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x106, SHORT, 1)
            .setProperty(TIFFShema.PHOTOMETRIC_INTERPRETATION)
            .setDefaultValue(0)
            .setFlags(2)
            .setLabels(
                    new ValueLabels()
                            .add(0, decodeString(toMaskedChars("")))
                            .add(1, decodeString(toMaskedChars("")))
                            .add(2, decodeString(toMaskedChars("")))
                            .add(3, decodeString(toMaskedChars("")))
                            .add(4, decodeString(toMaskedChars("")))
                            .add(5, decodeString(toMaskedChars("")))
                            .add(6, decodeString(toMaskedChars("")))
                            .add(8, decodeString(toMaskedChars("")))
                            .add(9, decodeString(toMaskedChars("")))
                            .add(10, decodeString(toMaskedChars("")))
                            .add(32803, decodeString(toMaskedChars("")))
                            .add(32844, decodeString(toMaskedChars("")))
                            .add(32845, decodeString(toMaskedChars("")))
                            .add(34892, decodeString(toMaskedChars("")))
            );
    /**
     * Default 1 with three labels; setValues and setDescriptions are given arrays of equal length.
     */
    public static final IFDEntryMeta TRESHHOLDING = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x107, SHORT, 1)
            .setDefaultValue(1)
            .setValues(new int[] {1, 2, 3})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    public static final IFDEntryMeta CELL_WIDTH = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x108, SHORT, 1);
        public static final IFDEntryMeta CELL_LENGTH = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x109, SHORT, 1);
        /**
         * Two labelled values paired with two descriptions; default 1.
         */
        public static final IFDEntryMeta FILL_ORDER = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x10A, SHORT, 1)
            .setDefaultValue(1)
            .setValues(new int[] {1, 2})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    /**
     * ASCII text tag with flags 1 and a TIFFShema property, the same setup as MAKE and MODEL
     * below.
     */
    public static final IFDEntryMeta IMAGE_DESCRIPTION = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x010E, ASCII)
            .setFlags(1)
            .setProperty(TIFFShema.IMAGE_DESCRIPTION);
    public static final IFDEntryMeta MAKE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x010F, ASCII)
            .setFlags(1)
            .setProperty(TIFFShema.MAKE);
    public static final IFDEntryMeta MODEL = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0110, ASCII)
            .setFlags(1)
            .setProperty(TIFFShema.MODEL);
    /**
     * Marked as a pointer; no count is set, so any number of entries is accepted.
     */
    public static final IFDEntryMeta STRIP_OFFSETS = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x111, SHORT_LONG)
            .setPointer(true);
    /**
     * Eight labelled values, 1 to 8, paired with eight descriptions; default 1.
     */
    public static final IFDEntryMeta ORIENTATION = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x112, SHORT, 1)
            .setProperty(TIFFShema.ORIENTATION)
            .setDefaultValue(1)
            .setValues(new int[] {1, 2, 3, 4, 5, 6, 7, 8})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    public static final IFDEntryMeta SAMPLES_PER_PIXEL = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x115, SHORT, 1)
            .setDefaultValue(1)
            .setProperty(TIFFShema.SAMPLES_PER_PIXEL);
    /**
     * SHORT_LONG passed as one type code with a fixed count of 1.
     */
    public static final IFDEntryMeta ROWS_PER_STRIP = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x116, SHORT_LONG)
            .setCount(1);
    public static final IFDEntryMeta STRIP_BYTE_COUNTS = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x117, SHORT_LONG);
    public static final IFDEntryMeta MIN_SAMPLE_VALUE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0118, SHORT);
    public static final IFDEntryMeta MAX_SAMPLE_VALUE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0119, SHORT);
    /**
     * RATIONAL with count 1, so toString(IFDEntry) shows it through the RATIONAL branch as its
     * first two int elements.
     */
    public static final IFDEntryMeta X_RESOLUTION = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x011A, RATIONAL, 1)
            .setFlags(2)
            .setProperty(TIFFShema.X_RESOLUTION);
    public static final IFDEntryMeta Y_RESOLUTION = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x011B, RATIONAL, 1)
            .setFlags(2)
            .setProperty(TIFFShema.Y_RESOLUTION);
    /**
     * Chains setDefaultValue, setFlags and setValues on one line; the descriptions array that
     * follows matches the two values.
     */
    public static final IFDEntryMeta PLANAR_CONFIGURATION = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x011C, SHORT, 1)
            .setDefaultValue(1).setFlags(2).setValues(new int[] {1, 2})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            )
            .setProperty(TIFFShema.PLANAR_CONFIGURATION);
    /**
     * Pointer tags with LONG type and no fixed count.
     */
    public static final IFDEntryMeta FREE_OFFSETS = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0120, LONG).setPointer(true);
    public static final IFDEntryMeta FREE_BYTE_COUNTS = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0121, LONG).setPointer(true);
    /**
     * Five labelled values with default 2; toXML writes the default because it is non-zero.
     */
    public static final IFDEntryMeta GRAY_RESPONSE_UNIT = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0122, SHORT, 1)
            .setDefaultValue(2)
            .setValues(new int[] {1, 2, 3, 4, 5})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    public static final IFDEntryMeta GRAY_RESPONSE_CURVE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0123, SHORT);
    /**
     * Default 2, flags 2 and three labelled values; the XMP property is set before the labels,
     * which does not matter since each setter touches only its own field.
     */
    public static final IFDEntryMeta RESOLUTION_UNIT = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0128, SHORT, 1)
            .setDefaultValue(2).setFlags(2)
            .setProperty(TIFFShema.RESOLUTION_UNIT)
            .setValues(new int[] {1, 2, 3})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    public static final IFDEntryMeta SOFTWARE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0131, ASCII)
            .setFlags(1)
            .setProperty(TIFFShema.SOFTWARE);
    /**
     * Count 20 plus a format string; this class only stores the format and prints it in toXML.
     */
    public static final IFDEntryMeta DATE_TIME = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0132, ASCII, 20)
            .setFlags(1).setFormat(decodeString(toMaskedChars("")))
            .setProperty(TIFFShema.DATE_TIME);
    public static final IFDEntryMeta ARTIST = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x013B, ASCII)
            .setFlags(1)
            .setProperty(TIFFShema.ARTIST);
    public static final IFDEntryMeta HOST_COMPUTER = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x013C, ASCII).setFlags(1);
    public static final IFDEntryMeta PREDICTOR = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x013D, SHORT, 1)
            .setDefaultValue(1)
            .setValues(new int[] {1, 2})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    /**
     * RATIONAL with count 2; the same pattern with count 6 follows for PRIMARY_CHROMATICITIES.
     */
    public static final IFDEntryMeta WHITE_POINT = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x013E, RATIONAL, 2)
            .setProperty(TIFFShema.WHITE_POINT);
    public static final IFDEntryMeta PRIMARY_CHROMATICITIES = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x013F, RATIONAL, 6)
            .setProperty(TIFFShema.PRIMARY_CHROMATICITIES);
    public static final IFDEntryMeta TRANSFER_FUNCTION = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x012D, SHORT)
            .setProperty(TIFFShema.TRANSFER_FUNCTION);
    public static final IFDEntryMeta COLOR_MAP = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x140, SHORT);
    public static final IFDEntryMeta TILE_WIDTH = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x142, SHORT_LONG).setCount(1);
    public static final IFDEntryMeta TILE_LENGTH = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x143, SHORT_LONG).setCount(1);
    public static final IFDEntryMeta TILE_OFFSETS = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x144, LONG).setPointer(true);
    public static final IFDEntryMeta TILE_BYTE_COUNTS = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x145, SHORT_LONG).setPointer(true);
    public static final IFDEntryMeta BAD_FAX_LINES = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0146, SHORT_LONG).setCount(1);
    /**
     * Built with the one-type constructor, so its count of 1 comes from setCount rather than the
     * constructor.
     */
    public static final IFDEntryMeta CLEAN_FAX_DATA = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0147, SHORT).setCount(1)
            .setValues(new int[] {0, 1, 2})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    public static final IFDEntryMeta CONSECUTIVE_BAD_FAX_LINES = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0148, SHORT_LONG)
            .setCount(1);
    /**
     * LONG_IFD is passed as one type code; marked as a pointer.
     */
    public static final IFDEntryMeta SUB_IFDS = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x014A, LONG_IFD).setPointer(true);
    public static final IFDEntryMeta INK_SET = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x014C, SHORT, 1);
    public static final IFDEntryMeta INK_NAMES = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x014D, ASCII);
    public static final IFDEntryMeta NUMBER_OF_INKS = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x014E, SHORT, 1);
    public static final IFDEntryMeta DOT_RANGE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0150, BYTE_SHORT);
    public static final IFDEntryMeta TARGET_PRINTER = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0151, ASCII);
    /**
     * Three labelled values starting at 0; no count is set, so one label set serves every element.
     */
    public static final IFDEntryMeta EXTRA_SAMPLES = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0152, SHORT).setValues(new int[] {0, 1, 2})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    /**
     * Six labelled values, 1 to 6, paired by index with six descriptions.
     */
    public static final IFDEntryMeta SAMPLE_FORMAT = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0153, SHORT)
            .setValues(new int[] {1, 2, 3, 4, 5, 6})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    /**
     * Type code 0 is passed directly rather than as a named constant; the same applies to
     * S_MAX_SAMPLE_VALUE.
     */
    public static final IFDEntryMeta S_MIN_SAMPLE_VALUE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0154, 0);
    public static final IFDEntryMeta S_MAX_SAMPLE_VALUE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0155, 0);
    public static final IFDEntryMeta TRANSFER_RANGE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0156, SHORT, 6);
    /**
     * Pointer tag with LONG type and count 1; JPEG_DATA_LENGTH below has the same type and count
     * but is not a pointer.
     */
    public static final IFDEntryMeta JPEG_SOI = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0201, LONG, 1)
            .setPointer(true);
    public static final IFDEntryMeta JPEG_DATA_LENGTH = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0202, LONG, 1);
    public static final IFDEntryMeta YCC_COEFFICIENTS = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0211, RATIONAL, 3)
            .setProperty(TIFFShema.YCC_COEFFICIENTS);
    public static final IFDEntryMeta YCC_SUBSAMPLING = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0212, SHORT, 2)
            .setProperty(TIFFShema.YCC_SUBSAMPLING);
    public static final IFDEntryMeta YCC_POSITIONING = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0213, SHORT, 1).setDefaultValue(1)
            .setProperty(TIFFShema.YCC_POSITIONING)
            .setValues(new int[] {1, 2})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    /**
     * Built through a subclass; because the chained setters return IFDEntryMeta, the field is
     * typed as the base class, as are the other subclass-built constants below.
     */
    public static final IFDEntryMeta REFERENCE_BLACK_WHITE = new ReferenceBlackWhiteMeta(decodeString(toMaskedChars(""))
            , 0x0214
            , RATIONAL, 6)
            .setProperty(TIFFShema.REFERENCE_BLACK_WHITE);

    /**
     * BYTE type with flags 5, the same flag value used by APP13, IPTC and IPTC2.
     */
    public static final IFDEntryMeta XMP = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x2BC, BYTE)
            .setFlags(5);

    public static final IFDEntryMeta COPYRIGHT = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x8298, ASCII)
            .setProperty(TIFFShema.COPYRIGHT);

    public static final IFDEntryMeta APP13 = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x8649, UNDEFINED)
            .setFlags(5);
    /**
     * Uses the name-and-tag constructor, so types starts at zero length and addType appends
     * UNDEFINED then BYTE.
     */
    public static final IFDEntryMeta IPTC = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x83BB).addType(UNDEFINED)
            .addType(BYTE)
            .setFlags(5);
    public static final IFDEntryMeta IPTC2 = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x8568, UNDEFINED)
            .setFlags(5);

    /**
     * Built through its own subclass and marked as a pointer; the GPS and interoperability
     * pointers below use the base class instead.
     */
    public static final IFDEntryMeta EXIF_POINTER = new ExifPointerMeta(decodeString(toMaskedChars("")), 0x8769
            , LONG, 1).setPointer(true);
    public static final IFDEntryMeta GPSInfo_IFD_POINTER = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x8825
            , LONG, 1).setPointer(true);
    public static final IFDEntryMeta INTEROPERABILITY_IFD_POINTER = new IFDEntryMeta(decodeString(toMaskedChars(""))
            , 0xA005
            , LONG, 1).setPointer(true);
    /**
     * The default is str2int applied to a string, so the stored int holds up to the last four
     * bytes of that string; the XMP property is fetched by name from EXIFShema while this class is
     * still initialising.
     */
    public static final IFDEntryMeta FLASHPIX_VERSION = new FlashpixVersionMeta(decodeString(toMaskedChars(""))
            , 0xA000
            , UNDEFINED, 4)
            .setDefaultValue(str2int(decodeString(toMaskedChars(""))))
            .setProperty(EXIFShema.getShemaProperty(decodeString(toMaskedChars(""))));
    public static final IFDEntryMeta EXIF_VERSION = new ExifVersionMeta(decodeString(toMaskedChars("")), 0x9000, UNDEFINED, 4)
            .setDefaultValue(str2int(decodeString(toMaskedChars(""))))
            .setProperty(EXIFShema.getShemaProperty(decodeString(toMaskedChars(""))));
    /**
     * UNDEFINED type with count 4 and two labelled values, 1 and 0xFFFF, compared as ints.
     */
    public static final IFDEntryMeta COLOR_SPACE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xA001, UNDEFINED, 4)
            .setDefaultValue(1)
            .setProperty(EXIFShema.getShemaProperty(decodeString(toMaskedChars("")))).setValues(new int[] {1, 0xFFFF})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    /**
     * Built through its own subclass with UNDEFINED type and count 4.
     */
    public static final IFDEntryMeta COMPONENTS_CONFIGURATION = new ComponentsConfigurationMeta(decodeString(toMaskedChars(""))
            , 0x9101
            , UNDEFINED, 4)
            .setProperty(EXIFShema.COMPONENTS_CONFIGURATION);
    public static final IFDEntryMeta COMPRESSED_BITS_PER_PIXEL = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x9102
            , RATIONAL, 1)
            .setProperty(EXIFShema.COMPRESSED_BITS_PER_PIXEL);


    /**
     * SHORT_LONG passed as one code, count 1, mapped to an EXIFShema property.
     */
    public static final IFDEntryMeta PIXEL_X_DIMENSION = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xA002
            , SHORT_LONG)
            .setCount(1)
            .setProperty(EXIFShema.PIXEL_X_DIMENSION);
    public static final IFDEntryMeta PIXEL_Y_DIMENSION = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xA003, SHORT_LONG)
            .setCount(1)
            .setProperty(EXIFShema.PIXEL_Y_DIMENSION);
    public static final IFDEntryMeta RELATED_SOUND_FILE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xA004
            , ASCII)
            .setCount(13)
            .setProperty(EXIFShema.RELATED_SOUND_FILE);
    /**
     * Count 20, flags 1 and a format string, the same setup as DATE_TIME; DATE_TIME_DIGITIZED
     * below repeats it.
     */
    public static final IFDEntryMeta DATE_TIME_ORIGINAL = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x9003, ASCII, 20)
            .setFlags(1)
            .setFormat(decodeString(toMaskedChars("")))
            .setProperty(EXIFShema.DATE_TIME_ORIGINAL);
    public static final IFDEntryMeta DATE_TIME_DIGITIZED = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x9004, ASCII, 20)
            .setFlags(1)
            .setFormat(decodeString(toMaskedChars("")))
            .setProperty(EXIFShema.DATE_TIME_DIGITIZED);
    /**
     * Count 0 is given explicitly, which toXML treats the same as no count.
     */
    public static final IFDEntryMeta SUB_SEC_TIME = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x9290, ASCII, 0).setFlags(1);
    public static final IFDEntryMeta SUB_SEC_TIME_ORIGINAL = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x9291, ASCII, 0).setFlags(1);
    public static final IFDEntryMeta SUB_SEC_TIME_DIGITIZED = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x9292, ASCII, 0).setFlags(1);

    /**
     * ExifRationalMeta is used from here on even for SHORT, ASCII and UNDEFINED tags such as
     * EXPOSURE_PROGRAM, SPECTRAL_SENSITIVITY and OECF; most of these tags also set flags 8.
     */
    public static final IFDEntryMeta EXPOSURE_TIME = new ExifRationalMeta(decodeString(toMaskedChars("")), 0x829A, RATIONAL, 1).setFlags(8)
            .setProperty(EXIFShema.EXPOSURE_TIME);
    public static final IFDEntryMeta F_NUMBER = new ExifRationalMeta(decodeString(toMaskedChars("")), 0x829D, RATIONAL, 1).setFlags(8)
            .setProperty(EXIFShema.F_NUMBER);
    /**
     * Default -1 is non-zero, so toXML writes it; nine labelled values, 0 to 8.
     */
    public static final IFDEntryMeta EXPOSURE_PROGRAM = new ExifRationalMeta(decodeString(toMaskedChars("")), 0x8822, SHORT, 1)
            .setDefaultValue(-1).setFlags(8).setProperty(EXIFShema.EXPOSURE_PROGRAM)
            .setLabels(
                    new ValueLabels()
                            .add(0, decodeString(toMaskedChars("")))
                            .add(1, decodeString(toMaskedChars("")))
                            .add(2, decodeString(toMaskedChars("")))
                            .add(3, decodeString(toMaskedChars("")))
                            .add(4, decodeString(toMaskedChars("")))
                            .add(5, decodeString(toMaskedChars("")))
                            .add(6, decodeString(toMaskedChars("")))
                            .add(7, decodeString(toMaskedChars("")))
                            .add(8, decodeString(toMaskedChars("")))
    );
    public static final IFDEntryMeta SPECTRAL_SENSITIVITY = new ExifRationalMeta(decodeString(toMaskedChars("")), 0x8824, ASCII).setFlags(8)
            .setProperty(EXIFShema.SPECTRAL_SENSITIVITY);
    public static final IFDEntryMeta ISO_SPEED_RATINGS = new ExifRationalMeta(decodeString(toMaskedChars("")), 0x8827, SHORT)
            .setFlags(8)
            .setProperty(EXIFShema.ISO_SPEED_RATINGS);
    /**
     * Unlike its neighbours, no flags are set, so getFlags returns 0 and toXML omits the flags
     * field.
     */
    public static final IFDEntryMeta OECF = new ExifRationalMeta(decodeString(toMaskedChars("")), 0x8828, UNDEFINED)
            .setProperty(EXIFShema.OECF);

    /**
     * SRATIONAL, the signed rational type; toString(IFDEntry) checks only for RATIONAL, so signed
     * values take the int-array branch instead.
     */
    public static final IFDEntryMeta SHUTTER_SPEED_VALUE = new ExifRationalMeta(decodeString(toMaskedChars("")), 0x9201, SRATIONAL, 1)
            .setFlags(8)
            .setProperty(EXIFShema.SHUTTER_SPEED_VALUE);
    public static final IFDEntryMeta APERTURE_VALUE = new ExifRationalMeta(decodeString(toMaskedChars("")), 0x9202, RATIONAL, 1).setFlags(8)
            .setProperty(EXIFShema.APERTURE_VALUE);
    public static final IFDEntryMeta BRIGHTNESS_VALUE = new ExifRationalMeta(decodeString(toMaskedChars("")), 0x9203, SRATIONAL, 1).setFlags(8)
            .setProperty(EXIFShema.BRIGHTNESS_VALUE);
    public static final IFDEntryMeta EXPOSURE_BIAS_VALUE = new ExifRationalMeta(decodeString(toMaskedChars("")), 0x9204, SRATIONAL, 1).setFlags
            (8)
            .setProperty(EXIFShema.EXPOSURE_BIAS_VALUE);
    public static final IFDEntryMeta MAX_APERTURE_VALUE = new ExifRationalMeta(decodeString(toMaskedChars("")), 0x9205, RATIONAL, 1).setFlags(8)
            .setProperty(EXIFShema.MAX_APERTURE_VALUE);
    public static final IFDEntryMeta SUBJECT_DISTANCE = new ExifRationalMeta(decodeString(toMaskedChars("")), 0x9206, RATIONAL, 1).setFlags(8)
            .setProperty(EXIFShema.SUBJECT_DISTANCE);
    /**
     * Labels 0 to 6 plus 255; getDescription returns texts[4] for anything else.
     */
    public static final IFDEntryMeta METERING_MODE = new ExifRationalMeta(decodeString(toMaskedChars("")), 0x9207, SHORT, 1).setFlags(8)
            .setProperty(EXIFShema.METERING_MODE)
            .setLabels(new ValueLabels()
                            .add(0, decodeString(toMaskedChars("")))
                            .add(1, decodeString(toMaskedChars("")))
                            .add(2, decodeString(toMaskedChars("")))
                            .add(3, decodeString(toMaskedChars("")))
                            .add(4, decodeString(toMaskedChars("")))
                            .add(5, decodeString(toMaskedChars("")))
                            .add(6, decodeString(toMaskedChars("")))
                            .add(255, decodeString(toMaskedChars("")))

            );
    /**
     * Labels 0 to 3, 17 to 22, and 255; gaps between them fall back to texts[4].
     */
    public static final IFDEntryMeta LIGHT_SOURCE = new ExifRationalMeta(decodeString(toMaskedChars("")), 0x9208, SHORT, 1).setFlags(8)
            .setProperty(EXIFShema.LIGHT_SOURCE)
            .setLabels(new ValueLabels()
                            .add(0, decodeString(toMaskedChars("")))
                            .add(1, decodeString(toMaskedChars("")))
                            .add(2, decodeString(toMaskedChars("")))
                            .add(3, decodeString(toMaskedChars("")))
                            .add(17, decodeString(toMaskedChars("")))
                            .add(18, decodeString(toMaskedChars("")))
                            .add(19, decodeString(toMaskedChars("")))
                            .add(20, decodeString(toMaskedChars("")))
                            .add(21, decodeString(toMaskedChars("")))
                            .add(22, decodeString(toMaskedChars("")))
                            .add(255, decodeString(toMaskedChars("")))
            );


    /**
     * Decoded through a bit-field spec of five fields whose first two arguments are (0,1), (1,2),
     * (3,2), (5,1) and (6,1); each first argument is the previous first argument plus the previous
     * second. The third field's first label is texts[4], which must already be initialised.
     */
    public static final IFDEntryMeta FLASH = new ExifRationalMeta(decodeString(toMaskedChars("")), 0x9209, SHORT, 1).setFlags(8)
            .setProperty(EXIFShema.FLASH)
            .setBitField(new BitFieldSpec()
                            .addField(0, 1, decodeString(toMaskedChars("")), new int[] {0, 1}, new String[] {decodeString(toMaskedChars("")), decodeString(toMaskedChars(""))})
                            .addField(1, 2, decodeString(toMaskedChars(""))
                            , new int[] {0, 2, 3}
                            , new String[] {decodeString(toMaskedChars("")), decodeString(toMaskedChars("")), decodeString(toMaskedChars(""))
                            })
                            .addField(3, 2, decodeString(toMaskedChars(""))
                            , new int[] {0, 1, 2, 3}, new String[] {
                            texts[4], decodeString(toMaskedChars("")), decodeString(toMaskedChars("")), decodeString(toMaskedChars(""))
                    })
                            .addField(5, 1, decodeString(toMaskedChars(""))
                            , new int[] {0, 1}, new String[] {decodeString(toMaskedChars("")), decodeString(toMaskedChars(""))})
                            .addField(6, 1, decodeString(toMaskedChars("")), new int[] {0, 1}, new String[] {
                            decodeString(toMaskedChars("")), decodeString(toMaskedChars(""))})
            );
    public static final IFDEntryMeta FOCAL_LENGTH = new ExifRationalMeta(decodeString(toMaskedChars("")), 0x920A, RATIONAL, 1).setFlags(8)
            .setProperty(EXIFShema.FOCAL_LENGTH);
    /**
     * RATIONAL with count 1 and flags 8.
     */
    public static final IFDEntryMeta SUBJECT_AREA = new ExifRationalMeta(decodeString(toMaskedChars("")), 0x9214, RATIONAL, 1)
            .setFlags(8)
            .setProperty(EXIFShema.SUBJECT_AREA);
    /**
     * SHORT with count 4 and flags 8, with no XMP property.
     */
    public static final IFDEntryMeta FLASH_ENERGY = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA20B, SHORT, 4)
            .setFlags(8);
    public static final IFDEntryMeta SPATIAL_FREQUENCY_RESPONSE = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA20C, UNDEFINED)
            .setFlags(8)
            .setProperty(EXIFShema.SPATIAL_FREQUENCY_RESPONSE);
    public static final IFDEntryMeta FOCAL_PLANE_X_RESOLUTION = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA20E, RATIONAL, 1)
            .setFlags(8)
            .setProperty(EXIFShema.FOCAL_PLANE_X_RESOLUTION);
    public static final IFDEntryMeta FOCAL_PLANE_Y_RESOLUTION = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA20F, RATIONAL, 1)
            .setFlags(8)
            .setProperty(EXIFShema.FOCAL_PLANE_y_RESOLUTION);
    /**
     * Default 2 with three labelled values, the same layout as RESOLUTION_UNIT.
     */
    public static final IFDEntryMeta FOCAL_PLANE_RESOLUTION_UNIT = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA210, SHORT, 1)
            .setFlags(8)
            .setProperty(EXIFShema.FOCAL_PLANE_RESOLUTION_UNIT)
            .setDefaultValue(2)
            .setValues(new int[] {1, 2, 3})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    /**
     * SHORT with count 2 and flags 8.
     */
    public static final IFDEntryMeta SUBJECT_LOCATION = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA214
            , SHORT, 2)
            .setFlags(8)
            .setProperty(EXIFShema.SUBJECT_LOCATION);
    public static final IFDEntryMeta EXPOSURE_INDEX = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA215, RATIONAL, 1).setFlags(8)
            .setProperty(EXIFShema.EXPOSURE_INDEX);
    /**
     * Labels 1 to 5, then 7 and 8; value 6 has no label and falls back to texts[4].
     */
    public static final IFDEntryMeta SENSING_METHOD = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA217, SHORT
            , 1)
            .setFlags(8)
            .setProperty(EXIFShema.SENSING_METHOD)
            .setLabels(new ValueLabels()
                            .add(1, decodeString(toMaskedChars("")))
                            .add(2, decodeString(toMaskedChars("")))
                            .add(3, decodeString(toMaskedChars("")))
                            .add(4, decodeString(toMaskedChars("")))
                            .add(5, decodeString(toMaskedChars("")))
                            .add(7, decodeString(toMaskedChars("")))
                            .add(8, decodeString(toMaskedChars("")))
            );
    /**
     * Single labelled value 3, which is also the default.
     */
    public static final IFDEntryMeta FILE_SOURCE = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA300, UNDEFINED, 1).setDefaultValue(3)
            .setFlags(8).setProperty(EXIFShema.FILE_SOURCE).setValues(new int[] {3})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars(""))
                    }
            );
    /**
     * Single labelled value 1, which is also the default.
     */
    public static final IFDEntryMeta SCENE_TYPE = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA301, UNDEFINED, 1).setDefaultValue(1)
            .setFlags(8).setProperty(EXIFShema.SCENE_TYPE).setValues(new int[] {1})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars(""))
                    }
            );
    public static final IFDEntryMeta CFA_PATTERN = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA302, UNDEFINED).setFlags(8)
            .setProperty(EXIFShema.CFA_PATTERN);
    /**
     * Built through its own subclass with UNDEFINED type and flags 8.
     */
    public static final IFDEntryMeta USER_COMMENT = new UserCommentMeta(decodeString(toMaskedChars("")), 0x9286
            , UNDEFINED)
            .setFlags(8)
            .setProperty(EXIFShema.USER_COMMENT);
    /**
     * Two labelled values, 0 and 1, with no default.
     */
    public static final IFDEntryMeta CUSTOM_RENDERED = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA401, SHORT, 1)
            .setFlags(8).setValues(new int[] {0, 1})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    /**
     * Three labelled values, 0 to 2.
     */
    public static final IFDEntryMeta EXPOSURE_MODE = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA402, SHORT
            , 1)
            .setFlags(8).setValues(new int[] {0, 1, 2})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    public static final IFDEntryMeta WHITE_BALANCE = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA403, SHORT, 1)
            .setFlags(8).setValues(new int[] {0, 1})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    /**
     * RATIONAL with count 1, flags 8 and no XMP property.
     */
    public static final IFDEntryMeta DIGITAL_ZOOM_RATIO = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA404, RATIONAL, 1).setFlags(8);
    public static final IFDEntryMeta FOCAL_LENGTH_IN_35_MM_FILM = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA405, SHORT, 1)
            .setFlags(8);
    /**
     * Four labelled values, 0 to 3.
     */
    public static final IFDEntryMeta SCENE_CAPTURE_TYPE = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA406, SHORT, 1)
            .setFlags(8)
            .setValues(new int[] {0, 1, 2, 3})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    /**
     * Five labelled values, 0 to 4, with descriptions given inline.
     */
    public static final IFDEntryMeta GAIN_CONTROL = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA407, SHORT, 1)
            .setFlags(8)
            .setValues(new int[] {0, 1, 2, 3, 4})
            .setDescriptions(new String[] {
                    decodeString(toMaskedChars("")),
                    decodeString(toMaskedChars("")),
                    decodeString(toMaskedChars("")),
                    decodeString(toMaskedChars("")),
                    decodeString(toMaskedChars(""))
            });
    /**
     * Default 0 is stored but omitted by toXML; the same holds for SATURATION and SHARPNESS.
     */
    public static final IFDEntryMeta CONTRAST = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA408, SHORT, 1).setFlags(8)
            .setDefaultValue(0).setValues(new int[] {0, 1, 2})
            .setDescriptions(new String[] {decodeString(toMaskedChars("")), decodeString(toMaskedChars("")), decodeString(toMaskedChars(""))});
    public static final IFDEntryMeta SATURATION = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA409, SHORT, 1).setFlags(8)
            .setDefaultValue(0).setValues(new int[] {0, 1, 2})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    public static final IFDEntryMeta SHARPNESS = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA40A, SHORT, 1).setFlags(8)
            .setDefaultValue(0).setValues(new int[] {0, 1, 2})
            .setDescriptions(new String[] {decodeString(toMaskedChars("")), decodeString(toMaskedChars("")), decodeString(toMaskedChars(""))});
    /**
     * UNDEFINED with count 0 given explicitly, which toXML omits.
     */
    public static final IFDEntryMeta DEVICE_SETTINGS_DESCRIPTION = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA40B, UNDEFINED, 0).
            setFlags(8);
    /**
     * Default 0 with four labelled values, 0 to 3.
     */
    public static final IFDEntryMeta SUBJECT_DISTANCE_RANGE = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA40C, SHORT, 1)
            .setFlags(8).setDefaultValue(0).setValues(new int[] {0, 1, 2, 3})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    /**
     * ASCII with count 33 and flags 8.
     */
    public static final IFDEntryMeta IMAGE_UNIQUE_ID = new ExifRationalMeta(decodeString(toMaskedChars("")), 0xA420, ASCII, 33).setFlags(8);
    /**
     * Tag 0, which dumpTagTable skips; the default packs the byte values 2, 0, 0, 0, most
     * significant first, and every GPS tag below sets flags 16.
     */
    public static final IFDEntryMeta GPS_VERSION_ID = new GpsMeta(decodeString(toMaskedChars("")), 0, BYTE, 4).setDefaultValue(0x02000000)
            .setFlags(16).setProperty(EXIFShema.GPS_VERSION_ID);
    /**
     * getDescription compares ints, so these labels match only an argument equal to 0x4E or 0x53;
     * the default -1 is non-zero and toXML writes it.
     */
    public static final IFDEntryMeta GPSLatitudeRef = new GpsMeta(decodeString(toMaskedChars("")), 1, ASCII, 2)
            .setDefaultValue(-1)
            .setValues(new int[] {0x4E, 0x53})
            .setFlags(16)
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    /**
     * RATIONAL with count 3; toString(IFDEntry) shows only the first two int elements of such a
     * value.
     */
    public static final IFDEntryMeta GPS_LATITUDE = new GpsMeta(decodeString(toMaskedChars("")), 2, RATIONAL, 3)
            .setFlags(16)
            .setProperty(EXIFShema.GPS_LATITUDE);
    /**
     * Two labelled codes, 0x45 and 0x57, compared as ints, with default -1.
     */
    public static final IFDEntryMeta GPSLongitudeRef = new GpsMeta(decodeString(toMaskedChars("")), 3, ASCII, 2).setDefaultValue(-1)
            .setFlags(16)
            .setValues(new int[] {0x45, 0x57})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    public static final IFDEntryMeta GPS_LONGITUDE = new GpsMeta(decodeString(toMaskedChars("")), 4, RATIONAL, 3)
            .setFlags(16)
            .setProperty(EXIFShema.GPS_LONGITUDE);
    /**
     * new int[1] gives the single value 0, paired with the one description.
     */
    public static final IFDEntryMeta GPS_ALTITUDE_REF = new GpsMeta(decodeString(toMaskedChars("")), 5, BYTE, 1).setFlags(16)
            .setProperty(EXIFShema.GPS_ALTITUDE_REF)
            .setValues(new int[1])
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars(""))
                    }
            );
    public static final IFDEntryMeta GPS_ALTITUDE = new GpsMeta(decodeString(toMaskedChars("")), 6, RATIONAL, 1)
            .setFlags(16)
            .setProperty(EXIFShema.GPS_ALTITUDE);
    public static final IFDEntryMeta GPS_TIME_STAMP = new GpsMeta(decodeString(toMaskedChars("")), 7, RATIONAL, 3)
            .setFlags(16)
            .setProperty(EXIFShema.GPS_TIME_STAMP);
    public static final IFDEntryMeta GPS_SATELLITES = new GpsMeta(decodeString(toMaskedChars("")), 8, ASCII).setFlags(16)
            .setProperty(EXIFShema.GPS_SATELLITES);
    /**
     * Two labelled codes, 0x41 and 0x56, with default -1.
     */
    public static final IFDEntryMeta GPS_STATUS = new GpsMeta(decodeString(toMaskedChars("")), 9, ASCII, 2).setDefaultValue(-1)
            .setFlags(16).setProperty(EXIFShema.GPS_STATUS).setValues(new int[] {0x41, 0x56})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    public static final IFDEntryMeta GPS_MEASURE_MODE = new GpsMeta(decodeString(toMaskedChars("")), 0x0A, ASCII, 2)
            .setDefaultValue(-1).setFlags(16)
            .setProperty(EXIFShema.GPS_MEASURE_MODE).setValues(new int[] {0x32, 0x33})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    public static final IFDEntryMeta GPSDOP = new GpsMeta(decodeString(toMaskedChars("")), 0x0B, RATIONAL, 1)
            .setFlags(16)
            .setProperty(EXIFShema.GPS_DOP);
    /**
     * The default 0x4B is also the first of the three labelled codes.
     */
    public static final IFDEntryMeta GPS_SPEED_REF = new GpsMeta(decodeString(toMaskedChars("")), 0x0C, ASCII, 2).setDefaultValue(0x4B)
            .setFlags(16)
            .setProperty(EXIFShema.GPS_SPEED_REF).setValues(new int[] {0x4b, 0x4d, 0x4e})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    public static final IFDEntryMeta GPS_SPEED = new GpsMeta(decodeString(toMaskedChars("")), 0x0D, RATIONAL, 1)
            .setFlags(16)
            .setProperty(EXIFShema.GPS_SPEED);
    /**
     * The default 0x54 is also the first labelled code; the direction and bearing reference tags
     * below use the same pair.
     */
    public static final IFDEntryMeta GPS_TRACK_REF = new GpsMeta(decodeString(toMaskedChars("")), 0x0E, ASCII, 2).setDefaultValue(0x54)
            .setFlags(16)
            .setProperty(EXIFShema.GPS_TRACK_REF).setValues(new int[] {0x54, 0x4d})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    public static final IFDEntryMeta GPS_TRACK = new GpsMeta(decodeString(toMaskedChars("")), 0x0F, RATIONAL, 1)
            .setFlags(16)
            .setProperty(EXIFShema.GPS_TRACK);
    public static final IFDEntryMeta GPS_IMG_DIRECTION_REF = new GpsMeta(decodeString(toMaskedChars("")), 0x10, ASCII, 2)
            .setDefaultValue(0x54)
            .setFlags(16)
            .setProperty(EXIFShema.GPS_IMG_DIRECTION_REF).setValues(new int[] {0x54, 0x4d})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    public static final IFDEntryMeta GPS_IMG_DIRECTION = new GpsMeta(decodeString(toMaskedChars("")), 0x11, RATIONAL, 1)
            .setFlags(16)
            .setProperty(EXIFShema.GPS_IMG_DIRECTION);
    public static final IFDEntryMeta GPS_MAP_DATUM = new GpsMeta(decodeString(toMaskedChars("")), 0x12, ASCII).setFlags(16)
            .setProperty(EXIFShema.GPS_MAP_DATUM);
    /**
     * Same codes and default as GPSLatitudeRef but with no XMP property.
     */
    public static final IFDEntryMeta GPSDestLatitudeRef = new GpsMeta(decodeString(toMaskedChars("")), 0x13, ASCII, 2).setDefaultValue(-1)
            .setFlags(16).setValues(new int[] {0x4E, 0x53})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    public static final IFDEntryMeta GPS_DEST_LATITUDE = new GpsMeta(decodeString(toMaskedChars("")), 0x14, RATIONAL, 3)
            .setFlags(16)
            .setProperty(EXIFShema.GPS_DEST_LATITUDE);
    public static final IFDEntryMeta GPSDestLongitudeRef = new GpsMeta(decodeString(toMaskedChars("")), 0x15, ASCII, 2).setDefaultValue(-1)
            .setFlags(16).setValues(new int[] {0x45, 0x57})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    /**
     * ASCII with count 3 and an EXIFShema property.
     */
    public static final IFDEntryMeta GPS_DEST_LONGITUDE = new GpsMeta(decodeString(toMaskedChars("")), 0x16, ASCII, 3).setFlags(16)
            .setProperty(EXIFShema.GPS_DEST_LONGITUDE);
    public static final IFDEntryMeta GPS_DEST_BEARING_REF = new GpsMeta(decodeString(toMaskedChars("")), 0x17, ASCII, 2).setDefaultValue(0x54)
            .setFlags(16)
            .setProperty(EXIFShema.GPS_DEST_BEARING_REF).setValues(new int[] {0x54, 0x4d})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    public static final IFDEntryMeta GPS_DEST_BEARING = new GpsMeta(decodeString(toMaskedChars("")), 0x18, RATIONAL, 1).setFlags(16)
            .setProperty(EXIFShema.GPS_DEST_BEARING);
    public static final IFDEntryMeta GPS_DEST_DISTANCE_REF = new GpsMeta(decodeString(toMaskedChars("")), 0x19, ASCII, 2).setDefaultValue(0x4B)
            .setFlags(16)
            .setProperty(EXIFShema.GPS_DEST_DISTANCE_REF).setValues(new int[] {0x4b, 0x4d, 0x4e})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    /**
     * ASCII with count 1 and an EXIFShema property.
     */
    public static final IFDEntryMeta GPS_DEST_DISTANCE = new GpsMeta(decodeString(toMaskedChars("")), 0x1A, ASCII, 1)
            .setFlags(16)
            .setProperty(EXIFShema.GPS_DEST_DISTANCE);
    /**
     * UNDEFINED with count 0 given explicitly; GPS_AREA_INFORMATION below is the same.
     */
    public static final IFDEntryMeta GPS_PROCESSING_METHOD = new GpsMeta(decodeString(toMaskedChars("")), 0x1B, UNDEFINED, 0)
            .setFlags(16);
    public static final IFDEntryMeta GPS_AREA_INFORMATION = new GpsMeta(decodeString(toMaskedChars("")), 0x1C, UNDEFINED, 0)
            .setFlags(16);
    public static final IFDEntryMeta GPS_DATE_STAMP = new GpsMeta(decodeString(toMaskedChars("")), 0x1D, ASCII, 11).setFlags(16);
    public static final IFDEntryMeta GPS_DIFFERENTIAL = new GpsMeta(decodeString(toMaskedChars("")), 0x1E, SHORT, 1).setFlags(16);
    /**
     * Tags 1 and 2 here reuse the numbers of GPSLatitudeRef and GPS_LATITUDE; within one tag table
     * the later registration wins, while each name stays separate in the name table. Both set
     * flags 32.
     */
    public static final IFDEntryMeta INTEROP_INDEX = new InteropMeta(decodeString(toMaskedChars("")), 0x01, ASCII, 0).setFlags(32);
    public static final IFDEntryMeta INTEROP_VERSION = new InteropMeta(decodeString(toMaskedChars("")), 0x02, ASCII, 4).setFlags(32);
    /**
     * UNDEFINED type with no count, flags or property.
     */
    public static final IFDEntryMeta JPEG_TABLES = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x015b, UNDEFINED);


    /**
     * ASCII with flags 1; PAGE_NAME below is the same.
     */
    public static final IFDEntryMeta DOCUMENT_NAME = new IFDEntryMeta(decodeString(toMaskedChars(""))
            , 0x010D, ASCII).setFlags(1);
    public static final IFDEntryMeta PAGE_NAME = new IFDEntryMeta(decodeString(toMaskedChars(""))
            , 0x011D, ASCII).setFlags(1);
    /**
     * SHORT with count 2 and flags 1.
     */
    public static final IFDEntryMeta PAGE_NUMBER = new IFDEntryMeta(decodeString(toMaskedChars(""))
            , 0x0129, SHORT, 2).setFlags(1);
    public static final IFDEntryMeta X_POSITION = new IFDEntryMeta(decodeString(toMaskedChars(""))
            , 0x011E, RATIONAL, 1).setFlags(1);
    public static final IFDEntryMeta Y_POSITION = new IFDEntryMeta(decodeString(toMaskedChars(""))
            , 0x011F, RATIONAL, 1).setFlags(1);
    /**
     * Bit-field spec of three fields whose first arguments are 0, 1 and 2, each labelling value 1.
     */
    public static final IFDEntryMeta T4_OPTIONS = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0124, LONG
            , 1)
            .setBitField(new BitFieldSpec()
                            .addField(0, 1, decodeString(toMaskedChars("")), new int[] {1}, new String[] {decodeString(toMaskedChars(""))})
                            .addField(1, 1, decodeString(toMaskedChars("")), new int[] {1}, new String[] {decodeString(toMaskedChars(""))})
                            .addField(2, 1, decodeString(toMaskedChars(""))
                            , new int[] {1}, new String[] {decodeString(toMaskedChars(""))})
            );
    /**
     * A single bit-field entry with first argument 1; a value with other bits set gets whatever
     * description the spec gives.
     */
    public static final IFDEntryMeta T6_OPTIONS = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x0125, LONG
            , 1)
            .setBitField(
                    new BitFieldSpec()
                            .addField(1, 1, decodeString(toMaskedChars("")), new int[] {1}, new String[] {decodeString(toMaskedChars(""))})
            );

    public static final IFDEntryMeta CFA_REPEAT_PATTERN_DIM = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x828D, SHORT, 2);
    public static final IFDEntryMeta NEF_CFA_PATTERN = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x828E
            , BYTE, 4);
    /**
     * 0x09217 is the same number as 0x9217; the leading zero changes nothing.
     */
    public static final IFDEntryMeta NEF_SENSING_METHOD = new IFDEntryMeta(decodeString(toMaskedChars(""))
            , 0x09217, BYTE, 4);

    /**
     * BYTE with count 4; DNG_BACKWARD_VERSION below has the same type and count.
     */
    public static final IFDEntryMeta DNG_VERSION = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc612, BYTE, 4);
    public static final IFDEntryMeta DNG_BACKWARD_VERSION = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc613
            , BYTE, 4);
    public static final IFDEntryMeta UNIQUE_CAMERA_MODEL = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc614, ASCII);
    public static final IFDEntryMeta LOCALIZED_CAMERA_MODEL = new IFDEntryMeta(decodeString(toMaskedChars(""))
            , 0xc615, ASCII);
    public static final IFDEntryMeta CFAPlaneColor = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc616, BYTE);
    /**
     * Default 1 with five labelled values, 1 to 5.
     */
    public static final IFDEntryMeta CFALayout = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc617, SHORT
            , 1)
            .setDefaultValue(1)
            .setValues(new int[] {1, 2, 3, 4, 5})
            .setDescriptions(
                    new String[] {
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars("")),
                            decodeString(toMaskedChars(""))
                    }
            );
    public static final IFDEntryMeta LINEARIZATION_TABLE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc618, SHORT);
    public static final IFDEntryMeta BLACK_LEVEL_REPEAT_DIM = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc619
            , SHORT, 2);
    /**
     * SHORT_LONG_RATIONAL is passed as one type code, so types holds one element.
     */
    public static final IFDEntryMeta BLACK_LEVEL = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc61a, SHORT_LONG_RATIONAL);
    public static final IFDEntryMeta BLACK_LEVEL_DELTA_H = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc61b, SRATIONAL);
    public static final IFDEntryMeta BLACK_LEVEL_DELTA_V = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc61c, SRATIONAL);
    public static final IFDEntryMeta WHITE_LEVEL = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc61d, SHORT_LONG);
    public static final IFDEntryMeta DEFAULT_SCALE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc61e, RATIONAL, 2);
    public static final IFDEntryMeta BEST_QUALITY_SCALE = new IFDEntryMeta(decodeString(toMaskedChars(""))
            , 0xc65c, RATIONAL, 1);
    /**
     * Count 2 is added by setCount after construction; DEFAULT_CROP_SIZE does the same.
     */
    public static final IFDEntryMeta DEFAULT_CROP_ORIGIN = new IFDEntryMeta(decodeString(toMaskedChars(""))
            , 0xc61f, SHORT_LONG_RATIONAL).setCount(2);
    public static final IFDEntryMeta DEFAULT_CROP_SIZE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc620
            , SHORT_LONG_RATIONAL).setCount(2);
    public static final IFDEntryMeta CALIBRATION_ILLUMINANT_1 = new IFDEntryMeta(decodeString(toMaskedChars(""))
            , 0xc65a, SHORT, 1);
    public static final IFDEntryMeta CALIBRATION_ILLUMINANT_2 = new IFDEntryMeta(decodeString(toMaskedChars(""))
            , 0xc65b, SHORT, 1);
    /**
     * SRATIONAL with no count, so any number of elements is accepted; the matrix and calibration
     * tags below share this setup.
     */
    public static final IFDEntryMeta COLOR_MATRIX_1 = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc621, SRATIONAL);
    public static final IFDEntryMeta COLOR_MATRIX_2 = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc622, SRATIONAL);
    public static final IFDEntryMeta CAMERA_CALIBRATION_1 = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc623, SRATIONAL);
    public static final IFDEntryMeta CAMERA_CALIBRATION_2 = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc624, SRATIONAL);
    public static final IFDEntryMeta REDUCTION_MATRIX_1 = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc625, SRATIONAL);
    public static final IFDEntryMeta REDUCTION_MATRIX_2 = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc626, SRATIONAL);
    public static final IFDEntryMeta ANALOG_BALANCE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc627, RATIONAL);
    /**
     * SHORT_RATIONAL passed as one type code with no count.
     */
    public static final IFDEntryMeta AS_SHOT_NEUTRAL = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc628, SHORT_RATIONAL);
    public static final IFDEntryMeta AS_SHOT_WHITE_XY = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc629, RATIONAL, 2);
    public static final IFDEntryMeta BASELINE_EXPOSURE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc62a, SRATIONAL, 1);
    public static final IFDEntryMeta BASELINE_NOISE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc62b, RATIONAL, 1);
    public static final IFDEntryMeta BASELINE_SHARPNESS = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc62c, RATIONAL, 1);
    public static final IFDEntryMeta BAYER_GREEN_SPLIT = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc62d, LONG, 1);
    public static final IFDEntryMeta LINEAR_RESPONSE_LIMIT = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc62e
            , RATIONAL, 1);
    public static final IFDEntryMeta CAMERA_SERIAL_NUMBER = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc62f, ASCII);
    public static final IFDEntryMeta LENS_INFO = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc630, RATIONAL, 4);
    public static final IFDEntryMeta CHROMA_BLUR_RADIUS = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc631, RATIONAL, 1);
    public static final IFDEntryMeta ANTI_ALIAS_STRENGTH = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc632, RATIONAL, 1);
    /**
     * BYTE with count 1 and no flags or property.
     */
    public static final IFDEntryMeta DNG_PRIVATE_DATA = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc634, BYTE, 1);
    public static final IFDEntryMeta MAKER_NOTE_SAFETY = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc635, SHORT, 1);

    public static final IFDEntryMeta RAW_IMAGE_NAME = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc68b, BYTE);
    public static final IFDEntryMeta RAW_IMAGE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0xc68c, UNDEFINED);
    /**
     * UNDEFINED type mapped to an EXIFShema property; no flags are set.
     */
    public static final IFDEntryMeta MAKER_NOTE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x927c, UNDEFINED).setProperty(
            EXIFShema.MAKER_NOTE);
    public static final IFDEntryMeta ICC_PROFILE = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x8773, UNDEFINED);
    public static final IFDEntryMeta IMAGE_SOURCE_DATA = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x935c, UNDEFINED);
    /**
     * BYTE type with no count, flags or property; like every constant, it is registered when the
     * class initialises.
     */
    public static final IFDEntryMeta WANG_ANNOTATION = new IFDEntryMeta(decodeString(toMaskedChars("")), 0x80A4, BYTE);
}
