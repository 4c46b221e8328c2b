/*
 * Decodes the pixel data of a PNG image held by a PngReader and hands it back through that reader
 * as LoadEvent and ProgressEvent objects, row by row or pass by pass. The constructor takes
 * geometry, color type, interlace method and the compressed data chunks from the reader, and wraps
 * the chunks in one InflaterInputStream. readPNG then reads either sequential scanlines through a
 * ScanlineDecoder or seven Adam7 passes through an InterlaceReader. Each row or pass is sent as
 * ints, packed bytes or per-channel byte planes, and is cut to the reader's region when one is
 * set. The static PngReader.flag steers the loops and early returns in most methods.
 */
package com.cytania.reader.png;

import com.cytania.java.EventSource;
import com.cytania.java.Rectangle;
import com.cytania.reader.ColorInfo;
import com.cytania.reader.LoadEvent;
import com.cytania.reader.ProgressEvent;
import com.cytania.reader.png.chunk.PngChunk;
import com.cytania.uio.Sys;

import java.io.IOException;
import java.util.zip.InflaterInputStream;

public class PReader {
	PngReader reader;
	int height, width;
	/**
	 * Created only in readPNG for non-interlaced images; the row emitters read scanlines through
	 * it.
	 */
	ScanlineDecoder decoder;
	PngChunk[] dataChunks;
	Rectangle region;
	ScanlineFilter scanlines;
	boolean interlaced;
	InterlaceReader interlace;
	int rowBytes;	
	int pixelSize;
	InflaterInputStream inflater;
	long originalChannels;
	/**
	 * Index of the next Adam7 pass; readPasses resets it and each pass reader advances it after
	 * use.
	 */
	private int passIndex;
	boolean truecolor;
	boolean planar;
	
	public PReader(PngReader reader, int channel, boolean planar) {
		boolean flag = PngReader.flag;
		this.reader = reader;
		this.region = reader.region;
		scanlines = reader.getScanlineFilter();
		// The data chunks are looked up under the key held in strings[2], and the inflater reads
		// their compressed data through a PngChunkDataInputStream.
		dataChunks = reader.chunks.get(strings[2]);
		// interlace method 1 is Adam7
		interlaced = reader.chunks.getInterlaceMethod() == 1;
		width = reader.getWidth();
		height = reader.getHeight();

		pixelSize = reader.getPixelSize(0);
		// Bytes in one packed scanline, rounded up: width 10 at 1 bit per pixel gives (10 + 7) / 8
		// = 2.
		rowBytes = (width * pixelSize + 7) / 8;

		inflater = new InflaterInputStream(new PngChunkDataInputStream(dataChunks));

		originalChannels = reader.getOriginalChannels(0);

		int ct = reader.chunks.getColorType();
		// PNG color types 2 and 6 are truecolor without and with alpha; when not planar, only
		// these take the int path.
		truecolor = ct == 2 || ct == 6;

		int channels = reader.getChannelCount(0);

		if (interlaced) {
			// The pass reader exists only for interlaced images, and readPasses relies on it.
			interlace = new InterlaceReader(pixelSize, width, height, channels, rowBytes, channel);
		}

		this.planar = planar;
		// When EventSource.flag is set, PngReader.flag becomes the inverse of the value read at
		// entry.
		if (EventSource.flag) {
			PngReader.flag = flag ? false : true;
		}
	}

	/**
	 * Rows run from 0 to height - 1 in order, because each row is decoded from the shared stream
	 * after the previous one; nothing runs if PngReader.flag is set on entry.
	 */
	private void readRows() {
		boolean flag = PngReader.flag;
		int r = 0;
		while (true) {
			if (flag) {
				break;
			}
			if (r < height) {
				processRow(r);
				r++;
				if (!flag) {
					continue;
				}
			}
			break;
		}
	}

	/**
	 * Picks the emitter: channel planes when planar, else ints for truecolor, else bytes; with the
	 * flag clear it returns after the first emitter that runs.
	 */
	private void processRow(int r) {
		boolean flag = PngReader.flag;
		if (!planar) {
			if (truecolor) {
				emitIntRow(r);
				if (!flag) {
					return;
				}
			}
			emitByteRow(r);
			if (!flag) {
				return;
			}
		}
		emitRows(r);
	}

	private void emitIntRow(int r) {
		int[] buffer = new int[width];
		scanlines.reset();
		try {
			scanlines.readLine(decoder, buffer, width);
		} catch (Exception e) {
			// A read failure is only printed, with strings[0] and strings[1] around the row
			// number, and the row is still fired with whatever the buffer holds.
			System.err.println(e.getMessage() + strings[0] + r + strings[1]);
		}

		if (region == null) {
			reader.fireEvent(new LoadEvent(reader, 0, new Rectangle(0, r, width, 1), width, ColorInfo.getDefault(), buffer));
			// Progress in percent: with height 200, row 50 gives 50 / 2.0 = 25.
			reader.fireEvent(new ProgressEvent(reader, 0, (int) (r / (height / 100.0))));
			if (!PngReader.flag) {
				return;
			}
		}

		// Only rows inside the region are sent; columns are copied from region.x, and the event
		// rectangle is placed at x 0.
		if (r >= region.y && r < region.y + region.height) {
			int[] buf = new int[region.width];
			System.arraycopy(buffer, region.x, buf, 0, region.width);
			reader.fireEvent(
					new LoadEvent(reader, 0, new Rectangle(0, r, region.width, 1), width, ColorInfo.getDefault(), buf));
			reader.fireEvent(new ProgressEvent(reader, 0, (int) ((r - region.y) / (region.height / 100.0))));
		}
	}

	private void emitByteRow(int r) {
		byte[] buf = new byte[width];
		scanlines.reset();
		try {
			scanlines.readLine(decoder, buf, width, false);
		} catch (Exception e) {
			Sys.err.println(e.getMessage() + strings[0] + r + strings[1]);
		}

		if (region == null) {
			reader.fireEvent(new LoadEvent(reader, 0, new Rectangle(0, r, width, 1), rowBytes, reader.getColorInfo(0), buf));
			reader.fireEvent(new ProgressEvent(reader, 0, (int) (r / (height / 100.0))));
			if (!PngReader.flag) {
				return;
			}
		}

		if (r >= region.y && r < region.y + region.height) {
			// The bit count is capped at 8, so a 24-bit pixel is cropped with 8 as the bits
			// argument.
			byte[] buffer = PngReader.cropRow(Math.min(pixelSize, 8), buf, new Rectangle(region.x, r, region.width, 1));
			reader.fireEvent(new LoadEvent(reader, 0,
					new Rectangle(0, r, region.width, 1), rowBytes, reader.getColorInfo(0), buffer));
			reader.fireEvent(new ProgressEvent(reader, 0, (int) ((r - region.y) / (region.height / 100.0))));
		}
	}

	private void emitRows(int r) {
		scanlines.reset();
		byte[][] rows = scanlines.readLine(decoder, width);

		if (region == null) {
			reader.fireEvent(new LoadEvent(reader, 0, new Rectangle(0, r, width, 1), rowBytes, reader.getColorInfo(0), rows));
			reader.fireEvent(new ProgressEvent(reader, 0, (int) (r / (height / 100.0))));
			if (!PngReader.flag) {
				return;
			}
		}

		if (r >= region.y && r < region.y + region.height) {
			// Bits per plane come from splitting the pixel size over the planes: 16 bits in 2
			// planes gives 8.
			byte[][] buffer = cropRows(pixelSize / rows.length, rows, new Rectangle(region.x, r, region.width, 1));
			reader.fireEvent(new LoadEvent(reader, 0, new Rectangle(0, r, region.width, 1), rowBytes,
					reader.getColorInfo(0), buffer));
			reader.fireEvent(new ProgressEvent(reader, 0, (int) ((r - region.y) / (region.height / 100.0))));
		}
	}
	
	/**
	 * Crops every channel plane with the same rectangle and bit count into a new outer array of
	 * the same length.
	 */
	byte[][] cropRows(int bits, byte[][]data, Rectangle rect){
	    boolean flag = PngReader.flag;
	    byte[][]ret = new byte[data.length][];
	    int k=0;
	    while(true){
	      if(flag)break;
	      if(k<ret.length){
	        ret[k] = PngReader.cropRow(bits,data[k],rect);
	        k++;
	        if(!flag)continue;
	      } 
	      break;
	    }
	    return ret;

	  }

	public void readPNG() throws IOException {
		if (!interlaced) {
			// Each stored scanline is one filter-type byte followed by rowBytes of data, hence
			// rowBytes + 1.
			decoder = new ScanlineDecoder(inflater, pixelSize, rowBytes + 1);
			readRows();
			if (PngReader.flag) {
				readPasses(inflater);
			}
		} else {
			readPasses(inflater);
		}

		// The closing events are a LoadEvent with code 3 and full progress.
		reader.fireEvent(new LoadEvent(reader, 0, 3));
		reader.fireEvent(new ProgressEvent(reader, 0, 100));
	}

	// Adam7 interlacing stores the image in seven passes
	private void readPasses(InflaterInputStream in) throws IOException {
		boolean flag = PngReader.flag;
		// Restarts the count so that the seven passes are read as indexes 0 to 6.
		passIndex = 0;
		int p = 0;
		while (true) {
			if (flag) {
				break;
			}
			if (p < 7) {
				readPass(in);
				p++;
				if (!flag) {
					continue;
				}
			}
			break;
		}
	}

	private void readPass(InflaterInputStream in) throws IOException {
		boolean flag = PngReader.flag;
		if (!planar) {
			if (truecolor) {
				readInterlacedInts(in);
				if (!flag) {
					return;
				}
			}
			readInterlacedBytes(in);
			if (!flag) {
				return;
			}
		}
		readInterlacedRows(in);
	}

	private void readInterlacedInts(InflaterInputStream in) throws IOException {
		boolean flag = PngReader.flag;
		// After each pass, the returned buffer is fired as the whole width by height image,
		// followed by a LoadEvent with code 2.
		int[] buf = interlace.readIntPass(in, scanlines, passIndex++);

		if (region == null) {
			reader.fireEvent(new LoadEvent(reader, 0, new Rectangle(0, 0, width, height), width,
					reader.getColorInfo(0), buf));
			reader.fireEvent(new LoadEvent(reader, 0, 2));
			if (!flag) {
				return;
			}
		}

		int[] buffer = new int[region.width];
		for (int r = 0; !flag && r < region.height; r++) {
			// The buffer is row-major: with width 100, the region at (5, 10) and r 2, the copy
			// starts at 12 * 100 + 5 = 1205.
			System.arraycopy(buf, (region.y + r) * width + region.x, buffer, 0, buffer.length);
			reader.fireEvent(new LoadEvent(reader, 0,
					new Rectangle(0, r + region.y, region.width, 1), region.width, reader.getColorInfo(0), buffer));

		}
		reader.fireEvent(new LoadEvent(reader, 0, 2));
	}

	private void readInterlacedBytes(InflaterInputStream in) throws IOException {
		boolean flag = PngReader.flag;
		byte[] buf = interlace.readBytePass(in, scanlines, passIndex++);

		if (region == null) {
			reader.fireEvent(new LoadEvent(reader, 0, new Rectangle(0, 0, width, height), width,
					reader.getColorInfo(0), buf));
			reader.fireEvent(new LoadEvent(reader, 0, 2));
			if (!flag) {
				return;
			}
		}

		int bits = Math.min(pixelSize, 8);
		for (int r = 0; !flag && r < region.height; r++) {
			// The row is chosen through x: with width 4, 8 bits and region.y + r equal to 2, x is
			// 2 * 4 * 8 / 8 + region.x = 8 + region.x.
			byte[] buffer = PngReader.cropRow(bits, buf, new Rectangle((region.y + r) * width * 8 / bits + region.x, 0, region.width, 1));
			reader.fireEvent(new LoadEvent(reader, 0,
					new Rectangle(0, r + region.y, region.width, 1), region.width, reader.getColorInfo(0), buffer));
		}
	}

	private void readInterlacedRows(InflaterInputStream in) throws IOException {
		boolean flag = PngReader.flag;
		byte[][] buf = interlace.readChannelPass(in, scanlines, passIndex++);

		if (region == null) {
			reader.fireEvent(new LoadEvent(reader, 0, new Rectangle(0, 0, width, height), width, reader.getColorInfo(0), buf));
			reader.fireEvent(new LoadEvent(reader, 0, 2));
			if (!flag) {
				return;
			}
		}

		for (int r = 0; !flag && r < region.height; r++) {
			// The planes are cropped from flat pass buffers, so the row offset is (region.y + r) *
			// width + region.x, as in readInterlacedInts.
			byte[][] buffer = cropRows(pixelSize / buf.length, buf, new Rectangle((region.y + r) * width + region.x, 0, region.width, 1));
			reader.fireEvent(new LoadEvent(reader, 0,
					new Rectangle(0, r + region.y, region.width, 1), region.width, reader.getColorInfo(0), buffer));
		}
	}
	
	private static String[] strings;
	// decodes the obfuscated message strings
	static {
		String[] s = new String[3];
		String[] keys = { "", "", "" };
		for (int k = 0; k < keys.length; k++) {
			char[] cachea = keys[k].toCharArray();
			for (int i = 0; i < cachea.length; i++) {
				int n;
				switch (i % 5) {
				case 0:
					n = 94;
					break;
				case 1:
					n = 21;
					break;
				case 2:
					n = 28;
					break;
				case 3:
					n = 86;
					break;
				default:
					n = 84;
					break;
				}
				cachea[i] = (char) (cachea[i] ^ n);
			}
			s[k] = new String(cachea).intern();
		}
		strings = s;
	}

}
