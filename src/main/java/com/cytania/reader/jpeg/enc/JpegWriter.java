/*
 * Writes a JPEG stream from a DCTImage by building an ordered marker list and then encoding the
 * scan data. The list starts with SOI and the caller's markers, and default DHT, DQT, SOF and SOS
 * markers are added wherever the caller gave none. The header markers are then written in list
 * order up to and including the scan header, and a ScanEncoder, fed the chosen tables, frame and
 * scan markers, writes the image data. Each saveImage overload ends in the RandomAccessOutput
 * variant; the File and OutputStream ones open that output and close it afterwards. saveTables
 * writes only SOI, the caller's markers, the tables and EOI.
 */
package com.cytania.reader.jpeg.enc;

import com.cytania.reader.jpeg.HuffmanTable;
import com.cytania.reader.marker.ComponentSpecification;
import com.cytania.reader.marker.DHTMarker;
import com.cytania.reader.marker.DQTMarker;
import com.cytania.reader.marker.EOIMarker;
import com.cytania.reader.marker.Marker;
import com.cytania.reader.marker.SOFMarker;
import com.cytania.reader.marker.SOIMarker;
import com.cytania.reader.marker.SOSMarker;
import com.cytania.uio.RandomAccessOutput;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.io.ByteArrayOutputStreamExt;
import com.cytania.uio.io.IOutils;
import com.cytania.util.Vector;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public class JpegWriter {

    /**
     * Filled once at class load. Each entry's role follows from where it is used: index 0 is the
     * mode for UIOStreamBuilder, 1 to 4 are the lookup keys for the DHT, SOS, DQT and SOF markers
     * (going by the casts), and 5 is the name collectMarkers leaves out.
     */
    private static String[] strings;
    static {
        String[] ss = new String[6];
        ss[0] = decode("");
        ss[1] = decode("");
        ss[2] = decode("");
        ss[3] = decode("");
        ss[4] = decode("");
        ss[5] = decode("");
        strings = ss;
    }

    // XOR-decodes a string with a repeating 5 char key
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            // The position modulo 5 picks one of the five key values, so the key repeats every
            // five characters.
            switch (i % 5) {
            case 0:
                key = 57;
                break;
            case 1:
                key = 106;
                break;
            case 2:
                key = 91;
                break;
            case 3:
                key = 81;
                break;
            default:
                key = 80;
                break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Interning matters because collectMarkers compares names with != instead of equals.
        return new String(cs).intern();
    }

    /**
     * Linear search that returns the first marker whose name equals the given one, or null when
     * none matches or the array is empty.
     */
    static Marker findMarker(Marker[] markers, String name) {
        Marker marker;
        for (int i = 0; i < markers.length; i++) {
            marker = markers[i];
            if (marker.getName().equals(name)) {
                return marker;
            }
        }
        return null;
    }

    public static void saveImage(File file, DCTImage image, int h, int v) throws IOException {
        saveImage(file, new Marker[]{}, image, h, v, false);
    }

    public static void saveImage(OutputStream out, DCTImage image, int h, int v) throws IOException {
        saveImage(out, new Marker[]{}, image, h, v, false, true);
    }

    public static void saveImage(File file, Marker[] markers, DCTImage image, int h, int v) throws IOException {
        saveImage(file, markers, image, h, v, false);
    }

    public static void saveImage(OutputStream out, Marker[] markers, DCTImage image, int h, int v) throws IOException {
        saveImage(out, markers, image, h, v, false, true);
    }

    /**
     * Opens the file through UIOStreamBuilder and always writes the tables. The output is closed
     * in finally, so it is released even when encoding throws.
     */
    public static void saveImage(File file, Marker[] markers, DCTImage image, int h, int v, boolean optimize) throws IOException {
        RandomAccessOutput rao = null;
        try {
            rao = (RandomAccessOutput)(new UIOStreamBuilder(file)).setMode(strings[0]).create();
            saveImage(rao, markers, image, h, v, optimize, true);
        }
        finally {
            IOutils.closeStream(rao);
        }
    }

    /**
     * The RandomAccessOutput built around out is closed in finally.
     */
    public static void saveImage(OutputStream out, Marker[] markers, DCTImage image, int h, int v, boolean optimize, boolean tables) throws IOException {
        RandomAccessOutput rao = null;
        try {
            rao = (RandomAccessOutput)(new UIOStreamBuilder(out)).setMode(strings[0]).create();
            saveImage(rao, markers, image, h, v, optimize, tables);
        }
        finally {
            IOutils.closeStream(rao);
        }
    }

    public static void saveTables(RandomAccessOutput raf, DCTImage image) throws IOException {
        saveTables(raf, new Marker[]{}, image);
    }

    public static void saveTables(OutputStream out, DCTImage image) throws IOException {
        RandomAccessOutput rao = null;
        try {
            rao = (RandomAccessOutput)(new UIOStreamBuilder(out)).setMode(strings[0]).create();
            saveTables(rao, image);
        }
        finally {
            IOutils.closeStream(rao);
        }
    }

    /**
     * Marker order is SOI, then the caller's markers in array order, then a default DHT and a DQT
     * built from the image's quantization tables if the caller gave none, and finally EOI.
     */
    public static void saveTables(RandomAccessOutput raf, Marker[] markerArray, DCTImage image) throws IOException {
        Vector order = new Vector();

        order.add(new SOIMarker());

        Hashtable m = new Hashtable();
        collectMarkers(markerArray, m, order);

        DHTMarker dht = (DHTMarker) m.get(strings[1]);
        if (dht == null) {
            dht = MarkerFactory.createDHTMarker();
            order.add(dht);
        }

        DQTMarker dqt = (DQTMarker) m.get(strings[3]);
        if (dqt == null) {
            dqt = new DQTMarker(image.getQuantizationTables());
            order.add(dqt);
        }
        order.add(new EOIMarker());

        for (int i = 0; i < order.size(); i++) {
            Marker mark = (Marker) order.elementAt(i);
            mark.writeMarker(raf);
        }
    }

    /**
     * Each marker goes into both the name table and the write order, except one whose name is the
     * identical interned instance in strings[5]. With duplicate names the Hashtable keeps the last
     * one, but all of them stay in order.
     */
    private static void collectMarkers(Marker[] mark, Hashtable m, Vector order) {
        int length = mark.length;
        for (int i = 0; i < length; i++) {
            String name = mark[i].getName();
            if (name != strings[5]) {
                m.put(name, mark[i]);
                order.add(mark[i]);
            }
        }
    }

    /**
     * Defaults are appended after the caller's markers, so a caller-supplied SOF can come before
     * an appended DHT in the list. h is used as the frame width (x) and v as the height (y), going
     * by the argument order at the SOFMarker constructor calls.
     */
    public static void saveImage(RandomAccessOutput raf, Marker[] markerArray, DCTImage image, int h, int v, boolean optimize, boolean addTables) throws IOException {
        Vector order = new Vector();
    
        order.add(new SOIMarker());
    
        Hashtable m = new Hashtable();
        collectMarkers(markerArray, m, order);
    
        DHTMarker dht = (DHTMarker) m.get(strings[1]);
        if (dht == null) {
            dht = MarkerFactory.createDHTMarker();
            order.add(dht);
        }
    
        DQTMarker dqt = (DQTMarker) m.get(strings[3]);
        if (dqt == null) {
            dqt = new DQTMarker(image.getQuantizationTables());
            order.add(dqt);
        }
    
        SOFMarker sof = (SOFMarker) m.get(strings[4]);
        if (sof == null) {
            // 192 = baseline SOF0
            sof = new SOFMarker(192, 8, v, h, image.componentCount, image.componentSpecifications);
            order.add(sof);
        }
    
        SOSMarker sos = (SOSMarker) m.get(strings[2]);
        if (sos == null) {
            // Default scan headers: one component with id 1 and table 0; three components with ids
            // 1 to 3, where component 1 uses table 0 and components 2 and 3 use table 1; four
            // components that all use table 0.
            switch (image.componentCount) {
            case 1:
                sos = new SOSMarker(image.componentCount, new byte[]{1}, new byte[1], new byte[1]);
                break;
            case 3:
                sos = new SOSMarker(image.componentCount, new byte[]{1, 2, 3}, new byte[]{0, 1, 1}, new byte[]{0, 1, 1});
                break;
            case 4:
                sos = new SOSMarker(image.componentCount, new byte[]{1, 2, 3, 4}, new byte[]{0, 0, 0, 0}, new byte[]{0, 0, 0, 0});
                break;
            default:
                // no default scan for other component counts
                break;
            }
    
            order.add(sos);
        }
    
        // Snapshot of the final order that the write loop below walks.
        Marker[] markers = new Marker[order.size()];
        order.toArray(markers);
    
        ScanEncoder scanEncoder = new ScanEncoder();
        boolean tablesWritten = false;
        boolean sosWritten = false;
        // tables built from image statistics are never used
        boolean optimizeTables = false;
    
        if (optimizeTables) {
            scanEncoder.putComponents((SOFMarker) findMarker(markers, strings[4]));
            if (sos == null) {
                sos = (SOSMarker) findMarker(markers, strings[2]);
                scanEncoder.setSOS(sos);
            }
            scanEncoder.makeStats(image);
        } else {
            // With useStatistics false, the encoder works from the tables passed to it through
            // putTables.
            scanEncoder.useStatistics = false;
        }
    
        Marker marker;
        // The loop stops once the scan header is written, so markers later in the list are never
        // written.
        for (int i = 0, length = markers.length; i < length && !sosWritten; i++) {
            marker = markers[i];
            switch (marker.getTag()) {
            // These are the JPEG start-of-frame tags 0xC0 to 0xCF, leaving out 0xC4 (DHT), 0xC8
            // and 0xCC.
            case 192:
            case 193:
            case 194:
            case 195:
            case 197:
            case 198:
            case 199:
            case 201:
            case 202:
            case 203:
            case 205:
            case 206:
            case 207:
                // start of frame
                if (!tablesWritten) {
                    // we need to write tables first
                    if (optimizeTables) {
                        dht = new DHTMarker();
                        for (int cn = 0; cn < scanEncoder.huffmanTables.length; cn++) {
                            for (int ti = 0; ti < scanEncoder.huffmanTables[cn].length; ti++) {
                                HuffmanTable hf = scanEncoder.huffmanTables[cn][ti];
                                if (hf.length > 0) {
                                    HuffmanTable t = dht.getTable(hf.Tc, hf.Th);
                                    if (t == null) {
                                        dht.addTable(hf);
                                    }
                                }
                            }
                        }
                        scanEncoder.putTables(dht);
                        if (addTables) {
                            dht.writeMarker(raf);
                        }
                    } else {
                        // When no DHT has come before the frame, fresh default tables go to the
                        // encoder, and are written ahead of the SOF only when addTables is set.
                        dht = MarkerFactory.createDHTMarker();
                        scanEncoder.putTables(dht);
                        if (addTables) {
                            dht.writeMarker(raf);
                        }
                    }
                }
    
                // The local sof, which is the caller's or the default, takes the place of the
                // marker in the list. It is first adjusted to the image size and then both given
                // to the encoder and written.
                if (sof != null) {
                    sof = fitMarkerToImage(sof, image);
                    scanEncoder.putComponents(sof);
                    sof.writeMarker(raf);
                } else {
                    sof = fitMarkerToImage((SOFMarker) marker, image);
                    scanEncoder.putComponents((SOFMarker) marker);
                    sof.writeMarker(raf);
                }
                break;
            case 196:
                // DHT
                tablesWritten = true;
                if (!addTables) {
                    break;
                }
                if (optimizeTables) {
                    dht = new DHTMarker();
                    for (int cn = 0; cn < scanEncoder.huffmanTables.length; cn++) {
                        for (int ti = 0; ti < scanEncoder.huffmanTables[cn].length; ti++) {
                            HuffmanTable hf = scanEncoder.huffmanTables[cn][ti];
                            if (hf.length > 0) {
                                HuffmanTable t = dht.getTable(hf.Tc, hf.Th);
                                if (t == null) {
                                    dht.addTable(hf);
                                }
                            }
                        }
                    }
                    scanEncoder.putTables(dht);
                    if (addTables) {
                        dht.writeMarker(raf);
                    }
                } else {
                    scanEncoder.putTables((DHTMarker) marker);
                    if (addTables) {
                        marker.writeMarker(raf);
                    }
                }
                break;
            case 218:
                // SOS
                if (sos != null) {
                    // The local sos, the caller's or the default, is the one passed to the encoder
                    // and written.
                    scanEncoder.setSOS(sos);
                    sos.writeMarker(raf);
                } else {
                    scanEncoder.setSOS((SOSMarker) marker);
                    marker.writeMarker(raf);
                }
    
                sosWritten = true;
                break;
            // 0xDB is DQT. It is written only with addTables, the same as the Huffman tables.
            case 219:
                // DQT
                if (addTables) {
                    marker.writeMarker(raf);
                }
                break;
            // 0xDD is the JPEG restart-interval marker.
            case 221:
                // not written
                break;
            default:
                marker.writeMarker(raf);
                break;
            }
        }

        // The encoder's output goes through a 4000-byte ByteArrayOutputStreamExt into an
        // OutputBuffer over raf. Only raos is closed here; raf is left open for the caller.
        byte[] sosBuf = new byte[4000];
        OutputBuffer out = new OutputBuffer(raf, sosBuf);
        ByteArrayOutputStreamExt raos = new ByteArrayOutputStreamExt(4000, out);
        scanEncoder.setOutput(raos);
        scanEncoder.encode(image);
        raos.close();
    }

    /**
     * Compares the frame's MCU counts per row and column with image.getImageWidth() and
     * getImageHeight(). For example, 40 against 42 differs by 2, so the marker is rebuilt, while
     * 41 against 42 keeps the original.
     */
    private static SOFMarker fitMarkerToImage(SOFMarker sof, DCTImage image) {
        int mcusInRow = sof.getMCUsInRow();
        int mcusInColumn = sof.getMCUsInColumn();
        boolean changeX = Math.abs(mcusInRow - image.getImageWidth()) > 1;
        boolean changeY = Math.abs(mcusInColumn - image.getImageHeight()) > 1;
        if (changeX || changeY) {
            // Each rebuilt component keeps its id (Ci) and quantization table (Tqi) but takes its
            // sampling factors from image.components[i], so the image needs at least getNf()
            // components.
            ComponentSpecification[] csa = new ComponentSpecification[sof.getNf()];

            for (int i = 0; i < csa.length; i++) {
                ComponentSpecification cs = sof.getComponentSpecification(i);
                csa[i] = new ComponentSpecification(cs.Ci, (byte) image.components[i].horizontalSampling, (byte) image.components[i].verticalSampling, cs.Tqi);
            }
            // Only the dimension that was off by more than one is recalculated through mcuToPixelV
            // or mcuToPixelH; the other one keeps the marker's value.
            int y = changeY ? image.mcuToPixelV(image.getImageHeight()) : sof.getY();
            int x = changeX ? image.mcuToPixelH(image.getImageWidth()) : sof.getX();
            sof = new SOFMarker(sof.getTag(), sof.getSamplePrecision(), y, x, sof.getNf(), csa);
        }
        return sof;
    }
}
