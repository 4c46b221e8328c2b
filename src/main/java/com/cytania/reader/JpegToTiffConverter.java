/*
 * Converts a JPEG source, either a JpegReader or an already decoded DCTImage, into an EXIF/TIFF
 * structure whose pixels are stored as separately JPEG-compressed horizontal strips, and writes it
 * to a stream or file. Settings travel in a ParameterBlock built by the caller. The save methods
 * open a RandomAccessIO over the target and pass it to writeImage. writeImage picks a source, and
 * buildExif assembles the tags, the shared JPEG tables and one JPEG blob per strip before
 * EXIF.write serializes them. getImage caches the decoded image in the parameter block, and
 * getExif caches the built EXIF in the converter; once getExif has run, writeImage writes that
 * cached result.
 */
package com.cytania.reader;

import com.cytania.java.EventSource;
import com.cytania.reader.jpeg.ExtendedDecoder;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.jpeg.enc.DCTImage;
import com.cytania.reader.jpeg.enc.JpegWriter;
import com.cytania.reader.marker.ComponentSpecification;
import com.cytania.reader.marker.Marker;
import com.cytania.reader.tiff.EXIF;
import com.cytania.reader.tiff.Rational;
import com.cytania.reader.tiff.type.Compression;
import com.cytania.reader.tiff.type.Key;
import com.cytania.reader.tiff.type.Orientation;
import com.cytania.reader.tiff.type.PhotometricInterpretation;
import com.cytania.reader.tiff.type.ResolutionUnit;
import com.cytania.uio.RandomAccessIO;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.bio.ByteArrayRandomAccessIO;
import com.cytania.uio.blob.Blob;
import com.cytania.uio.io.IOutils;
import com.cytania.util.Vector;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class JpegToTiffConverter {

    /**
     * Settings for this conversion. getImage writes the decoded image back into this block, so a
     * later writeImage also sees it.
     */
    ParameterBlock parameters;
    /**
     * Filled only by getExif. While it is non-null, writeImage writes it rather than rebuilding
     * from the source.
     */
    EXIF exif;
    /**
     * Passed to UIOStreamBuilder.setMode when saving to a File.
     */
    private static String mode;

    // file mode string, XOR-decoded with a five-value key at class load
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        mode = new String(chars).intern();
    }

    public JpegToTiffConverter(ParameterBlock parameters) {
        this.parameters = parameters;
    }

    /**
     * The finally block closes the wrapper even when writeImage throws, so the stream is released
     * on failure as well as on success.
     */
    public void save(OutputStream output) throws IOException {
        RandomAccessIO rio = null;
        try {
            rio = (RandomAccessIO) new UIOStreamBuilder(output).create();
            writeImage(rio);
        } finally {
            IOutils.closeStream((RandomAccessInput) rio);
        }
    }

    public void save(File file) throws IOException {
        RandomAccessIO rio = null;
        try {
            rio = (RandomAccessIO) new UIOStreamBuilder(file).setMode(mode).create();
            writeImage(rio);
        } finally {
            IOutils.closeStream((RandomAccessInput) rio);
        }
    }

    /**
     * Decodes the reader's data only on the first call and stores the result in the parameter
     * block. A block built from a DCTImage returns that image without decoding.
     */
    public DCTImage getImage() throws IOException {
        if (parameters.dctImage == null) {
            ExtendedDecoder ed = (ExtendedDecoder) parameters.reader.createExtendedDecoder();
            ed.startProduction(null);
            parameters.dctImage = ed.getDctImage();
        }
        return parameters.dctImage;
    }

    /**
     * The width and height come from the reader's first image (index 0) when a reader exists.
     * Otherwise the image's own dimensions are converted to pixels with mcuToPixelH and
     * mcuToPixelV.
     */
    public EXIF getExif() throws IOException {
        if (exif == null) {
            int w, h;
            if (parameters.reader != null) {
                w = parameters.reader.getWidth(0);
                h = parameters.reader.getHeight(0);
                if (AbstractImageReader.branchFlag) {
                    w = parameters.dctImage.mcuToPixelH(parameters.dctImage.getImageWidth());
                    h = parameters.dctImage.mcuToPixelV(parameters.dctImage.getImageHeight());
                }
            } else {
                w = parameters.dctImage.mcuToPixelH(parameters.dctImage.getImageWidth());
                h = parameters.dctImage.mcuToPixelV(parameters.dctImage.getImageHeight());
            }
            exif = buildExif(getImage(), parameters.stripHeight, w, h, parameters.samplePrecision);
        }
        return exif;
    }

    /**
     * Sources are tried in this order: the cached EXIF, then a reader with no decoded image, then
     * a reader together with an already decoded image using the reader's dimensions, then a
     * DCTImage alone. With the flag clear, only the first match is written.
     */
    void writeImage(RandomAccessIO rio) throws IOException {
        boolean flag = AbstractImageReader.branchFlag;
        if (exif != null) {
            writeExif(exif, rio);
            if (!flag)
                return;
        }
        if (parameters.reader != null) {
            if (parameters.dctImage == null) {
                // This path decodes into a fresh image that is not stored in the parameter block,
                // so getImage would decode again later.
                writeReader(parameters.reader, rio, parameters.stripHeight, parameters.samplePrecision);
                if (!flag)
                    return;
            }
            writeDctImage(parameters.dctImage, parameters.reader.getWidth(0), parameters.reader.getHeight(0), rio,
                    parameters.stripHeight, parameters.samplePrecision);
            if (!flag)
                return;
        }
        if (parameters.dctImage != null) {
            int w = parameters.dctImage.mcuToPixelH(parameters.dctImage.getImageWidth());
            int h = parameters.dctImage.mcuToPixelV(parameters.dctImage.getImageHeight());
            writeDctImage(parameters.dctImage, w, h, rio, parameters.stripHeight, parameters.samplePrecision);
        }
    }

    /**
     * Each call runs a new decode, so repeated calls repeat the full decoding work.
     */
    static void writeReader(JpegReader reader, RandomAccessIO rio, int stripHeight, int samplePrecision) throws IOException {
        ExtendedDecoder ed = (ExtendedDecoder) reader.createExtendedDecoder();
        ed.startProduction(null);
        writeDctImage(ed.getDctImage(), reader.getWidth(0), reader.getHeight(0), rio, stripHeight, samplePrecision);
    }

    static void writeDctImage(DCTImage image, int width, int height, RandomAccessIO rio, int stripHeight, int samplePrecision) throws IOException {
        writeExif(buildExif(image, stripHeight, width, height, samplePrecision), rio);
    }

    static void writeExif(EXIF exif, RandomAccessIO rio) throws IOException {
        exif.write(rio);
    }

    /**
     * Builds an EXIF record with fixed tags plus shared JPEG tables, then splits the image into
     * bands of stripHeight units and encodes each band as its own JPEG blob.
     */
    static EXIF buildExif(DCTImage image, int stripHeight, int width, int height, int samplePrecision) throws IOException {
        boolean flag = AbstractImageReader.branchFlag;
        // These hold the largest horizontal and vertical sampling factors over all components.
        // Only Vmax affects the strip row count.
        int Hmax = 0, Vmax = 0;

        ComponentSpecification[] spec = image.getComponentSpecification();
        if (flag) {
            EventSource.branchFlag = !EventSource.branchFlag;
        }
        // with the flag set, the first pass runs without the bounds check
        boolean skipCheck = flag;
        for (int i = 0; skipCheck || i < spec.length; i++) {
            skipCheck = false;
            ComponentSpecification cs = spec[i];
            int Hi = cs.Hi;
            int Vi = cs.Vi;

            Hmax = Math.max(Hmax, Hi);
            Vmax = Math.max(Vmax, Vi);
        }
        // Each unit is treated as 8 * Vmax pixel rows. For example, Vmax = 2 and stripHeight = 3
        // give 48 rows per strip.
        int rowsPerStrip = 8 * Vmax * stripHeight;
        int imgWidth = image.getImageWidth();
        int imgHeight = image.getImageHeight();
        // Ceiling division: imgHeight 10 with stripHeight 3 gives (10 + 2) / 3 = 4 strips, and the
        // last strip covers 1 unit. A stripHeight of 0 throws ArithmeticException here.
        int nStrips = (imgHeight + stripHeight - 1) / stripHeight;

        EXIF exif = new EXIF(null);
        exif.set.width(width);
        exif.set.height(height);
        exif.set.photometricInterpretation(PhotometricInterpretation.PI_YCBCR);
        // The component count becomes SamplesPerPixel, narrowed to short.
        exif.set.samplesPerPixel((short) spec.length);
        exif.set.bitsPerSample(samplePrecision);
        exif.set.orientation(Orientation.TOP_LEFT);
        exif.set.compression(Compression.JPEG);
        exif.set.xResolution(new Rational(300, 1));
        exif.set.yResolution(new Rational(300, 1));
        exif.set.resolutionUnit(ResolutionUnit.INCHES);
        // The image's tables are written once into a memory buffer, and those bytes become the
        // JPEGTables tag that the strips share.
        ByteArrayRandomAccessIO bio = new ByteArrayRandomAccessIO(100);
        JpegWriter.saveTables(bio, image);
        exif.set.jpegTables(bio.toByteArray());

        // Collects one blob per strip, from top to bottom, in the order they are produced.
        Vector vBlocks = new Vector(nStrips);

        // with the flag set, strips are finished without returning and the loop goes on
        skipCheck = flag;
        for (int i = 0; ; i++) {
            if (skipCheck || i < nStrips) {
                // Selects band i. The last band is requested with the full stripHeight even when
                // fewer units remain.
                image.setROI(0, i * stripHeight, imgWidth, stripHeight);
            } else {
                // Once every strip exists, the blobs are copied into an array of nStrips entries
                // and attached together with rowsPerStrip.
                Blob[] blobs = new Blob[nStrips];
                vBlocks.toArray(blobs);
                exif.set.strips(blobs, rowsPerStrip);
                if (!flag) {
                    return exif;
                }
            }
            skipCheck = false;
            // Each band becomes a standalone JPEG with no extra markers, using the full pixel
            // width and the cropped image's own converted height. This lets a short final band get
            // a smaller height.
            DCTImage cropped = image.getSubImage();
            bio = new ByteArrayRandomAccessIO(100);
            JpegWriter.saveImage(bio, new Marker[0], cropped, width, cropped.mcuToPixelV(cropped.getImageHeight()),
                    false, true);
            byte[] jpeg = bio.toByteArray();
            Blob b = new Blob.BaBlob(jpeg);
            // Tags each blob as JPEG-compressed data.
            b.setProperty(Key.COMPRESSION, Compression.JPEG);
            vBlocks.add(b);
        }
    }


    /**
     * Chainable settings holder. Each constructor requires its source to be non-null and leaves
     * the other source null.
     */
    public static class ParameterBlock {
        private static String mode;

        // file mode string, XOR-decoded with a five-value key at class load
        static {
            char[] chars = "".toCharArray();
            int i = 0;
            if (chars.length > 0) do {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 6;
                        break;
                    case 1:
                        key = 116;
                        break;
                    case 2:
                        key = 112;
                        break;
                    case 3:
                        key = 99;
                        break;
                    default:
                        key = 93;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            } while (i < chars.length);
            mode = new String(chars).intern();
        }

        RandomAccessIO output;
        JpegReader reader;
        DCTImage dctImage;

        /**
         * The defaults give one unit per strip and 8 bits per sample; the sample precision is
         * written as BitsPerSample.
         */
        int stripHeight = 1;
        int samplePrecision = 8;

        /**
         * The field is assigned before the check, but a null argument still ends construction with
         * NullPointerException.
         */
        public ParameterBlock(JpegReader reader) {
            this.reader = reader;
            if (reader == null) throw new NullPointerException();
        }

        public ParameterBlock(DCTImage dctImage) {
            this.dctImage = dctImage;
            if (dctImage == null) throw new NullPointerException();
        }

        /**
         * Returns this so that setter calls can be chained.
         */
        public ParameterBlock setStripHeight(int stripHeight) {
            this.stripHeight = stripHeight;
            return this;
        }

        public ParameterBlock setSamplePrecision(int samplePrecision) {
            this.samplePrecision = samplePrecision;
            return this;
        }

        public ParameterBlock setOutput(OutputStream output) throws IOException {
            this.output = (RandomAccessIO) new UIOStreamBuilder(output).create();
            return this;
        }

        public ParameterBlock setOutput(File file) throws IOException {
            // Uses this class's own mode string, not the converter's.
            this.output = (RandomAccessIO) new UIOStreamBuilder(file).setMode(mode).create();
            return this;
        }
    }
}
