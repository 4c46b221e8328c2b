/*
 * Streams the raw pixel rows of one layer of a PSDReader's file, or of chosen channels of it, to
 * an image consumer, or buffers them per channel. The constructors take the layer bounds and
 * channel offsets from the reader and check the size. They then pick which layer channels to read
 * and in what order (channelIndices), and size one byte buffer per channel row. loadImage then
 * walks the rows: readRow seeks each channel's row and fills channelRows, the converter turns them
 * into ARGB ints, and drawRows hands one row to the consumer. readRowsDirectly must be set before
 * loadImage runs.
 */
package com.cytania.reader.ps6;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.RandomAccessInput;

import java.awt.image.ColorModel;
import java.io.IOException;

/**
 * ChannelImageProducer produces the image of a single PSD layer.
 * It can also be restricted to a single channel of that layer.
 *
 *
 * @see com.cytania.reader.ps6.PSDReader
 * @see java.awt.image.ImageProducer
 */
class ChannelImageProducer extends ImageProducerAdapter {

    /**
     * One byte array of bytesPerRow bytes per selected channel, in channelIndices order; readRow
     * overwrites them for every row, so they hold only the last row read.
     */
    Object channelRows[];
    private byte imageData[][];
    /**
     * Converted ARGB values of the current row, one per layer column, reused for every row.
     */
    int rowPixels[];
    int readChannelCount;

    /**
     * true by default: {@link #loadImage} reads each row, converts it and
     * passes it to the consumer.
     * If set to false, {@link #loadImage} copies the data of each channel
     * for the entire image or region of interest into memory and
     * {@link #getImageData} returns it.
     *
     * @see #loadImage()
     */
    boolean readRowsDirectly = true;
    Layer layer;
    int layerIndex;
    /**
     * Positions in the layer's channel list, not channel ids, used as the second index into
     * reader.layerDataOffsets; their order is the order in which the converter receives the
     * channel rows.
     */
    int channelIndices[];
    long channelMasks[];
    int bytesPerRow;
    long dataOffset;
    int layerChannelCount;
    RandomAccessInput input;
    PSDReader reader;
    PixelConverter converter;
    protected int imageWidth;
    protected int imageHeight;
    protected int depth;
    protected int mode;
    /**
     * Byte size of one channel's data for the whole layer; checkLayerSize keeps this product
     * within int range.
     */
    int totalBytes;

    public ChannelImageProducer(PSDReader reader, int layerIndex) throws IOException {
        super(reader.getFileInfo().getImageInfo(0));
        this.layerIndex = layerIndex;
        this.reader = reader;
        layer = reader.layerMaskInfo.layerSection.layerInfo.layers[layerIndex];
        layerChannelCount = layer.channelCount;
        roi = reader.regionsOfInterest[layerIndex];
        imageWidth = reader.fileHeader.getWidth();
        imageHeight = reader.fileHeader.getHeight();
        // layer width & height replace file width & height
        imageWidth = layer.right - layer.left;
        // The layer bounds give the size, e.g. left 10 and right 110 give a width of 100; a
        // negative result is rejected by checkLayerSize.
        imageHeight = layer.bottom - layer.top;
        depth = reader.fileHeader.getDepth();
        mode = reader.fileHeader.getMode();
        input = reader.getInput();
        dataOffset = reader.layerDataOffsets[layerIndex][0];
        // Runs before any buffer is sized from these values, so a bad layer fails with IOException
        // rather than with int overflow or a negative array size.
        checkLayerSize();
        converter = PixelConverterFactory.createPixelConverter(mode, depth, reader.colorModeData.data);
        initChannelLayout();
        rowPixels = new int[imageWidth];
        channelRows = new Object[channelIndices.length];
        // Rows are padded to whole bytes: width 100 at depth 1 gives (100 + 7) / 8 = 13 bytes, and
        // at depth 8 gives 100.
        bytesPerRow = (imageWidth * depth + 7) / 8;
        for (int i = 0; i < channelRows.length; i++) {
            channelRows[i] = new byte[bytesPerRow];
        }
        totalBytes = bytesPerRow * imageHeight;
    }

    private void checkLayerSize() throws IOException {
        // The +7 is the same rounding used for bytesPerRow, summed in long so the checks see the
        // true value; each check guards one int product computed later: bits per row, bytes per
        // channel and pixel count.
        long rowBits = (long) imageWidth * depth + 7;
        if (imageWidth < 0 || imageHeight < 0 || depth < 0
                || rowBits > Integer.MAX_VALUE
                || (rowBits / 8) * imageHeight > Integer.MAX_VALUE
                || (long) imageWidth * imageHeight > Integer.MAX_VALUE) {
            throw new IOException("Invalid layer size: " + imageWidth + "x" + imageHeight);
        }
    }

    private void initChannelLayout() {
        // Modes 0, 1, 2, 7 and 8 read one color channel, 3 and 9 read three, and 4 reads four. A
        // layer whose channel count differs gets the id -1 channel put first. If any lookup
        // throws, the catch falls back to the color channels alone, and a missing color channel
        // there propagates the RuntimeException. Any other mode leaves channelIndices null, so the
        // constructor fails at channelIndices.length.
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 7:
            case 8:
                readChannelCount = 1;
                if (layerChannelCount == 1) {
                    channelMasks = new long[]{262144L};
                    channelIndices = new int[]{
                            channelIndexOf(0)
                    };
                    return;
                }
                try {
                    // try with the extra channel with id -1 first
                    channelMasks = new long[]{8 * 1024 * 128, 262144L};
                    channelIndices = new int[]{
                            channelIndexOf(-1),
                            channelIndexOf(0)
                    };
                } catch (RuntimeException e) {
                    channelMasks = new long[]{262144L};
                    channelIndices = new int[]{
                            channelIndexOf(0)
                    };
                }
                break;
            case 3:
            case 9:
                readChannelCount = 3;
                if (layerChannelCount == 3) {
                    channelMasks = new long[]{1L, 2L, 4L};
                    channelIndices = new int[]{
                            channelIndexOf(0),
                            channelIndexOf(1),
                            channelIndexOf(2)
                    };
                    return;
                }
                try {
                    // try with the extra channel with id -1 first
                    channelMasks = new long[]{};
                    channelIndices = new int[]{
                            channelIndexOf(-1),
                            channelIndexOf(0),
                            channelIndexOf(1),
                            channelIndexOf(2)
                    };
                } catch (RuntimeException e) {
                    channelMasks = new long[]{1L, 2L, 4L};
                    channelIndices = new int[]{
                            channelIndexOf(0),
                            channelIndexOf(1),
                            channelIndexOf(2)
                    };
                }
                break;
            case 4:
                readChannelCount = 4;
                if (layerChannelCount == 4) {
                    channelMasks = new long[]{};
                    channelIndices = new int[]{
                            channelIndexOf(0),
                            channelIndexOf(1),
                            channelIndexOf(2),
                            channelIndexOf(3)
                    };
                    return;
                }
                try {
                    // try with the extra channel with id -1 first
                    channelMasks = new long[]{};
                    channelIndices = new int[]{
                            channelIndexOf(-1),
                            channelIndexOf(0),
                            channelIndexOf(1),
                            channelIndexOf(2),
                            channelIndexOf(3)
                    };
                } catch (RuntimeException e) {
                    channelMasks = new long[]{};
                    channelIndices = new int[]{
                            channelIndexOf(0),
                            channelIndexOf(1),
                            channelIndexOf(2),
                            channelIndexOf(3)
                    };
                }
                break;
            default:
        }
    }

    /**
     * This constructor allows to specify channel to read.
     *
     * @see #setChannelToRead(int)
     */
    public ChannelImageProducer(PSDReader reader, int layerIndex, int channelToRead) throws IOException {
        super(reader.getFileInfo().getImageInfo(0));
        this.layerIndex = layerIndex;
        this.reader = reader;
        layer = reader.layerMaskInfo.layerSection.layerInfo.layers[layerIndex];
        layerChannelCount = layer.channelCount;
        roi = reader.regionsOfInterest[layerIndex];
        imageWidth = reader.fileHeader.getWidth();
        imageHeight = reader.fileHeader.getHeight();
        // layer width & height replace file width & height
        imageWidth = layer.right - layer.left;
        imageHeight = layer.bottom - layer.top;
        depth = reader.fileHeader.getDepth();
        mode = reader.fileHeader.getMode();
        input = reader.getInput();
        dataOffset = reader.layerDataOffsets[layerIndex][0];
        checkLayerSize();
        // For 120, initChannelLayout also runs, though its channelIndices and readChannelCount are
        // replaced below.
        if (channelToRead == 120) {
            // flag stays set while the converter is created
            PixelConverterFactory.singleChannel = true;
            initChannelLayout();
        }
        // The converter is built for mode 1 here whatever the file's mode; singleChannel is a
        // static shared by all producers and is cleared on the next line.
        converter = PixelConverterFactory.createPixelConverter(1, depth, reader.colorModeData.data);
        PixelConverterFactory.singleChannel = false;
        // -1: every channel of the layer
        readChannelCount = channelToRead == -1 ? layerChannelCount : 1;
        // Here channelToRead is a position in the layer's channel list: -1 with a four-channel
        // layer gives indices {0, 1, 2, 3}, while 2 gives {2}.
        channelIndices = new int[readChannelCount];
        for (int i = 0; i < readChannelCount; i++) {
            channelIndices[i] = channelToRead == -1 ? i : channelToRead;
        }
        rowPixels = new int[imageWidth];
        channelRows = new Object[readChannelCount];
        bytesPerRow = (imageWidth * depth + 7) / 8;
        for (int i = 0; i < channelRows.length; i++) {
            channelRows[i] = new byte[bytesPerRow];
        }
        totalBytes = bytesPerRow * imageHeight;
    }

    public void setChannelToRead(int channelToRead) {
        super.setChannelToRead(channelToRead);
        // From then on readRow takes its first channel row from the layer channel at position
        // channelToRead.
        channelIndices = new int[]{channelToRead};
    }

    /**
     * @param channelId id of the channel in the layer
     * @return index of the channel in the layer's channel list
     */
    int channelIndexOf(int channelId) {
        for (int i = 0; i < layer.channels.length; i++) {
            if (layer.channels[i].channelId == channelId)
                return i;
        }
        // This exception is what initChannelLayout catches to fall back to a layout without the id
        // -1 channel.
        throw new RuntimeException(errorMessages[1] + channelId + errorMessages[0]);
    }

    /**
     * Reads the row data of each channel into channelRows and,
     * if pixels is not null, converts it into pixels.
     *
     * @param pixels target for converted pixels or null
     * @param y      row number
     * @throws IOException
     */
    protected void readRow(int[] pixels, int y) throws IOException {
        // read each channel row
        for (int c = 0; c < channelRows.length; c++) {
            // Channel data is read as fixed-size rows with no decoding: with bytesPerRow 100, row
            // 3 starts 300 bytes past the channel's offset. Each row costs one seek per channel.
            long off = reader.layerDataOffsets[layerIndex][channelIndices[c]];
            input.seek(off + (long) y * bytesPerRow);
            input.readFully((byte[]) channelRows[c]);
        }
        // convert pixels
        if (pixels != null) {
            // The converter gets every channel row in channelIndices order and converts
            // pixels.length pixels, starting at byte 0 of each row.
            converter.convert(pixels, 0, channelRows, pixels.length);
        }
    }

    private void drawRows(int pixels[], int y) {
        for (int i = 0; i < 1; i++) {
            int w = roi == null ? imageWidth : roi.width;
            int x = roi == null ? 0 : roi.x;
            // Sends one row in the default ARGB model; offset x skips the columns left of the
            // region, the scan length is the full layer width, and the row is placed at consumer x
            // 0 and row y.
            setPixels(0, y + i, w, 1, ColorModel.getRGBdefault(), pixels, i * imageWidth + x, imageWidth);
        }
    }

    public int getWidth() {
        return imageWidth;
    }

    public int getHeight() {
        return imageHeight;
    }

    /**
     * Passes rows directly to the consumer or, when readRowsDirectly is false,
     * copies the region of interest of each channel into imageData.
     *
     * @throws IOException
     */
    protected void loadImage() throws IOException {
        // Without a region of interest the whole layer is used; otherwise rows roi.y through roi.y
        // + roi.height - 1 and the matching columns.
        int top = roi == null ? 0 : roi.y;
        int bottom = roi == null ? imageHeight : roi.y + roi.height;
        int left = roi == null ? 0 : roi.x;
        int right = roi == null ? imageWidth : roi.x + roi.width;
        // In direct mode each row in range is read whole and converted, and only the region's
        // columns are sent.
        if (readRowsDirectly) {
            for (int y = top; y < bottom; y++) {
                readRow(rowPixels, y);
                drawRows(rowPixels, y);
            }
            return;
        }
        int w = right - left;
        int h = bottom - top;
        // Buffered mode keeps one byte per pixel per channel, copying w bytes from byte offset
        // left of each row: a region at x 10, y 5, 20 by 4 gives 80 bytes per channel, with row 7
        // stored from index 40.
        imageData = new byte[channelRows.length][w * h];
        int pos = 0;
        for (int y = top; y < bottom; y++) {
            readRow(null, y);
            for (int c = 0; c < channelRows.length; c++) {
                byte row[] = (byte[]) channelRows[c];
                System.arraycopy(row, left, imageData[c], pos, w);
            }
            pos += w;
        }
    }

    /**
     * @return channel data filled by loadImage when readRowsDirectly is false
     */
    byte[][] getImageData() {
        return imageData;
    }

    /**
     * Two message parts, built in the static block, which channelIndexOf places before and after
     * the missing channel id.
     */
    private static String[] errorMessages;

    static {
        String[] strings = new String[2];
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= i % 5 == 0 ? 43 : (i % 5 == 1 ? 54 : (i % 5 == 2 ? 69 : (i % 5 == 3 ? 51 : 18)));
        }
        strings[0] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= i % 5 == 0 ? 43 : (i % 5 == 1 ? 54 : (i % 5 == 2 ? 69 : (i % 5 == 3 ? 51 : 18)));
        }
        strings[1] = new String(chars).intern();
        errorMessages = strings;
    }
}
