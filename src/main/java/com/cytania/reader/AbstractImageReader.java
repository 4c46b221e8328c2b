package com.cytania.reader;

import com.cytania.java.Event;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.io.IOutils;

import java.awt.image.ImageProducer;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base class of the format readers: a reader gives an ImageProducerAdapter for each image,
 * everything else is built on that.
 */
public abstract class AbstractImageReader implements ImageReader {
    /**
     * opaque predicate of the obfuscator, always false
     */
    public static boolean branchFlag;
    /**
     * global properties, read through the facade's getProperty
     */
    static Hashtable properties = new Hashtable();

    protected RandomAccessInput ro;
    private Vector listeners = new Vector();

    /**
     * Registers the class under its full name, so Cytania.getProperty of that name returns it; a
     * second install of the same name replaces the first.
     */
    public static void install(Class c) {
        putProperty(c.getName(), c);
    }

    /**
     * Hashtable rejects a null name or a null value with NullPointerException.
     */
    public static void putProperty(String name, Object value) {
        properties.put(name, value);
    }

    public abstract ImageProducerAdapter getProducer0(int imageIndex) throws IOException;

    public abstract ImageProducerAdapter getProducer0(int imageIndex, int channel) throws IOException;

    /**
     * @return producer of the image, null if it cannot be read
     */
    public ImageProducer getProducer(int imageIndex) {
        // An IOException is printed and turned into null; callers must check for null.
        try {
            return getProducer0(imageIndex);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return producer of one channel of the image, null if it cannot be read
     */
    public ImageProducer getProducer(int imageIndex, int channel) {
        try {
            return getProducer0(imageIndex, channel);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the pixels as int[] (ARGB) if asIntArray, else as produced
     */
    public Object getAsArray(int imageIndex, boolean asIntArray) {
        ArrayImageConsumer consumer = new ArrayImageConsumer(asIntArray);
        // A null producer fails here with NullPointerException. getArray throws
        // IllegalStateException unless the image completed before startProduction returned.
        getProducer(imageIndex).startProduction(consumer);
        return consumer.getArray();
    }

    public RandomAccessInput getInput() {
        return ro;
    }

    /**
     * A new FileInfo on each call; it asks this reader for its facts when queried.
     */
    public FileInfo getFileInfo() {
        return new FileInfo(this);
    }

    /**
     * @return the thumbnail (an ImageReader or an Image), null if there is none
     */
    public Object getThumbnail() throws IOException {
        return null;
    }

    /**
     * @return reader of the embedded image, null if there is none
     */
    public ImageReader getImageReader() throws IOException {
        return null;
    }

    /**
     * @return false if the image cannot be saved as it is stored
     */
    public boolean saveImage(int imageIndex, String filename) throws IOException {
        return false;
    }

    /**
     * @return false if there is no thumbnail to save
     */
    public boolean saveThumbnail(String filename) throws IOException {
        return false;
    }

    public void close() {
        IOutils.closeStream(ro);
    }

    public void addEventListener(ReaderEventListener listener) {
        listeners.addElement(listener);
    }

    public void fireEvent(Event event) {
        // Listeners run in the order added, on the caller's thread; one that throws stops the
        // rest.
        for (int i = 0; i < listeners.size(); i++) {
            ((ReaderEventListener) listeners.elementAt(i)).handleEvent(event);
        }
    }
}
