package com.cytania.reader.xmp;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.adobe.xmp.options.SerializeOptions;
import com.cytania.reader.eps.EPSReader;
import com.cytania.reader.iptc.IPTCEntry;
import com.cytania.reader.iptc.IPTCEntryCollection;
import com.cytania.reader.iptc.IPTCParser;
import com.cytania.reader.ps6.ImageResourceBlock;
import com.cytania.reader.ps6.PSDReader;
import com.cytania.reader.ps6.PSDutils;
import com.cytania.reader.tiff.IFDEntry;
import com.cytania.reader.tiff.ImageFileDirectory;

import java.io.IOException;
import java.util.Enumeration;

/**
 Utility class for dealing with XMP Metadata
 <br>Requires com.adobe.xmp to work
 */
public class XMP {
    private static String[] strings;

    /**
     * All IPTC properties as XMP Metadata
     * @param iptcs Collection of {@link IPTCEntry}
     * @param meta XMPMeta where new IPTC Properties should be added
     * @throws XMPException in case of XMP problem
     */
    public static void addIPTCtoXMP(IPTCEntryCollection iptcs, XMPMeta meta) throws XMPException {
        final int[] recordNumbers = iptcs.getRecordNumbers();
        for (int recordNumber : recordNumbers) {
            Enumeration<IPTCEntry> entries = iptcs.entries(recordNumber);
            while (entries.hasMoreElements()) {
                IPTCEntry entry = entries.nextElement();
                addEntryToMeta(entry, meta);
            }
        }
    }

    private static void addEntryToMeta(IPTCEntry entry, XMPMeta meta) throws XMPException {
        XMPShema.Property prop = entry.getEntryMeta().getProperty();
        if (prop != null) {
            meta.setProperty(prop.getNamespace(), prop.getProperty(), entry.toString());
        }
    }

    /**
     * Make XMP out of IPTCEntryCollection
     * @param iptcs IPTCEntryCollection
     * @return XMPMeta
     * @throws XMPException in case of XMP problem
     */
    public static XMPMeta toXMP(IPTCEntryCollection iptcs) throws XMPException {
        return toXMP(iptcs, null);
    }

    /**
     * Make XMP out of IPTCEntryCollection
     * @param iptcs IPTCEntryCollection
     * @param objectName name for entry
     * @return XMPMeta
     * @throws XMPException in case of XMP problem
     */
    public static XMPMeta toXMP(IPTCEntryCollection iptcs, String objectName) throws XMPException {
        XMPMeta meta = XMPMetaFactory.create();
        addIPTCtoXMP(iptcs, meta);
        if (objectName != null) {
            meta.setObjectName(objectName);
        }
        return meta;
    }

    /**
     * PSDReader to XMPMeta
     * @param reader PSDReader
     * @return XMPMeta
     * @throws XMPException if there was a problem parsing XMP
     */
    public static XMPMeta getXMP(PSDReader reader) throws XMPException {
        return getXMP(reader, null);
    }

    /**
     * PSDReader to XMPMeta
     * @param reader PSDReader
     * @param objectName name for entry
     * @return XMPMeta
     * @throws XMPException if there was a problem parsing XMP
     */
    public static XMPMeta getXMP(PSDReader reader, String objectName) throws XMPException {
        // 1060: XMP metadata resource
        ImageResourceBlock[] blocks = PSDutils.getIRBs(reader, new int[]{1060});
        XMPMeta meta;
        if (blocks == null || blocks.length == 0) {
            // try to create xmp from iptc (resource 1028)
            blocks = PSDutils.getIRBs(reader, new int[]{1028});
            IPTCEntryCollection iptcs = new IPTCEntryCollection();
            for (ImageResourceBlock block : blocks) IPTCParser.readIPTC(iptcs, block);
            meta = XMP.toXMP(iptcs);
        } else {
            meta = XMPMetaFactory.parseFromString(PSDutils.getXMP(blocks)[0]);
        }
        if (objectName != null) {
            meta.setObjectName(objectName);
        }
        return meta;
    }

    /**
     * Get fresh clone of XMPMeta stored in xmp collection
     * @param xmp collection
     * @return cloned XMPMeta
     */
    public static XMPMeta toXMP(XMPCollection xmp) {
        return (XMPMeta) xmp.meta.clone();
    }

    /**
     * @param reader EPSReader
     * @return XMPMeta
     * @throws IOException in case of IO problems
     * @throws XMPException in case of XMP problem
     */
    public static XMPMeta getXMP(EPSReader reader) throws IOException, XMPException {
        return XMPMetaFactory.parseFromString(reader.getXMP());
    }

    /**
     * Make XMP out of ImageFileDirectory
     * @param ifd ImageFileDirectory
     * @return XMPMeta
     * @throws XMPException in case of XMP problem
     */
    public static XMPMeta toXMP(ImageFileDirectory ifd) throws XMPException {
        return toXMP(ifd, null);
    }

    /**
     * Make XMP out of ImageFileDirectory
     * @param ifd ImageFileDirectory
     * @param objectName name for entry
     * @return XMPMeta
     * @throws XMPException in case of XMP problem
     */
    public static XMPMeta toXMP(ImageFileDirectory ifd, String objectName) throws XMPException {
        XMPMeta meta = XMPMetaFactory.create();
        if (objectName != null) meta.setObjectName(objectName);
        int count = ifd.getEntryCount();
        for (int i = 0; i < count; i++) {
            IFDEntry entry = ifd.getEntryAt(i);
            XMPShema.Property prop = entry.getEntryMeta().getProperty();
            if (prop != null) {
                meta.setProperty(prop.getNamespace(), prop.getProperty(), entry.toString());
            }
        }
        return meta;
    }

    /**
     * toString.
     * @param meta XMPMeta
     * @param compact true for compact serialization
     * @param omitXMPMetaPacket true to omit the packet wrapper
     * @return String representation of XMPMeta serialized according to args
     * @throws XMPException in case of XMP problem
     */
    public static String toString(XMPMeta meta, boolean compact, boolean omitXMPMetaPacket) throws XMPException {
        int options = 0;
        if (compact) options |= SerializeOptions.USE_COMPACT_FORMAT;
        if (omitXMPMetaPacket) options |= SerializeOptions.OMIT_PACKET_WRAPPER;

        return toString(meta, options);
    }

    public static String toString(XMPMeta meta) throws XMPException {
        return toString(meta, 0);
    }

    /**
     * toString
     * @param meta XMPMeta
     * @param options SerializeOptions flags
     * @return String representation of XMPMeta according to options
     * @throws XMPException in case of XMP problem
     */
    public static String toString(XMPMeta meta, int options) throws XMPException {
        return XMPMetaFactory.serializeToString(meta, new SerializeOptions(options));
    }

    /**
     * Make XMP from ImageFileDirectory array
     * @param dirs IFDs
     * @return String representing XMP of IFDs array
     */
    public static String toXMP(ImageFileDirectory[] dirs) {
        return toXMP(dirs, null);
    }

    /**
     * Make XMP from ImageFileDirectory array
     * @param dirs IFDs
     * @param property not used
     * @return String representing XMP of IFDs array
     */
    public static String toXMP(ImageFileDirectory[] dirs, String property) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < dirs.length; i++) {
            ImageFileDirectory ifd = dirs[i];
            try {
                XMPMeta meta = XMP.toXMP(ifd, new StringBuffer(XMP.strings[0]).append(i).toString());
                String xmp = XMP.toString(meta, false, true);
                result.append(xmp);
                result.append("\n");
            } catch (XMPException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * Get the XMP packet stored in the ImageFileDirectory
     * @param ifd ImageFileDirectory
     * @return XMP packet as String or null if the directory has no such entry
     * @throws IOException in case of IO problems
     */
    public static String getXMP(ImageFileDirectory ifd) throws IOException {
        byte[] bytes = (byte[]) ifd.get.getValue(XMP.strings[1]);
        if (bytes == null) {
            return null;
        }
        return new String(bytes, "UTF-8");
    }

    // decodes the string constants of this class
    static {
        String[] decoded = new String[2];
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        boolean readyToCheck = length != 1;
        while (true) {
            if (!readyToCheck) {
                char[] target = chars;
                int pos = index;
                while (true) {
                    target[pos] = (char) (target[pos] ^ ((index % 5) != 0 ? (index % 5) != 1 ? (index % 5) != 2 ? (index % 5) != 3 ? 113 : 3 : 19 : 8 : 23));
                    index++;
                    if (limit != 0) {
                        readyToCheck = true;
                        break;
                    } else {
                        target = chars;
                        pos = limit;
                    }
                }
            } else if (limit > index) {
                readyToCheck = false;
            } else {
                decoded[0] = new String(chars).intern();
                char[] chars2 = "".toCharArray();
                int length2 = chars2.length;
                int index2 = 0;
                int limit2 = length2;
                boolean readyToCheck2 = length2 != 1;
                while (true) {
                    if (!readyToCheck2) {
                        char[] target2 = chars2;
                        int pos2 = index2;
                        while (true) {
                            target2[pos2] = (char) (target2[pos2] ^ ((index2 % 5) != 0 ? (index2 % 5) != 1 ? (index2 % 5) != 2 ? (index2 % 5) != 3 ? 113 : 3 : 19 : 8 : 23));
                            index2++;
                            if (limit2 != 0) {
                                readyToCheck2 = true;
                                break;
                            } else {
                                target2 = chars2;
                                pos2 = limit2;
                            }
                        }
                    } else if (limit2 > index2) {
                        readyToCheck2 = false;
                    } else {
                        decoded[1] = new String(chars2).intern();
                        strings = decoded;
                        break;
                    }
                }
                break;
            }
        }
    }
}
