/*
 * Adapts row-by-row image decoding to the AWT ImageProducer protocol: a subclass's loadImage feeds
 * rows into the setDimensions, setColorModel, setPixels and imageComplete methods here, which
 * forward them to the registered consumers. When scaling or caching is active, rows are also
 * stored in a ScaleBuffer, and consumers are sent scaled rows, either as rows arrive or once
 * loading completes, depending on optimizeScaling. After a full load, the cached rows can be
 * replayed to a new consumer instead of decoding again. The ROI, channel extraction, histogram and
 * progress events all hook into this same row path.
 */
package com.cytania.reader;

import com.cytania.java.ActionEvent;
import com.cytania.java.CMWrapper;
import com.cytania.java.Dimension;
import com.cytania.java.Rectangle;
import com.cytania.reader.tiff.Rational;

import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Base class for image readers.
 * Useful if image consists of rows of image data.
 */
public abstract class ImageProducerAdapter extends ImageReaderBase implements ImageProducer {
    /**
     * Sum of the ImageConsumer flags TOPDOWNLEFTRIGHT, COMPLETESCANLINES, SINGLEPASS and
     * SINGLEFRAME (2+4+8+16).
     */
    public static final int DEFAULT_HINTS = 30;
    /**
     * Sum of the ImageConsumer flags TOPDOWNLEFTRIGHT and COMPLETESCANLINES (2+4).
     */
    public static final int PROGRESS_HINTS = 6;
    /**
     * Hints sent to consumers; setHints overwrites them only while rows are being cached before
     * the load completes, so a replay reuses the hints the decoder sent.
     */
    protected int hints = DEFAULT_HINTS;
    /**
     * Shared by every instance; produceImage uses it to count productions, and it is reset to 1
     * after the hundredth.
     */
    protected static int count;
    /**
     * create histogramm
     */
    boolean histogramEnabled;
    /**
     * Read from the boolean property named by decodedStrings[1] at each startProduction.
     */
    boolean propertyFlag;
    public static final String SCALE_SHIFT_16;
    public static final String X_RESOLUTION;
    public static final String Y_RESOLUTION;
    /**
     * if not null, used as destination ColorModel for consumers
     */
    protected ColorModel destinationColorModel;
    /**
     * Set by the first setColorModel call and never replaced afterwards, so it keeps the decoder's
     * own model even after the destination model has been sent.
     */
    protected ColorModel sourceColorModel;
    /**
     * -1 delivers all channels; otherwise the value is passed to IpaUtils.getChannelPosition to
     * choose which byte of each int pixel is extracted.
     */
    protected int channelToRead = -1;
    /**
     * Created lazily by getScaleBuffer; besides scaling it holds the cached rows used for replay,
     * histograms and deferred scaling.
     */
    ScaleBuffer scaleBuffer;
    protected int width;
    protected int height;
    /**
     * When set, only rows inside it reach consumers, shifted so that roi.y becomes row 0.
     */
    protected Rectangle roi;
    /** Properties */
    Hashtable properties;
    /**
     * MEMORY scales rows incrementally as they are pushed; MULTIPLE_SCALING keeps every row and
     * scales once in imageComplete.
     */
    int optimizeScaling = OPTIMIZE_FOR_MULTIPLE_SCALING;
    public static final int OPTIMIZE_SCALING_MEMORY = 0;
    public static final int OPTIMIZE_FOR_MULTIPLE_SCALING = 1;
    ImageInfo imageInfo;

    protected int cnt;
    protected static final String str0 = "".intern();
    /**
     * Last whole percentage passed to progress, so an event is posted only when the percentage
     * changes.
     */
    private int lastProgressStep;
    /**
     * Indices 0 to 2 are property names read through getBooleanProperty; index 3 is the command
     * string of progress events.
     */
    private static String[] decodedStrings;

    static {
        String[] strings = new String[4];
        decodedStrings = strings;
        Y_RESOLUTION = "".intern();
        X_RESOLUTION = "".intern();
        SCALE_SHIFT_16 = "".intern();
        decodedStrings[0] = "".intern();
        decodedStrings[1] = "".intern();
        decodedStrings[2] = "".intern();
        decodedStrings[3] = "".intern();
        // Starts at 1 so the first produceImage call does not hit the every-13th check.
        count = 1;
    }

    public Rectangle getRoi() {
        // Null when no ROI has been set.
        return roi != null ? new Rectangle(roi) : null;
    }

    /**
     * Constructs a ProducerAdapter
     *
     * @param imageInfo imageInfo
     */
    public ImageProducerAdapter(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public void putProperty(String name, Object value) {
        // A null value removes the entry instead of storing null.
        if (value != null) {
            propertyTable.put(name, value);
        } else {
            propertyTable.remove(name);
        }
    }

    public Object getProperty(String name) {
        return propertyTable.get(name);
    }

    public boolean isCreateHistogramm() {
        return histogramEnabled;
    }

    public void setCreateHistogramm(boolean histogramEnabled) {
        this.histogramEnabled = histogramEnabled;
    }

    public int[] getMin() {
        return histogramMin;
    }

    public int[] getMax() {
        return histogramMax;
    }

    public int[][] getHistogramm() {
        return histogram;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void addConsumer(ImageConsumer c) {
        // Null consumers and consumers already registered are ignored, so each consumer gets each
        // call once.
        if (c != null && !consumers.contains(c))
            consumers.add(c);
    }

    public boolean isConsumer(ImageConsumer c) {
        return consumers.contains(c);
    }

    public void removeConsumer(ImageConsumer c) {
        consumers.remove(c);
    }

    public int getOptimizeScalingFor() {
        return optimizeScaling;
    }

    /**
     * Set optimization method for scaling.
     *
     * @param method OPTIMIZE_SCALING_MEMORY or OPTIMIZE_FOR_MULTIPLE_SCALING
     */
    public void setOptimizeScalingFor(int method) {
        this.optimizeScaling = method;
    }

    /**
     * Requirement to deliver the pixelData to the given Consumer.
     *
     * @param ic the consumer to send pixel data to
     */
    public void requestTopDownLeftRightResend(ImageConsumer ic) {
        // Always runs a full startProduction, which replays cached rows when the image is already
        // fully loaded.
        startProduction(ic);
    }

    /**
     * Replay pixel data to given consumer
     *
     * @param ic consumer
     */
    private void replayToConsumer(ImageConsumer ic) {
        // Sends the same sequence a live load would: colour model, dimensions, hints, properties,
        // rows, then STATICIMAGEDONE.
        replaying = true;
        addConsumer(ic);
        if (consumers.size() > 0) {
            setColorModel(sourceColorModel);
            setDimensions(width, height);
            setHints(this.hints);
            if (properties != null)
                setProperties(properties);
            // Unscaled replay sends the raw cached rows with the source model; scaled replay sends
            // the destination arrays of the current scale instead.
            if (!scaleBuffer.scaling) {
                for (int row = 0; row < scaleBuffer.rows.size(); row++) {
                    Object data = scaleBuffer.rows.peekR(row);
                    if (data instanceof byte[]) {
                        byte[] bData = (byte[]) data;
                        setPixels(0, row, width, 1, sourceColorModel, bData, 0, width);
                    } else if (data instanceof int[]) {
                        int[] iData = (int[]) data;
                        setPixels(0, row, width, 1, sourceColorModel, iData, 0, width);
                    }
                }
            } else {
                Object obj = scaleBuffer.getCurrentScale().getDestination();
                if (obj instanceof byte[][]) {
                    pushByteRows((byte[][]) obj);
                } else if (obj instanceof int[][]) {
                    pushIntRows((int[][]) obj);
                }
            }
            imageComplete(ImageConsumer.STATICIMAGEDONE);
        }
    }

    public void setDimensions(int width, int height) {
        this.height = height;
        this.width = width;
        ScaleBuffer sb = getScaleBuffer();
        sb.setDimensions(this.width, this.height);
        // A scale that depends on the image size is recomputed or adjusted only on the first load
        // while caching, not during a replay.
        if (!loaded && isCacheDataOrScale()) {
            if (sb.scaling) {
                if (sb.computeOnResize) {
                    computeScale(width, height);
                } else if (sb.adjustOnResize) {
                    sb.adjustScale(width, height);
                }
            }
        }
        // Consumers see the scaled size when scaling is on, because the rows they later receive
        // come from the scaled destination.
        if (!sb.scaling) {
            for (int i = 0, s = consumers.size(); i < s; i++) {
                ImageConsumer consumer = (ImageConsumer) consumers.elementAt(i);
                consumer.setDimensions(width, height);
            }
        } else {
            for (int i = 0, s = consumers.size(); i < s; i++) {
                ImageConsumer consumer = (ImageConsumer) consumers.elementAt(i);
                consumer.setDimensions(sb.scaledWidth, sb.scaledHeight);
            }
        }
    }

    public void setHints(int hints) {
        // Hints are always forwarded; storing them only during a caching load keeps later replays
        // consistent with the decoder.
        if (!loaded && isCacheDataOrScale()) {
            // store hints and set them later
            this.hints = hints;
        }
        for (int i = 0, s = consumers.size(); i < s; i++) {
            ImageConsumer consumer = (ImageConsumer) consumers.elementAt(i);
            consumer.setHints(hints);
        }
    }

    public void setProperties(Hashtable properties) {
        if (!loaded && isCacheDataOrScale()) {
            // store properties and set them later
            this.properties = properties;
        }
        for (int i = 0, s = consumers.size(); i < s; i++) {
            ImageConsumer consumer = (ImageConsumer) consumers.elementAt(i);
            consumer.setProperties(properties);
        }
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte pixel[], int off, int scansize) {
        // pixels smaller than 8 bit are converted to 8 bit unless the property disables it
        boolean noSkip = getBooleanProperty(decodedStrings[0]);
        // The destination model is chosen on the first byte row only; colorModelPending then stays
        // false, so the model sent to consumers does not change mid-image.
        if (colorModelPending) {
            colorModelPending = false;
            if (scaleBuffer == null || !scaleBuffer.scaling) {
                // A row array longer or shorter than w means the pixels are packed below 8 bits,
                // so an 8-bit destination model is chosen unless the property in decodedStrings[0]
                // is set.
                if (model.getPixelSize() < 8 && !noSkip && pixel.length != w)
                    destinationColorModel = to8Bit(model);
            }
            setColorModel(getDestinationColorModel());
        }
        // Rows are cached in their packed form, one array per row, even when they are also
        // forwarded unscaled.
        if (isCacheDataOrScale() && !loaded) {
            for (int i = 0; i < h; i++)
                {
                // Bytes per packed row, rounded up: for w=10 at 1 bit per pixel, (10+7)/8 = 2
                // bytes.
                byte[] line = new byte[(w * model.getPixelSize() + 7) / 8];
                System.arraycopy(pixel, off + (i * scansize), line, 0, line.length);
                pushByteRow(line);
            }
        }
        progress(y);
        // When scaling, consumers get no raw rows here; the scaled output is pushed later by
        // bScale or imageComplete.
        if (scaleBuffer != null && scaleBuffer.scaling)
            return;
        if (model.getPixelSize() < 8 && !noSkip && pixel.length != w) {
            try {
                // Unpacks the rows to one byte per pixel, after which the data starts at 0 with a
                // stride of w; the last argument tells the conversion whether the destination is
                // the getGCM model.
                pixel = ImageReaderBase.convertTo8Bit(w, h, model.getPixelSize(), pixel, off, scansize, destinationColorModel == getGCM());
                off = 0;
                scansize = w;
            } catch (IOException e) {
                // On failure the packed pixels are sent unchanged with the destination model.
                e.printStackTrace();
            }
        }
        for (int c = 0, n = consumers.size(); c < n; c++) {
            ImageConsumer consumer = (ImageConsumer) consumers.elementAt(c);
            if (roi == null) {
                consumer.setPixels(x, y, w, h, getDestinationColorModel(), pixel, off, scansize);
            } else {
                // Width is clipped to what lies right of roi.x: width 100, roi.x 80 and w 100 give
                // 20 pixels per row.
                int toDraw = Math.min(w, getWidth() - roi.x);
                for (int i = 0; i < h; i++) {
                    // Each row is tested on its own, so a block of h rows that straddles the ROI
                    // edge is sent only in part.
                    if ((y + i) >= roi.y && (y + i) < roi.y + roi.height) {
                        consumer.setPixels(0, (y + i) - roi.y, toDraw, 1, getDestinationColorModel(), pixel, off + (i * scansize), scansize);
                    }
                }
            }
        }
    }

    /**
     * @return the model of packed pixels turned into bytes: grey, unless the model is a palette of other
     * colours, which keeps its indices in a palette of 8-bit pixels
     */
    private ColorModel to8Bit(ColorModel model) {
        // Largest index for the pixel size, for example 3 for 2-bit pixels.
        int max = (1 << model.getPixelSize()) - 1;
        // The loop runs only for palettes; any other model falls straight through to getGCM.
        for (int v = 0; model instanceof IndexColorModel && v <= max; v++) {
            // Compares each entry with an even grey ramp: for 1-bit pixels index 0 must be
            // 0xff000000 and index 1 0xffffffff. The first mismatch keeps the palette colours in
            // an 8-bit IndexColorModel.
            if (model.getRGB(v) != (0xff000000 | v * 255 / max * 0x10101)) {
                IndexColorModel icm = (IndexColorModel) model;
                int[] rgb = new int[icm.getMapSize()];
                icm.getRGBs(rgb);
                return new IndexColorModel(8, rgb.length, rgb, 0, icm.hasAlpha(), icm.getTransparentPixel(), DataBuffer.TYPE_BYTE);
            }
        }
        return getGCM();
    }

    private void pushByteRow(byte[] values) {
        // Going through getScaleBuffer ensures the buffer exists before scaleBuffer is read on the
        // next line.
        getScaleBuffer().rows.push(values);
        // Incremental scaling is skipped while a histogram is wanted, because createHistogramm
        // needs every unscaled row in imageComplete.
        if (scaleBuffer.scaling && optimizeScaling == OPTIMIZE_SCALING_MEMORY) {
            if (!histogramEnabled) {
                bScale();
            }
        }
    }

    private void pushIntRow(int[] values) {
        try {
            getScaleBuffer().rows.push(values);
        } catch (ArrayIndexOutOfBoundsException e) {
            scaleBuffer.reset();
            scaleBuffer.rows.push(values);
        }
        if (scaleBuffer.scaling && optimizeScaling == OPTIMIZE_SCALING_MEMORY) {
            if (!histogramEnabled) {
                iScale();
            }
        }
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int pixel[], int off, int scansize) {
        // Int rows are copied w pixels at a time, so any stride padding beyond w is dropped from
        // the cache.
        if (isCacheDataOrScale() && !loaded) {
            for (int i = 0; i < h; i++) {
                int[] line = new int[w];
                System.arraycopy(pixel, off + (i * scansize), line, 0, line.length);
                pushIntRow(line);
            }
        }
        progress(y);
        if (scaleBuffer != null && scaleBuffer.scaling)
            return;
        for (int c = 0; c < consumers.size(); c++) {
            ImageConsumer consumer = (ImageConsumer) consumers.elementAt(c);
            // Sends the destination model before the first int pixels, once per image.
            mayBeSetCM();
            if (roi == null) {
                // For channels 0 to 3 the chosen byte of each pixel is sent as an 8-bit image with
                // the getGCM model; otherwise the full pixels go out in the default RGB model.
                if (channelToRead != -1 && channelToRead < 4) {
                    byte[] out = new byte[pixel.length];
                    // Extracts from off to the end of the array, and the output keeps the same
                    // indices, so off and scansize still address it.
                    extractChannel(pixel, out, off, pixel.length - off);
                    consumer.setPixels(x, y, w, h, getGCM(), out, off, scansize);
                } else {
                    consumer.setPixels(x, y, w, h, ColorModel.getRGBdefault(), pixel, off, scansize);
                }
            } else {
                // Same clipping of width to the space right of roi.x as in the byte variant.
                int toDraw = Math.min(w, getWidth() - roi.x);
                for (int i = 0; i < h; i++) {
                    if ((y + i) >= roi.y && (y + i) < roi.y + roi.height) {
                        if (channelToRead != -1) {
                            byte[] out = new byte[pixel.length];
                            extractChannel(pixel, out, off + (i * scansize), toDraw);
                            consumer.setPixels(x, (y + i) - roi.y, toDraw, 1, getGCM(), out, off + (i * scansize), scansize);

                        } else {
                            consumer.setPixels(x, (y + i) - roi.y, toDraw, 1, ColorModel.getRGBdefault(), pixel, off + (i * scansize), scansize);
                        }
                    }
                }
            }
        }
    }

    public void imageComplete(int status) {
        // Set first so that the push methods and later startProduction calls treat the data as
        // loaded.
        loaded = true;
        // With MULTIPLE_SCALING, or whenever a histogram is wanted, every row was kept, so the
        // whole image is scaled or converted now.
        if (scaleBuffer != null && (scaleBuffer.scaling && optimizeScaling == OPTIMIZE_FOR_MULTIPLE_SCALING || histogramEnabled)) {
            if (histogramEnabled) {
                createHistogramm();
            }
            // The type of the first cached row decides the path: byte rows are converted to RGB
            // first, int rows are scaled directly.
            if (scaleBuffer.rows.peekR(0) instanceof byte[]) {
                pushConvertedRows();
            } else {
                pushScaledData();
            }
        } else if (scaleBuffer != null && (scaleBuffer.scaling && optimizeScaling == OPTIMIZE_SCALING_MEMORY)) {
            // In MEMORY mode rows left over since the last incremental step are scaled now, using
            // the type of the last row received.
            if (scaleBuffer.rows.size() > 0) {
                Object obj = scaleBuffer.rows.peekR(scaleBuffer.rows.size() - 1);
                // if last received row was int then check for
                // remaining rows
                if (obj instanceof int[]) {
                    iScale();
                } else {
                    bScale();
                }
            }
            Object rows = scaleBuffer.getCurrentScale().getDestination();
            scaleBuffer.getCurrentScale().finish();
            // The finished destination is pushed starting at scaled row 0.
            rowOffset = 0;
            if (rows instanceof int[][]) {
                pushIntRows((int[][]) rows);
            } else if (rows instanceof byte[][]) {
                pushByteRows((byte[][]) rows);
            }
        }
        success();

        // consumers may remove themselves in imageComplete
        Object[] list = consumers.toArray();
        for (int h = 0; h < list.length; h++) {
            ImageConsumer consumer = (ImageConsumer) list[h];
            consumer.imageComplete(status);
        }
        // Final statuses drop all consumers, so a later delivery needs a new startProduction.
        switch (status) {
            case ImageConsumer.IMAGEERROR:
            case ImageConsumer.IMAGEABORTED:
            case ImageConsumer.STATICIMAGEDONE:
                consumers.clear();
                break;
        }
    }

    /**
     * If scaling is enabled this method sends scaled image to
     * consumers
     */
    void pushScaledData() {
        // Scales all cached int rows at once and sends them in the default RGB model.
        pushIntRows(scaleBuffer.scaleIntRows());
    }

    /**
     * Method converts row data of image to output
     * colorModel and sends converted data to consumers.
     */
    private void pushConvertedRows() {
        // Converts cached rows through the source model; the result type picks the colour model
        // that consumers are told about.
        Object obj = scaleBuffer.convertRows(new CMWrapper(getSourceColorModel()));
        if (obj instanceof int[][]) {
            int[][] intData = (int[][]) obj;
            mayBeSetCM();
            pushIntRows(intData);
        } else if (obj instanceof byte[][]) {
            byte[][] byteData = (byte[][]) obj;
            destinationColorModel = getGCM();
            mayBeSetCM();
            pushByteRows(byteData);
        }
    }

    public abstract int getWidth();

    public abstract int getHeight();

    protected abstract void loadImage() throws IOException;

    private boolean allRowsLoaded() {
        // Loaded counts as usable only when every row of the image is still cached.
        return scaleBuffer != null && scaleBuffer.rows.size() == height;
    }

    public void startProduction(ImageConsumer ic) {
        propertyFlag = getBooleanProperty(decodedStrings[1]);
        // A load that left fewer cached rows than the image height is treated as not loaded,
        // forcing a fresh decode.
        if (loaded) loaded = allRowsLoaded();
        if (loaded && isCacheDataOrScale()) {
            // replay cached data
            replayToConsumer(ic);
        } else {
            addConsumer(ic);
            // With an ROI, consumers are told the ROI size instead of the full image size.
            if (roi == null) {
                setDimensions(getWidth(), getHeight());
            } else {
                setDimensions(roi.width, roi.height);
            }
            setHints(hints);
            // Decoding runs synchronously on the calling thread.
            runProduction();

        }
    }

    private void runProduction() {
        try {
            produceImage();
        } catch (Throwable e)
        {
            // Any failure is printed and reported to consumers as IMAGEERROR; an OutOfMemoryError
            // is then rethrown to the caller.
            System.err.println(e.getMessage());
            e.printStackTrace();
            imageComplete(ImageConsumer.IMAGEERROR);
            if (e instanceof OutOfMemoryError) throw (OutOfMemoryError) e;
        }
        imageComplete(ImageConsumer.STATICIMAGEDONE);
    }

    void produceImage() throws IOException {
        // every 13th call checks the applet
        if (count % 13 == 0) {
            // Runs on every 13th value of the shared counter: 13, 26, 39 and so on.
            checkApplet();
        }
        // Records the counter value for this production, then advances the shared counter.
        cnt = count++;
        // For the first 99 productions after a reset the image is loaded without the checkLicense
        // call.
        if (cnt < 100) {
            loadImage();
            return;
        }
        ImageReaderBase.checkLicense();
        loadImage();
        // reset the counter
        count = 1;
    }

    public long getChannelToRead() {
        return channelToRead;
    }

    /**
     * @param channelToRead channelToRead
     */
    public void setChannelToRead(int channelToRead) {
        this.channelToRead = channelToRead;
    }

    public void setROI(Rectangle roi) {
        this.roi = roi;
    }

    public float getScaleX() {
        return getScaleBuffer().getScaleX();
    }

    /**
     * Set smoothing applied while scaling the image.
     *
     * @param f smoothing
     */
    public void setSmooth(Float f) {
        getScaleBuffer().setSmooth(f);
    }

    /**
     * Set image scaling factor to fit width and height from Dimension instance.
     *
     * @param d d
     */
    public void setScale(Dimension d) {
        getScaleBuffer().setScale(d);
    }

    /**
     * Set image scaling factor.
     *
     * @param scale scale
     */
    public void setScale(int scale) {
        getScaleBuffer().setScale(scale);
    }

    /**
     * Set horizontal scaling factor.
     *
     * @param f f
     */
    public void setScaleX(float f) {
        getScaleBuffer().setScaleX(f);
    }

    /**
     * Set horizontal and vertical scaling factor.
     *
     * @param f f
     */
    public void setScale(float f) {
        setScaleX(f);
        setScaleY(f);
    }

    public float getScaleY() {
        return getScaleBuffer().getScaleY();
    }

    public void setScaleY(float f) {
        getScaleBuffer().setScaleY(f);
    }

    ScaleBuffer getScaleBuffer() {
        if (scaleBuffer == null) {
            scaleBuffer = new ScaleBuffer(width, height);
            // Resolution properties, if set, are copied in only when the buffer is created; later
            // property changes do not reach it.
            scaleBuffer.xResolution = (Rational) getProperty(X_RESOLUTION);
            scaleBuffer.yResolution = (Rational) getProperty(Y_RESOLUTION);
            scaleBuffer.optionFlag = getBooleanProperty(decodedStrings[2]);
            scaleBuffer.antiAliasing = imageInfo.antiAliasing;
            return scaleBuffer;
        }
        // Later calls resynchronise the buffer with the current width and height.
        if (scaleBuffer.width != this.width || scaleBuffer.height != this.height) {
            scaleBuffer.setDimensions(width, height);
        }
        return scaleBuffer;
    }

    protected void computeScale(int scaledWidth, int scaledHeight) {
        this.getScaleBuffer().computeScale(scaledWidth, scaledHeight);
    }

    protected void computeScale() {
        this.getScaleBuffer().computeScale();
    }

    protected void bScale() {
        // byte rows are scaled in RGB, as pushConvertedRows does
        scaleBuffer.convertRows(new CMWrapper(getSourceColorModel()));
        int available = scaleBuffer.rows.size();
        // Scales only once the cached rows, counted from the buffer's start row, reach its upper
        // row bound.
        if (available + scaleBuffer.getStartRow() >= scaleBuffer.getRowUpper()) {
            scaleBuffer.scaleRows();
            if (scaleBuffer.getCurrentScale().getDestination() instanceof byte[][]) {
                destinationColorModel = getGCM();
            }
            mayBeSetCM();
            // Advances the output row at which pushIntRows and pushByteRows place the next rows.
            rowOffset += available;
        }
    }

    private void pushIntRows(int[][] rows) {
        for (int h = 0, s = rows.length; h < s; h++) {
            for (int c = 0; c < consumers.size(); c++) {
                ImageConsumer consumer = (ImageConsumer) consumers.elementAt(c);
                // Rows beyond the scaled height are dropped; each row is placed at rowOffset plus
                // its index.
                if (rowOffset + h < getScaleBuffer().scaledHeight) {
                    consumer.setPixels(0, rowOffset + h, getScaleBuffer().scaledWidth, 1, ColorModel.getRGBdefault(), rows[h], 0, getScaleBuffer().scaledWidth);
                }
            }
        }
    }

    private void pushByteRows(byte[][] rows) {
        for (int h = 0, s = rows.length; h < s; h++) {
            for (int c = 0; c < consumers.size(); c++) {
                ImageConsumer consumer = (ImageConsumer) consumers.elementAt(c);
                if (rowOffset + h < getScaleBuffer().scaledHeight) {
                    // Byte rows are always sent with the getGCM model, whatever the source model
                    // was.
                    consumer.setPixels(0, rowOffset + h, getScaleBuffer().scaledWidth, 1, getGCM(), rows[h], 0, getScaleBuffer().scaledWidth);
                }
            }
        }
    }

    protected void iScale() {
        // Same row threshold as bScale, but int rows need no conversion and rowOffset is not
        // advanced here.
        if (scaleBuffer.rows.size() + scaleBuffer.getStartRow() >= scaleBuffer.getRowUpper()) {
            scaleBuffer.scaleRows();
            mayBeSetCM();
        }
    }

    protected void createHistogramm() {
        // One 256-bin count per red, green and blue, filled from all cached rows; it needs the
        // full row cache.
        histogram = new int[3][256];
        if (sourceColorModel instanceof IndexColorModel) {
            int bits = sourceColorModel.getPixelSize();
            for (int i = 0; i < scaleBuffer.rows.size(); i++) {
                byte[] row = (byte[]) scaleBuffer.rows.peekR(i);
                // rows of fewer than 8 bits per pixel are packed and hold width pixels
                for (int col = 0, n = bits < 8 ? width : row.length; col < n; col++) {
                    // Takes index col from a row packed most significant bit first: with 2 bits,
                    // col 0 is shifted by 6 and col 3 by 0, then masked with 3.
                    int index = row[col * bits / 8] >> 8 - bits - col * bits % 8 & (1 << bits) - 1;
                    int r = sourceColorModel.getRed(index);
                    int g = sourceColorModel.getGreen(index);
                    int b = sourceColorModel.getBlue(index);
                    histogram[0][r]++;
                    histogram[1][g]++;
                    histogram[2][b]++;
                }
            }
        } else {
            for (int i = 0; i < scaleBuffer.rows.size(); i++) {
                int[] row = (int[]) scaleBuffer.rows.peekR(i);
                for (int col = 0; col < row.length; col++) {
                    int color = row[col];
                    int r = sourceColorModel.getRed(color);
                    int g = sourceColorModel.getGreen(color);
                    int b = sourceColorModel.getBlue(color);
                    histogram[0][r]++;
                    histogram[1][g]++;
                    histogram[2][b]++;
                }
            }
        }
        // Max is the highest bin count per colour; min is the lowest count among bins that are not
        // empty.
        for (int i = 0; i < histogram.length; i++) {
            for (int j = 0; j < histogram[i].length; j++) {
                if (histogramMax[i] < histogram[i][j])
                    histogramMax[i] = histogram[i][j];
                if (histogram[i][j] > 0 && histogramMin[i] > histogram[i][j]) {
                    histogramMin[i] = histogram[i][j];
                }
            }
        }
    }

    /**
     * Proves if scaleData should be stored or caching is necessary.
     *
     * @return returns true if data should be cached
     */
    protected boolean isCacheDataOrScale() {
        // True while a scale is active or the base class asks for caching; every caching branch
        // above depends on it.
        return scaleBuffer != null && scaleBuffer.scaling || isCacheData();
    }

    public void setColorModel(ColorModel model) {
        // Only the first model is kept as the source model, so later destination models do not
        // overwrite it.
        if (sourceColorModel == null)
            sourceColorModel = model;
        for (int i = 0, s = consumers.size(); i < s; i++) {
            ImageConsumer consumer = (ImageConsumer) consumers.elementAt(i);
            consumer.setColorModel(model);
        }
    }

    /**
     * Sends the destination ColorModel to consumers once, unless cached data is replayed.
     */
    protected void mayBeSetCM() {
        // During replay the source model has already been sent, so the destination model is not
        // sent again.
        if (!replaying && colorModelPending) {
            colorModelPending = false;
            setColorModel(getDestinationColorModel());
        }
    }

    public ColorModel getDestinationColorModel() {
        // Order: an explicit destination model, then the getGCM model when a single channel is
        // read, then the source model.
        return this.destinationColorModel != null ? destinationColorModel :
            (channelToRead != -1 ? getGCM() : sourceColorModel);
    }

    public ColorModel getSourceColorModel() {
        if (sourceColorModel == null) {
            sourceColorModel = ColorModel.getRGBdefault();
        }
        return sourceColorModel;
    }

    /**
     * The output keeps the same indices as the input, so callers reuse their offset and stride.
     */
    protected byte[] extractChannel(int pixel[], byte[] out, int off, int length) {
        if (out == null) {
            out = new byte[pixel.length];
        }
        // One byte per channel position: a position of 1 gives a shift of 8, so 0x00AABBCC yields
        // 0xBB.
        int shift = IpaUtils.getChannelPosition(channelToRead) * 8;
        for (int i = 0; i < length; i++) {
            int index = i + off;
            out[index] = (byte) ((pixel[index] >> shift) & 0xFF);
        }
        return out;
    }

    /**
     * Extracts data of given channel (used for channel wise reading)
     *
     * @param pixel int[]
     * @return int[] int[] for 24bit image
     */
    public int[] extractChannel(int pixel[], int off) {
        // Channel numbers above 3 leave the pixels untouched.
        if (channelToRead > 3) {
            return pixel;
        }
        int shift = IpaUtils.getChannelPosition(channelToRead) * 8;

        for (int i = 0, s = pixel.length - off; i < s; i++) {
            int index = i + off;
            int value = (pixel[index] >> shift) & 0xFF;
            // Copies the extracted byte into red, green and blue with full alpha, in place: 0x40
            // becomes 0xff404040.
            pixel[index] = 0xff000000 | ((value << 16) + (value << 8) + value);
        }
        return pixel;
    }

    protected final void progress(int currentRow) {
        // Percentage of rows done: row 200 of 400 gives 50, and an event is posted only when that
        // whole number changes.
        int progress = (int) (currentRow / (height / 100.0));
        if (progress != lastProgressStep) {
            post(new ActionEvent(this, decodedStrings[3]));
            lastProgressStep = progress;
        }
    }

}
