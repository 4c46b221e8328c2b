package com.cytania.reader.png;

import com.cytania.java.Event;
import com.cytania.java.Rectangle;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.LoadEvent;
import com.cytania.reader.ReaderEventListener;

import java.awt.image.ColorModel;

/**
 * Hands the pixels of the LoadEvents of a PngReader to its producer.
 */
class ProducerListener implements ReaderEventListener {
    ColorModel model;
    ImageProducerAdapter producer;

    ProducerListener(ColorModel model, ImageProducerAdapter producer) {
        this.model = model;
        this.producer = producer;
    }

    public void handleEvent(Event event) {
        // Events other than LoadEvents are ignored.
        if (!(event instanceof LoadEvent)) {
            return;
        }
        LoadEvent e = (LoadEvent) event;
        Rectangle r = e.area;
        if (e.data instanceof int[]) {
            producer.setPixels(r.x, r.y, r.width, r.height, model, (int[]) e.data, 0, e.scansize);
        } else if (e.data instanceof byte[]) {
            // a whole pass goes row by row; a row of samples smaller than 8 bits goes packed, in the bytes they fill
            byte[] data = (byte[]) e.data;
            // Bytes in one row of packed samples, rounded up to a whole byte: 10 pixels of 4 bits
            // give (40 + 7) / 8 = 5.
            int length = (r.width * model.getPixelSize() + 7) / 8;
            for (int y = 0; y < r.height; y++) {
                byte[] row = data;
                // A single row whose data is exactly one row long is passed as it is; otherwise
                // each row is copied out from y * scansize.
                if (r.height > 1 || row.length != length) {
                    row = new byte[length];
                    System.arraycopy(data, y * e.scansize, row, 0, length);
                }
                producer.setPixels(r.x, r.y + y, r.width, 1, model, row, 0, e.scansize);
            }
        }
    }
}
