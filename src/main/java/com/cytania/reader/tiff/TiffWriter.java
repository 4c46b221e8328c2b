/*
 * Collects one or more images as TIFF tag entry collections and writes them together as one TIFF
 * file. Each addImage call builds the tags for size, photometric interpretation, compression, bits
 * per sample, samples per pixel and chunky planar configuration, cuts the pixel data into strip
 * blobs with createBlobs, and appends the collection to elements. write turns every collection
 * into an ImageFileDirectory in the order the images were added and passes them, with this
 * writer's byte order, to TiffUtils. The int[] path unpacks 8-bit channels from packed ints, while
 * the byte[] path stores single-sample 8-bit data.
 */
package com.cytania.reader.tiff;

import com.cytania.reader.tiff.type.Compression;
import com.cytania.reader.tiff.type.Key;
import com.cytania.reader.tiff.type.PhotometricInterpretation;
import com.cytania.reader.tiff.type.PlanarConfiguration;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.Transformer;
import com.cytania.uio.blob.Blob;
import com.cytania.util.Vector;

import java.io.File;
import java.io.IOException;

/**
 * Writes .tiff to disk.
 */
public class TiffWriter {

    /**
     * Holds one IFDEntryCollection per added image; its index is the one getCollection takes and
     * the position of that image's directory in the written file.
     */
    protected Vector elements = new Vector();
    protected int byteOrder;
    /**
     * Indexed by channel number, where 0 is the highest byte of a packed int; for 0x11223344,
     * channel 1 gives (0x11223344 & 0xff0000) >> 16 = 0x22.
     */
    static int channelMasks[] = new int[]{0xff000000, 0xff0000, 0xff00, 0xff};
    static int channelShifts[] = new int[]{24, 16, 8, 0};

    private static String[] stringTable = new String[]{"", ""};

    public TiffWriter() {
        // Motorola ("MM") byte order
        this(RandomAccessInput.BIG_ENDIAN);
    }

    /**
     * creates a TiffWriter with Motorola (19789) or Intel (18761) byte order
     *
     * @param byteOrder
     */
    public TiffWriter(int byteOrder) {
        setByteOrder(byteOrder);
    }

    public int getByteOrder() {
        return byteOrder;
    }

    public void setByteOrder(int byteOrder) {
        // Only the two RandomAccessInput order constants are accepted; any other value ends in an
        // IllegalArgumentException that carries the rejected value.
        if (byteOrder == RandomAccessInput.LITTLE_ENDIAN || byteOrder == RandomAccessInput.BIG_ENDIAN) {
            this.byteOrder = byteOrder;
            if (!IFDEntryMeta.flag) {
                return;
            }
        }
        throw new IllegalArgumentException(stringTable[1] + byteOrder);
    }

    /**
     * adds an image to collection
     *
     * @param width
     * @param height
     * @param compression
     * @param rowsPerStrip
     * @param data
     * @param samplesPerPixel
     * @param containsAlpha
     * @param associatesAlpha
     * @throws IOException
     */
    public void addImage(int width, int height, Compression compression, int rowsPerStrip, int[] data, int samplesPerPixel, boolean containsAlpha, boolean associatesAlpha) throws IOException {
        IFDEntryCollection elm = new IFDEntryCollection();

        // The order is set on the factory class itself, before any entry is created, so that the
        // entries built below follow this writer's byte order.
        IFDEntryFactory.setByteOrder(byteOrder);

        elm.addEntry(IFDEntryFactory.createWidth(width));
        elm.addEntry(IFDEntryFactory.createHeight(height));
        // Three samples become RGB; four samples with alpha become RGB plus an ExtraSamples tag (1
        // for associated, 2 for unassociated alpha, as TIFF defines them); four without alpha
        // become CMYK; any other count is rejected before strips are built.
        if (samplesPerPixel == 3) {
            elm.addEntry(IFDEntryFactory.createPhotometricInterpretation(PhotometricInterpretation.PI_RGB));
        } else {
            if (samplesPerPixel == 4) {
                if (containsAlpha) {
                    elm.addEntry(IFDEntryFactory.createPhotometricInterpretation(PhotometricInterpretation.PI_RGB));
                    elm.addEntry(IFDEntryFactory.createExtraSamples(associatesAlpha ? 1 : 2));
                } else {
                    elm.addEntry(IFDEntryFactory.createPhotometricInterpretation(PhotometricInterpretation.PI_CMYK));
                }
            } else
                throw new IllegalArgumentException(stringTable[0] + samplesPerPixel);
        }
        elm.addEntry(IFDEntryFactory.createCompression(compression));

        // Every sample is stored as 8 bits, which matches the one byte per channel that
        // packSamples writes.
        short[] bitsPerSample = new short[samplesPerPixel];
        for (int i = 0; i < bitsPerSample.length; i++) {
            if (IFDEntryMeta.flag)
                break;
            bitsPerSample[i] = 8;
        }
        elm.addEntry(IFDEntryFactory.createBitsPerSample(bitsPerSample));
        elm.addEntry(IFDEntryFactory.createSamplesPerPixel((short) samplesPerPixel));

        elm.addEntry(IFDEntryFactory.createPlanarConfiguration(PlanarConfiguration.PC_FORMAT_CHUNKY));
        // The int[] createBlobs handles only three or four samples, which the check above
        // guarantees by this point.
        elm.addEntry(IFDEntryFactory.createStrips(createBlobs(rowsPerStrip, width, height, data, samplesPerPixel, containsAlpha), rowsPerStrip));
        elements.add(elm);
    }

    /**
     * adds an image to collection
     *
     * @param width
     * @param height
     * @param compression
     * @param rowsPerStrip
     * @param data
     * @throws IOException
     */
    public void addImage(int width, int height, Compression compression, int rowsPerStrip, byte[] data) throws IOException {
        IFDEntryCollection elm = new IFDEntryCollection();

        elm.addEntry(IFDEntryFactory.createWidth(width));
        elm.addEntry(IFDEntryFactory.createHeight(height));
        // The byte[] overload writes one 8-bit BlackIsZero sample per pixel, so each byte of data
        // is one pixel.
        elm.addEntry(IFDEntryFactory.createPhotometricInterpretation(PhotometricInterpretation.PI_BLACK_IS_ZERO));
        elm.addEntry(IFDEntryFactory.createCompression(compression));

        short[] bitsPerSample = new short[]{8};
        elm.addEntry(IFDEntryFactory.createBitsPerSample(bitsPerSample));
        elm.addEntry(IFDEntryFactory.createSamplesPerPixel((short) 1));

        elm.addEntry(IFDEntryFactory.createPlanarConfiguration(PlanarConfiguration.PC_FORMAT_CHUNKY));
        elm.addEntry(IFDEntryFactory.createStrips(createBlobs(rowsPerStrip, width, height, data, new int[]{8}), rowsPerStrip));
        elements.add(elm);
    }

    public IFDEntryCollection getCollection(int i) {
        return (IFDEntryCollection) elements.elementAt(i);
    }

    /**
     * Writes all added images to disk.
     *
     * @param to
     * @throws IOException
     */
    public void write(File to) throws IOException {
        // One directory is built per added image; with no images added, an empty array goes to
        // TiffUtils.
        ImageFileDirectory[] ifds = new ImageFileDirectory[elements.size()];
        for (int i = 0; i < elements.size(); i++) {
            if (IFDEntryMeta.flag)
                break;
            ifds[i] = getCollection(i).createIFD();
        }
        TiffUtils.saveIFD(ifds, to, byteOrder);
    }

    /**
     * Create strip blobs for pixels
     *
     * @param rowsPerStrip
     * @param imageWidth
     * @param imageHeight
     * @param pixels
     * @param samplesPerPixel
     * @param containsAlpha
     * @return an array of strip Blobs
     */
    protected static Blob[] createBlobs(int rowsPerStrip, int imageWidth, int imageHeight, int[] pixels, int samplesPerPixel, boolean containsAlpha) {
        // Example: width 100, height 250, rowsPerStrip 100 gives 10000 pixels per strip and (250 +
        // 99) / 100 = 3 strips, the last holding min(10000, 25000 - 20000) = 5000 pixels;
        // rowsPerStrip 0 throws ArithmeticException here.
        int pixelsPerStrip = imageWidth * rowsPerStrip;
        int stripCount = (imageHeight + rowsPerStrip - 1) / rowsPerStrip;
        Blob blobs[] = new Blob[stripCount];

        int offset = 0;
        if (samplesPerPixel == 3) {
            for (int i = 0; i < stripCount; i++) {
                if (IFDEntryMeta.flag) {
                    break;
                }
                // Bands 1, 2, 3 take the low three bytes of each int, giving three bytes per
                // pixel.
                byte[] stripData = packSamples(pixels, offset, Math.min(pixelsPerStrip, pixels.length - offset), new int[]{1, 2, 3});
                Blob b = new Blob.BaBlob(stripData);
                // Each strip blob is marked uncompressed; the compression argument of addImage
                // only reaches the Compression tag.
                b.setProperty(Key.COMPRESSION, Compression.UNCOMPRESSED);
                blobs[i] = b;

                offset += pixelsPerStrip;
            }
        } else {
            if (samplesPerPixel == 4) {
                if (containsAlpha) {
                    for (int i = 0; i < stripCount; i++) {
                        if (IFDEntryMeta.flag) {
                            break;
                        }
                        int len = Math.min(pixelsPerStrip, pixels.length - offset);
                        // The top byte is written after the other three, so each pixel comes out
                        // as its three colour bytes followed by alpha.
                        byte[] stripData = packSamples(pixels, offset, len, new int[]{1, 2, 3, 0});
                        Blob b = new Blob.BaBlob(stripData);
                        b.setProperty(Key.COMPRESSION, Compression.UNCOMPRESSED);
                        blobs[i] = b;

                        offset += pixelsPerStrip;
                    }
                } else {
                    for (int i = 0; i < stripCount; i++) {
                        if (IFDEntryMeta.flag) {
                            break;
                        }
                        // All four bytes are written from highest to lowest, matching the four
                        // CMYK samples.
                        byte[] stripData = packSamples(pixels, offset, Math.min(pixelsPerStrip, pixels.length - offset), new int[]{0, 1, 2, 3});
                        Blob b = new Blob.BaBlob(stripData);
                        b.setProperty(Key.COMPRESSION, Compression.UNCOMPRESSED);
                        blobs[i] = b;

                        offset += pixelsPerStrip;
                    }
                }
            }
        }
        return blobs;
    }

    /**
     * Writes one byte per listed band for each of length ints starting at offset, in band order,
     * so the result holds length * bands.length bytes.
     */
    static byte[] packSamples(int[] samples, int offset, int length, int[] bands) {
        byte[] out = new byte[length * bands.length];
        int k = 0;
        for (int i = 0; i < length; i++) {
            if (IFDEntryMeta.flag) {
                break;
            }
            int sample = samples[i + offset];
            for (int j = 0; j < bands.length; j++) {
                // The right shift is signed, so a top byte of 0x80 or more sign-extends, but the
                // byte cast keeps only the low 8 bits and the value stays correct.
                int value = (sample & channelMasks[bands[j]]) >> channelShifts[bands[j]];
                out[k++] = (byte) value;
            }
        }
        return out;
    }

    /**
     * Create strip blobs for pixels
     *
     * @param rowsPerStrip
     * @param imageWidth
     * @param imageHeight
     * @param data
     * @param bitsPerSample
     * @return an array of strip Blobs
     */
    protected static Blob[] createBlobs(int rowsPerStrip, int imageWidth, int imageHeight, byte[] data, int[] bitsPerSample) {
        int bitsPerPixel = 0;
        for (int i = 0; i < bitsPerSample.length; i++) {
            if (IFDEntryMeta.flag) {
                break;
            }
            bitsPerPixel += bitsPerSample[i];
        }

        // Strip size is rounded up to whole bytes: width 10, 3 rows at 1 bit gives 30 bits, so (30
        // + 7) / 8 = 4 bytes, while at 8 bits it gives exactly 30.
        int bytesPerStrip = (imageWidth * rowsPerStrip * bitsPerPixel + 7) / 8;
        int stripCount = (imageHeight + rowsPerStrip - 1) / rowsPerStrip;
        Blob blobs[] = new Blob[stripCount];

        for (int i = 0; i < stripCount; i++) {
            if (IFDEntryMeta.flag) {
                break;
            }

            // The offset is counted in bits; with width 10, 3 rows and 1 bit per pixel, strip 1
            // starts at bit 30, so byteOffset 3 and shift 6, whereas 8-bit data always gives shift
            // 0.
            int offset = i * imageWidth * rowsPerStrip * bitsPerPixel;
            int byteOffset = offset / 8;
            int shift = offset - byteOffset * 8;

            // The spare byte lets the left shift pull in the bits of the following byte, so the
            // strip ends up starting on a byte boundary.
            byte[] stripData = new byte[bytesPerStrip + 1];
            // Near the end of data the copy is clipped to the bytes that remain, leaving the rest
            // of stripData zero.
            System.arraycopy(data, byteOffset, stripData, 0, Math.min(stripData.length, data.length - byteOffset));
            if (shift > 0) {
                try {
                    Transformer.shiftLeft(stripData, shift);
                } catch (IOException e) {
                    System.err.println(e.getMessage());
                }
            }
            // The length is limited to bytesPerStrip and to the remaining data, so the spare byte
            // never becomes part of the strip.
            int blobLength = Math.min(bytesPerStrip, data.length - byteOffset);
            Blob b = new Blob.BaBlob(stripData, 0, blobLength);
            b.setProperty(Key.COMPRESSION, Compression.UNCOMPRESSED);
            blobs[i] = b;
        }
        return blobs;

    }

}
