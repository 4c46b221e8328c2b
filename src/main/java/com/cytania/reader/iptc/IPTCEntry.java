package com.cytania.reader.iptc;

import com.cytania.reader.ps6.ImageResourceBlock;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One IPTC-IIM dataset: record number, dataset number and data.
 * Two entries are equal when they have the same record and dataset numbers.
 */
public class IPTCEntry {
    int recordNumber;
    int dataSetNumber;
    byte[] data;
    /**
     * the block it was read from, or null
     */
    ImageResourceBlock resourceBlock;

    /**
     * A binary number, as wide as the dataset's maximum size (4 bytes if that is unknown or above 8).
     */
    public IPTCEntry(int recordNumber, int dataSetNumber, long value) {
        this.recordNumber = recordNumber;
        this.dataSetNumber = dataSetNumber;
        // The width depends on the meta found for this record and dataset.
        long size = getEntryMeta().getMaxSize();
        data = new byte[size > 0 && size <= 8 ? (int) size : 4];
        // Big-endian, with higher bytes dropped: value 0x10203 stored in 2 bytes gives 02 03.
        for (int i = data.length - 1; i >= 0; i--) {
            data[i] = (byte) value;
            value >>= 8;
        }
    }

    public IPTCEntry(int recordNumber, int dataSetNumber, byte[] data) {
        this.recordNumber = recordNumber;
        this.dataSetNumber = dataSetNumber;
        this.data = data;
    }

    public IPTCEntry(int recordNumber, int dataSetNumber, int start, byte[] data) {
        this(recordNumber, dataSetNumber, data);
    }

    public int getRecordNumber() {
        return recordNumber;
    }

    public int getDataSetNumber() {
        return dataSetNumber;
    }

    public IPTCEntryMeta getEntryMeta() {
        return IPTCEntryMeta.getEntryMeta(recordNumber, dataSetNumber);
    }

    /**
     * Writes the dataset: tag marker 0x1C, record, dataset, length (extended above 32767 bytes), data.
     */
    public void writeEntry(OutputStream os) throws IOException {
        os.write(0x1C);
        // OutputStream.write sends only the low 8 bits of each number.
        os.write(recordNumber);
        os.write(dataSetNumber);
        int length = data.length;
        // Lengths up to 32767 fit in two bytes with the top bit clear. Larger lengths set that bit
        // and give the count of length bytes (4): 40000 is written as 80 04 00 00 9C 40.
        if (length < 0x8000) {
            os.write(length >> 8);
            os.write(length);
        } else {
            os.write(0x80);
            os.write(4);
            os.write(length >> 24);
            os.write(length >> 16);
            os.write(length >> 8);
            os.write(length);
        }
        os.write(data);
    }

    public boolean equals(Object o) {
        return o instanceof IPTCEntry && ((IPTCEntry) o).recordNumber == recordNumber
                && ((IPTCEntry) o).dataSetNumber == dataSetNumber;
    }

    public int hashCode() {
        // Agrees with equals: only the two numbers count, never the data.
        return recordNumber << 8 | dataSetNumber;
    }

    public String toString() {
        // Decodes the data with the platform's default charset.
        return new String(data);
    }
}
