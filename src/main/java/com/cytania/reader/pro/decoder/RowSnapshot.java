package com.cytania.reader.pro.decoder;

import com.cytania.uio.io.TargaRLEInputStream;

/**
 * Where a row of a TGA image starts: its offset in the image data and, if compressed, the state of the RLE stream.
 */
class RowSnapshot {
    long offset;
    /**
     * Set only for a compressed image, so its RLE stream can resume at this row.
     */
    TargaRLEInputStream.Snapshot rleSnapshot;

    RowSnapshot(long offset, TargaRLEInputStream.Snapshot rleSnapshot) {
        this.offset = offset;
        this.rleSnapshot = rleSnapshot;
    }
}
