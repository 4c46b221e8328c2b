package com.cytania.reader.pro.decoder;

import com.cytania.java.Event;
import com.cytania.reader.LoadEvent;
import com.cytania.reader.ReaderEventListener;
import com.cytania.uio.ByteArray;
import com.cytania.uio.ByteArrayIO;

/**
 * Keeps the rows a PngReader loads (one byte[] plane per channel) in the decoder's row cache.
 * An interlaced image comes as the whole image so far, each plane's samples one after another: it is cut into rows.
 */
class ReaderListener implements ReaderEventListener {
    PngDecoder decoder;

    ReaderListener(PngDecoder decoder) {
        this.decoder = decoder;
    }

    public void handleEvent(Event event) {
        if (event instanceof LoadEvent && ((LoadEvent) event).data instanceof byte[][]) {
            LoadEvent e = (LoadEvent) event;
            // An area more than one row high holds the image decoded so far, each plane packing
            // its rows back to back with no padding, so it is cut into rows and cached from row 0.
            if (e.area.height > 1) {
                byte[][] planes = (byte[][]) e.data;
                for (int y = 0; y < e.area.height; y++) {
                    byte[][] row = new byte[planes.length][];
                    for (int c = 0; c < planes.length; c++) {
                        int bits = decoder.bitsPerSample[c];
                        // A row's bytes are rounded up to whole bytes: width 5 at 2 bits is 10
                        // bits, so 2 bytes.
                        row[c] = new byte[(e.area.width * bits + 7) / 8];
                        ByteArray in = new ByteArray(planes[c]);
                        ByteArray out = new ByteArray(row[c]);
                        // Skips y whole rows of packed bits.
                        ByteArrayIO.skipBits(in, y * e.area.width * bits);
                        for (int x = 0; x < e.area.width; x++) {
                            ByteArrayIO.write(out, ByteArrayIO.read(in, bits), bits);
                        }
                    }
                    decoder.rowCache[y] = row;
                }
                return;
            }
            // A single row is stored at its index relative to the top of the region of interest.
            decoder.rowCache[e.area.y - (decoder.roi != null ? decoder.roi.y : 0)] = e.data;
        }
    }
}
