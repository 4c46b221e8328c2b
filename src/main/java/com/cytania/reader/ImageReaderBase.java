package com.cytania.reader;

import com.cytania.java.Event;
import com.cytania.uio.io.BitInputStream;

import java.awt.image.ColorModel;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * State shared by the producers: consumers, properties, histogram, listeners and the licence checks.
 */
public abstract class ImageReaderBase {
    protected Vector consumers = new Vector();
    Hashtable propertyTable = new Hashtable();
    private Vector listeners = new Vector();

    int[][] histogram;
    /**
     * Minimums start at Integer.MAX_VALUE and maximums at 0, so the first sample sets both.
     */
    int[] histogramMin = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
    int[] histogramMax = new int[3];

    boolean loaded;
    boolean replaying;
    boolean colorModelPending = true;
    int rowOffset;

    boolean getBooleanProperty(String name) {
        Object value = propertyTable.get(name);
        // Only a Boolean true counts; a missing name, or the string "true", gives false.
        return value instanceof Boolean && ((Boolean) value).booleanValue();
    }

    /**
     * @return 8-bit grey colour model
     */
    protected ColorModel getGCM() {
        return RawImageReader.greyColorModel;
    }

    /**
     * @return true if the rows are to be kept for a replay; the histogram is made from the kept rows
     */
    protected boolean isCacheData() {
        return this instanceof ImageProducerAdapter && ((ImageProducerAdapter) this).histogramEnabled;
    }

    /**
     * A production has ended: the next one starts with its colour model and is no replay.
     */
    void success() {
        colorModelPending = true;
        replaying = false;
    }

    /**
     * Licence stand-in (gaps decision 4): there is only the unlicensed type, so this always throws.
     */
    void checkApplet() throws IOException {
        checkLicense();
    }

    /**
     * Licence stand-in (gaps decision 4): there is only the unlicensed type, so this always throws.
     */
    static void checkLicense() throws IOException {
        if (LicenseProvider.getLicenseType() == LicenseType.UNLICENSED) {
            throw new IOException(LicenseType.UNLICENSED.toString());
        }
    }

    /**
     * Expands packed pixels of fewer than 8 bits to one byte per pixel: grey (0..255), or else the pixel itself.
     */
    static byte[] convertTo8Bit(int w, int h, int bits, byte[] src, int off, int scansize, boolean grey) throws IOException {
        byte[] out = new byte[w * h];
        // With grey, a 2-bit pixel 3 becomes 3 * 255 / 3 = 255 and 1 becomes 85; without it, max
        // 255 leaves the value as it is.
        int max = grey ? (1 << bits) - 1 : 255;
        for (int y = 0; y < h; y++) {
            // Each row starts fresh at off + y * scansize, so padding bits at the end of a row are
            // skipped.
            BitInputStream in = new BitInputStream(new ByteArrayInputStream(src, off + y * scansize, scansize));
            in.setBitsToRead(bits);
            for (int x = 0; x < w; x++) {
                out[y * w + x] = (byte) (in.read() * 255 / max);
            }
        }
        return out;
    }

    protected void post(Event e) {
        // Listeners run in order on the caller's thread; one that throws stops the rest.
        for (int i = 0; i < listeners.size(); i++) {
            ((ReaderEventListener) listeners.elementAt(i)).handleEvent(e);
        }
    }

    public void addEventListener(ReaderEventListener listener) {
        listeners.addElement(listener);
    }
}
