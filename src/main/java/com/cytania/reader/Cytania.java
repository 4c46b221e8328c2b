package com.cytania.reader;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;

/**
 * Entry point: reads images and the global properties.
 */
public class Cytania {

    /**
     * @return the image, or null if it cannot be read
     */
    public static Image readImage(ImageProcOptions options) {
        try {
            ImageReader reader = options.getImageReader();
            // Only an IOException from getting the reader is caught; a null producer from
            // getProducer goes to createImage as it is.
            return Toolkit.getDefaultToolkit().createImage(reader.getProducer(options.getIndex()));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object getProperty(String name) {
        // Holds the classes registered by install, keyed by class name.
        return AbstractImageReader.properties.get(name);
    }
}
