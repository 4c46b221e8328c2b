/*
 * Reads a Photoshop PSD file from a big-endian random-access input and exposes each layer, plus
 * the merged document, as a numbered image. At construction the header, color mode data, image
 * resources and layer/mask info are parsed in file order. Indices 0 to layerCount-1 are layers;
 * the last index, layerCount, is the composite, whose bounds and channel count come from the file
 * header. Pixel access goes through producer objects chosen by the compression word read after the
 * layer section. Channel bitmasks, color info and resolution are derived from the header color
 * mode, the layer channel IDs and resource 1005.
 */
package com.cytania.reader.ps6;

import com.cytania.java.Rectangle;
import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ColorInfo;
import com.cytania.reader.ColorInfoBuilder;
import com.cytania.reader.FileInfo;
import com.cytania.reader.ImageChannel;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.pro.ColorTable;
import com.cytania.reader.tiff.Rational;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.blob.Blob;
import com.cytania.uio.io.IOutils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * PhotoshopReader into ImageReader framework
 */
public class PSDReader extends AbstractImageReader {
    /**
     * Parsed sections, filled in the same order they appear in the stream; save writes the first
     * three back in that order.
     */
    PSDFileHeader fileHeader;
    ColorModeData colorModeData;
    ImageResources imageResources;
    LayerMaskInfo layerMaskInfo;

    /**
     * Stream position just before the image data's 2-byte compression word, captured in init
     * before that word is read.
     */
    long dataOffset;
    /**
     * Compression of the image data: 0 selects the raw producers and 1 the RLE producers; any
     * other value makes the producer factories return null.
     */
    int compression;

    /**
     * Layer records shared with layerMaskInfo's layer section, not copied; layerCount is taken
     * from the same section.
     */
    Layer layers[];
    int layerCount;

    /**
     * Sized getImageCount() in init, so valid indices run from 0 to layerCount inclusive, the last
     * being the merged image.
     */
    Rectangle[] regionsOfInterest; // one ROI per image

    long layerDataOffsets[][];

    /**
     * Lazily cached by loadResolutionInfo; stays null if the file has no resolution resource.
     */
    ResolutionInfo resolutionInfo;

    public ColorModeData getColorModeData() {
        return colorModeData;
    }

    public ImageResources getResources() {
        return imageResources;
    }

    public LayerMaskInfo getInfo() {
        return layerMaskInfo;
    }

    public int getCompression() {
        return compression;
    }

    /**
     * Caches the first resolution resource found; if none exists the field stays null and the
     * lookup is repeated on every later call.
     */
    ResolutionInfo loadResolutionInfo() throws IOException {
        if (resolutionInfo == null) {
            // 1005: resolution info resource
            ImageResourceBlock[] blocks = PSDutils.getIRBs(this, new int[]{1005});
            if (blocks.length > 0)
                resolutionInfo = new ResolutionInfo(blocks[0]);
        }
        return resolutionInfo;
    }

    /**
     * PSD data is big-endian, so every constructor forces BIG_ENDIAN before any section is parsed.
     */
    public PSDReader(File file) throws IOException {
        this(new UIOStreamBuilder(file).setByteOrder(RandomAccessInput.BIG_ENDIAN)
                .create());
    }

    /**
     * useMode picks between the mode string strings[0] and an empty mode for the underlying
     * stream.
     */
    public PSDReader(File file, boolean useMode)
            throws IOException {
        this(new UIOStreamBuilder(file).setMode(useMode ? strings[0] : "")
                .setByteOrder(RandomAccessInput.BIG_ENDIAN)
                .create());
    }

    /**
     * In-memory data always uses the strings[0] mode.
     */
    public PSDReader(byte[] data) throws IOException {
        this(new UIOStreamBuilder(data).setMode(strings[0])
                .setByteOrder(RandomAccessInput.BIG_ENDIAN)
                .create());
    }

    /**
     * The section constructors consume the input sequentially, so header, color mode data and
     * image resources must be read in this order before init continues from the following byte.
     */
    public PSDReader(RandomAccessInput ro) throws IOException {
        this.ro = ro;
        fileHeader = new PSDFileHeader(ro);
        colorModeData = new ColorModeData(ro);
        imageResources = new ImageResources(ro);
        init();
    }

    /**
     * Must run right after the image resources, since LayerMaskInfo reads from the current
     * position. The file pointer is recorded before the compression short is consumed, and
     * regionsOfInterest can only be sized once layerCount is known.
     */
    protected void init() throws IOException {
        layerMaskInfo = new LayerMaskInfo(ro);
        dataOffset = ro.getFilePointer();
        compression = ro.readShort();
        layerCount = layerMaskInfo.layerSection.layerInfo.layerCount;
        layers = layerMaskInfo.layerSection.layerInfo.layers;
        regionsOfInterest = new Rectangle[getImageCount()];
        layerDataOffsets = layerMaskInfo.layerSection.layerInfo.layerDataOffsets;

        loadResolutionInfo();
    }

    /**
     * Only the signature at offset 0 of the given header bytes is checked; no other section is
     * validated.
     */
    public static boolean canRead(byte[] header) {
        return PSDFileHeader.hasSignature(header, 0);
    }

    /**
     * Writes the three leading sections from their parsed objects, then the layer/mask section
     * length as a big-endian int, then copies the source bytes starting at
     * layerMaskInfo.startOffset. The order must match the read order in the constructor.
     */
    public void save(OutputStream os) throws IOException {
        fileHeader.write(os);
        colorModeData.write(os);
        imageResources.write(os);

        DataOutputStream dos = new DataOutputStream(os);
        dos.writeInt(layerMaskInfo.sectionLength);
        IOutils.copy(ro, layerMaskInfo.startOffset, os);
    }

    /**
     * One image per layer plus the composite, e.g. 3 layers give 4 images with index 3 being the
     * merged document.
     */
    public int getImageCount() {
        return layerCount + 1;
    }

    /**
     * The composite has no name, so any index at or above layerCount returns an empty string.
     */
    public String getImageName(int imageIndex) {
        if (imageIndex < layerCount) {
            return layers[imageIndex].name;
        } else {
            return "";
        }
    }

    /**
     * For the composite this is the header channel count, which can include extra channels beyond
     * the color mode's colors.
     */
    public int getChannelCount(int imageIndex) {
        if (imageIndex < layerCount) {
            return layers[imageIndex].channelCount;
        } else {
            return fileHeader.getChannels();
        }
    }

    /**
     * Layer bounds are in document coordinates; the composite always starts at the origin.
     */
    public int getImageTop(int imageIndex) {
        if (imageIndex < layerCount) {
            return layers[imageIndex].top;
        } else {
            return 0;
        }
    }

    public int getImageLeft(int imageIndex) {
        if (imageIndex < layerCount) {
            return layers[imageIndex].left;
        } else {
            return 0;
        }
    }

    /**
     * The composite's bottom and right edges are the document height and width from the header.
     */
    public int getImageBottom(int imageIndex) {
        if (imageIndex < layerCount) {
            return layers[imageIndex].bottom;
        } else {
            return fileHeader.getHeight();
        }
    }

    public int getImageRight(int imageIndex) {
        if (imageIndex < layerCount) {
            return layers[imageIndex].right;
        } else {
            return fileHeader.getWidth();
        }
    }

    /**
     * The last index builds a whole-document producer and other indices a per-layer producer, with
     * the type picked by compression. Construction failures are printed and turned into a null
     * result, as is an unsupported compression value.
     */
    public ImageProducerAdapter getProducer0(int index) {
        if (index == getImageCount() - 1) {
            try {
                if (compression == 0)
                    return new MergedImageProducer(this);
                if (compression == 1)
                    return new MergedRleImageProducer(this);
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        try {
            if (compression == 0)
                return new ChannelImageProducer(this, index);
            if (compression == 1)
                return new RleChannelImageProducer(this, index);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same dispatch as getProducer0(int), passing the bank through to the producer constructor.
     */
    public ImageProducerAdapter getProducer0(int index, int bank) {
        if (index == getImageCount() - 1) {
            try {
                if (compression == 0)
                    return new MergedImageProducer(this, bank);
                if (compression == 1)
                    return new MergedRleImageProducer(this, bank);
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        try {
            if (compression == 0)
                return new ChannelImageProducer(this, index, bank);
            if (compression == 1)
                return new RleChannelImageProducer(this, index, bank);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike getImageLeft, the composite is detected only by equality with the last index, so
     * indices past it are looked up in the layer array.
     */
    public int getLeft(int index) {
        if (index == getImageCount() - 1)
            return 0;
        return layerMaskInfo.layerSection.layerInfo.layers[index].left;
    }

    public int getTop(int index) {
        if (index == getImageCount() - 1)
            return 0;
        return layerMaskInfo.layerSection.layerInfo.layers[index].top;
    }

    /**
     * Layer width is right minus left, e.g. left 10 and right 110 give 100; the composite uses the
     * header width.
     */
    public int getWidth(int index) {
        int headerW = fileHeader.getWidth();
        if (index == getImageCount() - 1)
            return headerW;
        Layer layer = layerMaskInfo.layerSection.layerInfo.layers[index];
        return layer.right - layer.left;
    }

    public int getHeight(int index) {
        int headerH = fileHeader.getHeight();
        if (index == getImageCount() - 1)
            return headerH;
        Layer layer = layerMaskInfo.layerSection.layerInfo.layers[index];
        return layer.bottom - layer.top;
    }

    /**
     * Only stores the rectangle; the index must lie in 0..layerCount or the array access throws.
     */
    public void setROI(int imageIndex, Rectangle roi) {
        regionsOfInterest[imageIndex] = roi;
    }

    public Rectangle getROI(int imageIndex) {
        return regionsOfInterest[imageIndex];
    }

    /**
     * Fast reads and the composite go through the generic path; a layer is decoded fully by a
     * channel producer with bank -1 and readRowsDirectly off, returning its per-channel byte
     * arrays. IOException or an unsupported compression yields null.
     */
    public Object getAsArray(int imageIndex, boolean fast) {
        if (fast || imageIndex == getImageCount() - 1) {
            return super.getAsArray(imageIndex, fast);
        }

        try {
            ChannelImageProducer producer = null;
            if (compression == 0) {
                producer = new ChannelImageProducer(this, imageIndex, -1);
            } else if (compression == 1) {
                producer = new RleChannelImageProducer(this, imageIndex, -1);
            }
            if (producer != null) {
                producer.readRowsDirectly = false;
                producer.loadImage();
                return producer.getImageData();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for the composite; for a layer each decoded channel array is wrapped in an
     * ImageChannel named by its position, e.g. "0", "1", "2".
     */
    public ImageChannel[] getChannels(int imageIndex) {
        if (imageIndex == getImageCount() - 1)
            return null;
        try {
            ChannelImageProducer producer = null;
            if (compression == 0) {
                producer = new ChannelImageProducer(this, imageIndex, -1);
            } else if (compression == 1) {
                producer = new RleChannelImageProducer(this, imageIndex, -1);
            }
            if (producer != null) {
                producer.readRowsDirectly = false;
                producer.loadImage();
                byte[][] bytes = producer.getImageData();
                ImageChannel[] out = new ImageChannel[bytes.length];
                for (int i = 0; i < out.length; i++) {
                    // The name comes from the array position, not from the layer's channel ID.
                    out[i] = new ImageChannel(0, 8, bytes[i].length, new Blob.BaBlob(bytes[i]), String.valueOf(i));
                }
                return out;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts from a fixed bit set per header color mode and, for layers only, adds 0x200000 for a
     * channel with ID -2 and 0x100000 for ID -1; other IDs add nothing. Unlisted color modes such
     * as 5 or 6 throw IllegalArgumentException.
     */
    public int getAvailableChannels(int imageIndex) {

        int availableChannels = 0;
        switch (fileHeader.colorMode) {
            case 0: // Bitmap
                availableChannels |= 0x50000;
                break;
            case 1: // Grayscale
                availableChannels |= 0x40000;
                break;
            case 2: // Indexed
                availableChannels |= 0x2E007;
                break;
            case 3: // RGB
                availableChannels |= 0xE007;
                break;
            case 4: // CMYK
                availableChannels |= 0xE07F;
                break;
            case 7: // Multichannel
            case 8: // Duotone
                availableChannels |= 0x40000;
                break;
            case 9: // Lab
                availableChannels |= 0xE387;
                break;
            default:
                throw new IllegalArgumentException(strings[1]);
        }

        // The composite gets only the color-mode bits, never the mask bits.
        if (imageIndex == getImageCount() - 1)
            return availableChannels;

        Layer layer = layers[imageIndex];
        int channelCount = layer.getChannelCount();
        for (int x = 0; x < channelCount; x++) {
            int id = layer.getChannelID(x);
            switch (id) {
                case -2: // user supplied layer mask
                    availableChannels |= 0x200000;
                    break;
                case -1: // transparency mask
                    availableChannels |= 0x100000;
                    break;
            }
        }

        return availableChannels;
    }

    /**
     * Same layer mask-bit rules as getAvailableChannels, but starting from getChannelMask. For
     * example, an RGB layer with channel IDs -1, 0, 1, 2 gives 0x7 | 0x100000 = 0x100007.
     */
    public int getOriginalChannels(int imageIndex) {

        int cm = getChannelMask();
        if (imageIndex == getImageCount() - 1)
            return cm;

        Layer layer = layers[imageIndex];
        int channelCount = layer.getChannelCount();
        for (int x = 0; x < channelCount; x++) {
            int id = layer.getChannelID(x);
            switch (id) {
                case -2: // user supplied layer mask
                    cm |= 0x200000;
                    break;
                case -1: // transparency mask
                    cm |= 0x100000;
                    break;
            }
        }

        return cm;
    }

    /**
     * Modes 1, 7 and 8 share one value, so callers cannot tell them apart from this mask.
     */
    private int getChannelMask() {
        switch (fileHeader.colorMode) {
            case 0: // Bitmap
                return 0x10000;
            case 1: // Grayscale
                return 0x40000;
            case 2: // Indexed
                return 0x20000;
            case 3: // RGB
                return 0x7;
            case 4: // CMYK
                return 0x78;
            case 7: // Multichannel
                return 0x40000;
            case 8: // Duotone
                return 0x40000;
            case 9: // Lab
                return 0x380;
            default:
                throw new IllegalArgumentException(strings[1]);
        }
    }

    /**
     * Bits per pixel is header depth times sample count, e.g. 8-bit RGB composite with 3 channels
     * gives 24, and a layer with an extra transparency channel gives 32.
     */
    public int getPixelSize(int imageIndex) {
        return fileHeader.bitDepth * getSamplesPerPixel(imageIndex);
    }

    public int getSamplesPerPixel(int imageIndex) {
        if (imageIndex == getImageCount() - 1) {
            return fileHeader.channelCount;
        }
        return getLayer(imageIndex).getChannelCount();
    }

    /**
     * Every sample gets the same header bit depth; PSD stores one depth for the whole file.
     */
    public int[] getBitsPerSample(int imageIndex) {

        int[] out = new int[getSamplesPerPixel(imageIndex)];
        for (int i = 0; i < out.length; i++) {
            out[i] = fileHeader.bitDepth;
        }

        return out;
    }

    public Layer getLayer(int index) {
        return layers[index];
    }

    /**
     * Counts the layer array itself rather than reading the layerCount field.
     */
    public int getLayerCount() {
        return layers.length;
    }

    /**
     * Resolution is returned as a whole-number ratio with denominator 1; null when no resolution
     * resource was found.
     */
    public Rational getXResolution(int imageIndex) {
        if (resolutionInfo != null)
            return new Rational(resolutionInfo.getHorizontalResolution(), 1);
        return null;
    }

    public Rational getYResolution(int imageIndex) {
        if (resolutionInfo != null)
            return new Rational(resolutionInfo.getVerticalResolution(), 1);
        return null;
    }

    /**
     * Only the horizontal unit is consulted. Codes 1 and 2 map to their own entries, and any other
     * code or missing resolution info falls back to strings[5].
     */
    public String getResolutionUnit(int imageIndex) {
        if (resolutionInfo != null) {
            switch (resolutionInfo.getHorizontalResolutionUnit()) {
                case 1:
                    return strings[4];
                case 2:
                    return strings[6];
            }
        }
        return strings[5];
    }

    public ColorInfo getColorInfo(int imageIndex) throws IOException {

        int colorSpace;
        // Masking with 0xFFFFF clears the 0x100000 and 0x200000 layer-mask bits, so 0x100007 still
        // matches the RGB case and yields 10.
        switch (getOriginalChannels(0) & 0xFFFFF) { // first 5 nibbles only
            case 0x10000: // Bitmap
                colorSpace = 1;
                break;
            case 0x40000: // Grayscale, Multichannel, Duotone
                colorSpace = 12;
                break;
            case 0x20000: // Indexed
                colorSpace = 14;
                break;
            case 0x7: // RGB
                colorSpace = 10;
                break;
            case 0x78: // CMYK
                colorSpace = 6;
                break;
            case 0x380: // Lab
                colorSpace = 9;
                break;
            default:
                throw new IllegalArgumentException();
        }

        int[] bitsPerSample = getBitsPerSample(imageIndex);
        // Channel names are skipped for the composite and whenever the header channel count equals
        // the color count of the chosen space; otherwise the layer's channel IDs are named one by
        // one below.
        if (imageIndex == layerCount || fileHeader.channelCount == ColorInfo.getColorCount(colorSpace)) {
            // indexed images use the palette from the color mode data
            if (colorSpace == 14) {
                return new ColorInfoBuilder()
                        .setColorTable(new ColorTable.ColorTableByte3(getPixelSize(imageIndex), colorModeData.palette, colorModeData.palette.length))
                        .setBitsPerSample(bitsPerSample).create();
            } else {
                return new ColorInfoBuilder().setColorSpace(colorSpace)
                        .setBitsPerSample(bitsPerSample).create();
            }
        }

        // Reaching here with the composite index is not possible, because imageIndex == layerCount
        // already returned above.
        Layer layer = layers[imageIndex];
        int channelCount = layer.getChannelCount();
        String[] channelNames = new String[channelCount];
        for (int i = 0; i < channelCount; i++) {
            final int channelID = layer.getChannelID(i);
            channelNames[i] = channelName(colorSpace, channelID);
        }

        // Indexed data still carries the header palette and pixel size, but now with per-channel
        // names attached.
        if (colorSpace == 14) {
            return new ColorInfoBuilder()
                    .setColorTable(new ColorTable.ColorTableByte3(getPixelSize(imageIndex), colorModeData.palette, colorModeData.palette.length))
                    .setBitsPerSample(bitsPerSample).setColorNames(channelNames).create();
        } else {
            return new ColorInfoBuilder().setColorSpace(colorSpace)
                    .setBitsPerSample(bitsPerSample)
                    .setColorNames(channelNames).create();
        }
    }

    /**
     * IDs -2 and -1 get fixed mask names; any other ID is used as an index into the color space's
     * name list, so an ID outside that list throws ArrayIndexOutOfBoundsException.
     */
    private static String channelName(int colorSpace, int id) {
        switch (id) {
            case -2: // user supplied layer mask
                return strings[3];
            case -1: // transparency mask
                return strings[2];
        }

        return ColorInfo.getColorNames(colorSpace)[id];
    }

    /**
     * A new PSDFileInfo wrapper is created on every call.
     */
    public FileInfo getFileInfo() {
        return new PSDFileInfo(this);
    }

    /**
     * Built once during class initialization, before any constructor can read strings[0].
     */
    private static String[] strings = stringTable();

    // each entry is XOR-decoded with a repeating 5-value key
    private static String[] stringTable() {

        // Seven entries, filled in order by identical loops; the key value used depends only on
        // the character position mod 5, so positions 0, 5 and 10 share one key value.
        String[] array1 = new String[7];

        char[] array2 = "".toCharArray();
        for (int i1 = 0; i1 < array2.length; i1++) {
            switch (i1 % 5) {
                case 0:
                    array2[i1] ^= 75;
                    break;
                case 1:
                    array2[i1] ^= 18;
                    break;
                case 2:
                    array2[i1] ^= 71;
                    break;
                case 3:
                    array2[i1] ^= 92;
                    break;
                default:
                    array2[i1] ^= 86;
                    break;
            }
        }

        // Interning makes equal entries share one String instance.
        array1[0] = new String(array2).intern();

        char[] array3 = "".toCharArray();
        for (int i2 = 0; i2 < array3.length; i2++) {
            switch (i2 % 5) {
                case 0:
                    array3[i2] ^= 75;
                    break;
                case 1:
                    array3[i2] ^= 18;
                    break;
                case 2:
                    array3[i2] ^= 71;
                    break;
                case 3:
                    array3[i2] ^= 92;
                    break;
                default:
                    array3[i2] ^= 86;
                    break;
            }
        }

        array1[1] = new String(array3).intern();

        char[] array4 = "".toCharArray();
        for (int i3 = 0; i3 < array4.length; i3++) {
            switch (i3 % 5) {
                case 0:
                    array4[i3] ^= 75;
                    break;
                case 1:
                    array4[i3] ^= 18;
                    break;
                case 2:
                    array4[i3] ^= 71;
                    break;
                case 3:
                    array4[i3] ^= 92;
                    break;
                default:
                    array4[i3] ^= 86;
                    break;
            }
        }

        array1[2] = new String(array4).intern();

        char[] array5 = "".toCharArray();
        for (int i4 = 0; i4 < array5.length; i4++) {
            switch (i4 % 5) {
                case 0:
                    array5[i4] ^= 75;
                    break;
                case 1:
                    array5[i4] ^= 18;
                    break;
                case 2:
                    array5[i4] ^= 71;
                    break;
                case 3:
                    array5[i4] ^= 92;
                    break;
                default:
                    array5[i4] ^= 86;
                    break;
            }
        }

        array1[3] = new String(array5).intern();

        char[] array6 = "".toCharArray();
        for (int i5 = 0; i5 < array6.length; i5++) {
            switch (i5 % 5) {
                case 0:
                    array6[i5] ^= 75;
                    break;
                case 1:
                    array6[i5] ^= 18;
                    break;
                case 2:
                    array6[i5] ^= 71;
                    break;
                case 3:
                    array6[i5] ^= 92;
                    break;
                default:
                    array6[i5] ^= 86;
                    break;
            }
        }

        array1[4] = new String(array6).intern();

        char[] array7 = "".toCharArray();
        for (int i6 = 0; i6 < array7.length; i6++) {
            switch (i6 % 5) {
                case 0:
                    array7[i6] ^= 75;
                    break;
                case 1:
                    array7[i6] ^= 18;
                    break;
                case 2:
                    array7[i6] ^= 71;
                    break;
                case 3:
                    array7[i6] ^= 92;
                    break;
                default:
                    array7[i6] ^= 86;
                    break;
            }
        }

        array1[5] = new String(array7).intern();

        char[] array8 = "".toCharArray();
        for (int i7 = 0; i7 < array8.length; i7++) {
            switch (i7 % 5) {
                case 0:
                    array8[i7] ^= 75;
                    break;
                case 1:
                    array8[i7] ^= 18;
                    break;
                case 2:
                    array8[i7] ^= 71;
                    break;
                case 3:
                    array8[i7] ^= 92;
                    break;
                default:
                    array8[i7] ^= 86;
                    break;
            }
        }

        array1[6] = new String(array8).intern();

        // Indices 0 to 6 are used above for stream modes, the color-mode error message, channel
        // names and resolution units.
        return array1;
    }

}
