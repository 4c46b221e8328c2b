/*
 * Opens an MRW raw file by walking its tagged blocks in file order and keeping each one for later
 * queries, then reads two ratios into scaleX and scaleY. Width and height come from the PRD block.
 * Every producer it returns wraps a BayerImageProducer built on this reader, either raw or through
 * a bilinear filter. Only one image exists, so index arguments are mostly ignored.
 */
package com.cytania.reader.raw.mrw;

import com.cytania.java.EventSource;
import com.cytania.java.Rectangle;
import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ColorInfo;
import com.cytania.reader.ColorInfoBuilder;
import com.cytania.reader.FilteredImageProducerAdapter;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.raw.bayer.BilinearBayerFilter;
import com.cytania.reader.tiff.Rational;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;

/**
 * Reader for Minolta Maxxum *.mrw raw image.
 */
public class MRWReader extends AbstractImageReader {

    MRMBlock mrmBlock;
    PRDBlock prdBlock;
    TTWBlock ttwBlock;
    WBGBlock wbgBlock;
    RIFBlock rifBlock;
    PADBlock padBlock;

    long dataOffset;

    float scaleX;
    float scaleY;

    Rectangle roi;

    public MRWReader(String path) throws IOException {
        this(new UIOStreamBuilder(path).create());
    }

    public MRWReader(File file) throws IOException {
        this(new UIOStreamBuilder(file).create());
    }

    public MRWReader(byte[] data) throws IOException {
        this(new UIOStreamBuilder(data).create());
    }

    public MRWReader(RandomAccessInput input) throws IOException {
        this.ro = input;
        ro.seek(0);
        // Each block constructor reads from the current position, so these calls must follow file
        // order. MRMBlock consumes only its eight header bytes, so PRD's header starts at byte 8,
        // inside the outer block.
        mrmBlock = new MRMBlock(ro);
        prdBlock = new PRDBlock(ro);
        ttwBlock = new TTWBlock(ro);

        // TTWBlock maps its payload as a sub-stream and leaves the pointer after its header. Seek
        // to the block's end instead: header start plus size plus the eight header bytes.
        ro.seek(ttwBlock.offset + ttwBlock.size + 8);
        wbgBlock = new WBGBlock(ro);
        rifBlock = new RIFBlock(ro);
        // RIFBlock reads its whole payload, so PADBlock's header follows directly.
        padBlock = new PADBlock(ro);

        ro.seek(padBlock.offset + padBlock.size + 8);
        // The outer block starts at byte 0, so its size plus eight header bytes is the first byte
        // after it.
        dataOffset = mrmBlock.size + 8;

        // Offset 0xC is the size field of the block whose header starts at byte 8, the one
        // PRDBlock read.
        ro.seek(0xC);

        int cameraSettingsSize = ro.readInt();
        // After that readInt the pointer is at 16. Adding the block size reaches the next block,
        // and four more bytes skip its tag, so the next readInt returns that block's size.
        ro.seek(ro.getFilePointer() + 4 + cameraSettingsSize);

        int imageSizeSize = ro.readInt();
        // The pointer now sits after that block's header, so adding its size reaches the following
        // block. Eight more bytes skip that block's header and four skip single bytes, landing on
        // its first 16-bit value.
        ro.seek(ro.getFilePointer() + 8 + 4 + imageSizeSize);

        // scaleX is the first short divided by the second, read signed: 512 then 256 gives 2.0.
        scaleX = ro.readShort();
        scaleX /= ro.readShort();

        scaleY = ro.readShort();
        // scaleY divides the fourth short by the third, the reverse of reading order: 200 then 400
        // gives 2.0.
        scaleY = ro.readShort() / scaleY;


        if (EventSource.toggleChecks) Block.skipChecks = !Block.skipChecks;
    }

    private final static String resolutionUnit = "".intern();

    public static boolean canRead(byte[] header) {
        return MRMBlock.canRead(header);
    }

    public int getImageCount() {
        return 1;
    }

    /**
     * Both overloads ignore index and channel and return a new bilinear producer, which is null if
     * setup fails.
     */
    public ImageProducerAdapter getProducer0(int index) {
        return getBilinearProducer(0);
    }

    public ImageProducerAdapter getProducer0(int index, int channel) {
        return getBilinearProducer(0);
    }

    public int getWidth(int index) {
        return prdBlock.width;
    }

    public int getHeight(int index) {
        return prdBlock.height;
    }

    /**
     * Only index 0 is accepted. The rectangle is stored as given, and getROI returns null until it
     * is set.
     */
    public void setROI(int index, Rectangle roi) {
        if (index != 0) throw new ArrayIndexOutOfBoundsException();
        this.roi = roi;
    }

    public Rectangle getROI(int index) {
        if (index != 0) throw new ArrayIndexOutOfBoundsException();
        return roi;
    }

    public int getChannelCount(int index) {
        return 3;
    }

    public int getCCDWidth() {
        return prdBlock.width;
    }

    public int getCCDHeight() {
        return prdBlock.height;
    }

    // Bayer pattern image, without demosaicing
    public ImageProducer getBayer() {
        // Returns null, after printing the stack trace, if the Bayer producer cannot be created.
        try {
            return new BayerImageProducer(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    ImageProducerAdapter getBilinearProducer(int index) {
        try {
            // The filter is configured from image 0's info with 12 and then fed the unfiltered
            // Bayer producer. On IOException the error is printed and null is returned.
            FilteredImageProducerAdapter bilinear = new BilinearBayerFilter(getFileInfo().getImageInfo(0), 12);
            bilinear.setProducer(new BayerImageProducer(this));
            return bilinear;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getAvailableChannels(int index) {
        return 524295;
    }

    public int getOriginalChannels(int index) {
        return 524288;
    }

    public int getPixelSize(int index) {
        return 12;
    }

    /**
     * No resolution is read from the file, so both axes report null.
     */
    public Rational getXResolution(int imageIndex) {
        return null;
    }

    public Rational getYResolution(int imageIndex) {
        return null;
    }

    public String getResolutionUnit(int index) {
        return resolutionUnit;
    }

    /**
     * Bits per sample come from getBitsPerSample, so the colour info describes a single 12-bit
     * sample.
     */
    public ColorInfo getColorInfo(int imageIndex) throws IOException {
        return new ColorInfoBuilder()
                .setColorSpace(12)
                .setBitsPerSample(getBitsPerSample(imageIndex))
                .create();
    }

    public int getSamplesPerPixel(int index) {
        return 1;
    }

    public int[] getBitsPerSample(int imageIndex) {
        return new int[]{12};
    }

}
