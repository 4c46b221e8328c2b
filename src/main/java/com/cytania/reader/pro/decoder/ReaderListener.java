package com.cytania.reader.pro.decoder;

import com.cytania.java.Event;
import com.cytania.reader.LoadEvent;
import com.cytania.reader.ReaderEventListener;

/**
 * Keeps the rows a PngReader loads (one byte[] plane per channel) in the decoder's row cache.
 */
class ReaderListener implements ReaderEventListener {
    PngDecoder decoder;

    ReaderListener(PngDecoder decoder) {
        this.decoder = decoder;
    }

    public void handleEvent(Event event) {
        if (event instanceof LoadEvent && ((LoadEvent) event).data instanceof byte[][]) {
            LoadEvent e = (LoadEvent) event;
            decoder.rowCache[e.area.y - (decoder.roi != null ? decoder.roi.y : 0)] = e.data;
        }
    }
}
