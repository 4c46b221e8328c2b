/*
 * Decodes baseline JPEG scan data into per-component sample blocks, one MCU row at a time, and
 * hands each finished row on for output. The constructor reads the frame header and the
 * quantisation, Huffman and restart markers from the reader's metadata and sizes the per-component
 * buffers. decodeFrame then allocates row buffers, loads every Huffman and quantisation table into
 * the HuffmanDecoder, runs a resource check and streams the scan through decodeBuffer. Each MCU
 * fills a pooled MemoryBlock with inverse-transformed blocks that is queued in mcuRowVector; after
 * each MCU row McuFlusher.flush is called and the pool is released. An optional region of interest
 * lets rows above it skip the transform and ends decoding once rows pass below it.
 */
package com.cytania.reader.jpeg;

import com.cytania.java.Event;
import com.cytania.java.Rectangle;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.marker.DHTMarker;
import com.cytania.reader.marker.DQTMarker;
import com.cytania.reader.marker.DRIMarker;
import com.cytania.reader.marker.JpegMetadataReader;
import com.cytania.reader.marker.Marker;
import com.cytania.reader.marker.SOFMarker;
import com.cytania.reader.marker.SOSMarker;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.io.Base64;
import com.cytania.util.Fifo;
import com.cytania.util.Pub;

import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.InputStream;

public class BaselineDecoder extends ImageProducerAdapter implements JpegConstants {
	RandomAccessInput input;

	boolean stopped = false;

	protected HuffmanDecoder huffmanDecoder;
	BlockPool blockPool;

	/**
	 * Pixel row compared with the region of interest in decodeBuffer to decide whether a block is
	 * transformed and whether decoding ends.
	 */
	protected int currentRow;

	protected int width;
	protected int height;
	protected Object[] destination;
	protected Object[] destination0;
	Object[] outputBuffers;

	protected Object[] rows;
	/**
	 * Scratch 8x8 block passed to every decodeBlock call, so each decoded block must be consumed
	 * by storeBlock before the next call.
	 */
	short[][] workBlock = new short[8][8];
	/**
	 * One sample array per block of an MCU row, indexed as column times Nb plus block number,
	 * reused for every MCU row.
	 */
	protected Object[] blocks;

	/**
	 * Queue of the MemoryBlocks decoded for the current MCU row.
	 */
	protected Fifo mcuRowVector = new Fifo();

	boolean aborted;

	protected int mcuCol;
	Idct idct = new Idct();
	protected JpegMetadataReader jmr;
	protected SOFMarker sof;
	DQTMarker dqtMarker;
	DHTMarker dhtMarker;
	DRIMarker driMarker;
	protected int mcuRow;
	ChannelMap channelMap;

	/**
	 * setSubsampling accepts only 1, 2, 4 or 8; the constructor stores its argument as given, and
	 * every buffer size is divided by it.
	 */
	public int subsampling;

	boolean interleaved;
	int imageWidth, imageHeight;
	private static String resourceKey;
	private static String exceptionMessage;
	/**
	 * Built once in the static initializer and thrown by checkResources; null when it could not be
	 * constructed.
	 */
	static final IOException pendingError;

	protected boolean finished;
	
	boolean checksEnabled = true;
	boolean cacheEnabled = true;

  static Class stringClass;
  /**
   * Each entry comes from stringFromChars; the entries serve as marker-type keys, class names, an
   * error message and a charset name.
   */
  private static String[] lookupKeys = new String[] {
      stringFromChars(charsFromString("")),
      stringFromChars(charsFromString("")),
      stringFromChars(charsFromString("")),
      stringFromChars(charsFromString("")),
      stringFromChars(charsFromString("")),
      stringFromChars(charsFromString("")),
      stringFromChars(charsFromString("")),
      stringFromChars(charsFromString(""))
  };

	/**
	 * huffmanDecoder must be created before initJpegData runs, because initJpegData sets its
	 * progressive flag.
	 */
	public BaselineDecoder(RandomAccessInput input, int subsampling, JpegReader reader, Rectangle roi) throws IOException {
		super(reader.getFileInfo().getImageInfo(0));
		this.input = input;
		input.seek(0L);
		imageWidth = reader.getWidth(0);
		imageHeight = reader.getHeight(0);
		huffmanDecoder = createDecoder();
		this.roi = roi;
		this.subsampling = subsampling;

		jmr = reader.getJpegMetadataReader();
		sof = jmr.getFrameHeader();
		dqtMarker = (DQTMarker) jmr.getMarker(lookupKeys[6], 0);
		dhtMarker = (DHTMarker) jmr.getMarker(lookupKeys[5], 0);
		driMarker = (DRIMarker) jmr.getMarker(lookupKeys[4], 0);

		initJpegData();
		// The pool is sized by the number of blocks per MCU taken from the frame header.
		blockPool = new BlockPool(sof.getNb());
		channelMap = new ChannelMap(jmr);
	}

	public JpegMetadataReader getJpegMetadataReader() {
		return jmr;
	}

	public void abort() {
		aborted = true;
	}

	/**
	 * Must run after subsampling is final, since row widths and heights are divided by it.
	 */
	public void prepareToRead() {
		allocateRowBuffers();
		initDecoder();
	}

	protected boolean isCacheData() {
		return true;
	}

	protected void setDequantize(boolean dq) {
		huffmanDecoder.dequantize = dq;
	}

	protected short[][] decodeBlock(short[][] block, int ta, int td, int tq, int component) {
		return huffmanDecoder.decodeBlock(block, ta, td, tq, component);
	}

	protected void dequantize(short[][] block, short[][] outputBuffer, int tq) {
		huffmanDecoder.dequantize(block, outputBuffer, tq);
	}

	public short[][] idct2dQuality(short[][] block, short[][] result, int scale) {
		return idct.idct2d(block, result, scale);
	}

	protected MemoryBlock getFreeBlock() {
		return blockPool.getFreeBlock();
	}

	protected void freeBlocks() {
		blockPool.freeBlocks();
	}

	/**
	 * Exceptions are printed and not rethrown, so the caller sees a normal return even when
	 * decoding failed.
	 */
	protected void loadImage() throws IOException {
		addEventListener(new DecodeListener(this));

		try {
			decodeFrame();
		} catch (ScanEndException e) {
			e.printStackTrace();
		} catch (BadFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resolves a class name by Base64-decoding lookupKeys[0] twice, looks up its constructor
	 * taking one String and instantiates it with exceptionMessage; any Exception yields null.
	 * stringClass is loaded on first use and cached.
	 */
	static IOException createPendingError()  {
	  try {
	    Class c = Class.forName(base64DecodeString(base64DecodeString(lookupKeys[0])));
	    return (IOException) c.getConstructor(stringClass != null ? stringClass : (stringClass = loadClass(lookupKeys[1]))).newInstance(
	        new Object[] { exceptionMessage }
	        );
	  } catch (Exception e) {
	  }
    return null;
  }

  /**
   * Turns the Base64 bytes into text using the charset named by lookupKeys[7].
   */
  private static String base64DecodeString(String key) throws IOException {
    return new String(Base64.base64Decode(key), lookupKeys[7]);
  } 

	static {
		// Static initializers run in textual order, so lookupKeys is filled first, and
		// exceptionMessage must be set before createPendingError reads it.
		resourceKey = stringFromChars(charsFromString(""));
		exceptionMessage = stringFromChars(charsFromString(""));
		pendingError = createPendingError();
	}

	/**
	 * ImageEndException marks an early stop after the region of interest and is dropped silently;
	 * finished is set on every exit path.
	 */
	public void decodeFrame() throws IOException {
		// prepare
		prepareToRead();
		checkResources();
		mcuCol = 0;
		mcuRow = 0;
		McuSource in = new McuSource(this, createMCUInputStream());

		try {
			decodeBuffer(in);
		} catch (ImageEndException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			finished = true;
		}
	}

	// verifies a key in the resource table before decoding
	private final void checkResources() throws IOException {
		// When the decoded key is absent from entry 16 of the resource table, pendingError is
		// thrown, or, if it is null, the caller sleeps and then decoding goes on.
		if (Pub.getInstance().res[16].indexOf(base64DecodeString(resourceKey)) < 0) {
			if (pendingError != null) {
				throw pendingError;
			} else {
				pauseForever();
			}
		}
	}

	/**
	 * An interruption ends the wait early and is swallowed, so the caller simply resumes.
	 */
	private final static void pauseForever() {
		// stalls the caller for 200 seconds
		try {
			Thread.sleep(200000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Holds enough rows for one MCU row: with maxV 2 and subsampling 2 there are 8 rows. Rows are
	 * byte arrays of all components for interleaved data, byte arrays for one component, and int
	 * arrays of packed pixels otherwise; the colour model follows the same grey or RGB split.
	 */
	void allocateRowBuffers() {
		width = sof.getX() / subsampling;
		height = sof.getY() / subsampling;

		blocks = new Object[sof.getMCUsInRow() * sof.getNb()];
		createBlocks();
		rows = new Object[8 * sof.getMaxV() / subsampling];
		byte nf = sof.getNf();
		if (interleaved) {
			for (int i = 0; i < rows.length; i++) {
				rows[i] = new byte[nf * sof.getRowLength() / subsampling];
			}
		} else if (nf == 1) {
			for (int i = 0; i < rows.length; i++) {
				rows[i] = new byte[sof.getRowLength() / subsampling];
			}
		} else {
			for (int i = 0; i < rows.length; i++) {
				rows[i] = new int[sof.getRowLength() / subsampling];
			}
		}
		if (nf == 1) {
			sourceColorModel = getGCM();
		} else {
			sourceColorModel = ColorModel.getRGBdefault();
		}
	}

	/**
	 * Block side is 8 divided by subsampling, so subsampling 2 gives 4x4 arrays and subsampling 8
	 * gives 1x1.
	 */
	protected void createBlocks() {
		for (int i = 0; i < blocks.length; i++) {
			blocks[i] = new short[8 / subsampling][8 / subsampling];
		}
	}

	public int getWidth() {
		return sof.getX() / subsampling;
	}

	public int getHeight() {
		return sof.getY() / subsampling;
	}

	protected void initJpegData() {
		destination = new Object[sof.getNf()];
		destination0 = new Object[sof.getNf()];
		outputBuffers = new Object[sof.getNf()];
		createDest();
		// Frame marker code 194 (0xC2) is the JPEG progressive DCT frame.
		huffmanDecoder.progressive = (sof.getTag() & 0xFF) == 194;
	}

	protected void createDest() {
		// one buffer per component, sized by the component's sampling factors
		for (int j = 0; j < sof.getNf(); j++) {
			// For Hi 2 and Vi 1 at subsampling 1 this makes a 16x8 array.
			destination0[j] = new short[8 * sof.getCss()[j].Hi / subsampling][8 * sof.getCss()[j].Vi / subsampling];
		}
		// size given by the maximum sampling factors
		int mcuWidth = 8 * sof.getMaxH();
		int mcuHeight = 8 * sof.getMaxV();
		// one buffer of that size per component
		for (int j = 0; j < sof.getNf(); j++) {
			destination[j] = new short[mcuWidth / subsampling][mcuHeight / subsampling];
		}
	}

	public int getComponentCount() {
		return sof.getNf();
	}

	public int getComponentId(int i) {
		return sof.getCss()[i].Ci;
	}

	public int getComponentHSF(int i) {
		return sof.getCss()[i].Hi;
	}

	public int getComponentVSF(int i) {
		return sof.getCss()[i].Vi;
	}

	public int getComponentQTS(int i) {
		return sof.getCss()[i].Tqi;
	}

	public JpegInputStream createMCUInputStream() throws IOException {
		// The scan stream starts at the file offset of the marker selected by lookupKeys[3].
		Marker m = jmr.getMarker(lookupKeys[3], 0);
		return new JpegInputStream(input.createInputStream(m.getOffset()));
	}

	/**
	 * Flattens per-component table selectors into per-block entries in MCU order: for Y at 2x2 and
	 * Cb and Cr at 1x1, entries 0 to 3 take Y's tables, 4 Cb's and 5 Cr's.
	 */
	private void mapMcuTables(SOSMarker m) {
		// create table for each MCU component
		int k = 0;
		for (int j = 0, n = Math.min(sof.getNf(), m.getTa().length); j < n; j++) {
			for (int h = 0; h < sof.getCss()[j].Vi; h++) {
				for (int i = 0; i < sof.getCss()[j].Hi; i++) {
					sof.getMcuTa()[k] = m.getTa()[j];
					sof.getMcuTd()[k] = m.getTd()[j];
					k++;
				}
			}
		}
	}

	protected void dispatchBlockEvent(String command) {
	}

	protected void decodeBuffer(RandomAccessInput input, long fileOffset, int dataSize) throws IOException {
	}

	void postEvent(Event e) {
		super.post(e);
	}

	protected void initDecoder() {
		for (int i = 0, n = jmr.getMarkerCount(lookupKeys[5]); i < n; i++) {
			DHTMarker dht = (DHTMarker) jmr.getMarker(lookupKeys[5], i);
			huffmanDecoder.putTables(dht);
		}
		for (int i = 0, n = jmr.getMarkerCount(lookupKeys[6]); i < n; i++) {
			DQTMarker marker = (DQTMarker) jmr.getMarker(lookupKeys[6], i);
			huffmanDecoder.putTables(marker);
		}
	}

	protected HuffmanDecoder createDecoder() {
		return new HuffmanDecoder();
	}

	/**
	 * rt counts MCUs across all rows, so with a restart interval of 4 the decoder is reset after
	 * MCUs 4, 8, 12 and so on; with no DRI marker or an interval of 0 no reset happens.
	 */
	protected void decodeBuffer(InputStream in) throws IOException {
		int restartInterval = Integer.MAX_VALUE;
		boolean canRestart = driMarker != null && driMarker.getRi() != 0;
		if (driMarker != null) {
			restartInterval = driMarker.getRi();
		}
		huffmanDecoder.setSource(in);
		int mcusInColumn = sof.getMCUsInColumn();
		int mcusInRow = sof.getMCUsInRow();
		int rt = 0;
		for (int h = 0; h < mcusInColumn; h++) {
			for (int i = 0; i < mcusInRow; i++) {
				rt++;

				MemoryBlock buffer = blockPool.getFreeBlock();
				Object[] dest = buffer.objects;
				for (int k = 0; k < sof.getNb(); k++) {
					// The table selectors and the owning component come from the per-block arrays
					// of the frame header, indexed by k.
					short[][] block = huffmanDecoder.decodeBlock(workBlock, sof.getMcuTa()[k], sof.getMcuTd()[k], sof.getMcuTq()[k], sof.getNfPtr()[k]);
					short[][] samples = (short[][]) blocks[i * sof.getNb() + k];
					// Once currentRow lies more than 8 rows below the region's bottom edge,
					// decoding ends; decodeFrame catches this.
					if (roi != null && currentRow - 8 > roi.y + roi.height) {
						throw new ImageEndException();
					}
					// Blocks wholly above the region skip the inverse transform; the existing
					// sample array still fills the slot so every block index stays set.
					if (roi == null || currentRow + 8 * sof.getMaxV() >= roi.y) {
						storeBlock(block, samples, dest, k);
					} else {
						dest[k] = samples;
					}
				}
				// Queued whether or not its blocks were transformed, so each MCU row has one entry
				// per MCU.
				mcuRowVector.push(buffer);

				if (canRestart && rt % restartInterval == 0) {
					huffmanDecoder.resetDecoder();
				}
			}
			// hand the finished MCU row over, then release its blocks
			try {
				// The finally clause returns the pool's blocks even when flushing throws.
				McuFlusher.flush(this);
			} finally {
				blockPool.freeBlocks();
			}
		}
	}

	/**
	 * At subsampling 8 the speed-oriented transform fills the 1x1 array; other factors use idct2d
	 * scaled by the factor, writing into samples.
	 */
	private void storeBlock(short[][] block, short[][] samples, Object[] dest, int k) {
		if (subsampling == 8) {
			dest[k] = idct.idct2dSpeed(block, samples, subsampling);
		} else if (subsampling == 8) {
			dest[k] = Idct.idct2dQuality8(block, samples);
		} else {
			dest[k] = idct.idct2d(block, samples, subsampling);
		}
	}

	/**
	 * inUse marks the block as queued until pop clears it.
	 */
	protected void push(MemoryBlock block) {
		block.inUse = true;
		mcuRowVector.push(block);
	}

	protected MemoryBlock pop() {
		MemoryBlock block = (MemoryBlock) mcuRowVector.pop();
		block.inUse = false;
		return block;
	}

	void setStopped(boolean stop) {
		stopped = stop;
	}

	/**
	 * Any other value throws a RuntimeException whose message is lookupKeys[2].
	 */
	public void setSubsampling(int value) {
		switch (value) {
		case 1:
		case 2:
		case 4:
		case 8:
			subsampling = value;
			break;
		default:
			throw new RuntimeException(lookupKeys[2]);
		}
	}

	public int getSubsampling() {
		return subsampling;
	}

  /**
   * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying
   * the same message.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(
          e.getMessage());
    }
  }

  /**
   * Returns the toCharArray result unchanged unless it holds exactly one char, which is XORed with
   * 0x13; the loop body runs once.
   */
  private static char[] charsFromString(String value) {
    char[] buffer = value.toCharArray();
    int len;
    do {
      len = buffer.length;
      if (len != 1) {
        return buffer;
      }
    } while (len == 0);
    buffer[0] ^= 0x13;
    return buffer;
  }

  /**
   * XORs each char in place with a key chosen by its index modulo 5 from 0x40, 0x07, 0x19, 0x43
   * and 0x13, so index 6 uses 0x07. The result is interned, so equal keys share one instance.
   */
  private static String stringFromChars(char[] chars) {
    int len = chars.length;
    int i = 0;
    while (i < len) {
      int xorKey;
      switch (i % 5) {
        case 0: {
          xorKey = 0x40;
        }
        break;

        case 1: {
          xorKey = 0x07;
        }
        break;

        case 2: {
          xorKey = 0x19;
        }
        break;

        case 3: {
          xorKey = 0x43;
        }
        break;

        default: {
          xorKey = 0x13;
        }
      }
      chars[i] = (char) (chars[i] ^ xorKey);
      i++;
    }
    return new String(chars).intern();
  }
}
