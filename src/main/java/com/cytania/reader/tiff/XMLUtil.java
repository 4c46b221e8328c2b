/*
 * Converts image file directories and their entries to a tagged, line-based text form and parses
 * that text back into directories. The serializing side walks each directory's entries, writing
 * one element per entry. The parsing side creates a fresh instance whose parser knows every
 * registered key, then attaches listeners per tag. Those listeners share one-element arrays that
 * hold the current directory builder and entry builder, and they add finished directory builders
 * to a list that becomes the result. All tag strings are derived at class load, and the order of
 * the static fields matters because each key reads its tag when it is declared.
 */
package com.cytania.reader.tiff;

import com.cytania.reader.eps.VKey;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.io.Base64;
import com.cytania.util.Vector;

import java.io.File;
import java.io.IOException;

public class XMLUtil {
    /**
     * Declared before the static block, so it is non-null when registerKey runs during class
     * initialization; each constructor later reads it.
     */
    static Vector keys = new Vector();

    /**
     * Each tag string is produced at class load by decodeChars then decodeString, and must be
     * assigned before the VKey fields below, which read these values as they are initialized.
     */
    static String indentUnit = decodeString(decodeChars(""));
    static String directoryHeaderOpen = decodeString(decodeChars(""));
    static String directoryOpenTag = decodeString(decodeChars(""));
    static String entryOpenTag = decodeString(decodeChars(""));
    static String documentCloseTag = decodeString(decodeChars(""));
    static String byteOrderOpenTag = decodeString(decodeChars(""));
    static String byteOrderCloseTag = decodeString(decodeChars(""));

    static String entryNameOpenTag = decodeString(decodeChars(""));
    static String entryNameCloseTag = decodeString(decodeChars(""));
    static String entryTypeOpenTag = decodeString(decodeChars(""));
    static String entryTypeCloseTag = decodeString(decodeChars(""));
    static String entryCountOpenTag = decodeString(decodeChars(""));
    static String entryCountCloseTag = decodeString(decodeChars(""));
    static String entryTagOpenTag = decodeString(decodeChars(""));
    static String entryTagCloseTag = decodeString(decodeChars(""));
    static String entryValueOpenTag = decodeString(decodeChars(""));
    static String entryValueCloseTag = decodeString(decodeChars(""));

    /**
     * Close tags and the directory, header and entry openers take no arguments; the openers that
     * toXML follows with a value (byte order, name, type, count, tag, value) use the comment key
     * type.
     */
    static final VKey directoryOpenKey = new VKey(directoryOpenTag,
            VKey.KEY_TYPE_NO_ARGS);
    static final VKey directoryHeaderKey = new VKey(directoryHeaderOpen,
            VKey.KEY_TYPE_NO_ARGS);
    static final VKey documentCloseKey = new VKey(documentCloseTag,
            VKey.KEY_TYPE_NO_ARGS);

    static final VKey entryOpenKey = new VKey(entryOpenTag,
            VKey.KEY_TYPE_NO_ARGS);
    static final VKey byteOrderCloseKey = new VKey(byteOrderCloseTag,
            VKey.KEY_TYPE_NO_ARGS);
    static final VKey byteOrderOpenKey = new VKey(byteOrderOpenTag,
            VKey.KEY_TYPE_COMMENT);

    static final VKey entryNameCloseKey = new VKey(entryNameCloseTag,
            VKey.KEY_TYPE_NO_ARGS);
    static final VKey entryNameOpenKey = new VKey(entryNameOpenTag,
            VKey.KEY_TYPE_COMMENT);

    static final VKey entryTypeCloseKey = new VKey(entryTypeCloseTag,
            VKey.KEY_TYPE_NO_ARGS);
    static final VKey entryTypeOpenKey = new VKey(entryTypeOpenTag,
            VKey.KEY_TYPE_COMMENT);

    static final VKey entryCountCloseKey = new VKey(entryCountCloseTag,
            VKey.KEY_TYPE_NO_ARGS);
    static final VKey entryCountOpenKey = new VKey(entryCountOpenTag,
            VKey.KEY_TYPE_COMMENT);

    static final VKey entryTagCloseKey = new VKey(entryTagCloseTag,
            VKey.KEY_TYPE_NO_ARGS);
    static final VKey entryTagOpenKey = new VKey(entryTagOpenTag,
            VKey.KEY_TYPE_COMMENT);

    static final VKey entryValueCloseKey = new VKey(entryValueCloseTag,
            VKey.KEY_TYPE_NO_ARGS);
    static final VKey entryValueOpenKey = new VKey(entryValueOpenTag,
            VKey.KEY_TYPE_COMMENT);

    static {
        // All sixteen keys are added here in this order, and every new instance registers them
        // with its own parser in the same order.
        registerKey(directoryOpenKey);
        registerKey(documentCloseKey);
        registerKey(byteOrderCloseKey);
        registerKey(byteOrderOpenKey);
        registerKey(entryNameCloseKey);
        registerKey(entryNameOpenKey);
        registerKey(entryTypeCloseKey);
        registerKey(entryTypeOpenKey);
        registerKey(entryCountCloseKey);
        registerKey(entryCountOpenKey);
        registerKey(entryTagCloseKey);
        registerKey(entryTagOpenKey);
        registerKey(entryValueCloseKey);
        registerKey(entryValueOpenKey);
        registerKey(entryOpenKey);
        registerKey(directoryHeaderKey);
    }

    /**
     * Appends indentUnit once per level; an indent of zero or less appends nothing.
     */
    static void appendIndent(final StringBuffer sb, final int indent) {
        for (int i = 0; i < indent; i++) {
            sb.append(indentUnit);
        }
    }

    static void registerKey(final VKey key) {
        keys.add(key);
    }

    /**
     * Built during instance initialization, before the constructor body runs, so the register
     * calls there find the parser ready.
     */
    private final XMLParser parser = new XMLParser(this);

    /**
     * Writes one entry element: the open tag, then name, type, count, tag and value lines at
     * indent level one, then documentCloseTag, each on its own line.
     */
    public static String toXML(final IFDEntry entry) throws IOException {
        StringBuffer sb = new StringBuffer();
        int indent = 0;
        sb.append(entryOpenTag).append("\n");
        indent = indent + 1;

        appendIndent(sb, indent);
        sb.append(entryNameOpenTag).append(entry.name)
                .append(entryNameCloseTag).append("\n");
        appendIndent(sb, indent);
        sb.append(entryTypeOpenTag).append(entry.type)
                .append(entryTypeCloseTag).append("\n");
        appendIndent(sb, indent);
        sb.append(entryCountOpenTag).append(entry.count)
                .append(entryCountCloseTag).append("\n");
        appendIndent(sb, indent);
        sb.append(entryTagOpenTag).append(entry.tag).append(entryTagCloseTag)
                .append("\n");
        appendIndent(sb, indent);
        // The raw value bytes are written as Base64 text so arbitrary binary content fits between
        // the value tags.
        String base64Value = Base64.base64Encode(entry.getRawValue());
        sb.append(entryValueOpenTag).append(base64Value)
                .append(entryValueCloseTag).append("\n");
        // documentCloseTag ends each entry; fromXML attaches DocumentCloseListener, which holds
        // both the directory and entry slots, to this same tag.
        sb.append(documentCloseTag).append("\n");
        return sb.toString();
    }

    /**
     * Writes the header line, the byte order line, every entry in getEntries order, and finally
     * directoryOpenTag with no trailing newline; fromXML attaches DirectoryOpenListener to that
     * final tag.
     */
    public static String toXML(final ImageFileDirectory ifd) throws IOException {
        StringBuffer sb = new StringBuffer();
        sb.append(directoryHeaderOpen).append("\n");
        sb.append(byteOrderOpenTag).append(ifd.getByteOrder())
                .append(byteOrderCloseTag).append("\n");
        IFDEntry[] entries = ifd.getEntries();

        for (int i = 0; i < entries.length; i++) {
            sb.append(toXML(entries[i]));
        }
        sb.append(directoryOpenTag);
        return sb.toString();
    }

    /**
     * Input bytes come from getBytes with the platform default charset; the returned array follows
     * the order in which the listeners appended directory builders to dirBuildersList.
     */
    public static ImageFileDirectory[] fromXML(String text) throws IOException {
        XMLUtil decoder = new XMLUtil();
        RandomAccessInput ra = new UIOStreamBuilder(text.getBytes()).create();
        Vector dirBuildersList = new Vector();
        // One-element arrays act as mutable slots shared by several listeners, so one listener can
        // set the current builder that others then read or update.
        DirectoryBuilder[] dirBuilders = { null };
        EntryBuilder[] entryBuilder = { null };
        decoder.parser.addParserListener(directoryOpenTag,
                new DirectoryOpenListener(dirBuilders, dirBuildersList));
        decoder.parser.addParserListener(directoryHeaderOpen,
                new DirectoryHeaderListener(dirBuilders));
        decoder.parser.addParserListener(entryOpenTag, new EntryOpenListener(
                entryBuilder));
        decoder.parser.addParserListener(entryNameOpenTag,
                new EntryNameListener(entryBuilder));
        decoder.parser.addParserListener(byteOrderOpenTag,
                new ByteOrderListener(dirBuilders));
        decoder.parser.addParserListener(entryCountOpenTag,
                new EntryCountListener(entryBuilder));
        decoder.parser.addParserListener(entryTypeOpenTag,
                new EntryTypeListener(entryBuilder));
        decoder.parser.addParserListener(entryValueOpenTag,
                new EntryValueListener(entryBuilder));
        decoder.parser.addParserListener(documentCloseTag,
                new DocumentCloseListener(dirBuilders, entryBuilder));

        // After parse returns, dirBuildersList holds whatever DirectoryBuilder objects the
        // listeners collected; none of them has been turned into a directory yet.
        decoder.parser.parse(ra);

        ImageFileDirectory[] directories = new ImageFileDirectory[dirBuildersList
                .size()];
        // Each directory is created only now, after parsing, from the builder held by its
        // DirectoryBuilder.
        for (int i = 0; i < directories.length; i++) {
            directories[i] = ((DirectoryBuilder) dirBuildersList.elementAt(i)).builder
                    .createIFD();
        }
        return directories;
    }

    /**
     * Package-private and created anew on each fromXML call, so listeners added in one call never
     * reach another call's parser.
     */
    XMLUtil() {
        for (int i = 0; i < keys.size(); i++) {
            VKey key = (VKey) keys.elementAt(i);
            parser.register(key);
        }
    }

    private static String[] debugLabels = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    /**
     * Reads the file named by args[0], prints debug output for each top-level directory,
     * serializes them all into one string and prints it, then parses that string back and prints
     * the parsed directories so the two sets can be compared; with no argument, args[0] throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void main(String args[]) throws IOException {
        File file = new File(args[0]);
        TiffReader reader = new TiffReader(file);
        ImageFileDirectory[] directories = reader.getTopLevelIFDs();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < directories.length; i++) {
            ImageFileDirectory ifd = directories[i];
            // Label index 1 marks the directories read from the file, and index 0 marks the parsed
            // copies below.
            ifd.debug(new StringBuffer(debugLabels[1]).append(i).toString());
            sb.append(XMLUtil.toXML(ifd));
        }

        String result = sb.toString();
        System.out.println(result);
        ImageFileDirectory[] tests = XMLUtil.fromXML(result);
        for (int i = 0; i < tests.length; i++) {
            tests[i].debug(new StringBuffer(debugLabels[0]).append(i)
                    .toString());
        }
    }

    /**
     * Only input of exactly one character gets its first character XORed with 0x44; toCharArray
     * returns a new array, so decodeString may change it in place.
     */
    private static char[] decodeChars(String s) {
        char[] chs = s.toCharArray();
        // only single-character strings get the extra first-character mask
        if (chs.length == 1) {
            chs[0] ^= 0x44;
        }
        return chs;
    }

    /**
     * XORs each character with a mask chosen by its position mod 5, cycling 0x37, 0x76, 0x62,
     * 0x39, 0x44; for example index 7 gives 7 % 5 = 2 and mask 0x62. For a one-character input the
     * combined mask on that character is 0x44 ^ 0x37 = 0x73.
     */
    private static String decodeString(char[] chs) {
        for (int i = 0; i < chs.length; i++) {
            char c = chs[i];
            int _i = i % 5;
            int mod = _i == 0 ? 0x37 : _i == 1 ? 0x76 : _i == 2 ? 0x62
                    : _i == 3 ? 0x39 : 0x44;
            chs[i] = (char) (c ^ mod);
        }
        // Interned, so equal tag strings computed here share one instance.
        return new String(chs).intern();
    }
}
