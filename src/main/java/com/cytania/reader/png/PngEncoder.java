package com.cytania.reader.png;

import com.cytania.reader.ImageReader;
import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.reader.png.chunk.GenericChunk;
import com.cytania.reader.png.chunk.IHDRchunk;
import com.cytania.reader.png.chunk.PLTEchunk;
import com.cytania.reader.pro.ColorTable;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes a PNG: signature, IHDR, PLTE (palette images), IDAT and IEND.
 * The rows come from a PngRowProducer and are stored unfiltered (filter type 0).
 */
public class PngEncoder {
    IHDRchunk header;
    int bytesPerRow;
    int bytesPerPixel;
    private OutputStream out;
    private ColorTable palette;
    private DeflaterOutputStream idat;

    public PngEncoder(OutputStream out) {
        this.out = out;
    }

    /**
     * Writes the image as 8-bit RGB.
     */
    public void encode(Image image) throws IOException {
        write(new PngRowProducer.ImageRowProducer(image, this));
    }

    /**
     * Writes an image of a reader; the colour type follows its samples per pixel.
     */
    public void encode(ImageReader reader, int imageIndex) throws IOException {
        palette = reader.getColorInfo(imageIndex).getColorTable();
        write(new PngRowProducer.ReaderRowProducer(this, reader, imageIndex));
    }

    /**
     * Writes rows of samples as the header describes them, row after row, each row starting at a byte.
     */
    public void encode(IHDRchunk header, byte[] data) throws IOException {
        this.header = header;
        // Row bytes without the filter byte: 10 pixels of 1-bit gray give (10 + 7) / 8 = 2.
        bytesPerRow = (header.width * header.bitDepth * PngReader.getSPP(header.colorType) + 7) / 8;
        // Whole bytes per pixel, at least 1: 1-bit gray gives 1, 16-bit RGBA gives 8.
        bytesPerPixel = (header.bitDepth * PngReader.getSPP(header.colorType) + 7) / 8;
        write(new PngRowProducer.RawRowProducer(this, data));
    }

    private void write(PngRowProducer producer) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        idat = new DeflaterOutputStream(data);
        // All rows are compressed into memory first, since the IDAT length must be known before
        // the chunk is written.
        producer.produce();
        // finish writes the rest of the deflate data; without it IDAT would be cut short.
        idat.finish();
        out.write(PngReader.SIGNATURE);
        // header must be set by the time the rows are produced.
        header.write(out);
        // A palette is written only for colour type 3, and only when one was taken from a reader.
        if (header.colorType == 3 && palette != null) {
            byte[] rgb = new byte[palette.getTableLength() * 3];
            for (int i = 0; i < palette.getTableLength(); i++) {
                // Each entry as 3 bytes, red, green, blue; the cast keeps the low 8 bits.
                rgb[i * 3] = (byte) palette.getRed(i);
                rgb[i * 3 + 1] = (byte) palette.getGreen(i);
                rgb[i * 3 + 2] = (byte) palette.getBlue(i);
            }
            new PLTEchunk(rgb).write(out);
        }
        new GenericChunk(AbstractChunk.name2int("IDAT"), data.toByteArray()).write(out);
        // IEND has no data.
        new GenericChunk(AbstractChunk.name2int("IEND"), null).write(out);
        out.flush();
    }

    void writeRow(byte[] row) throws IOException {
        // Each row starts with filter byte 0; exactly bytesPerRow bytes of row follow, so row must
        // be at least that long.
        idat.write(0);
        idat.write(row, 0, bytesPerRow);
    }
}
