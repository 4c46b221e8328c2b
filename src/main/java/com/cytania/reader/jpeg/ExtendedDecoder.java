/*
 * Decodes a JPEG frame in two stages, keeping the quantized DCT coefficients in between.
 * decodeBuffer entropy-decodes every MCU into a DCTImage without dequantizing it, and decodeFrame
 * then runs decodeIDCTs, which dequantizes, inverse-transforms and flushes the image one MCU row
 * at a time. Once decodeFrame has run, refresh repeats the IDCT pass from the stored coefficients
 * without reading the stream again.
 */
package com.cytania.reader.jpeg;

import com.cytania.java.Rectangle;
import com.cytania.reader.jpeg.enc.DCTImage;
import com.cytania.reader.marker.DQTMarker;
import com.cytania.reader.marker.SOFMarker;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;
import java.io.InputStream;

public class ExtendedDecoder extends BaselineDecoder {
    private static String dqtKey;
    // the key is XOR-decoded once at class load
    static {
        char[] temp = "".toCharArray();
        for (int i = 0; i < temp.length; i++) {
            int mask;
            switch (i % 5) {
            case 0: {
                mask = 29;
                break;
            }
            case 1: {
                mask = 108;
                break;
            }
            case 2: {
                mask = 79;
                break;
            }
            case 3: {
                mask = 18;
                break;
            }
            default: {
                mask = 2;
            }
            }
            temp[i] = (char) (temp[i] ^ mask);
        }
        dqtKey = new String(temp).intern();
    }
    /**
     * IDCT mask. Normal decoding
     */
    public static final int IDTC_DECODE_NORMAL = 0;
    public static final int IDTC_DO_NOT_DECODE = 2;

    /**
     * Holds the quantized coefficients of every MCU; it is filled by decodeBuffer and read back by
     * decodeIDCTs.
     */
    DCTImage dctImage;
    /**
     * Scratch buffer that each component's dequantized coefficients are written into before its
     * IDCT, reused for every block.
     */
    short[][] coefficientBlock = new short[8][8];

    /**
     * Set by decodeFrame, so refresh does nothing until a frame has been decoded.
     */
    boolean idctPending;

    public ExtendedDecoder(RandomAccessInput inputStream, int bufferSize, JpegReader reader, Rectangle roi) throws IOException {
        super(inputStream, bufferSize, reader, roi);
        SOFMarker sof = jmr.getFrameHeader();
        DQTMarker dqt = (DQTMarker) jmr.getMarker(dqtKey, 0);
        dctImage = new DCTImage(sof, dqt);
        // The stored coefficients stay quantized because decodeIDCTs dequantizes them itself.
        setDequantize(false);
    }

    public DCTImage getDctImage() {
        return dctImage;
    }

    protected void decodeBuffer(InputStream is) throws IOException {
        int rst = 0;
        boolean handleRST = driMarker != null && driMarker.getRi() != 0;
        // With no DRI marker handleRST is false, so this fallback value never triggers a reset.
        int ri = driMarker != null ? driMarker.getRi() : Integer.MAX_VALUE;

        huffmanDecoder.setSource(is);

        int mcusInColumn = sof.getMCUsInColumn();
        int mcusInRow = sof.getMCUsInRow();
        for (int mcuY = 0; mcuY < mcusInColumn; mcuY++) {
            for (int mcuX = 0; mcuX < mcusInRow; mcuX++) {
                rst++;
                short[][][] mcu = new short[sof.getNb()][][];
                for (int i = 0; i < sof.getNb(); i++) {
                    short[][] block = new short[8][8];
                    mcu[i] = decodeBlock(block, sof.getMcuTa()[i], sof.getMcuTd()[i], sof.getMcuTq()[i], sof.getNfPtr()[i]);
                    // stop decoding components once below the region of interest
                    if (roi != null && currentRow - 8 > roi.y + roi.height) {
                        break;
                    }
                }
                // Resets after each full restart interval; with ri = 4 the Huffman decoder resets
                // after MCUs 4, 8, 12 and so on.
                if (handleRST && rst % ri == 0) {
                    huffmanDecoder.resetDecoder();
                }
                // The mcuCol/mcuRow fields carry the storage position, wrapping to the next row
                // when they reach the row width.
                dctImage.setMcu(mcuCol, mcuRow, mcu);
                mcuCol++;
                if (mcuCol == sof.getMCUsInRow()) {
                    mcuCol = 0;
                    mcuRow++;
                }
            }
        }
    }

    public void refresh() {
        if(idctPending) {
            decodeIDCTs();
        }
    }

    protected void decodeIDCTs() {
        // MCU units; the flusher takes whole MCU rows and cuts the ROI out of them
        int col0 = 0;
        // An MCU is 8 * maxV / subsampling pixels high; with maxV = 2, subsampling = 1 and roi.y =
        // 40 this gives 16, so row0 = 2 and currentRow = 32.
        int row0 = roi != null ? roi.y / (8 * sof.getMaxV() / subsampling) : 0;
        currentRow = row0 * 8 * sof.getMaxV() / subsampling;
        for (int y = row0; y < sof.getMCUsInColumn(); y++) {
            for (int x = col0; x < sof.getMCUsInRow(); x++) {
                MemoryBlock mb = getFreeBlock();
                Object[] decodedBlocks = mb.objects;
                push(mb);
                short[][][] mcu = dctImage.getMcu(x, y);
                int count = sof.getNb();
                for (int i = 0; i < count; i++) {
                    dequantize(mcu[i], coefficientBlock, sof.getMcuTq()[i]);
                    short[][] block = (short[][]) blocks[x * count + i];
                    // Each component's output block comes from the blocks array at x * count + i.
                    decodedBlocks[i] = idct2dQuality(coefficientBlock, block, subsampling);
                }
            }
            try {
                // Flushes one full MCU row; an ImageEndException ends the pass early, and finally
                // still releases that row's blocks.
                McuFlusher.flush(this);
            } catch (ImageEndException e) {
                return;
            } finally {
                freeBlocks();
            }
        }
    }

    public void decodeFrame() throws IOException {
        if (!finished) {
            super.decodeFrame();
        }
        currentRow = 0;
        // Enables later refresh calls, and lets the IDCT pass run even when entropy decoding was
        // skipped.
        idctPending = true;
        decodeIDCTs();
    }
}
